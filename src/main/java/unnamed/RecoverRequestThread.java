/*
 * Restores contacts from file for the controller's target number on a worker thread, then drops
 * the controller's syncer.
 */
package unnamed;

final class RecoverRequestThread extends Thread {
   private final SyncController controller;

   RecoverRequestThread(SyncController controller) {
      this.controller = controller;
   }

   public final void run() {
      SyncController.getContactSyncer(this.controller).recoverFromFile(this.controller.targetNumber);
      SyncController.setContactSyncer(this.controller, null);
   }
}

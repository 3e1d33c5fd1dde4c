/*
 * Fetches contact cards on a worker thread and drops the controller's syncer; a non-null result
 * fills and shows the card list form, while a null one shows a timed alert over the full-screen
 * main canvas.
 */
package unnamed;

import java.util.Vector;


final class CardListThread extends Thread {
   private final SyncController controller;

   CardListThread(SyncController controller) {
      this.controller = controller;
   }

   public final void run() {
      Vector vcards = SyncController.getContactSyncer(this.controller).fetchVcards();
      SyncController.setContactSyncer(this.controller, null);
      if(vcards != null) {
         SyncController.getCardListForm(this.controller).setContacts(vcards);
         this.controller.display.setCurrent(SyncController.getCardListForm(this.controller));
      } else {
         this.controller.mainCanvas.setFullScreenMode(true);
         this.controller.showAlert("    获取名片列表失败！", this.controller.mainCanvas, "提示信息", 1500);
      }
   }
}

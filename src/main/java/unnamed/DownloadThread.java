/*
 * Runs sync2 of the controller's contact syncer on its own thread, then clears the controller's
 * syncer reference.
 */
package unnamed;

final class DownloadThread extends Thread {
	private final SyncController controller;

	DownloadThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		SyncController.getContactSyncer(this.controller).sync2();
		SyncController.setContactSyncer(this.controller, null);
	}
}

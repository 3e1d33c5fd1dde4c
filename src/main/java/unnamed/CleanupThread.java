package unnamed;

final class CleanupThread extends Thread {
	private final SyncController controller;

	CleanupThread(SyncController SyncController) {
		this.controller = SyncController;
	}

	public final void run() {
		SyncController.getContactSyncer(this.controller).sync2();
		SyncController.setContactSyncer(this.controller, null);
	}
}

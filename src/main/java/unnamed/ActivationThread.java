package unnamed;


final class ActivationThread extends Thread {

	private final SyncController controller;

	ActivationThread(SyncController controller) {
		this.controller = controller;
	}

	/**
	 * The state and startTimer come before setCurrent, so logos exists when showNotify runs.
	 */
	public final void run() {
		SyncController.getProgressView(this.controller).setState(111);
		SyncController.getProgressView(this.controller).setFullScreenMode(true);
		SyncController.getProgressView(this.controller).startTimer();
		this.controller.display.setCurrent(SyncController.getProgressView(this.controller));
		
		// Blocks this thread until verification returns. The syncer is then cleared, so a later
		// operation needs a new one.
		SyncController.getContactSyncer(this.controller).verifyAccount();
		SyncController.setContactSyncer(this.controller, null);
	}
}

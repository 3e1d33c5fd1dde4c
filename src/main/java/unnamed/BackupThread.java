/*
 * Background job that shows the controller's progress view with its timer started and saves an
 * upload-incomplete record. It then calls backup2, clears the running flag and drops the contact
 * syncer.
 */
package unnamed;


final class BackupThread extends Thread {
	private final SyncController controller;

	BackupThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		DebugLog.getInstance().log("EVENT_BACKUP.....1");
		SyncController.getProgressView(this.controller).setState(1);
		SyncController.getProgressView(this.controller)
				.setFullScreenMode(true);
		SyncController.getProgressView(this.controller).startTimer();
		DebugLog.getInstance().log("EVENT_BACKUP.....2");
		this.controller.display.setCurrent(SyncController
				.getProgressView(this.controller));

		// This record is written before backup2 runs.
		this.controller.saveRecord(
				SyncController.getTimeStampValue(this.controller).toString(),
				"上传未完成", "用户取消操作。", this.controller.userName);

		SyncController.getContactSyncer(this.controller).backup2();

		SyncController.setRunning(this.controller, false);

		SyncController.setContactSyncer(this.controller, null);
	}
}

package unnamed;

import java.util.Vector;


final class SmsListThread extends Thread {

	private final SyncController controller;

	SmsListThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		// The syncer is cleared whatever the result. A null list falls back to an alert over
		// mainCanvas.
		Vector smlist = SyncController.getContactSyncer(this.controller).fetchHotSms("day");
		System.out.println("smlist=" + smlist);
		SyncController.setContactSyncer(this.controller, null);
		if (smlist != null) {
			SyncController.getSmsScreen(this.controller).setItems(smlist);
			this.controller.display.setCurrent(SyncController.getSmsScreen(this.controller));
		} else {
			this.controller.mainCanvas.setFullScreenMode(true);
			this.controller.showAlert("    获取短信列表失败！", this.controller.mainCanvas,
					"提示信息", 1500);
		}
	}
}

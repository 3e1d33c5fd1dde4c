/*
 * On a worker thread, this puts the SMS screen into its loading state. It fetches the hot SMS list
 * for the name at selectedIndex through the controller's contact syncer. It then clears that
 * syncer and refreshes the screen.
 */
package unnamed;

import java.util.Vector;


final class SmsSortThread extends Thread {
	private final SyncController controller;

	SmsSortThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		SyncController.getSmsScreen(this.controller).setLoading(true);

		Vector smsList = SyncController.getContactSyncer(this.controller).fetchHotSms(
				this.controller.smsNameList[this.controller.selectedIndex]);

		SyncController.setContactSyncer(this.controller, null);

		// A failed fetch ends the loading too and keeps the list shown before.
		SyncController.getSmsScreen(this.controller).setLoading(false);
		if (smsList != null) {
			SyncController.getSmsScreen(this.controller).setItems(smsList);
		}
		SyncController.getSmsScreen(this.controller).repaint();
	}
}

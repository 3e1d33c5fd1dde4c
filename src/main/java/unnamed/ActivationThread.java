package unnamed;

import javax.microedition.lcdui.Canvas;

final class ActivationThread extends Thread {

	private final MainScreen controller;

	ActivationThread(MainScreen controller) {
		this.controller = controller;
	}

	/**
	 * The state and startTimer come before setCurrent, so logos exists when showNotify runs.
	 */
	public final void run() {
		MainScreen.getProgressView(this.controller).setState(111);
		((Canvas) MainScreen.getProgressView(this.controller)).setFullScreenMode(true);
		MainScreen.getProgressView(this.controller).startTimer();
		this.controller.display.setCurrent(MainScreen.getProgressView(this.controller));
		
		// Blocks this thread until verification returns. The counter is then cleared, so a later
		// operation needs a new one.
		MainScreen.getSyncCounter(this.controller).verifyAccount();
		MainScreen.setSyncCounter(this.controller, (ContactSyncer) null);
	}
}

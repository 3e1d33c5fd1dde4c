/*
 * Routes the two alert commands of a SplashCanvas: the OK command switches to the main screen, the
 * help command sends event 33 to the canvas host, and any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ActionCommandListener implements CommandListener {

	private final SplashCanvas splashCanvas;

	ActionCommandListener(SplashCanvas splashCanvas) {
		this.splashCanvas = splashCanvas;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == SplashCanvas.getOkCommand(splashCanvas)) {
			SplashCanvas.showMainScreen(splashCanvas);
		} else if (command == SplashCanvas.getHelpCommand(splashCanvas)) {
			SplashCanvas.getHost(splashCanvas).handleEvent(33);
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Sends the OK command to the settings screen and the help command to the host as event 33. Any
 * other command is ignored.
 */
final class ActionCommandListener implements CommandListener {

	private final SplashCanvas2 splashCanvas2;

	ActionCommandListener(SplashCanvas2 splashCanvas2) {
		this.splashCanvas2 = splashCanvas2;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == SplashCanvas2.getOkCommand(splashCanvas2)) {
			SplashCanvas2.showSettingsScreen(splashCanvas2);
		} else if (command == SplashCanvas2.getHelpCommand(splashCanvas2)) {
			SplashCanvas2.getHost(splashCanvas2).handleEvent(33);
		}
	}
}

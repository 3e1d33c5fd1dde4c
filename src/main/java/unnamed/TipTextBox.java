/*
 * Read-only notice reporting that the username and password were saved. Back sends event 6 and
 * exit sends event 7 to the controller, and other commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TipTextBox extends TextBox implements CommandListener {

	private static Command backCommand = new Command("返回", Command.BACK, 1);

	/**
	 * Both commands share the BACK type and priority, so commandAction tells them apart only by
	 * reference.
	 */
	private static Command exitCommand = new Command("退出", Command.BACK, 1);

	private SyncController controller;

	public TipTextBox(SyncController controller) {
		super("提示信息", "用户名、密码设置成功！", 1000, TextField.UNEDITABLE);
		this.controller = controller;

		this.addCommand(backCommand);
		this.addCommand(exitCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			controller.handleEvent(6);
		} else if (c == exitCommand) {
			controller.handleEvent(7);
		}

	}

}

/*
 * Text box that shows log text; its Back command sends event code 6 to the controller and closes
 * the shared debug log.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class LogTextBox extends TextBox implements CommandListener {
	/**
	 * Back 命令
	 */
	private static Command backCommand=new Command("返回", Command.BACK, 2);

	/*
	 * TextBox 所有者
	 */
	private SyncController controller;

	/**
	 * 日志文本框
	 * 
	 * @param controller 所有者
	 */
	public LogTextBox(SyncController controller){
		// Holds at most 10000 characters with no input constraint; MIDP's setString throws
		// IllegalArgumentException for longer text, so text passed to setLogText must stay within
		// it.
		super("日志", "", 10000, TextField.ANY);

		this.controller=controller;

		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	/**
	 * 命令响应
	 * 
	 * @param cmd 命令
	 * @param s 当前屏幕
	 */
	public final void commandAction(Command cmd, Displayable s) {
		if(cmd==backCommand){
			controller.handleEvent(6);
			DebugLog.getInstance().close();
		}
	}

	/**
	 * 设置日志内容
	 * @param s 字符串
	 */
	public final void setLogText(String s){
		if(s == null){
			this.setString("");
		}

		this.setString(s);
	}
}

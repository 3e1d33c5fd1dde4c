/*
 * Form for inviting a friend: the user types a name, and the read-only recommendation text is
 * shown below it. Back sends event 6 to the controller. Invite rejects an empty name with an
 * alert; otherwise it sends event 24 with one argument, the name directly followed by the message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.solriLin.AppSettings;

public final class InviteForm extends Form implements CommandListener {
	private SyncController controller;
	private TextField nameField;
	private TextField messageField;
	/**
	 * Static, so every form shares these command objects, and commandAction compares them by
	 * identity.
	 */
	private static Command inviteCommand = new Command("邀请", Command.SCREEN, 1);
	private static Command backCommand = new Command("返回", Command.BACK, 2);
	
	public InviteForm(SyncController controller) {
		super("邀请好友");
		this.controller = controller;
		nameField = new TextField("您的姓名", "", 10, TextField.ANY);
		messageField = new TextField("短信内容", AppSettings.recommendText, 500,
				TextField.UNEDITABLE);
		append(nameField);
		append(messageField);
		addCommand(backCommand);
		addCommand(inviteCommand);
		setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable form) {
		if (command == backCommand) {
			controller.handleEvent(6);
		} else if (command == inviteCommand) {
			String name = nameField.getString();
			if (name == null || name.equals("")) {
				controller.showAlert("请填写您的名字",    
						  this, 
						  "提示信息", 
						  1500);
				return;
			} 			
			String message = messageField.getString();
			// No separator is added: name Li and message Hi give LiHi.
			String body = name + message;
			controller.handleEventWithArgs(24, new Object[]{body});
		}
	}
}

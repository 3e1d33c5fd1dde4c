package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * User Settings Form
 * Provides functionality for user login and account settings
 */
public final class UserSettingsForm extends Form implements CommandListener {
	
    /**
     * Both are of type Command.OK. Listeners swap them on this form to choose whether a valid
     * entry sends event 9 or 10. Commands are compared by identity, so only these instances match.
     */
    public static final Command confirmCommand = new Command("确认", Command.OK, 0);
    public static final Command submitCommand = new Command("提交", Command.OK, 0);
    private static Command backCommand = new Command("返回", Command.BACK, 1);

    static {
        new Command("确定", Command.BACK, 1);
    }

    private SyncController owner;

    private TextField phoneField;
    private TextField passwordField;
    
    private String phone;
    private String password;

    public UserSettingsForm(SyncController controller) {
        super("用户设置");
        this.owner = controller;

        this.phoneField = new TextField("手机号码", "", 25, 0);
        // 65536 is TextField.PASSWORD, which masks input. Both fields accept up to 25 characters.
        this.passwordField = new TextField("密    码", "", 25, 65536);

        this.append(phoneField);
        this.append(passwordField);

        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Fills the form with user credentials
     */
    public final void fillFields(String phone, String password) {
        System.out.println(new StringBuffer().append("username:").append(phone).toString());
        phoneField.setString(phone);
        passwordField.setString(password);
    }

    /**
     * Command action handler for user operations
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Handle submit action
        if (command == submitCommand) {
            // The phone is checked before the password is read. Each missing field shows an alert
            // over this form for 1500 ms and sends nothing.
            phone = phoneField.getString();
            if (phone == null || phone.equals("")) {
                owner.showAlert("请填写手机号码", this, "提示信息", 1500);
                return;
            }
            
            password = passwordField.getString();
            if (password == null || password.equals("")) {
                owner.showAlert("请填写密码", this, "提示信息", 1500);
                return;
            }
            
            // Event 9 carries phone then password.
            owner.handleEventWithArgs(9, new Object[]{phone, password});
        }
        // Handle return action
        else if (command == backCommand) {
            // Back sends event 6 without reading the fields.
            owner.handleEvent(6);
        }
        // Handle confirm action
        else if (command == confirmCommand) {
            phone = phoneField.getString();
            if (phone == null || phone.equals("")) {
                owner.showAlert("请填写手机号码", this, "提示信息", 1500);
                return;
            }
            
            password = passwordField.getString();
            if (password == null || password.equals("")) {
                owner.showAlert("请填写密码", this, "提示信息", 1500);
                return;
            }
            
            // Same checks as submit, but sends event 10.
            owner.handleEventWithArgs(10, new Object[]{phone, password});
        }
    }
}

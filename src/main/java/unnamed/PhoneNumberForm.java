/*
 * Form that asks for a phone number in a test setup, pre-filled from ConfigStore. On confirm,
 * empty input shows a 1500 ms alert and the form stays on screen. Any other input is written back
 * with setLabel and save, and then event 6 is sent to the controller.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PhoneNumberForm extends Form implements CommandListener {

    /**
     * Static and shared by every instance; commandAction compares commands against it by identity.
     */
    private static Command confirmCommand = new Command("确定", Command.OK, 1);
    /**
     * Static, so each new form overwrites it with the stored label.
     */
    private static String phoneNumber = "13900000000";
    private TextField phoneField;
    private SyncController controller;

    public PhoneNumberForm(SyncController controller) {
        super("测试环境参数输入");
        this.controller = controller;
        // 获取配置信息
        ConfigStore cs = new ConfigStore();
        phoneNumber = cs.getLabel();
        cs.close();
        // Accepts at most 20 characters, with the phone-number input constraint.
        this.phoneField = new TextField("手机号", phoneNumber, 20, TextField.PHONENUMBER);
        this.append(phoneField);
        this.addCommand(confirmCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable displayable) {
        if (c == confirmCommand) {
            // 用户输入的手机号码
            phoneNumber = phoneField.getString();
            if (phoneNumber == null || phoneNumber.equals("")) {
                controller.showAlert("请填手机号码", this, "提示信息", 1500);
            } else {
                // A fresh ConfigStore is opened for the write and closed straight after saving.
                ConfigStore cs = new ConfigStore();
                System.out.println("---------------------华丽测试线----------------------");
                cs.setLabel(phoneNumber);
                cs.save();
                cs.close();
                System.out.println("---------------------华丽测试线----------------------");
                controller.handleEvent(6);
            }
        }
    }

}

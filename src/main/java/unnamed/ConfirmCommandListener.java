/*
 * Handles OK and cancel on the confirmation prompt. OK sends the event that matches the
 * controller's mode: event 1 for "download", event 14 with targetNumber for "recover", event 13
 * for "upload", and nothing in any other mode.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** 
 * 软提示框的命令监听器(用于响应"确定"和"取消")
 *
 */
final class ConfirmCommandListener implements CommandListener {
    private final SyncController controller;
    
    ConfirmCommandListener(SyncController controller) {
        this.controller = controller;
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals("确定") || c.getCommandType() == Command.OK) {
            if (controller.mode.equals("download")) {
                controller.handleEvent(1);
            }
            else if (controller.mode.equals("recover")) {
                // targetNumber is passed as the only element of the argument array.
                controller.handleEventWithArgs(14, new Object[]{controller.targetNumber});
            }
            else if (controller.mode.equals("upload")) {
                controller.handleEvent(13);
            }
        } else if (c.getLabel().equals("取消") || c.getCommandType() == Command.CANCEL) {
            // Cancel returns to the main canvas in every mode and clears the pending alert.
            controller.mainCanvas.setFullScreenMode(true);
            controller.show(controller.mainCanvas);
            // The cast to Alert picks the clearAlert overload that takes an Alert.
            SyncController.clearAlert(controller, (Alert) null);
        }
    }
}

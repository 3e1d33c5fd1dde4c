/*
 * Handles the OK command of an alert. In "activation" mode it returns to the full-screen main
 * canvas; in any other mode it shows the full-screen progress view from SyncController.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** 
 * 提示框的命令监听器(用于响应"确定")
 *
 */
final class ActivationCommandListener implements CommandListener {
    private final SyncController controller;
    
    ActivationCommandListener(SyncController controller) {
        this.controller = controller;
    }
    
    public final void commandAction(Command c, Displayable d) {
        // Matches either the label or the OK type; any other command is ignored.
        if (c.getLabel().equals("确定") || c.getCommandType() == Command.OK) {
            if (controller.mode.equals("activation")) {
                controller.mainCanvas.setFullScreenMode(true);
                controller.show(controller.mainCanvas);
            } else {
                SyncController.getProgressView(controller).setFullScreenMode(true);
                controller.show(SyncController.getProgressView(controller));
            }
        }
    }
}

/*
 * Handles the two commands of a quit prompt, matching each by label or type: OK or 确定 shuts the
 * MIDlet down, and CANCEL or 取消 puts the main canvas back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

final class ExitCommandListener implements CommandListener {
    private final SyncController owner;

    ExitCommandListener(SyncController controller) {
        this.owner = controller;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // A command that matches neither label nor type is ignored.
        if (command.getLabel().equals("确定") || command.getCommandType() == Command.OK) {
            // Confirming ends the MIDlet. Cancel returns to the main canvas in full screen and
            // clears the alert.
            this.owner.display = null;
            // notifyDestroyed does not make the platform call destroyApp, so nothing else runs on
            // exit here.
            this.owner.midlet.notifyDestroyed();
        } else if (command.getLabel().equals("取消") || command.getCommandType() == Command.CANCEL) {
            this.owner.mainCanvas.setFullScreenMode(true);
            this.owner.show(this.owner.mainCanvas);
            SyncController.clearAlert(this.owner, null);
        }
    }
}

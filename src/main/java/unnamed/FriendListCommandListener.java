/*
 * Reacts to OK or CANCEL on a friend-list prompt, matching each by label or command type. OK opens
 * an AccountStore. With no saved account, it readies the settings form for entry. Otherwise it
 * copies record 1's user name and password into the controller, shows the progress view and starts
 * a LocalFriendLoader thread. On both paths the store is closed and the field nulled before moving
 * on, and the byte given at construction stays with the listener for the loader to read.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class FriendListCommandListener implements CommandListener {
    /**
     * Only read back through getType.
     */
    private final byte type;
    private final SyncController owner;

    FriendListCommandListener(SyncController owner, byte currentPoint) {
        this.owner = owner;
        this.type = currentPoint;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("确定") || command.getCommandType() == Command.OK) {
            this.owner.accountStore = new AccountStore();
            if (!this.owner.accountStore.hasRecord()) {
                this.owner.accountStore.close();
                this.owner.accountStore = null;
                // Putting confirmCommand in place of submitCommand makes a valid entry on the form
                // send event 10 rather than 9.
                SyncController.getSettingsForm(this.owner).removeCommand(UserSettingsForm.submitCommand);
                SyncController.getSettingsForm(this.owner).addCommand(UserSettingsForm.confirmCommand);
                SyncController.getSettingsForm(this.owner).fillFields("", "");
                this.owner.show(SyncController.getSettingsForm(this.owner));
            } else {
                // If record 1 is null, the controller keeps its earlier credentials; each
                // loadRecord call is a separate read.
                if (this.owner.accountStore.loadRecord(1) != null) {
                    this.owner.userName = this.owner.accountStore.loadRecord(1).getFirst();
                    this.owner.password = this.owner.accountStore.loadRecord(1).getSecond();
                }
                this.owner.accountStore.close();
                this.owner.accountStore = null;
                SyncController.getProgressView(this.owner).setState(-1);
                SyncController.getProgressView(this.owner).setFullScreenMode(true);
                SyncController.getProgressView(this.owner).startTimer();
                SyncController.getProgressView(this.owner).setText("获取好友列表", "", "");
                this.owner.display.setCurrent(SyncController.getProgressView(this.owner));
                // The loader gets this listener and reaches the owner and type through the static
                // accessors below.
                new LocalFriendLoader(this).start();
            }
        } else if (command.getLabel().equals("取消") || command.getCommandType() == Command.CANCEL) {
            // Cancel returns to the return canvas and clears the alert. Unlike the invite flow, it
            // leaves the syncer as is.
            SyncController.getReturnCanvas(this.owner).setFullScreenMode(true);
            this.owner.show(SyncController.getReturnCanvas(this.owner));
            SyncController.clearAlert(this.owner, null);
        }
    }

    static SyncController getOwner(FriendListCommandListener listener) {
        return listener.owner;
    }

    static byte getType(FriendListCommandListener listener) {
        return listener.type;
    }
}

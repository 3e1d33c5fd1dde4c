/*
 * Reacts to OK or CANCEL on an invite prompt, matching each by label or command type. OK opens an
 * AccountStore. With no saved account, the settings form is emptied and shown for login.
 * Otherwise, record 1's credentials go to the controller, a progress view reading 发送邀请中 appears
 * and an InviteNotifyThread is started off the UI thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class InviteCommandListener implements CommandListener {
    private final SyncController owner;

    InviteCommandListener(SyncController controller) {
        this.owner = controller;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Either the label or the type selects a branch.
        if (command.getLabel().equals("确定") || command.getCommandType() == Command.OK) {
            // A fresh store is opened on every OK press, then closed and nulled on both branches,
            // so none is left open when the screen changes.
            this.owner.accountStore = new AccountStore();
            if (!this.owner.accountStore.hasRecord()) {
                this.owner.accountStore.close();
                this.owner.accountStore = null;
                // Repeating this swap still leaves a single confirmCommand, since MIDP ignores
                // removing an absent command and adding one already present.
                SyncController.getSettingsForm(this.owner).removeCommand(UserSettingsForm.submitCommand);
                SyncController.getSettingsForm(this.owner).addCommand(UserSettingsForm.confirmCommand);
                SyncController.getSettingsForm(this.owner).fillFields("", "");
                this.owner.show(SyncController.getSettingsForm(this.owner));
            } else {
                if (this.owner.accountStore.loadRecord(1) != null) {
                    this.owner.userName = this.owner.accountStore.loadRecord(1).getFirst();
                    this.owner.password = this.owner.accountStore.loadRecord(1).getSecond();
                }
                this.owner.accountStore.close();
                this.owner.accountStore = null;
                SyncController.getProgressView(this.owner).setState(-1);
                SyncController.getProgressView(this.owner).setFullScreenMode(true);
                SyncController.getProgressView(this.owner).startTimer();
                SyncController.getProgressView(this.owner).setText("发送邀请中", "", "");
                this.owner.display.setCurrent(SyncController.getProgressView(this.owner));
                // The thread holds this listener and reaches the controller through getOwner.
                new InviteNotifyThread(this).start();
            }
        } else if (command.getLabel().equals("取消") || command.getCommandType() == Command.CANCEL) {
            // Cancel drops the syncer and the alert and returns to the friend list.
            SyncController.setContactSyncer(this.owner, null);
            SyncController.getFriendListForm(this.owner).setFullScreenMode(true);
            this.owner.show(SyncController.getFriendListForm(this.owner));
            SyncController.clearAlert(this.owner, null);
        }
    }

    static SyncController getOwner(InviteCommandListener listener) {
        return listener.owner;
    }
}

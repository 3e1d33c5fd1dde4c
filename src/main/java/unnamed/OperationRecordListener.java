/*
 * Handles OK on the operation-record alert. In "download" mode it reads the stored operation
 * record, formats its four fields into the controller's info form and returns to the main canvas.
 * In "upload" and "recover" modes it only returns to the full-screen main canvas; other commands
 * and modes do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** 
 * 操作日志监听器。为打印操作日志的命令事件处理器
 *
 */
final class OperationRecordListener implements CommandListener {
    private final SyncController controller;
    
    OperationRecordListener(SyncController controller) {
        this.controller = controller;
    }
    
    public final void commandAction(Command c, Displayable d) {
        // 根据Command标签判断触发那个子事件
        if (c.getLabel().equals("确定") || c.getCommandType() == Command.OK) {
            if (controller.mode.equals("download")) {
                controller.historyStore = null;
                controller.historyStore = new HistoryStore();
                // A new HistoryStore is opened for this single read, closed at once, and the
                // controller field is reset to null.
                FourStringRecord r = controller.historyStore.readRecord();
                controller.historyStore.close();
                controller.historyStore = null;
                StringBuffer message = new StringBuffer();
                // Field mapping: fourth is the account, first is the time, second is the status
                // and third is the details.
                message.append("账号：").append(r.getFourth()).append("\n");
                // substring(2) drops the first two characters, so the stored time string needs at
                // least two.
                message.append("时间：").append(r.getFirst().substring(2)).append("\n");
                message.append("状态：").append(r.getSecond()).append("\n");
                message.append("详情：").append("\n").append(r.getThird()).append("\n");
                // 显示操作记录的内容
                SyncController.getInfoForm(controller).setContent("操作记录详情", message.toString(), "");
                SyncController.getInfoForm(controller).layoutText();
                // The form is filled and flagged before control goes back to the main canvas.
                SyncController.getInfoForm(controller).alternateReturn = true;
                controller.mainCanvas.setFullScreenMode(true);
                controller.show(controller.mainCanvas);
            }
            else if (controller.mode.equals("upload")) {
                controller.mainCanvas.setFullScreenMode(true);
                controller.show(controller.mainCanvas);
            }
            else if (controller.mode.equals("recover")) {
              controller.mainCanvas.setFullScreenMode(true);
              controller.show(controller.mainCanvas);
          }
        }
    }
}

/*
 * Shows the progress view with its timer running, then checks the connection through the
 * controller's syncer. When that check returns false and no update is required, the controller's
 * update type picks the next step: a controller event for types 1 and 3, or an upload or download
 * confirmation for types 4 and 7. When the check returns true, the syncer is dropped instead.
 */
package unnamed;


import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

final class CheckUpdateThread extends Thread {
   private final SyncController controller;

   CheckUpdateThread(SyncController controller) {
      this.controller = controller;
   }

   public final void run() {
      SyncController.getProgressView(this.controller).setState(111);
      SyncController.getProgressView(this.controller).setFullScreenMode(true);
      SyncController.getProgressView(this.controller).startTimer();
      SyncController.getProgressView(this.controller).repaint();
      this.controller.display.setCurrent(SyncController.getProgressView(this.controller));
      System.out.println("setCurrent=" + this.controller.updateType);
      if(!SyncController.getContactSyncer(this.controller).checkConnection()) {
         if(!AppSettings.updateRequired) {
            // Any other update type leaves the progress view showing with no further step.
            switch(this.controller.updateType) {
            case 1:
               this.controller.handleEvent(25);
               System.out.println("恢复");
               break;
            case 3:
               // Type 3 sends event 34 once activated, and event 2 otherwise.
               if(!AppConfig.activated) {
                  this.controller.handleEvent(2);
                  System.out.println("设置");
               } else {
                  this.controller.handleEvent(34);
                  System.out.println("开通");
               }
               break;
            case 4:
               // The mode is set before the confirmation, whose prompt is the fixed text plus the
               // help text.
               this.controller.mode = "upload";
               this.controller.showConfirmCancel(AppSettings.uploadConfirmText + AppSettings.getHelpText());
               System.out.println("上传");
               break;
            case 7:
               this.controller.mode = "download";
               this.controller.showConfirmCancel(AppSettings.downloadConfirmText + AppSettings.getHelpText());
               System.out.println("下载");
               break;
            }
         }
      } else {
         SyncController.setContactSyncer(this.controller, null);
      }

   }
}

/*
 * Asks the server for upgrade information in up to three attempts and reports the outcome on the
 * waiting form. A network error stops at once. An ok reply is parsed into the latest version and
 * upgrade link; a version newer than the configured one marks an update as required, raises a
 * controller event and hands the link to the platform. A failed reply is shown and retried, and an
 * unknown reply shows a network error only on the last attempt.
 */
package unnamed;


import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

final class VersionCheckThread extends Thread {
   private final SyncController controller;

   VersionCheckThread(SyncController controller) {
      this.controller = controller;
   }

   public final void run() {
      HttpTransport transport = new HttpTransport();

      for(int attempt = 0; attempt < 3; ++attempt) {
         String response = transport.checkUpgrade();
         System.out.println("info:" + response);
         if(response.equals("net_error")) {
            SyncController.getWaitingForm(this.controller).idle = false;
            SyncController.getWaitingForm(this.controller).status = "net_error";
            SyncController.getWaitingForm(this.controller).line1 = "\u7f51\u7edc\u9519\u8bef";
            SyncController.getWaitingForm(this.controller).line2 = "\u8bf7\u7a0d\u5019\u518d\u8bd5";
            SyncController.getWaitingForm(this.controller).repaint();
            return;
         }

         // A reply without a line end counts as an unknown answer.
         String line = response.indexOf("\n") != -1 ? response.substring(0, response.indexOf("\n")) : response;
         if(line.equals("request:ok")) {
            AppSettings.versionChecked = true;
            // After the status line, the reply must hold three key:value lines, each ended by a
            // line feed, since every substring call looks for the next one; for example
            // "request:ok\na:1\nver:5\nurl:x\n" gives latest version 5 and upgrade link x.
            line = response.substring(response.indexOf("\n") + 1);
            // the first value is parsed but not used
            line.substring(line.indexOf(":") + 1, line.indexOf("\n"));
            line = line.substring(line.indexOf("\n") + 1);
            AppSettings.latestVersion = line.substring(line.indexOf(":") + 1, line.indexOf("\n"));
            line = line.substring(line.indexOf("\n") + 1);
            AppSettings.upgradeUrl = line.substring(line.indexOf(":") + 1, line.indexOf("\n"));

            // The configured version must be a plain integer for this comparison; a configured 3
            // against a latest version of 5 requires an update.
            int currentVersion = Integer.parseInt(AppConfig.configVersion);
            // An empty version names no newer one.
            if(!"".equals(AppSettings.latestVersion) && null != AppSettings.latestVersion
                  && currentVersion < Integer.parseInt(AppSettings.latestVersion)) {
               AppSettings.updateRequired = true;
               this.controller.handleEvent(6);

               try {
                  // An exception from the platform request is only printed, and the update stays
                  // marked as required.
                  this.controller.midlet.platformRequest(AppSettings.upgradeUrl);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               return;
            }

            AppSettings.updateRequired = false;
            SyncController.getWaitingForm(this.controller).idle = false;
            SyncController.getWaitingForm(this.controller).line1 = "暂无更新版本";
            SyncController.getWaitingForm(this.controller).line2 = "";
            SyncController.getWaitingForm(this.controller).repaint();
            return;
         }

         // There is no return here, so a failed reply is retried and its message may be repainted
         // up to three times.
         if(line.equals("request:failed")) {
            SyncController.getWaitingForm(this.controller).idle = false;
            SyncController.getWaitingForm(this.controller).line1 = "\u83b7\u53d6\u7248\u672c\u4fe1\u606f\u5931\u8d25";
            SyncController.getWaitingForm(this.controller).line2 = "\u8bf7\u7a0d\u5019\u518d\u8bd5";
            SyncController.getWaitingForm(this.controller).repaint();
         } else if(attempt == 2) {
            SyncController.getWaitingForm(this.controller).idle = false;
            SyncController.getWaitingForm(this.controller).status = "net_error";
            SyncController.getWaitingForm(this.controller).line1 = "\u7f51\u7edc\u9519\u8bef";
            SyncController.getWaitingForm(this.controller).line2 = "\u8bf7\u7a0d\u5019\u518d\u8bd5";
            SyncController.getWaitingForm(this.controller).repaint();
         }
      }
   }
}

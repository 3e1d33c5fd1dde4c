/*
 * Timer tick of the splash screen. When the canvas count reaches 20, it stops the timer and shows
 * the help alert if contact permission is missing, or else the main screen. It then resets the
 * count and repaints.
 */
package unnamed;

import java.util.TimerTask;


import com.solriLin.AppSettings;

public final class SplashTimerTask extends TimerTask {
   private final SplashCanvas canvas;

   public SplashTimerTask(SplashCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      if(SplashCanvas.nextCount(this.canvas) >= 20) {
         SplashCanvas.getTimer(this.canvas).cancel();
         if(!AppSettings.contactPermissionGranted) {
            this.canvas.showAlert(AppSettings.getHelpText());
         } else {
            SplashCanvas.showMainScreen(this.canvas);
         }

         SplashCanvas.resetCount(this.canvas, 0);
         this.canvas.repaint();
      }

   }
}

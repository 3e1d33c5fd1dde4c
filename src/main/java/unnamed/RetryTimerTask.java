package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import com.solriLin.AppSettings;

public final class RetryTimerTask extends TimerTask {
   private final SplashCanvas2 canvas;

   public RetryTimerTask(SplashCanvas2 canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      if(SplashCanvas2.nextCount(this.canvas) >= 20) {
         SplashCanvas2.getTimer(this.canvas).cancel();
         if(!AppSettings.contactPermissionGranted) {
            this.canvas.showAlert(AppSettings.getHelpText());
         } else {
            SplashCanvas2.showSettingsScreen(this.canvas);
         }

         SplashCanvas2.resetCount(this.canvas, 0);
         ((Canvas)this.canvas).repaint();
      }

   }
}

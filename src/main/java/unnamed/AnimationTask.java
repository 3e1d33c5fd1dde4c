/*
 * Timer task that advances the frame of a WaitingCanvas and repaints it, but only while the canvas
 * is idle. On a phone it steps the frame index through the canvas's frames array and wraps to 0.
 * In simulator mode it counts ticks from 0 to 20 and maps each tick range to one of four frames.
 */
package unnamed;

import java.util.TimerTask;

import com.solriLin.AppConfig;

public final class AnimationTask extends TimerTask {
    private final WaitingCanvas canvas;

    public AnimationTask (WaitingCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run () {
        // When the canvas is not idle, the tick changes nothing and causes no repaint.
        if (this.canvas.idle) {
            if (!AppConfig.simulatorMode) { // 手机模式
                // 移动帧
                WaitingCanvas.incrementFrameIndex(this.canvas);
                // 重置帧
                if (WaitingCanvas.getFrameIndex(this.canvas) > WaitingCanvas.getFrames(this.canvas).length - 1) {
                    // Past the last frame the index wraps, e.g. with 4 frames index 4 becomes 0.
                    WaitingCanvas.setFrameIndex(this.canvas, 0);
                }
            } else {
                // 移动帧
                WaitingCanvas.incrementFrameCounter(this.canvas);
                // 重置帧
                if (WaitingCanvas.getFrameCounter(this.canvas) > 20) {
                    // The counter runs 0 to 20, a cycle of 21 ticks.
                    WaitingCanvas.resetFrameCounter(this.canvas, 0);
                }
                // Ticks 0-5 show frame 0 (six ticks), 6-10 frame 1, 11-15 frame 2 and 16-20 frame
                // 3 (five ticks each); e.g. tick 12 selects frame 2.
                switch(WaitingCanvas.getFrameCounter(this.canvas))
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    WaitingCanvas.setFrameIndex(this.canvas, 0);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    WaitingCanvas.setFrameIndex(this.canvas, 1);
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    WaitingCanvas.setFrameIndex(this.canvas, 2);
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    WaitingCanvas.setFrameIndex(this.canvas, 3);
                    break;
                }
            }
            this.canvas.repaint();
        }
    }
}

/*
 * Timer task that, while the canvas state is none of the seven listed codes, advances the shared
 * frame index, wraps it back to zero past the last logo and requests a repaint.
 */
package unnamed;

import java.util.TimerTask;

/*
 * 在非结束/错误状态下循环切换进度画面的图片帧并重绘
 */
public final class ProgressAnimationTask extends TimerTask {

	private final ProgressCanvas canvas;

	public ProgressAnimationTask(ProgressCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		if ((this.canvas.state != 105) && (this.canvas.state != 102)
				&& (this.canvas.state != 103)
				&& (this.canvas.state != 106)
				&& (this.canvas.state != 107)
				&& (this.canvas.state != 108) && (this.canvas.state != 109)) {
			this.canvas.frame += 1;
			if (this.canvas.frame > this.canvas.logos.length - 1) {
				this.canvas.frame = 0;
			}
			this.canvas.repaint();
		}
	}
}

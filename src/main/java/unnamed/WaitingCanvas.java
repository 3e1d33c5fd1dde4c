/*
 * A full-screen waiting screen for SyncController: a line of text, a second line, an animated
 * frame and, once idle is false, Back and possibly Help soft keys that send controller events.
 * reset must run before the first showNotify, since it creates the frames array that showNotify
 * fills. showNotify loads the images and takes the controller's offscreen image. paint draws
 * everything into that image and then copies it to the screen, so paint also depends on
 * showNotify. hideNotify drops the images, and the static accessors at the end let package code
 * read and change frameIndex and frameCounter.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

public final class WaitingCanvas extends Canvas {
	private SyncController controller;
	public String line1 = "";
	public String line2 = "";
	private int frameIndex = 0;
	public String status = "";
	public boolean idle = true;
	private int backButtonWidth;
	private int buttonHeight;
	private Image frames[];
	private Image footerImage;
	private Image bgImage;
	private Image bgTileImage;
	private Timer timer;
	private TimerTask animTask;
	private int frameCounter = 0;
	private Image buffer;
	private Graphics bufferGraphics;
	
	public WaitingCanvas(SyncController controller) {
		super();
		this.controller = controller;
		setFullScreenMode(true);
	}
	
	public final void reset() {
		frameCounter = 0;					
		line1 = "";
		line2 = "";
		idle = true;
		status = "";
		frameIndex = 0;
		// The array is created only on the first reset, so its length is fixed by useLogoFrames at
		// that time: 7 slots, or 6 in logo mode.
		if(!AppConfig.useLogoFrames) {
			if (frames == null)
				frames = new Image[7];
		} else {
			if (frames == null)
				frames = new Image[6];
		}
		// The timer is created once, and later resets keep its schedule: every 250 ms, or every
		// 100 ms in logo mode.
		if (timer == null) {
			timer = new Timer();
			animTask = new AnimationTask(this);
			if(!AppConfig.useLogoFrames)
				timer.scheduleAtFixedRate(animTask, 250, 250);
			else
				timer.scheduleAtFixedRate(animTask, 100, 100);
		}
	}	

	protected final void paint(Graphics g) {
		System.out.println("loading paint~~~");
		final int h = getHeight();
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.setFont(AppSettings.font);
		// These sizes come from the screen font at paint time, and pointerPressed uses them for
		// its hit areas.
		backButtonWidth = g.getFont().stringWidth("返 回") + 8;
		buttonHeight = g.getFont().getHeight() + 4;
		System.out.println("111");
		bufferGraphics.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The tile strip starts at two thirds of the height; on a 320 px screen, (320 << 1) / 3 =
		// 213. The loop draws the tile once per pixel column.
		final int tileLinePos = (h << 1) / 3;
		final int width = getWidth();
		for (int i = 0; i < width; i++) {
			bufferGraphics.drawImage(bgTileImage, i, tileLinePos, Graphics.TOP | Graphics.LEFT);
		}
		// The frame is centred 2 px right of the middle. Its height is 3/16 of the screen (60 on
		// 320 px), or 3/10 (96) in logo mode.
		if(!AppConfig.useLogoFrames)
			bufferGraphics.drawImage(frames[frameIndex], getWidth() / 2+2, h * 3 / 16, Graphics.VCENTER | Graphics.HCENTER);
		else
			bufferGraphics.drawImage(frames[frameIndex], getWidth() / 2+2, h * 3 / 10, Graphics.VCENTER | Graphics.HCENTER);
		
		// text positions depend on the screen height
		if (getHeight() == 320) {
			// With a BOTTOM anchor at a base y plus half the font height, each line is centred
			// vertically on the base y, here 215 and 255.
			bufferGraphics.drawString(line1, getWidth() / 2, 215 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 255 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
		}else if (getHeight() == 220) {
			bufferGraphics.drawString(line1, getWidth() / 2, 140 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 170 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (getHeight() == 208) {
			bufferGraphics.drawString(line1, getWidth() / 2, 133 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 163 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (getHeight() == 160) {
			bufferGraphics.drawString(line1, getWidth() / 2, 101 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 112 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
		}else if (AppConfig.isLargeScreen()) {
			bufferGraphics.drawString(line1, getWidth() / 2, 101 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 112 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
		}else if (getHeight() == 128) {
			bufferGraphics.drawString(line1, getWidth() / 2, 86 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 101 + g.getFont()
					.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
		}else{
			// The fallback anchors the text's top edge at fixed rows.
			bufferGraphics.drawString(line1, getWidth() / 2, 212,
					Graphics.TOP | Graphics.HCENTER);
			bufferGraphics.drawString(line2, getWidth() / 2, 252,
					Graphics.TOP | Graphics.HCENTER);
		}

		// The footer is centred horizontally, with its bottom edge on the screen's bottom edge.
		bufferGraphics.drawImage(footerImage, getWidth() / 2, getHeight() - footerImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		// Soft-key labels show only once idle is false; Help on the left appears only for the
		// "net_error" status.
		if (!idle) {
			if (status.equals("net_error")) {
				bufferGraphics.drawString("帮 助", backButtonWidth / 2, getHeight() - 2, Graphics.BOTTOM
						| Graphics.HCENTER);
			}
			bufferGraphics.drawString("返 回", getWidth() - backButtonWidth / 2, getHeight() - 2, Graphics.BOTTOM
					| Graphics.HCENTER);
		}
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void keyPressed(int keyCode) {
		if (keyCode == AppSettings.rightSoftKeyCode) {
			if (!idle) {
				idle = false;
				// Event 6 is the Back action.
				this.controller.handleEvent(6);
			}
		} else if (keyCode == AppSettings.leftSoftKeyCode) {
			if (!idle) {
				if (status.equals("net_error")) {
						// Event 32 is the Help action, and it is only sent after a network error.
						this.controller.handleEvent(32);
				}
			}	
		}
	}
	
	protected final void pointerPressed(int px, int py) {
		// Both hit areas lie in the bottom strip, buttonHeight tall: Back takes backButtonWidth on
		// the right, and Help takes the same width on the left.
		if (px >= getWidth() - backButtonWidth && py >= getHeight() - buttonHeight) {
			if (!idle) {
				idle = false;
				this.controller.handleEvent(6);
			}
		} else if (px < backButtonWidth && py >= getHeight() - buttonHeight) {
			if (!idle) {
				if (status.equals("net_error")) {
						this.controller.handleEvent(32); 
				}
			}	
		}
	}	
	
	/**
	 * This frees the images while the screen is hidden; the next showNotify loads them again.
	 */
	protected final void hideNotify() {
		bgImage = null;
		bgTileImage = null;
		footerImage = null;
		int len = frames.length;
		for (int i = 0; i < len; i++) {
			frames[i] = null;
		}
		System.out.println("hide----------------------------------");
	}

	protected final void showNotify() {
		try {
			footerImage = ImageLoader.loadImage("footer.png");
			if(!AppConfig.useLogoFrames) {
				bgImage = ImageLoader.loadImage("bg.png");
				bgTileImage = ImageLoader.loadImage("bg-02.png");
				frames[0] = ImageLoader.loadImage("139_06.png");
				frames[1] = ImageLoader.loadImage("139_07.png");
				frames[2] = ImageLoader.loadImage("139_08.png");
				frames[3] = ImageLoader.loadImage("139_09.png");
				frames[4] = ImageLoader.loadImage("139_10.png");
				frames[5] = ImageLoader.loadImage("139_11.png");
				frames[6] = ImageLoader.loadImage("139_12.png");
			} else {
				bgImage = ImageLoader.loadImage("bg.png");
				bgTileImage = ImageLoader.loadImage("bg-02.png");
				frames[0] = ImageLoader.loadImage("logo-01.png");
				frames[1] = ImageLoader.loadImage("logo-02.png");
				frames[2] = ImageLoader.loadImage("logo-03.png");
				frames[3] = ImageLoader.loadImage("logo-04.png");							
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		// The footer is stretched to the background's width, keeping its own height.
		footerImage = ImageScaler.scaleImage(footerImage, bgImage.getWidth(), footerImage.getHeight());
		buffer = controller.getOffscreenImage();
		bufferGraphics = buffer.getGraphics();
		System.out.println("show--------------------------------");	
	}	

	/**
	 * This is a post-increment, so it returns the index from before the step.
	 */
	static int incrementFrameIndex(WaitingCanvas canvas) {
		return canvas.frameIndex++;
	}

	static int getFrameIndex(WaitingCanvas canvas) {
		return canvas.frameIndex;
	}

	static Image[] getFrames(WaitingCanvas canvas) {
		return canvas.frames;
	}

	static int setFrameIndex(WaitingCanvas canvas, int frameIndex) {
		canvas.frameIndex = frameIndex;
		return frameIndex;
	}

	static int incrementFrameCounter(WaitingCanvas canvas) {
		return canvas.frameCounter++;
	}

	static int getFrameCounter(WaitingCanvas canvas) {
		return canvas.frameCounter;
	}

	/**
	 * The value argument is ignored, and the counter always goes back to 0.
	 */
	static int resetFrameCounter(WaitingCanvas canvas, int value) {
		canvas.frameCounter = 0;
		return 0;
	}

}

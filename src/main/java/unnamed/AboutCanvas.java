/*
 * Full-screen support menu with three fixed entries, drawn into an offscreen image borrowed from
 * the controller and copied to the screen with one drawImage. showNotify loads and scales the
 * images and fetches that buffer before the first paint, and hideNotify drops most of them. paint
 * also recomputes the row geometry that pointerPressed uses for hit-testing, so touches only map
 * correctly after a paint. Keys and taps move the selection or pass an event number to the
 * controller, and pendingReturn decides whether reset returns the selection to the first entry.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppSettings;
import com.solriLin.AppState;

/**
 * 关于界面，服务支持
 */
public final class AboutCanvas extends Canvas {

	private SyncController controller;

	/**
	 * Index into items of the highlighted entry; key handling keeps it between 0 and items.length
	 * - 1.
	 */
	private int current = 0;

	/**
	 * Font height plus gap, set in paint; rows are spaced rowHeight + gap apart.
	 */
	private int rowHeight;

	private int gap = 2;

	private int listTop = 0;

	private String[] items = { "关 于 软 件", "软 件 升 级", "产 品 公 告" };

	private Image bgTop;

	private Image bgBottom;

	private Image bgMiddle;

	private Image btnSelected;

	private Image btnNormal;

	private int backWidth;

	private int backHeight;

	/**
	 * True when the canvas was left through the back action. reset only clears the selection in
	 * that case, so returning from an opened entry keeps it highlighted.
	 */
	private boolean pendingReturn = true;

	private Image osc;

	private Graphics oscl;

	public AboutCanvas(SyncController controller) {
		this.controller = controller;
		setFullScreenMode(true);
	}

	public final void reset() {
		if (pendingReturn)
			current = 0;
	}

	protected final void paint(Graphics g) {
		// All drawing goes to the controller's offscreen buffer; osc and oscl stay null until
		// showNotify runs.
		Graphics graphics = oscl;
		graphics.drawImage(bgMiddle, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		int canvasHeight = getHeight();

		graphics.setFont(AppSettings.font);
		// Geometry is recomputed on every paint and read by pointerPressed. For example, font
		// height 16 and gap 2 give rowHeight 18 and a row step of 20.
		rowHeight = AppSettings.font.getHeight() + gap;
		listTop = bgTop.getHeight() + gap;
		backWidth = graphics.getFont().stringWidth("返 回") + 8;
		backHeight = graphics.getFont().getHeight() + 4;

		graphics.drawImage(bgTop, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(16777215);
		graphics.drawString("支 持", getWidth() / 2, bgTop.getHeight() / 2
				- AppSettings.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

		graphics.setColor(16777215);
		for (int i = 0; i < items.length; i++) {
			String item = items[i];

			if (i == current) {
				// The button centre for row i is listTop + (i+1)*step - step/2; with listTop 30
				// and step 20, row 1 is centred at 60.
				graphics.drawImage(btnSelected, 20, listTop + (i + 1)
						* (rowHeight + gap) - (rowHeight + gap) / 2, Graphics.VCENTER | Graphics.LEFT);
				// Both branches draw the text the same way: centred horizontally, with its bottom
				// at listTop + i*(rowHeight+gap) + rowHeight. Only the button image differs.
				graphics.drawString(item, getWidth() / 2
						- graphics.getFont().stringWidth(item) / 2, listTop + i
						* rowHeight + i * gap + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				graphics.drawImage(btnNormal, 20, listTop + (i + 1)
						* (rowHeight + gap) - (rowHeight + gap) / 2, Graphics.VCENTER | Graphics.LEFT);
				graphics.drawString(item, getWidth() / 2
						- graphics.getFont().stringWidth(item) / 2, listTop + i
						* rowHeight + i * gap + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		graphics.drawImage(bgBottom, getWidth() / 2, getHeight()
				- bgBottom.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		graphics.setColor(16777215);
		// The back label is centred in a box backWidth wide at the right edge, the same area
		// pointerPressed treats as the back button.
		graphics.drawString("返 回", getWidth() - backWidth / 2, getHeight() - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(osc, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		// The right soft key sends event 6 and sets pendingReturn, and handling then continues
		// into the game-action switch.
		if (keyCode == AppSettings.rightSoftKeyCode) {
			pendingReturn = true;
			controller.handleEvent(6);
		}

		switch (gameAction) {
		case Canvas.UP:
			if (current > 0) {
				current--;
				repaint();
			}
			break;
		case Canvas.DOWN:
			if (current < items.length - 1) {
				current++;
				repaint();
			}
			break;
		case Canvas.FIRE:
			// Entry 0 also clears AppState.fromHelpMenu. Entries 0 and 2 set pendingReturn to
			// false so the selection survives reset, while entry 1 leaves it unchanged.
			if (current == 0) {
				pendingReturn = false;
				AppState.fromHelpMenu = false;
				controller.handleEvent(18);
			} else if (current == 1) {
				controller.handleEvent(35);
			} else if (current == 2) {
				pendingReturn = false;
				controller.handleEvent(20);
			}

			break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// The bottom-right rectangle, backWidth by backHeight, acts as the back button and mirrors
		// the right soft key.
		if ((x >= getWidth() - backWidth) && (y >= getHeight() - backHeight)) {
			pendingReturn = true;
			controller.handleEvent(6);
			return;
		}

		// The row comes from integer division by the row step: with listTop 30 and step 20, y = 55
		// gives (55-30)/20 = 1, the second entry. One tap both selects and activates.
		if ((y > listTop) && (y < listTop + items.length * (rowHeight + gap))) {
			current = ((y - listTop) / (rowHeight + gap));

			if (current == 0) {
				pendingReturn = false;
				AppState.fromHelpMenu = false;
				controller.handleEvent(18);
			} else if (current == 1) {
				controller.handleEvent(35);
			} else if (current == 2) {
				pendingReturn = false;
				controller.handleEvent(20);
			}
		}
	}

	/**
	 * Releases image references while the canvas is hidden; showNotify reloads all of them before
	 * the next paint.
	 */
	protected final void hideNotify() {
		bgTop = null;
		bgMiddle = null;
		bgBottom = null;
		btnSelected = null;
		System.out.println("hide----------------------------------");
	}

	protected final void showNotify() {
		try {
			bgMiddle = ImageLoader.loadImage("bg.png");
			bgTop = ImageLoader.loadImage("header.png");
			bgBottom = ImageLoader.loadImage("footer.png");
			btnSelected = ImageLoader.loadImage("btn-02a.png");
			btnNormal = ImageLoader.loadImage("btn-02b.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Buttons are scaled to the background width minus 40 and to one row in height, matching
		// the 20-pixel left offset used in paint.
		btnSelected = ImageScaler.scaleImage(btnSelected, bgMiddle.getWidth() - 40, AppSettings.font.getHeight() + gap);
		btnNormal = ImageScaler.scaleImage(btnNormal, bgMiddle.getWidth() - 40, AppSettings.font.getHeight() + gap);
		bgBottom = ImageScaler.scaleImage(bgBottom, bgMiddle.getWidth(), bgBottom.getHeight());
		bgTop = ImageScaler.scaleImage(bgTop, bgMiddle.getWidth(), bgTop.getHeight());
		// The offscreen buffer is shared with the controller and fetched again on every show.
		osc = this.controller.getOffscreenImage();
		oscl = osc.getGraphics();

		repaint();
		System.out.println("show--------------------------------");
	}
}

/*
 * Full-screen, paged list of history entries supplied through addItem, drawn into the controller's
 * offscreen image with a scroll indicator on the right. Geometry that depends on the images is
 * computed once, on the first paint, so showNotify must have loaded them by then. xOffset is the
 * first visible entry, current is the selected entry and circleOffset is its row within the page;
 * key handling keeps these three consistent. Choosing an entry by key or tap sends event 4 with
 * the selected index as an Integer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

/**
 *   用户操作历史界面
 */
public final class HistoryCanvas extends Canvas {

	private SyncController controller;

	/**
	 * String entries in display order. itemcount mirrors items.size() and is updated by addItem
	 * and reset.
	 */
	private Vector items = new Vector();

	private int itemcount = 0;

	private int current = 0;

	private int rowHeight;

	private int gap = 2;

	/**
	 * Number of rows that fit between header and footer, fixed on the first paint.
	 */
	private int pagesize = 0;

	/**
	 * Set once the layout has been computed and never cleared, so the first paint's geometry is
	 * used from then on.
	 */
	private boolean first = false;

	private int listTop = 0;

	/**
	 * Index of the first entry drawn on the page.
	 */
	private int xOffset = 0;

	/**
	 * Row of the selection within the visible page, from 0 to pagesize - 1.
	 */
	private int circleOffset = 0;

	private int indicatorY = 0;

	private int ch;

	private int cw;

	private boolean pendingReturn = true;

	private Image bullet;

	private Image bgTop;

	private Image bgMiddle;

	private Image btnSelected;

	private Image bgBottom;

	private Image btnNormal;

	private int backWidth;

	private int backHeight;

	private Image osc;

	private Graphics oscl;

    /**
     * 构造函数
     */
	public HistoryCanvas(SyncController controller) {
		this.controller = controller;
		setFullScreenMode(true);
		// Screen size is captured once, after full-screen mode is set.
		cw = getWidth();
		ch = getHeight();
	}

	/**
	 * Entries are always cleared; the scroll position is reset only when the canvas was left
	 * through back.
	 */
	public final void reset() {
		if (!items.isEmpty()) {
			items.removeAllElements();
		}

		itemcount = 0;

		if (pendingReturn) {
			current = 0;
			xOffset = 0;
			circleOffset = 0;
		}
	}

	protected final void paint(Graphics g) {
		System.out.println("paint-------------------");
		if (!first) {
			Graphics graphics = oscl;

			rowHeight = AppSettings.font.getHeight() + gap;
			// For example, height 320, header 30, footer 30 and row step 20 give pagesize
			// (320-30-30)/20 = 13.
			pagesize = (ch - bgTop.getHeight() - bgBottom.getHeight())
					/ (rowHeight + gap);
			System.out.println("pagesize:" + pagesize);
			listTop = bgTop.getHeight() + gap;
			backWidth = graphics.getFont().stringWidth("返 回") + 8;
			backHeight = graphics.getFont().getHeight() + 4;

			first = true;
		}

		// Follows the selection on every paint.
		if (items.size() != 0) {
			// The indicator moves in proportion to the selection: with 20 items, ch 320 and
			// listTop 32, index 5 puts it at 32 + 5*256/20 = 96.
			indicatorY = listTop + current * (ch - 2 * listTop)
					/ items.size();
		}

		Graphics 	graphics = oscl;

		graphics.drawImage(bgMiddle, cw / 2, ch / 2, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(bgTop, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(16777215);
		graphics.drawString("历史记录", cw / 2, bgTop.getHeight() / 2
				- AppSettings.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

		if (items.size() == 0) {
			oscl.drawString("(暂无操作记录)", cw / 2, ch / 2, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			drawItems(oscl);

			// drawn offscreen, so the copy to the screen below keeps it
			graphics.setColor(213, 213, 213);
			graphics.fillRect(getWidth() - 4, getHeight() / 12 + 2, 1,
					getHeight() - 2 * (getHeight() / 12 + 2));

			graphics.setColor(72, 178, 240);
			graphics.fillRect(getWidth() - 4, indicatorY, 2, 12);
		}

		graphics.drawImage(bgBottom, cw / 2, ch - bgBottom.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		graphics.setColor(16777215);
		graphics.drawString("返 回", cw - backWidth / 2,
				ch - 2, Graphics.BOTTOM | Graphics.HCENTER);
		
		g.drawImage(osc, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawItems(Graphics g) {
		int drawCount = 0;
		g.setColor(16777215);
		String item = null;
		
		// Drawing starts from the first visible entry; entries beyond pagesize are skipped by
		// continue, so at most pagesize rows are drawn.
		for (int index = xOffset; index < itemcount; index++) {
			if (drawCount >= pagesize) {
				continue;
			}
			
			// Only the button background marks the selection; the bullet and text are drawn the
			// same way for every row.
			if (index == current) {
			      g.drawImage(btnSelected, 20, listTop + (drawCount + 1)
			          * (rowHeight + gap) - (rowHeight + gap) / 2, Graphics.VCENTER | Graphics.LEFT);
			} else
				g.drawImage(btnNormal, 20, listTop + (drawCount + 1)
				          * (rowHeight + gap) - (rowHeight + gap) / 2, Graphics.VCENTER | Graphics.LEFT);
			
			g.drawImage(bullet, 10, listTop + (drawCount + 1)
					* (rowHeight + gap) - (rowHeight + gap) / 2, Graphics.HCENTER | Graphics.VCENTER);

			item = (String) items.elementAt(index);

			// On 160-pixel-high screens or in compact layout, the text up to the first space is
			// dropped. With no space, indexOf gives -1 and the whole string is shown.
			if ((ch == 160) || (AppConfig.isCompactLayout())) {
				g.drawString(
						item.substring(item.indexOf(" ") + 1, item.length()),
						24, listTop + (drawCount + 1) * (rowHeight + gap)
								- gap, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.drawString(item, 24, listTop + (drawCount + 1)
						* (rowHeight + gap) - gap, Graphics.BOTTOM | Graphics.LEFT);
			}
			
			drawCount++;
		}
	}

	public final void keyPressed(int keyCode) {
		System.out.println("keyCode:" + keyCode);
		System.out.println("current:" + current);
		// Back is handled before the game-action switch is consulted.
		if (keyCode == AppSettings.rightSoftKeyCode) {
			pendingReturn = true;
			controller.handleEvent(6);

			return;
		}

		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.UP:
			if (current > 0) {

				// Below the top row, the selection moves up within the page. At the top row the
				// page scrolls, so the new selection becomes the first visible entry.
				if ((circleOffset <= pagesize - 1) && (circleOffset > 0))
					circleOffset--;
				else if (circleOffset == 0) {
					current--;
					xOffset = current;
					repaint();
					return;
				} else
					break;

				current--;

				repaint();

			}
			break;
		case Canvas.DOWN:
			if (current < itemcount - 1) {
				// At the bottom row with more entries below, circleOffset stays put and xOffset
				// shifts. For example, with pagesize 5 and current 4 on row 4, xOffset becomes 4 -
				// 5 + 2 = 1; after current becomes 5, entries 1 to 5 are shown.
				if ((current >= pagesize - 1) && (circleOffset == pagesize - 1)) {
					circleOffset = pagesize - 1;
					xOffset = current - pagesize + 2;
				} else {
					if (circleOffset != pagesize - 1) {
						circleOffset++;
					}
				}

				current++;

				repaint();

			}
			break;
		case Canvas.FIRE:
			if (current < itemcount) {
				pendingReturn = false;

				// The controller receives the absolute index into items, not the row.
				Integer idx = new Integer(current);
				controller.handleEventWithArgs(4, new Object[] { idx });
			}
			break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (x >= cw - backWidth && y >= ch - backHeight) {
			pendingReturn = true;
			controller.handleEvent(6);
			return;
		}

		// Only rows of the current page are hit-tested, and idx is the tapped row.
		if ((y > listTop) && (y < listTop + pagesize * (rowHeight + gap))) {
			int idx = (y - listTop) / (rowHeight + gap);

			if (idx < itemcount) {
				// The selection moves by the row difference: index 7 on row 3 with a tap on row 1
				// gives 7 - (3 - 1) = 5.
				current -= circleOffset - idx;
				circleOffset = idx;

				pendingReturn = false;
				Integer i = new Integer(current);
				controller.handleEventWithArgs(4, new Object[] { i });
			}
		}
	}

	public final void addItem(String item) {
		items.addElement(item);
		itemcount = items.size();
	}

	/**
	 * Drops image references while hidden; showNotify reloads them, and the layout from the first
	 * paint is kept.
	 */
	protected final void hideNotify() {
		bullet = null;
		bgMiddle = null;
		bgTop = null;
		btnSelected = null;
		btnNormal = null;
		bgBottom = null;
		System.out.println("hide----------------------------------");
	}

	protected final void showNotify() {
		try {
			bullet = ImageLoader.loadImage("head-logo.png");
			bgMiddle = ImageLoader.loadImage("sync_bg.png");
			bgTop = ImageLoader.loadImage("header.png");
			btnSelected = ImageLoader.loadImage("btn-02a.png");
			btnNormal = ImageLoader.loadImage("btn-02b.png");
			bgBottom = ImageLoader.loadImage("footer.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Buttons span the background width minus 30 and one row in height.
		btnSelected = ImageScaler.scaleImage(btnSelected, bgMiddle.getWidth() - 30,AppSettings.font.getHeight() + gap);
		btnNormal = ImageScaler.scaleImage(btnNormal, bgMiddle.getWidth() - 30, AppSettings.font.getHeight() + gap);
		bgBottom = ImageScaler.scaleImage(bgBottom, bgMiddle.getWidth(), bgBottom.getHeight());
		bgTop = ImageScaler.scaleImage(bgTop, bgMiddle.getWidth(), bgTop.getHeight());
		osc = this.controller.getOffscreenImage();
		oscl = osc.getGraphics();
		System.out.println("show--------------------------------");
	}
}

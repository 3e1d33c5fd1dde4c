package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppSettings;

/**
 * Pop-up list of the left soft key: an up arrow, a window of button rows and a down arrow,
 * stacked upwards from the given bottom edge. The selection is an index into all items; the
 * window scrolls to keep it visible.
 */
public final class SideMenu {
	private String[] items = new String[0];
	private Image iconUp, iconDown;
	private Image btnSelected, btnNormal;
	private int width, height;
	private int selected = 0;
	private int first = 0;

	public final void init(String[] items, Image iconUp, Image iconDown,
			Image btnSelected, Image btnNormal) {
		this.items = items;
		this.iconUp = iconUp;
		this.iconDown = iconDown;
		this.btnSelected = btnSelected;
		this.btnNormal = btnNormal;
		selected = 0;
		first = 0;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * Rows that fit between the two arrows.
	 */
	public final int getItemCount() {
		if (btnNormal == null) {
			return 0;
		}
		return (height - iconUp.getHeight() - iconDown.getHeight()) / btnNormal.getHeight();
	}

	public final int getItemAt(int row) {
		return first + row;
	}

	public final int getSelectedItem() {
		return selected;
	}

	public final void moveUp() {
		if (selected > 0) {
			selected--;
		}
		if (selected < first) {
			first = selected;
		}
	}

	public final void moveDown() {
		if (selected < items.length - 1) {
			selected++;
		}
		if (selected >= first + getItemCount()) {
			first = selected - getItemCount() + 1;
		}
	}

	public final void paint(Graphics g, int x, int bottom) {
		int top = bottom - height;
		int rowHeight = btnNormal.getHeight();
		g.setColor(0x000000);
		g.fillRect(x, top, width, height);
		g.drawImage(iconUp, x + width / 2, top, Graphics.TOP | Graphics.HCENTER);
		g.setFont(AppSettings.font);
		g.setColor(0xFFFFFF);
		int rowTop = top + iconUp.getHeight();
		for (int i = 0; i < getItemCount() && first + i < items.length; i++) {
			int y = rowTop + i * rowHeight;
			g.drawImage(first + i == selected ? btnSelected : btnNormal, x, y,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(items[first + i], x + width / 2, y + rowHeight / 2
					+ AppSettings.font.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.drawImage(iconDown, x + width / 2, bottom, Graphics.BOTTOM | Graphics.HCENTER);
	}
}

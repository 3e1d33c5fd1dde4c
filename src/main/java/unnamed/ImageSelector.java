/*
 * Draws a left-right chooser that shows one string from a list between two arrow images; prev and
 * next move the selected index in a cycle. paint centers the text on (centerX, centerY) and places
 * each icon 10 pixels outside half the widest item's width. With centerX 120, a widest item of 60
 * and a 16-pixel icon, the left icon is centered at 72 and ends at 80. Items and both icons have
 * to be set before paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSelector {
	// 中心点坐标
	private int centerX;
	private int centerY;
	// 最长项的宽度
	private int maxWidth = 0;
	// 左方向图片
	private Image leftIcon;
	// 右方向图片
	private Image rightIcon;
	// 项列表
	private String[] items;
	// 当前选择的项
	private int index = 0;

	/**
	 * 上翻页
	 */
	public final void prev() {
		// Stepping back from the first item wraps to the last: with three items, index 0 becomes
		// 2.
		index--;
		if (index < 0) {
			index = items.length - 1;
		}
	}

	/**
	 * 下翻页
	 */
	public final void next() {
		index++;
		if (index > items.length - 1) {
			index = 0;
		}
	}

	/**
	 * 设置中心点坐标的X值
	 * @param x
	 */
	public final void setCenterX(int x) {
		this.centerX = x;
	}

	/**
	 * 设置中心点坐标的Y值
	 * @param y
	 */
	public final void setCenterY(int y) {
		this.centerY = y;
	}

	/**
	 * 绘制选择框
	 * @param graphics
	 */
	public final void paint(Graphics graphics) {
		// 初始化时，初始maxWidth
		if (maxWidth == 0) {
			// Widths are measured once, on the first paint, with the font in use then; since
			// maxWidth stays nonzero, items set later are not measured again.
			Font f = graphics.getFont();
			for (int i = 0; i < items.length; i++) {
				int newWidth = f.stringWidth(items[i]);
				if (newWidth > maxWidth) {
					maxWidth = newWidth;
				}
			}
		}
		// 绘制左方向图标
		graphics.drawImage(leftIcon,
				centerX - maxWidth / 2 - 10 - leftIcon.getWidth() / 2, centerY,
				Graphics.HCENTER | Graphics.VCENTER);
		System.out.println("---------华丽的测试线1----------");
		// 绘制右方向图标
		graphics.drawImage(rightIcon,
				centerX + maxWidth / 2 + 10 + rightIcon.getWidth() / 2, centerY,
				Graphics.HCENTER | Graphics.VCENTER);
		System.out.println("---------华丽的测试线2----------");
		// 绘制当前项的名字
		graphics.drawString(items[index], centerX, centerY
				+ graphics.getFont().getHeight() / 2, Graphics.HCENTER
				| Graphics.BOTTOM);
		System.out.println("---------华丽的测试线3----------");
	}

	/**
	 * 设置左方向图标
	 * @param leftIcon
	 */
	public final void setLeftIcon(Image leftIcon) {
		this.leftIcon = leftIcon;
	}

	/**
	 * 设置右方向图标
	 * @param rightIcon
	 */
	public final void setRightIcon(Image rightIcon) {
		this.rightIcon = rightIcon;
	}

	/**
	 * 获得当前选择项的编号
	 * @return
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * 重置当前的选择，回到选择第一项的情况
	 */
	public final void reset(int index) {
		this.index = 0;
	}

	/**
	 * 设置项列表
	 * @param items
	 */
	public final void setItems(String[] items) {
		this.items = items;
	}
}

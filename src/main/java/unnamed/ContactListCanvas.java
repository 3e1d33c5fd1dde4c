/*
 * Full-screen paged list of contacts, each a String[] holding the name at index 0 followed by
 * type/value pairs, from which the user picks a contact to view or forward as a text card.
 * setContacts installs the data. showNotify loads the images and the controller's offscreen
 * buffer, and hideNotify drops the images, so paint only works while the canvas is shown. paint
 * computes the layout once, then draws into the back buffer and copies it to the screen. Key and
 * pointer handlers move selectedIndex, firstVisibleIndex and pageOffset together and send events
 * 6, 51 and 49 to the controller, the last two with buildCardText output.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppSettings;

public final class ContactListCanvas extends Canvas {
	/**
	 * Receives the navigation events and supplies the back buffer.
	 */
	private SyncController controller;

	private Vector contacts;
	/**
	 * Cached from contacts.size() in setContacts; the navigation and soft-key code uses this
	 * count, while paint checks contacts.size() for the empty message.
	 */
	private int contactCount = 0;

	/**
	 * Absolute index into contacts of the highlighted entry.
	 */
	private int selectedIndex = 0;

	/**
	 * Font height plus itemGap, set on the first paint; rows are placed itemHeight + itemGap
	 * apart.
	 */
	private int itemHeight;
	private int itemGap = 4;
	/**
	 * Rows per page; it stays 0 until the first paint.
	 */
	private int pageSize = 0;
	private boolean layoutReady = false;

	private int listTop = 0;

	/**
	 * Index of the contact in the top row; every navigation step keeps it equal to selectedIndex
	 * minus pageOffset.
	 */
	private int firstVisibleIndex = 0;
	/**
	 * Row of the highlighted entry within the page, from 0 to pageSize - 1.
	 */
	private int pageOffset = 0;
	/**
	 * Screen size is read once, after full-screen mode is set.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * When true, the next setContacts jumps back to the top. FIRE and row taps clear it so the
	 * position survives a return from the detail view; soft keys set it again.
	 */
	private boolean resetOnUpdate = true;

	// 应用程序的图标
	private Image upIcon;
	/**
	 * The images are loaded in showNotify and released in hideNotify.
	 */
	private Image downIcon;
	private Image footerImage;
	private Image backgroundImage;
	private Image selectedItemImage;
	private Image headerImage;
	private Image itemImage;
	private Image restoreIcon;
	private Image leftIcon;
	private Image rightIcon;

	/**
	 * Width of the soft-key tap zones, measured from the label text plus 8 pixels.
	 */
	private int softKeyWidth;
	private int softKeyHeight;

	/**
	 * Number of contacts a LEFT or RIGHT page jump moves; setContacts sets it to 7.
	 */
	private int scrollStep = 0;
	
	// backbuffer 绘制前台
	private Image backBuffer;
	/**
	 * Taken from controller.getOffscreenImage in showNotify; all drawing goes here first.
	 */
	private Graphics bufferGraphics;

	public ContactListCanvas(final SyncController controller) {
		this.controller = controller;
		setFullScreenMode(true);
		this.screenHeight = getHeight();
		this.screenWidth = getWidth();
	}

	/**
	 * contacts must not be null; its size is cached in contactCount at this point.
	 */
	public final void setContacts(final Vector contacts) {
		this.contacts = contacts;
		this.contactCount = contacts.size();
		// 计算一次滚动的条数
		this.scrollStep = (int) 7;

		// With resetOnUpdate false, the previous selection and scroll position are kept even if
		// the new list is shorter.
		if (resetOnUpdate) {
			// 当前选择项为0
			this.selectedIndex = 0;
			// 从第一项开始显示
			this.firstVisibleIndex = 0;
			// 图标移动到第一项
			this.pageOffset = 0;
		}
	}

	protected final void paint(final Graphics g1) {
		System.out.println("paint-------------------");
		
		// 只执行一次就可以了
		if (!layoutReady) {
			// Layout depends on the buffer and images from showNotify. Example: font height 16
			// gives itemHeight 20 and a row pitch of 24; with a 30-pixel header listTop is 48, and
			// a 320-pixel screen with a 30-pixel footer fits (320-48-30)/24 = 10 rows.
			final Graphics g = bufferGraphics;
			g.setFont(AppSettings.font);
			itemHeight = AppSettings.font.getHeight() + itemGap;

			listTop = headerImage.getHeight() + itemGap + 14;
			softKeyWidth = g.getFont().stringWidth("返 回") + 8;
			softKeyHeight = g.getFont().getHeight() + 4;

			// 每页显示条目数
			// 已知：手机屏幕高度,列表框头部高度,列表框底部高度,单条高度+缝隙高度
			pageSize = (screenHeight - listTop - footerImage.getHeight())
					/ (itemHeight + itemGap);
			System.out.println("pagesize:" + pageSize);

			if (contacts.size() != 0) {
				contacts.size();
			}

			layoutReady = true;
		}
		// 填充背景框
		final Graphics g = bufferGraphics;

		// The background is drawn first so that it covers the previous frame left in the shared
		// buffer.
		g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (contacts.size() == 0) {
			bufferGraphics.drawString("(暂无可以转发的好友)", screenWidth / 2, screenHeight / 2,	Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			drawItems(bufferGraphics);
		}
		// 向前后的icon
		g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The header is drawn after the rows, so it covers anything drawn beneath it.
		g.setColor(0xFFFFFF);
		g.drawString("名片列表", screenWidth / 2, headerImage.getHeight() / 2 - AppSettings.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(leftIcon, screenWidth / 2 - AppSettings.font.stringWidth("好友") - 12,
				headerImage.getHeight() / 2 - AppSettings.font.getHeight() / 2 + 4,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(rightIcon, screenWidth / 2 + AppSettings.font.stringWidth("列表") + 8, headerImage.getHeight() / 2 - AppSettings.font.getHeight() / 2 + 4,
				Graphics.TOP | Graphics.LEFT);
		// Shows the 1-based position and the total in full-width digits, right-aligned near the
		// right edge, e.g. 3／12.
		BitmapFont.getInstance().drawString(BitmapFont.toFullWidthDigits(selectedIndex + 1) + 
				"／" + BitmapFont.toFullWidthDigits(contactCount), this.getWidth() - 2, headerImage.getHeight() + 5, g, 0xFFFFFF);
		// The up arrow is hidden only on the first contact.
		if (selectedIndex != 0) {
			g.drawImage(upIcon, this.getWidth() / 2 - upIcon.getHeight() / 2,
					listTop - upIcon.getHeight(), Graphics.TOP
							| Graphics.LEFT);
		}
		// 画出软件按钮
		g.drawImage(footerImage, screenWidth / 2, screenHeight - footerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0xFFFFFF);
		// With no contacts only the right label is drawn, matching the keys that still work then.
		if (contactCount > 0) {
			g.drawString("转 发", softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("返 回", screenWidth - softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			// 底部中间标题
			g.drawString("详 细", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			g.drawString("返 回", screenWidth - softKeyWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// 把缓冲区的内容绘制到屏幕
		g1.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws up to pageSize rows from firstVisibleIndex on; row k is centred at listTop +
	 * (k+1)*pitch - pitch/2, e.g. pitch 24 puts row 0 at listTop+12 and row 1 at listTop+36. The
	 * highlighted row uses selectedItemImage.
	 */
	private void drawItems(final Graphics g) {
		int drawY = 0;
		g.setColor(0xFFFFFF);
		Font fontSmall = null;
		Font fontLarge = null;
		Font font = g.getFont(); // 获取当前字体
		// Names are cut to 16 pixels less than the row image width.
		int maxWidth = selectedItemImage.getWidth() - 16; // 计算最大宽度
		int imageHeight = selectedItemImage.getHeight();
		for (int i = firstVisibleIndex; i < contactCount; i++) {
			// Once pageSize rows are drawn, the remaining contacts are looped over without
			// drawing.
			if (drawY < pageSize) {
				if (i == selectedIndex) {
					g.drawImage(selectedItemImage, 0, listTop + (drawY + 1)
							* (itemHeight + itemGap) - (itemHeight + itemGap) / 2,
							Graphics.LEFT
									| Graphics.VCENTER);
				} else {
					g.drawImage(itemImage, 0, listTop + (drawY + 1)
							* (itemHeight + itemGap) - (itemHeight + itemGap) / 2, Graphics.LEFT
							| Graphics.VCENTER);
				}

				String[] _contact = ((String[]) contacts.elementAt(i));
				// An empty or null name falls back to the first value after it.
				String name = (null != _contact[0] && !"".equals(_contact[0])) ? _contact[0] : _contact[2];

				// 如果名字超过最大宽度，则截短
				while (font.stringWidth(name) > maxWidth) {
					// Drops one trailing character at a time until the name fits.
					name = name.substring(0, name.length() - 1);
				}
				g.drawImage(restoreIcon, 10, listTop + (drawY + 1)
						* (itemHeight + itemGap) - (itemHeight + itemGap) / 2, Graphics.HCENTER
						| Graphics.VCENTER);
				// The text sits on a baseline itemGap - 2 pixels above the bottom edge of its row.
				g.drawString(name, 30, listTop + (drawY + 1) * (itemHeight + itemGap)
						- itemGap + 2, Graphics.BOTTOM | Graphics.LEFT);
				drawY++;
			}
		}
		// 未选中最后一项时显示向下箭头
		if (selectedIndex != contactCount - 1) {
			// The down arrow's y comes from pageSize times the scaled row image height, below
			// listTop.
			g.drawImage(downIcon, this.getWidth() / 2 - downIcon.getWidth() / 2,
					listTop + pageSize * imageHeight + (imageHeight + downIcon.getHeight()),
					Graphics.TOP | Graphics.LEFT);
		}
	}

	// 按键处理 先按功能键再按方向键
	public final void keyPressed(final int keyCode) {
		System.out.println("keyCode:" + keyCode);
		System.out.println("current:" + selectedIndex);
		// Soft keys are tested on the raw key code before the key is mapped to a game action.
		if (contactCount > 0) {
			
			// The right soft key sends event 6 and returns before any game action is handled.
			if (keyCode == AppSettings.rightSoftKeyCode) {
				resetOnUpdate = true;
				controller.handleEvent(6);
				return;
			}
			// The left soft key sends event 51 with the card text of the highlighted contact.
			if (keyCode == AppSettings.leftSoftKeyCode) {
				resetOnUpdate = true;
				controller.handleEventWithArgs(51, new Object[] { buildCardText() });
			}
			
			switch (getGameAction(keyCode)) {
				// Above the top row, the highlight moves up within the page; in the top row the
				// list scrolls so the new selection becomes the top row.
				case UP:
					// 当滚动条不在第一页时
					if (selectedIndex > 0) {
						// 选择项在第一页中：背景不滚动
						if (pageOffset <= pageSize - 1 && pageOffset > 0) {
							// 当前选择的选择项向上滚动（跳转）
							pageOffset--;
							selectedIndex--;
							repaint();
						} else if (pageOffset == 0) {
							// 	背景向上滚动
							selectedIndex--;
							firstVisibleIndex = selectedIndex;
							repaint();
						}
					}
					break;
	    
				case RIGHT:
					if (contactCount > pageSize) { // 滚动背景
						// Page jump forward, only when the list is longer than a page; the target
						// is clamped to contactCount - scrollStep - 1. With 20 contacts and step
						// 7, 5 goes to 12, and 12 stays at 12.
						if (selectedIndex < contactCount - scrollStep - 1) {
							// 当前选择项位置到达终点前
							selectedIndex = selectedIndex + scrollStep;
							firstVisibleIndex = selectedIndex;
							// 当选择项到达终点前 选择项的位置一直是在第一位
							pageOffset = 0;
							repaint();
						} else {// 到达终点后
							// 当前选择项到达终点后
							selectedIndex = Math.max(0, contactCount - scrollStep - 1);
							firstVisibleIndex = selectedIndex;
							pageOffset = 0;
							repaint();
						}
					}
					break;
				case LEFT:
					if (contactCount > pageSize) {
						// Page jump back: 9 goes to 2 with step 7, while 7 or less goes to 0.
						if (selectedIndex > scrollStep) {
							// 到达起点前
							// 选择项向左移步
							selectedIndex = selectedIndex - scrollStep;
							firstVisibleIndex = selectedIndex;
							// 当选择项到达起点前 选择项的位置一直是在第一位
							pageOffset = 0;
							repaint();
						} else {
							// 到达起点后
							selectedIndex = 0;
							firstVisibleIndex = 0;
							pageOffset = 0;
							repaint();
						}
					}
					break;
				case DOWN:
					// 当选择项大于数据条数的时候，滚动结束
					if (selectedIndex < contactCount - 1) {
						// 选择项到达显示窗口最后一项时滚动背景
						if (selectedIndex >= pageSize - 1
								&& pageOffset == pageSize - 1) {
							// On the last row the list scrolls one row instead, e.g. pageSize 10
							// with selection 9 at row 9 gives top 1 and selection 10, still at row
							// 9.
							pageOffset = pageSize - 1;
							firstVisibleIndex = selectedIndex - pageSize + 2;
						} else if (pageOffset != pageSize - 1) {
							pageOffset++;
						}
						selectedIndex++;
						repaint();
					}
					break;
				case FIRE:
					// Keeps the position for when the detail view returns.
					resetOnUpdate = false;
					System.out.println("currentSelect:" + selectedIndex);
					controller.handleEventWithArgs(49, new Object[] { buildCardText() });
					repaint();
					break;
			}
		} else {
			// 无数据的时候直接返回
			if (keyCode == AppSettings.rightSoftKeyCode) {
				resetOnUpdate = true;
				controller.handleEvent(6);
				return;
			}
		}
	}

	/**
	 * Tests hit zones in order: bottom-right soft key (event 6), bottom-left soft key (event 51),
	 * list rows, and then the up and down arrow strips across the width. A separate test on the
	 * header strip pages left or right by scrollStep.
	 */
	protected final void pointerPressed(int x, int y) {
		final int imageHeight = selectedItemImage.getHeight();
		final int upTopY = headerImage.getHeight() + 5;
		final int upBottomY = headerImage.getHeight() + itemHeight;
		// The down strip starts half an arrow below the row area's extra row and is two arrow
		// heights tall.
		final int downTopY = listTop + pageSize * imageHeight
				+ (imageHeight + downIcon.getHeight() / 2);
		final int downBottomY = listTop + pageSize * imageHeight
				+ (imageHeight + downIcon.getHeight() / 2)
				+ (downIcon.getHeight() << 1);
		// The header zones are one width of the text "i联系" wide, to each side of the centre: with
		// a width of 240 and text 40 wide, left is 40-80 and right is 160-200.
		final int o1 = (screenWidth / 2 - AppSettings.font
				.stringWidth("i联系"));
		final int o2 = (screenWidth / 2 - (AppSettings.font
				.stringWidth("i联系") << 1));
		final int i1 = (screenWidth / 2 + AppSettings.font
				.stringWidth("i联系"));
		final int i2 = (screenWidth / 2 + (AppSettings.font
				.stringWidth("i联系") << 1));

		if (x >= screenWidth - softKeyWidth && y >= screenHeight - softKeyHeight) {
			resetOnUpdate = true;
			controller.handleEvent(6);
		} else if (x <= softKeyWidth && y >= this.getHeight() - softKeyHeight) {
			// As with the keys, an empty list has nothing to forward.
			if (contactCount > 0) {
				resetOnUpdate = true;
				controller.handleEventWithArgs(51, new Object[] { buildCardText() });
			}
		} else if (y > listTop && y < listTop + pageSize * (itemHeight + itemGap)) {//响应按钮区域1
			// Row within the page, e.g. pitch 24 and y = listTop + 50 gives row 2. A row below the
			// last contact is ignored.
			int n = (y - listTop) / (itemHeight + itemGap);
			// Without this check, a tap below the last contact would select past the end.
			if (selectedIndex - pageOffset + n < contactCount) {
				// Example: selection 7 at row 2, tap on row 5 gives selection 10 at row 5; a tap
				// on row 2 opens contact 7 instead.
				if (pageOffset == n) {// 点击已选中项就触发选择事件
					controller.handleEventWithArgs(49, new Object[] { buildCardText() });
				} else {
					selectedIndex = selectedIndex - (pageOffset - n);
					pageOffset = n;
					resetOnUpdate = false;
					repaint();
				}
			}
		} else if (x > 0 && x < screenWidth) {//响应按钮区域2
			// The up strip repeats the UP key logic.
			if (y > upTopY && y < upBottomY) {
				// 当滚动条不在第一页时
				if (selectedIndex > 0) {
					// 选择项在第一页中：背景不滚动
					if (pageOffset <= pageSize - 1 && pageOffset > 0) {
						// 当前选择的选择项向上滚动（跳转）
						pageOffset--;
						selectedIndex--;
						repaint();
					} else if (pageOffset == 0) {
						// 	背景向上滚动
						selectedIndex--;
						firstVisibleIndex = selectedIndex;
						repaint();
					}
				}
				System.out.println("向上");
			} else if (y > downTopY && y < downBottomY) {
				// The down strip repeats the DOWN key logic.
				if (selectedIndex < contactCount - 1) {
					// 选择项到达显示窗口最后一项时滚动背景
					if (selectedIndex >= pageSize - 1
							&& pageOffset == pageSize - 1) {
						pageOffset = pageSize - 1;
						firstVisibleIndex = selectedIndex - pageSize + 2;
					} else if (pageOffset != pageSize - 1) {
						pageOffset++;
					}
					selectedIndex++;
					repaint();
				}
				System.out.println("向下");
			}
			// Any tap in this band, even one outside both strips, triggers a repaint.
			repaint();
		}
		// The header zones repeat the LEFT and RIGHT page-jump logic.
		if ((y > 0) && (y < headerImage.getHeight())) {//响应按钮区域3
			if (x > o2 && x < o1) {
				if ((y > 0) && (y < headerImage.getHeight())) {// 上部的切换
					if (contactCount > pageSize) { // 滚动背景
						if (selectedIndex > scrollStep) {
							// 到达起点前
							// 选择项向左移步
							selectedIndex = selectedIndex - scrollStep;
							firstVisibleIndex = selectedIndex;
							// 当选择项到达起点前 选择项的位置一直是在第一位
							pageOffset = 0;
							repaint();
						} else {
							// 到达起点后
							selectedIndex = 0;
							firstVisibleIndex = 0;
							pageOffset = 0;
							repaint();
						}
						System.out.println("向左");
						repaint(); // 刷新画面，重画
					}
				}
			} else if (x > i1 && x < i2) {
				if (contactCount > pageSize) { // 滚动背景
					if (selectedIndex < contactCount - scrollStep - 1) {
						// 当前选择项位置到达终点前
						selectedIndex = selectedIndex + scrollStep;
						firstVisibleIndex = selectedIndex;
						// 当选择项到达终点前 选择项的位置一直是在第一位
						pageOffset = 0;
						repaint();
					} else {
						// 当前选择项到达终点后
						selectedIndex = Math.max(0, contactCount - scrollStep - 1);
						firstVisibleIndex = selectedIndex;
						pageOffset = 0;
						repaint();
					}
					System.out.println("向右");
				}
			}
		}
	}

	/**
	 * Releases the images while the canvas is hidden; showNotify reloads them, and the back buffer
	 * reference is kept.
	 */
	protected final void hideNotify() {
		upIcon = null;
		downIcon = null;
		restoreIcon = null;
		backgroundImage = null;
		headerImage = null;
		selectedItemImage = null;
		itemImage = null;
		footerImage = null;
		leftIcon = null;
		rightIcon = null;
		System.out.println("hide----------------------------------");
	}

	/**
	 * Each show reloads the images from resources. An exception is printed, and the scaling step
	 * still runs afterwards.
	 */
	protected final void showNotify() {
		try {
			upIcon = ImageLoader.loadImage("icon-up.png");
			downIcon = ImageLoader.loadImage("icon-down.png");
			Image addIcon = ImageLoader.loadImage("icon-friend.png");
			Image inviteIcon = ImageLoader.loadImage("icon-invite.png");
			Image logoImage = ImageLoader.loadImage("head-logo.png");
			System.out.println("showNotify  1");
			restoreIcon = ImageLoader.loadImage("icon-restore.png");
			System.out.println("showNotify  2");
			backgroundImage = ImageLoader.loadImage("bg.png");
			headerImage = ImageLoader.loadImage("header.png");
			selectedItemImage = ImageLoader.loadImage("btn-02a.png");

			itemImage = ImageLoader.loadImage("btn-02b.png");

			footerImage = ImageLoader.loadImage("footer.png");
			leftIcon = ImageLoader.loadImage("icon-left.png");
			rightIcon = ImageLoader.loadImage("icon-right.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 缩放选择项图标
		selectedItemImage = ImageScaler.scaleImage(selectedItemImage, backgroundImage.getWidth(), AppSettings.font.getHeight() + itemGap);
		itemImage = ImageScaler.scaleImage(itemImage, backgroundImage.getWidth(), AppSettings.font.getHeight() + itemGap);
		footerImage = ImageScaler.scaleImage(footerImage, backgroundImage.getWidth(), footerImage.getHeight());
		headerImage = ImageScaler.scaleImage(headerImage, backgroundImage.getWidth(), headerImage.getHeight());
		// The buffer is fetched again on each show, so paint draws into whatever image the
		// controller hands out now.
		backBuffer = controller.getOffscreenImage();
		bufferGraphics = backBuffer.getGraphics();
		System.out.println("show--------------------------------");
	}
	
    /**
     * Builds the card text to be forwarded.
     */
    private String buildCardText() {

        // Uses selectedIndex, so the list must not be empty, as every caller checks. Index 0 is
        // appended as the name even when empty. Each pair after it adds " , ", a label for the
        // codes CELL, HOME, WORK, FAX or EMAIL, and the value; an unknown code adds the value with
        // no label. The array must hold whole pairs after the name.
        final StringBuffer sendCardBuf = new StringBuffer();
        // Construct the card text.
        String[] _selectedContact = ((String[]) contacts.elementAt(selectedIndex));
        sendCardBuf.append("[139 i联系网络名片]:");

        // Append the name to the text.
        sendCardBuf.append("姓名:");
        sendCardBuf.append(_selectedContact[0]);
        // Append the contact entries to the text.
        for (int i = 1; i < _selectedContact.length; i = i + 2) {
            sendCardBuf.append(" , ");
            if ("CELL".equals(_selectedContact[i])) {
            	sendCardBuf.append("手机:");
            } else if ("HOME".equals(_selectedContact[i])) {
            	sendCardBuf.append("家庭电话:");
            } else if ("WORK".equals(_selectedContact[i])) {
            	sendCardBuf.append("工作电话:");
            } else if ("FAX".equals(_selectedContact[i])) {
            	sendCardBuf.append("传真:");
            } else if ("EMAIL".equals(_selectedContact[i])) {
            	sendCardBuf.append("邮箱:");
            }
            sendCardBuf.append(_selectedContact[i + 1]);
        }
        sendCardBuf.append(".(转发自您的好友)");
        return sendCardBuf.toString();

    }

}

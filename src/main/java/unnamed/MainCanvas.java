/*
 * Full-screen home screen with a 3x2 grid of feature icons, a description of the focused item, a
 * softkey footer and a pop-up side menu. showNotify loads and scales the images and binds to the
 * controller's offscreen image, and hideNotify drops the images again, so paint can run only after
 * showNotify. paint composes each frame off screen and then copies it out. Keys and taps either
 * move focusIndex or drive the SideMenu, and activateMainItem or activateMenuItem turns the chosen
 * entry into a controller event code.
 */
package unnamed;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {
	/**
	 * Argument sent with event 36; it is set to 4, 7 or 1 right before each dispatch, and the
	 * constructor resets it to 0.
	 */
	private int contactMode = 4;

	// 当前焦点索引：0-5
	private int focusIndex = 0; 
	/**
	 * Left inset of the description text; drawWrappedString gets the canvas width minus twice this
	 * value.
	 */
	private int margin = 12; 
	/**
	 * Selects which branch of keyPressed and pointerPressed runs, and whether the right softkey
	 * reads as exit or close.
	 */
	private boolean menuOpen = false;

	private Image[] iconImages = new Image[6]; // 存储6个图标
	private Image[] descImages = new Image[6]; // 存储6个描述图片
	private Image focusImage; // 焦点框图片
	private Image footerImage, headerImage;
	private Image bgImage, bottomTile;
	private Image logoImage;
	
	/**
	 * Fetched from the controller in each showNotify; paint draws everything here first and copies
	 * the result to the screen in one call.
	 */
	private Image offscreenImage;
	private Graphics offscreenGraphics;

	private Image iconUp,iconDown;  // 上下图标

	private Image btnA, btnB;
	private int btnGap = 2; // 按钮高度的间隙

	private SideMenu sideMenu;

	/**
	 * Softkey hit area set in each paint and read by pointerPressed, so both stay 0 until the
	 * first paint has run.
	 */
	private int backWidth, backHeight;

	private String[] descriptions = new String[]{
			"上传通讯录到中国移动139.com，安全保存永不丢失！ ",
			"将备份在网络的通讯录下载到手机！",
			"最IN最搞笑的原创短信，最HOT最温馨的祝福信息，快乐我们一同分享！ ",
			"联系人名片便捷转发",
			"好服务共分享，推荐好友使用i联系手机客户端！ ",
			"上139说客,话说天下！"
	};

	// ============== 底部软键文字内容 ==============
	private String[] softkeyLabels = {"选 项", "退 出", "关闭", "选 中" };

	private SyncController controller;

	/**
	 * Order matters: activateMenuItem's switch uses case 0 for the first label through case 9 for
	 * the last.
	 */
	private String[] menuItems = {"上传号码", "下载号码", "短信祝福", "名片转发", "邀请好友", "139说客", "恢复历史通讯录", "操作记录", "帮助", "退 出"};

	/**
	 * Only sets up state; no image is loaded until showNotify.
	 */
	public MainCanvas(SyncController controller)  {
		this.controller  = controller;
		setFullScreenMode(true); // 设置全屏模式

		contactMode = 0;
		focusIndex = 0;

		// 初始化变量
		sideMenu = new SideMenu();
	}


	/**
	 * Draws from the back layer to the front: background, tile strip, header and logo, icon grid,
	 * description, side menu, then footer and softkey labels. Later layers cover earlier ones.
	 */
	public final void paint(Graphics g) {
		// 获取画布尺寸
		int width = offscreenImage.getWidth();
		int height = offscreenImage.getHeight();
		// 计算中间内容区域（去掉顶部和底部条高度）
		int bannerHeight = headerImage.getHeight();
		int iconHeight = iconImages[0].getWidth(); 


		int footerHeight = footerImage.getHeight();
		int midRegionHeight = height - bannerHeight - footerHeight;


		// 1. 绘制背景图（占满全屏）
		offscreenGraphics.drawImage(bgImage,width/2,height/2, Graphics.VCENTER| Graphics.HCENTER);
		// 2. 横向平铺绘制 bg-02.png（位于背景图上方，footer条上方）
		int tileY = height - footerHeight ;
		// The tile strip ends where the footer begins; the description is placed from 8 pixels
		// below the strip's top.
		tileY = tileY - bottomTile.getHeight();
		// A copy is drawn at every x column, which covers the full width whatever the tile's own
		// width.
		for (int x = 0; x < width; x++) {
			offscreenGraphics.drawImage(bottomTile, x, tileY, Graphics.TOP | Graphics.LEFT);
		}

		//绘制顶部条 header.png
		ConsoleLog.log("width:"+width+"height:"+height);
		offscreenGraphics.drawImage(headerImage,width/2,bannerHeight/2, Graphics.VCENTER| Graphics.HCENTER);
		// 左上角绘制 head-logo。png
		offscreenGraphics.drawImage(logoImage, 10, 0, Graphics.TOP | Graphics.LEFT);
		offscreenGraphics.setColor(225, 204, 51); // 黄色 (225, 204, 51)
		offscreenGraphics.setColor(0x000000); // 黑色 (0, 0, 0)
		offscreenGraphics.setFont(AppSettings.font);

		// 计算关键尺寸
		backWidth = g.getFont().stringWidth("返 回") + 8;
		backHeight = g.getFont().getHeight() + 4;

		iconHeight = iconImages[0].getWidth(); 
		int descTextHeight = g.getFont().getHeight(); // 描述文字高度

		// 绘制图标（在描述文字上方）
		int cols = 3;
		// Each icon column spans two of six cell widths and each row two of six cell heights, so
		// centres fall at one, three and five cells. Example: width 240 gives x centres 40, 120
		// and 200; a 30-pixel header and a 240-pixel middle region give rows at y 70 and 150.
		int cellWidth = width / 6; // 计算单元格宽度
		int cellHeight = midRegionHeight / 6; // 计算单元格高度

		// 绘制3x2图标网格
		for (int i = 0; i < 6; i++) {
			int col = i % cols;
			int row = (i < 3) ? 0 : 1; // 前三个在第一行，后三个在第二行            // 计算单元格中心坐标
			int cellCenterX = col * cellWidth * 2 +  cellWidth;
			int cellCenterY = bannerHeight + row * cellHeight * 2 + cellHeight;
			// 图标中心坐标（与单元格中心对齐）
			int iconX = cellCenterX;
			int iconY = cellCenterY;

			// The focus frame is drawn before the icon so the icon stays on top of it.
			if (i == focusIndex) {
				int focusY = cellCenterY;
				offscreenGraphics.drawImage(focusImage, iconX , focusY, Graphics.VCENTER|Graphics.HCENTER);
			}

			offscreenGraphics.drawImage(iconImages[i], iconX, iconY, Graphics.VCENTER|Graphics.HCENTER);
		}

		// 绘制描述文字（在图像和底部条之间）
		int descY = tileY + 8;
		int descX = margin;
		// Platforms whose name contains 176_220 show a ready-made description image, and only for
		// them does showNotify load descImages; all others wrap the text from descriptions.
		if (AppConfig.platform.indexOf("176_220") != -1) {
			offscreenGraphics.drawImage(descImages[focusIndex], 0, descY - 8, Graphics.TOP|Graphics.LEFT);
		} else {
			Font font_desc = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);  // 使用系统字体
			offscreenGraphics.setFont(font_desc);
			int desc_height = font_desc.getHeight();

			offscreenGraphics.setColor(0xFFFFFF);
			String desc_string=descriptions[focusIndex];
			System.out.println("desc_string[MainFocus]"+desc_string);
			int desc_length = desc_string.length();
			drawWrappedString(desc_string, offscreenGraphics, getWidth() - margin*2, descX, descY);
			offscreenGraphics.setFont(AppSettings.font);

		}


		// 绘制侧边菜单
		if (menuOpen) {
			// Height fits seven button rows (ten items minus three) plus the up and down arrow
			// images.
			sideMenu.setSize(btnA.getWidth(), (menuItems.length - 3) * btnA.getHeight()
					+ iconUp.getHeight() + iconDown.getHeight());
			// The menu is painted with x 0 and the footer's top edge as its position; the footer
			// is drawn afterwards.
			sideMenu.paint(offscreenGraphics, 0, height - footerImage.getHeight());
		}

		offscreenGraphics.drawImage(footerImage,width/2,height-footerImage.getHeight()/2, Graphics.VCENTER| Graphics.HCENTER);
		offscreenGraphics.setColor(0xFFFFFF);
		// The left label is always the options text; the right one switches between exit and close
		// with menuOpen, and the centre one is the select label.
		offscreenGraphics.drawString(softkeyLabels[0], backWidth/2, height -2, Graphics.BOTTOM|Graphics.HCENTER);
		if(menuOpen){
		offscreenGraphics.drawString(softkeyLabels[2], getWidth()-backWidth/2, height -2, Graphics.BOTTOM|Graphics.HCENTER);
		}else{
			offscreenGraphics.drawString(softkeyLabels[1], getWidth()-backWidth/2, height -2, Graphics.BOTTOM|Graphics.HCENTER);
		}
		offscreenGraphics.drawString(softkeyLabels[3], getWidth()/2, height -2, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawImage(offscreenImage, 0, 0,Graphics.TOP | Graphics.LEFT);

	}
	/**
	 * 将字符串中文分行并绘制
	 * 
	 * @param s - 输入字符串
	 * @param g - {@link Graphics} 对象
	 * @param width - 最大行宽
	 * @param x - 绘制的起始x坐标
	 * @param y - 绘制的起始y坐标
	 * @return int - 绘制的行数
	 */
	public static int drawWrappedString(String s, Graphics g, int width, int x, int y) {
		int start = 0, curr = 0;
		int len = 0;
		int line = 0;

		if (null == s || null == g) {
			System.out.println("paintString null exception");
			return 0;
		}

		// 获取 s 的长度
		len = s.length();

		Font f = g.getFont();
		// One wide character is reserved because a line is drawn only once it already reaches the
		// limit. Example: width 62 with 12-pixel characters leaves 50; five characters measure 60,
		// are drawn, and still fit within 62.
		width = width - f.stringWidth("开");
		int lineHeight = f.getHeight() + 4;

		// 轮询方式取出 s 中的字符
		while (curr < len) {

			String subs = null;
			char ch = 0;

			if (start == 0) {
				// 第一次截取
				subs = s.substring(0, curr);
			} else {
				// 后续的截取方式
				subs = s.substring(start, curr);
			}

			// 判断当前的文字的显示宽度是否大于预定宽度或者遇上\n
			if (f.stringWidth(subs) >= width) {
				// The character at curr is not consumed, so it becomes the first character of the
				// next line.
				g.drawString(subs, x, y + lineHeight * line, Graphics.TOP | Graphics.LEFT);

				start = curr;
				line++;
			} else {
				ch = s.charAt(curr);
				// A newline ends the line early: the text before it is drawn and the newline
				// itself is skipped.
				if (ch == 0x0A) {
					g.drawString(subs, x, y + lineHeight * line, Graphics.TOP | Graphics.LEFT);

					// the next line starts after the newline
					start = curr + 1;
					line++;
					curr++;

					continue;
				}
				curr++;
			}
		}

		// flush数据
		if ((start < len)) {
			// Draws whatever remains after the loop; text ending in a newline leaves nothing here,
			// so the returned count covers drawn lines only.
			String subs = s.substring(start);
			g.drawString(subs, x, y + lineHeight * line, Graphics.TOP | Graphics.LEFT);

			line++;
		}
		// 返回字符串的行数
		return line;
	}



	protected final void keyPressed(int keyCode) {
		// Softkeys are matched on the raw keyCode first; only the remaining keys go through the
		// game-action mapping.
		int key = getGameAction(keyCode);
		System.out.println("MainMenu keyPressed:"+keyCode);
		if (!menuOpen) {
			if (keyCode == AppSettings.rightSoftKeyCode) {
				// With the menu closed, the right softkey sends event 47, the same code as the
				// menu's exit entry.
				controller.handleEvent(47);
				return;
			}else if(keyCode == AppSettings.leftSoftKeyCode) {
				menuOpen = true;
				repaint();
				return;
			}
			switch (key) {
			// With only two rows, UP and DOWN both move to the same column in the other row: 0 and
			// 3, 1 and 4, 2 and 5 swap.
			case Canvas.UP:
				switch (focusIndex) {
				case 0: focusIndex = 3; break;
				case 1: focusIndex = 4;break;
				case 2: focusIndex = 5; break;
				case 3: focusIndex = 0;break;
				case 4: focusIndex = 1; break;
				case 5: focusIndex = 2;break;
				}
				repaint();
				break;
			case Canvas.LEFT:
				// LEFT and RIGHT walk all six icons in order and wrap, crossing rows: RIGHT from 2
				// goes to 3, and LEFT from 0 goes to 5.
				focusIndex--;

				if (focusIndex < 0) {
					focusIndex = 5;
				}
				repaint();
				break;
			case Canvas.DOWN:
				switch (focusIndex) {
				case 0: focusIndex = 3; break;
				case 1: focusIndex = 4;break;
				case 2: focusIndex = 5; break;
				case 3: focusIndex = 0;break;
				case 4: focusIndex = 1; break;
				case 5: focusIndex = 2;break;
				}    
				

				repaint();
				break;
			case Canvas.FIRE:
				activateMainItem(focusIndex);
				break;
			case Canvas.RIGHT:
				focusIndex ++;

				if (focusIndex > 5) {
					focusIndex =0;
				}
				repaint();
				break;
			}
			return;
		}

		// 当菜单打开时
		if (keyCode == AppSettings.rightSoftKeyCode) {
			// While the menu is open, only the right softkey, UP, DOWN and FIRE do anything.
			menuOpen = false; 
			repaint();
			return;
		}
		switch (key) {
		case Canvas.UP:
			sideMenu.moveUp();  // 向上移动
			repaint();
			break;
		case Canvas.DOWN:
			sideMenu.moveDown();  // 向下移动
			repaint();
			break;
		case Canvas.FIRE:
			// The menu is closed before the action runs, so the next repaint shows the grid if
			// this canvas stays current.
			menuOpen = false;  // 关闭菜单
			activateMenuItem(sideMenu.getSelectedItem());
			repaint();
			break;
		}
	}

	/**
	 * Hit-tests the softkey corners first, then either the icon cells or the side menu, depending
	 * on menuOpen. Icon cells are focusImage-sized boxes laid out from x 0 and from the bottom of
	 * the logo, with strict x bounds, so a tap exactly on a cell's left or right edge selects
	 * nothing.
	 */
	protected final void pointerPressed(int x, int y) {
		System.out.println("pointerPressed："+x+","+y);
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		int startY1 = logoImage.getHeight();
		int buttonHeight = footerImage.getHeight();

		// 计算边界
		int uploadX = 0;
		int uploadY = startY1;
		int downloadX = uploadX + focusImage.getWidth();
		int sendsmsX = downloadX + focusImage.getWidth();
		int phonecardX = 0;
		int phonecardY = startY1 + focusImage.getHeight();
		int friendX = phonecardX + focusImage.getWidth();
		int icsX = friendX + focusImage.getWidth();

		int sidemenuwidth = sideMenu.getWidth();
		// Top of the up arrow: the footer top minus one btnB row per menu item and two arrow
		// heights. Example: height 320, footer 30, ten items of 20 and arrows of 10 give 320 - 30
		// - 200 - 20 = 70.
		int uparrowY = screenHeight - footerImage.getHeight() - sideMenu.getItemCount()*btnB.getHeight() - iconDown.getHeight()*2;
		int uparrowH = iconDown.getHeight();
		int downarrowH = iconDown.getHeight();

		if (!menuOpen) {
			// 检查右侧退出按钮
			if (x >= screenWidth - backWidth && y >= screenHeight - backHeight) {
				// A tap in the bottom-right backWidth by backHeight corner acts like the right
				// softkey.
				controller.handleEvent(47);
				return;
			}

			// 检查左侧选项按钮
			if (x <= backWidth && y >= screenHeight - backHeight) {
				menuOpen = true;
				repaint();
				return;
			}

			// 检查上传按钮
			if (y > uploadY && y <= uploadY + focusImage.getHeight()) {
				if (x > uploadX && x < uploadX + focusImage.getWidth()) {
					focusIndex = 0;// 上传按钮
					System.out.println("上传联系列表");
					repaint();
				}
				// 检查下载按钮
				else if (x > downloadX && x < downloadX + focusImage.getWidth()) {
					focusIndex = 1;// 下载按钮
					System.out.println("下载联系列表");
					repaint();
				}
				// 检查短信祝福按钮
				else if (x > sendsmsX && x < sendsmsX + focusImage.getWidth()) {
					focusIndex = 2;// 短信祝福按钮
					System.out.println("短信祝福");
					repaint();
				} else {
					return;
				}
			}
			// 检查第二排按钮
			else if (y > phonecardY && y < phonecardY + focusImage.getHeight()) {
				// 检查名片转发按钮
				if (x > phonecardX && x < phonecardX + focusImage.getWidth()) {
					focusIndex = 3;// 名片转发按钮
					System.out.println("名片转发");
					repaint();
				}
				// 检查推荐好友按钮
				else if (x > friendX && x < friendX + focusImage.getWidth()) {
					focusIndex = 4;// 推荐好友按钮
					System.out.println("推荐好友");
					repaint();
				}
				// 检查下载139社区客户端按钮
				else if (x > icsX && x < icsX + focusImage.getWidth()) {
					focusIndex = 5;// 下载139社区客户端按钮
					System.out.println("下载139社区客户端");
					repaint();
				} else {
					return;
				}
			} else {
				return;
			}
			// Runs the item whose cell was tapped; a tap outside every cell returns above.
			activateMainItem(focusIndex);
		} else {
			// x, y: 需要判断的坐标  
			int btnY = screenHeight - buttonHeight  - (sideMenu.getItemCount()*btnB.getHeight()) - 2*iconDown.getHeight();  

			if ((x >= (screenWidth - backWidth) && y >= (screenHeight - backHeight))) {   
				System.out.println("触摸屏右键操作");
				menuOpen = false; 
				repaint();
				return;
			}

			// Inside the menu column, the arrow strips are checked before the item rows, so a tap
			// there scrolls the menu instead of selecting.
			if (x >= 0 && x <= sidemenuwidth &&  //菜单边界判断
					y < screenHeight - buttonHeight) { 

				// 菜单向上
				if (y >= uparrowY && y < uparrowY + uparrowH) {
					System.out.println("点击菜单向上");
					sideMenu.moveUp();
					repaint();
					return;
				}

				// 菜单向下
				else if ( y < screenHeight - buttonHeight && y > (screenHeight - buttonHeight - downarrowH)) {
					System.out.println("点击菜单向下");
					sideMenu.moveDown();
					repaint();
					return;
				}

				// Item rows are counted down from btnY, which equals uparrowY, one btnB height
				// each.
				for ( int i = 0; i < sideMenu.getItemCount(); i++) {
					int bY = btnY + (i) * btnB.getHeight();
					int bY1 = btnY + ((i + 1) ) * btnB.getHeight();  

					// Strict bounds: a tap exactly on the line between two rows matches no item.
					if (y > bY && y < bY1) {
						System.out.println("左侧菜单触摸屏index:"+sideMenu.getItemAt(i));
						menuOpen = false; 
						activateMenuItem(sideMenu.getItemAt(i));
						repaint();
						return; 
					}
				}
			}  

			// 触摸边界
			if (!(x < sidemenuwidth && y > btnY)) {   
				// 如果不是在有效区域，隐藏菜单   
				// 焦点在其他区域逻辑   
				System.out.println("焦点区域外");
				// Reached for taps outside the menu column or above btnY; a tap inside that
				// matched nothing keeps the menu open and falls through to the final repaint.
				menuOpen = false; 
				repaint();
				return;
			}
		}

		repaint();// 最后调用repaint刷新界面
	}


	/**
	 * Holding a key only repaints; navigation does not repeat.
	 */
	protected final void keyRepeated(int keyCode) {
		System.out.println("keyRepeated "+keyCode);
		repaint();
	}
	/**
	 * Drops the image references while the canvas is hidden and closes the record store opened in
	 * showNotify; offscreenImage is left as it is.
	 */
	protected final void hideNotify() {
		logoImage = null;
		bgImage = null;
		headerImage = null;
		footerImage = null;
		btnA = null;
		btnB = null;
		bottomTile = null;
		iconUp = null;
		iconDown = null;
		DebugLog.getInstance().log("hideNotify.....0.1");
		for (int i = 0; i < iconImages.length; i++) {
			iconImages[i] = null;
		}
		for (int i = 0; i < descImages.length; i++) {
			descImages[i] = null;
		}
		DebugLog.getInstance().log("hideNotify.....0.2");
		focusImage = null;
		System.out.println("hide----------------------------------");
		RecordStoreManager.getInstance().closeStore();
	}
	protected final void showNotify() {
		RecordStoreManager.getInstance().openStore();
		try {

			// 加载图标
			iconImages[0] = ImageLoader.loadImage("main-01.png");
			iconImages[1] = ImageLoader.loadImage("main-02.png");
			iconImages[2] = ImageLoader.loadImage("main-03.png");
			iconImages[3] = ImageLoader.loadImage("main-04.png");
			iconImages[4] = ImageLoader.loadImage("main-05.png");
			iconImages[5] = ImageLoader.loadImage("main-06.png");

			// 加载 head-logo.png
			logoImage = ImageLoader.loadImage("head-logo.png");
			// 加载 bg.png
			bgImage = ImageLoader.loadImage("bg.png");
			// 加载 header.png
			headerImage = ImageLoader.loadImage("header.png");
			// 加载 footer.png
			footerImage = ImageLoader.loadImage("footer.png");
			// 加载平铺背景图片 bg-02.png
			bottomTile = ImageLoader.loadImage("bg-02.png");

			// 加载焦点框图片
			focusImage = ImageLoader.loadImage("main-00.png");

			iconUp = ImageLoader.loadImage("icon-up.png");
			iconDown = ImageLoader.loadImage("icon-down.png");

			// 加载按钮图片
			btnA = ImageLoader.loadImage("btn-02a.png");
			btnB = ImageLoader.loadImage("btn-02b.png");

			if (AppConfig.platform.indexOf("176_220") != -1) {
				descImages[0] = ImageLoader.loadImage("desc-01.png");
				descImages[1] = ImageLoader.loadImage("desc-02.png");
				descImages[2] = ImageLoader.loadImage("desc-03.png");
				descImages[3] = ImageLoader.loadImage("desc-04.png");
				descImages[4] = ImageLoader.loadImage("desc-05.png");
				descImages[5] = ImageLoader.loadImage("desc-06.png");
			}

		} catch (Exception e) {
			// A failed load is printed, and the method goes on with whichever images did load.
			e.printStackTrace();
		}
		System.out.println("memory:"+Runtime.getRuntime().freeMemory()+"/"+Runtime.getRuntime().totalMemory());
		// 动态计算按钮宽度（使用最长项宽度）             
		int maxWidth = getMaxMenuItemWidth() + 4;

		// 加载图片后缩放图片
		btnA = ImageScaler.scaleImage(btnA, maxWidth, AppSettings.font.getHeight() + btnGap);
		// Both buttons are scaled to the widest menu label plus 4 pixels, by the font height plus
		// btnGap; a widest label of 80 with a 16-pixel font gives 84 by 18.
		btnB = ImageScaler.scaleImage(btnB, maxWidth, AppSettings.font.getHeight() + btnGap);

		int width = bgImage.getWidth();
		// Header and footer are stretched to the background's width and keep their own heights.
		footerImage = ImageScaler.scaleImage(footerImage, width, footerImage.getHeight());
		headerImage = ImageScaler.scaleImage(headerImage, width, headerImage.getHeight());

		// Fetched again on each show; sideMenu.init runs after the scaling above, so the menu
		// receives the resized buttons.
		offscreenImage = controller.getOffscreenImage();
		offscreenGraphics = offscreenImage.getGraphics();

		// 初始化菜单项
		sideMenu.init(menuItems, iconUp, iconDown, btnA, btnB); // 传递图标和按钮

		System.out.println("memory:"+Runtime.getRuntime().freeMemory()+"/"+Runtime.getRuntime().totalMemory());

		repaint();
	}

	/**
	 * 获取菜单项最大宽度
	 */
	private int getMaxMenuItemWidth() {
		// Returns 0 when menuItems is empty.
		int maxWidth = 0;
		for (int i = 0; i < menuItems.length; i++) {
			int width = AppSettings.font.stringWidth(menuItems[i]);
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}




	// 执行主界面图标对应的功能
	private void activateMainItem(int menuAction) {
		// Actions 0 and 1 send event 36 with contactMode 4 or 7, and actions 2 to 5 send events
		// 40, 48, 21 and 12; other values do nothing. These match the first six side-menu actions.
		DebugLog.getInstance().log("mainFocus="+menuAction);
		switch (menuAction) {
		case 0: // 上传号码   
			this.contactMode=4;
			controller.handleEventWithArgs(36, new Object[]{new Integer(contactMode)});
			System.out.println("上传号码");
			break;
		case 1: // 下载号码   
			this.contactMode=7;
			controller.handleEventWithArgs(36, new Object[]{new Integer(contactMode)});
			System.out.println("下载号码");
			break;
		case 2: // 短信祝福   
			controller.handleEvent(40);
			System.out.println("短信祝福");
			break;
		case 3: // 名片转发   
			controller.handleEvent(48);
			System.out.println("名片转发");
			break;
		case 4: // 邀请好友   
			controller.handleEvent(21);
			System.out.println("推荐好友");
			break;
		case 5: // 139说客 
			controller.handleEvent(12);
			System.out.println("下载139社区客户端");
			break;
		default:
			break;
		}
	}


	// 执行侧边菜单项对应的功能
	private void activateMenuItem(int menuAction) {
		// Actions 0 to 5 match the grid; 6 sends event 36 with contactMode 1, and 7, 8 and 9 send
		// events 3, 5 and 47. Any other value returns without acting.
		System.out.println("MenuAction:"+menuAction);
		DebugLog.getInstance().log("menu_focus="+menuAction);
		switch (menuAction) {
		case 0: // 上传号码
			System.out.println("上传联系列表");
			contactMode = 4;
			controller.handleEventWithArgs(36, new Object[]{new Integer(contactMode)});
			break;
		case 1: // 下载号码
			System.out.println("下载联系列表");
			contactMode = 7;
			controller.handleEventWithArgs(36, new Object[]{new Integer(contactMode)});
			break;
		case 2: // 短信祝福
			controller.handleEvent(40);
			break;
		case 3: // 名片转发
			controller.handleEvent(48);
			break;
		case 4: // 邀请好友
			System.out.println("推荐好友");
			controller.handleEvent(21);
			break;
		case 5: // 139说客 
			System.out.println("下载139社区客户端");
			controller.handleEvent(12);
			break;
		case 6: // 恢复历史通信录
			System.out.println("恢复历史通信录");
			contactMode = 1;
			controller.handleEventWithArgs(36, new Object[]{new Integer(contactMode)});
			break;
		case 7: // 操作记录
			controller.handleEvent(3);
			break;
		case 8: // 帮助
			System.out.println("帮助");
			controller.handleEvent(5);
			break;
		case 9: // 退 出
			System.out.println("退出");
			controller.handleEvent(47);
			break;
		default:
			return;
		}
	}



}

/*
 * Full-screen progress screen for the sync operations. startTimer resets the texts, creates the
 * logo array and schedules ProgressAnimationTask. showNotify loads the images into that array and
 * takes the controller's offscreen image. paint then composes the background, the rotating logo, a
 * state-specific title and message and the soft-key labels into that buffer before copying it to
 * the screen. The state field drives both the text chosen in paint and how pointerPressed and
 * keyPressed turn taps and soft keys into controller events. startTimer must come before the first
 * showNotify, which writes into the array it creates.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

public final class ProgressCanvas extends Canvas {
	private SyncController controller;
	private String title = "";
	private String message = "";
	/**
	 * Current screen code, read by ProgressAnimationTask on its timer thread and written directly
	 * or through setState.
	 */
	public int state;
	/**
	 * Index into logos of the logo drawn now; package-visible so ProgressAnimationTask can advance
	 * and wrap it.
	 */
	int frame = 0;
	/**
	 * Displayed count for state 8, reset by startTimer and raised in paint rather than by real
	 * progress.
	 */
	private int frameCounter = 0;
	/**
	 * Width of each soft-key hit area, recomputed on every paint; it stays zero until the first
	 * paint, and the pointer handling uses the latest value.
	 */
	private int cancelWidth;
	/**
	 * Height of the soft-key hit area: the screen font height plus 4.
	 */
	private int buttonHeight;
	Image[] logos;
	private Image bgImage;
	private Image bgTile;
	private Image footerImage;
	/**
	 * Created by the first startTimer only; later calls reuse it and schedule no second task.
	 */
	private Timer timer;
	/**
	 * Offscreen image from the controller, fetched in showNotify; paint draws into it through
	 * bufferGraphics, which stays null until showNotify has run.
	 */
	private Image buffer;
	private Graphics bufferGraphics;

	public ProgressCanvas(SyncController controller) {
		this.controller = controller;
		setFullScreenMode(true);
	}

	/**
	 * Prepares the canvas for a new operation: frame, counter and texts go back to their start
	 * values so the next paint does not show leftovers from the previous run.
	 */
	public final void startTimer() {
		this.frame = 0;
		this.frameCounter = 0;
		this.title = "";
		this.message = "";
		// The size must match the images loaded in showNotify (7 or 4), because ProgressAnimationTask
		// wraps frame at logos.length. The array is created only once, so a later change of
		// useLogoImages keeps the old size.
		if (!AppConfig.useLogoImages) {
			if (logos == null) {
				this.logos = new Image[7];
			}
		} else {
			if (logos == null) {
				this.logos = new Image[4];
			}
		}
		// The period is fixed by useLogoImages at the first call: 250 ms per frame for the
		// seven-image set, 1000 ms for the four-image set.
		if (timer == null) {
			timer = new Timer();
			ProgressAnimationTask animationTask = new ProgressAnimationTask(this);
			if (!AppConfig.useLogoImages)
				timer.schedule(animationTask, 250L, 250L);
			else
				timer.schedule(animationTask, 1000L, 1000L);
		}
	}

	/**
	 * Returns whether the code was taken. The seven listed codes always replace the current state.
	 * Any other code is refused while the state is 104. For example, after 104, setState(5)
	 * returns false and leaves 104, while setState(105) returns true.
	 */
	public final boolean setState(int state) {
		if (state == 105 || state == 102 || state == 103 || state == 106
				|| state == 107 || state == 108 || state == 109) {
			this.state = state;
			return true;
		}
		if (this.state == 104) {
			return false;
		}
		this.state = state;
		return true;
	}

	/**
	 * A null title or message becomes an empty string; backText is not used. paint overwrites both
	 * fields in the states whose case assigns them, so text set here stays visible only in states
	 * such as 102, 103, 106 and 107.
	 */
	public final void setText(String title, String message, String backText) {
		if (title != null)
			this.title = title;
		else {
			this.title = "";
		}
		if (message != null)
			this.message = message;
		else
			this.message = "";
	}

	protected final void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		// White text (0xFFFFFF) in the application font for everything drawn into the buffer.
		this.bufferGraphics.setColor(16777215);
		this.bufferGraphics.setFont(AppSettings.font);

		// Hit sizes are measured with the font of g, not with AppSettings.font used for the drawn
		// labels.
		cancelWidth = g.getFont().stringWidth("返 回") + 8;
		buttonHeight = g.getFont().getHeight() + 4;

		bufferGraphics.drawImage(this.bgImage, width >> 1, height >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
		// 背景条和底部菜单横向平铺
		int tileY = 2 * height / 3;
		// Each image is drawn at every x from 0 to width minus 1, one pixel apart, so the copies
		// overlap and cover the whole width whatever the image width.
		for (int x = 0; x < width; x++) {
			bufferGraphics.drawImage(this.bgTile, x, tileY,
					Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(this.footerImage, x, height,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		// frame must stay below logos.length, which ProgressAnimationTask enforces. The logo centre sits
		// at 3/16 or 3/10 of the height, e.g. 60 or 96 on a 320-pixel screen.
		if (!AppConfig.useLogoImages)
			// 139轮播图片
			bufferGraphics.drawImage(
					this.logos[this.frame],
					(width >> 1) + 2,
					3 * height / 16,
					Graphics.HCENTER | Graphics.VCENTER);
		else
			// 139轮播图片
			bufferGraphics.drawImage(
					this.logos[this.frame],
					(width >> 1) + 2,
					3 * height / 10,
					Graphics.HCENTER | Graphics.VCENTER);
		// title and message are fields, so a case that does not assign them keeps the previous
		// values. Right labels are centred at width minus half of cancelWidth and left labels at
		// half of cancelWidth, both with their bottom 2 pixels above the screen edge.
		switch (this.state) {
		case 1:
			title = "数据初始化中";
			message = "";
			break;
		case 2:
			title = "正在连接网络";
			message = "";
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 3:
			// If mode matches none of the three names, title and message keep their earlier values
			// here and in the following mode-dependent cases.
			if (controller.mode.equals("download")) {
				title = "开始下载/读取";
				message = "已读取 " + ContactSyncer.sentContacts + "条";
			} else if (controller.mode.equals("upload")) {
				title = "正在上传第" + ContactSyncer.sentContacts + "条";
			} else if (controller.mode.equals("recover")) {
				title = "开始恢复/读取";
				message = "已读取 " + ContactSyncer.sentContacts + "条";
			}
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 4:
			if (controller.mode.equals("download")) {
				title = "正在下载/发送";
				message = ContactSyncer.sentContacts + "/"
						+ ContactSyncer.contactTotal;
			} else if (controller.mode.equals("upload")) {
				title = "正在上传通讯录";
				message = ContactSyncer.sentContacts + "/"
						+ ContactSyncer.contactTotal;
			} else if (controller.mode.equals("recover")) {
				title = "正在恢复/发送";
				message = ContactSyncer.sentContacts + "/"
						+ ContactSyncer.contactTotal;
			}
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 5:
			// Download counts against ContactSyncer.changeCount, while upload and recover count
			// against controller.recoveredCount.
			if (controller.mode.equals("download")) {
				title = "正在下载/接收";
				message = ContactSyncer.processedChanges + "/"
						+ ContactSyncer.changeCount;
			} else if (controller.mode.equals("upload")) {
				title = "正在上传/接收";
				message = ContactSyncer.processedChanges + "/"
						+ controller.recoveredCount;
			} else if (controller.mode.equals("recover")) {
				title = "正在恢复/接收";
				message = ContactSyncer.processedChanges + "/"
						+ controller.recoveredCount;
			}
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 6:
			if (controller.mode.equals("download")) {
				title = "正在结束下载";
			} else if (controller.mode.equals("upload")) {
				title = "正在处理数据";
			} else if (controller.mode.equals("recover")) {
			}
			message = "";
			break;
		case 7:
			title = "验证用户信息";
			message = "";
			break;
		// The message is built before frameCounter grows by 7 and is clamped to contactTotal. With
		// a total of 20, successive repaints read 0/20, 7/20, 14/20, then 20/20.
		case 8:
			if (controller.mode.equals("download")) {
				title = "正在下载/比对";
				message = frameCounter + "/" + ContactSyncer.contactTotal;
			} else if (controller.mode.equals("upload")) {
				title = "正在上传/比对";
				message = frameCounter + "/" + ContactSyncer.contactTotal;
			} else if (controller.mode.equals("recover")) {
				title = "正在恢复/比对";
				message = frameCounter + "/" + ContactSyncer.contactTotal;
			}
			if (frameCounter < ContactSyncer.contactTotal) {
				frameCounter += 7;
			}
			if (frameCounter > ContactSyncer.contactTotal) {
				frameCounter = ContactSyncer.contactTotal;
			}
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		// Right label help; the left retry label is left out in getrecover mode, although the
		// handlers still send event 25 on the left key in that mode.
		case 102:
			bufferGraphics.drawString("帮 助", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			if (!controller.mode.equals("getrecover"))
				bufferGraphics.drawString("重 试", this.cancelWidth / 2, height - 2,
						Graphics.HCENTER | Graphics.BOTTOM);
			System.out.println("net error~~");
			break;
		case 103:
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 104:
			title = "正在取消";
			message = "";
			break;

		case 106:
			bufferGraphics.drawString("返 回", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		// Upload shows the count sent, with a left confirm and a right cancel label; download and
		// recover show only a right back label.
		case 105:
			if (controller.mode.equals("download")) {
				title = "下载完成";
				message = "";
				bufferGraphics.drawString("返 回", width - this.cancelWidth / 2,
						height - 2, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (controller.mode.equals("upload")) {
				title = "上传成功" + ContactSyncer.sentContacts + "条";
				message = "请登录www.139.com编辑查看您的联系人";
				bufferGraphics.drawString("确 定", this.cancelWidth / 2, height - 2,
						Graphics.HCENTER | Graphics.BOTTOM);
				bufferGraphics.drawString("取 消", width - this.cancelWidth / 2,
						height - 2, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (controller.mode.equals("recover")) {
				title = "恢复成功" + controller.recoveredCount + "条";
				message = "";
				bufferGraphics.drawString("返 回", width - this.cancelWidth / 2,
						height - 2, Graphics.HCENTER | Graphics.BOTTOM);
			}
			break;
		case 107:
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		// Left upgrade label opens AppSettings.upgradeUrl in the handlers; the right back label
		// clears updateRequired.
		case 109:
			title = "需要更新客户端";
			message = "是否立即更新";
			bufferGraphics.drawString("返 回", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawString("升 级", this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 110:
			title = "正在检查版本信息";
			message = "";
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 111:
			title = "正在验证用户信息";
			message = "";
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		default:
			bufferGraphics.drawString("取 消", width - this.cancelWidth / 2, height - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		}
		// Text rows are placed per exact screen height. BOTTOM-anchored rows add the font height,
		// or half of it, to a fixed offset. For example, at height 320 with a 16-pixel font, the
		// title bottom falls at 246 and the message at 276. Heights not listed fall back on
		// AppConfig.isSmallScreen.
		if (height == 320) {
			bufferGraphics.drawString(title, width / 2, 230
					+ g.getFont().getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics
					.drawString(message, width >> 1, 260 + g.getFont().getHeight(),
							Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 220) {
			bufferGraphics.drawString(title, width / 2, 145
					+ g.getFont().getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics
					.drawString(message, width >> 1, 175 + g.getFont().getHeight(),
							Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 208) {
			bufferGraphics.drawString(title, width / 2, 133 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawString(message, width >> 1, 163 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 205) {
			bufferGraphics.drawString(title, width / 2, 133 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawString(message, width >> 1, 163 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 160) {
			bufferGraphics.drawString(title, width / 2, 100 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawString(message, width >> 1, 122 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 149) {
			bufferGraphics.drawString(title, width / 2, 95 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawString(message, width >> 1, 117 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 128) {
			bufferGraphics.drawString(title, width / 2, 86 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
			bufferGraphics.drawString(message, width >> 1, 101 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (height == 240) {
			bufferGraphics.drawString(title, width / 2, 156, Graphics.TOP | Graphics.HCENTER);
			bufferGraphics.drawString(message, width >> 1, 184, Graphics.TOP | Graphics.HCENTER);
		} else if (height == 304 || height == 298) {
			bufferGraphics.drawString(title, width / 2, 192, Graphics.TOP | Graphics.HCENTER);
			bufferGraphics.drawString(message, width >> 1, 232, Graphics.TOP | Graphics.HCENTER);
		} else {
			if (AppConfig.isSmallScreen()) {
				bufferGraphics.drawString(title, width / 2, 100 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
				bufferGraphics.drawString(message, width >> 1, 122 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				bufferGraphics.drawString(title, width / 2, 212, Graphics.TOP | Graphics.HCENTER);
				bufferGraphics.drawString(message, width >> 1, 252, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// The finished frame is copied to the screen in one drawImage.
		g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A tap is a soft key only inside the bottom corner cancelWidth wide and buttonHeight tall.
	 * The left corner is tested first, so if the corners overlap on a narrow screen the left
	 * action wins. Otherwise this mirrors keyPressed.
	 */
	protected final void pointerPressed(int x, int y) {
		if (x <= this.cancelWidth && y >= getHeight() - this.buttonHeight) {

			// Unlike the left soft key, a left tap in state 103 sends event 2.
			if (this.state == 103) {
				controller.handleEvent(2);
			} else if (this.state != 102) {
				if (this.state == 109) {
					// If platformRequest throws, the trace is printed and event 7 is not sent,
					// because both calls share one try block.
					try {
						System.out.println("url:" + AppSettings.upgradeUrl);
						controller.midlet
								.platformRequest(AppSettings.upgradeUrl);

						controller.handleEvent(7);
						System.out.println("退出");
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (this.state == 105) {
					try {
						System.out.println("sns 139 url:"
								+ AppSettings.wapHomeUrl);
						controller.midlet
								.platformRequest(AppSettings.wapHomeUrl);

						controller.handleEvent(7);
						System.out.println("退出");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					System.out.println("left");
			} else {
				// In state 102 the left action re-sends the event tied to the current mode. An
				// unknown mode does nothing. checkupdate passes updateType boxed as the only
				// argument.
				if (controller.mode.equals("download"))
					controller.handleEvent(1);
				else if (controller.mode.equals("upload")) {
					controller.handleEvent(13);
				} else if (controller.mode.equals("recover")) {
					controller.handleEventWithArgs(14, new Object[] {""});
				} else if (controller.mode.equals("getrecover"))
					controller.handleEvent(25);
				else if (controller.mode.equals("activation"))
					controller.handleEvent(34);
				else if (controller.mode.equals("checkupdate")) {
					System.out.println("update ...");
					controller.handleEventWithArgs(36,
							new Object[] { new Integer(controller.updateType) });
				}
			}
		} else if (x >= getWidth() - this.cancelWidth
				&& y >= getHeight() - this.buttonHeight) {
			// Before event 6, updateRequired is cleared in these four states.
			if (this.state == 105 || this.state == 106 || this.state == 109
					|| this.state == 107) {
				AppSettings.updateRequired = false;
				controller.handleEvent(6);
			} else if (this.state == 102) {
				controller.handleEvent(32);

			} else if (this.state == 103) {
				controller.handleEvent(31);

			} else if ((this.state != 1) && (this.state != 6)
					&& (this.state != 104)) {
				controller.handleStatus(104);
			}
		} else
			System.out.println("do nothing!");
	}

	/**
	 * Matches keyPressed codes against the soft-key codes in AppSettings. It differs from
	 * pointerPressed in two ways: the left key in state 103 only prints, and the right key
	 * requests status 104 in every unlisted state, including 1, 6 and 104.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode == AppSettings.leftSoftKeyCode) {
			if (this.state != 102) {
				if (this.state == 105) {
					try {
						System.out.println("sns 139 url:"
								+ AppSettings.wapHomeUrl);
						controller.midlet
								.platformRequest(AppSettings.wapHomeUrl);

						controller.handleEvent(7);
						System.out.println("退出");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (this.state == 109) {
					try {
						System.out.println("url:" + AppSettings.upgradeUrl);
						controller.midlet
								.platformRequest(AppSettings.upgradeUrl);

						controller.handleEvent(7);
						System.out.println("退出");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					System.out.println("left");
			} else {
				if (controller.mode.equals("download"))
					controller.handleEvent(1);
				else if (controller.mode.equals("upload")) {
					controller.handleEvent(13);
				} else if (controller.mode.equals("recover")) {
					controller.handleEventWithArgs(14, new Object[] {""});
				} else if (controller.mode.equals("getrecover"))
					controller.handleEvent(25);
				else if (controller.mode.equals("activation"))
					controller.handleEvent(34);
				else if (controller.mode.equals("checkupdate")) {
					controller.handleEventWithArgs(36,
							new Object[] { new Integer(controller.updateType) });
				}
			}
		} else if (keyCode == AppSettings.rightSoftKeyCode) {
			if (this.state == 105 || this.state == 106 || this.state == 109
					|| this.state == 107) {
				AppSettings.updateRequired = false;
				controller.handleEvent(6);
			} else if (this.state == 102) {
				controller.handleEvent(32);

			} else if (this.state == 103) {
				controller.handleEvent(31);

			} else {
				controller.handleStatus(104);
			}
		} else
			System.out.println("do nothing!");
	}

	/**
	 * Drops the image references while the canvas is hidden so they can be collected. The array
	 * keeps its length so showNotify can refill it. logos must already exist here, which
	 * startTimer ensures.
	 */
	protected final void hideNotify() {
		this.bgImage = null;
		this.bgTile = null;
		this.footerImage = null;
		for (int i = 0; i < logos.length; i++) {
			logos[i] = null;
		}

		System.out.println("hide----------------------------------");
	}

	/**
	 * Reloads every image each time the canvas is shown. The branch must agree with the array size
	 * startTimer chose, since it writes seven entries in one mode and four in the other. A loading
	 * exception stops the remaining loads of that branch and is only printed.
	 */
	protected final void showNotify() {
		DebugLog.getInstance().log("Sync showNotify....");
		try {
			if (!AppConfig.useLogoImages) {
				this.bgImage = ImageLoader.loadImage("bg.png");
				this.bgTile = ImageLoader.loadImage("bg-02.png");
				this.footerImage = ImageLoader.loadImage("footer.png");
				this.logos[0] = ImageLoader.loadImage("139_06.png");
				this.logos[1] = ImageLoader.loadImage("139_07.png");
				this.logos[2] = ImageLoader.loadImage("139_08.png");
				this.logos[3] = ImageLoader.loadImage("139_09.png");
				this.logos[4] = ImageLoader.loadImage("139_10.png");
				this.logos[5] = ImageLoader.loadImage("139_11.png");
				this.logos[6] = ImageLoader.loadImage("139_12.png");
			} else {
				this.bgImage = ImageLoader.loadImage("bg.png");
				this.bgTile = ImageLoader.loadImage("bg-02.png");
				this.footerImage = ImageLoader.loadImage("footer.png");
				DebugLog.getInstance().log("showNotify....2.1");
				this.logos[0] = ImageLoader.loadImage("logo-01.png");
				DebugLog.getInstance().log("showNotify....2.2");
				this.logos[1] = ImageLoader.loadImage("logo-02.png");
				DebugLog.getInstance().log("showNotify....2.3");
				this.logos[2] = ImageLoader.loadImage("logo-03.png");
				DebugLog.getInstance().log("showNotify....2.4");
				this.logos[3] = ImageLoader.loadImage("logo-04.png");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fetched again on each show; bufferGraphics is derived from it here, and paint draws only
		// through these two.
		this.buffer = controller.getOffscreenImage();
		this.bufferGraphics = this.buffer.getGraphics();
		System.out.println("show--------------------------------");
	}
}

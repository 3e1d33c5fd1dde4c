/*
 * Splash screen that draws a centered image and sets the shared font from the screen height on its
 * first paint. It also watches for hidden soft-key sequences. Key presses and taps near the screen
 * edges feed a five-entry history: one sequence toggles test mode and, on entering it, opens a
 * phone number form; another shows the debug log. A SplashTimerTask runs every 300 ms until the
 * timer is cancelled. Static accessors let helpers such as ActionCommandListener reach private
 * fields.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

public final class SplashCanvas extends Canvas
{

	private Image splashImage;

	private Display display;
	private LogTextBox logTextBox;
	private SyncController host;
	private MainCanvas mainCanvas;
	private Alert alert;
	private Timer timer;

	private PhoneNumberForm configForm;

	private int counter = 0;

	/**
	 * 按键历史记录（最后一位是最新按下的键）
	 */
	private byte[] keyHistory;

	/**
	 * 按键序列长度
	 */
	private int keySeqLength = 5;

	/**
	 * 1: 左软键, 2: 右软键
	 */
	private byte[] configCode = new byte[] { 1, 2, 1, 1, 2 };
	/**
	 * Five left soft keys in a row; configCode is checked before this one.
	 */
	private byte[] exitCode = new byte[] { 1, 1, 1, 1, 1 };

	private Command okCommand = new Command("知道了", Command.OK, 0);
	private Command helpCommand = new Command("帮助", Command.BACK, 1);

	/**
	 * Makes the offscreen image and font setup in paint run only once.
	 */
	private boolean initialized = false;

	public SplashCanvas(SyncController host)
	{
		try {
			this.host = host;
			display = host.display;
			logTextBox = host.logTextBox;
			keyHistory = new byte[keySeqLength];
			initialized = false;

			if (AppConfig.debugBuild == false) {
				timer = new Timer();
				SplashTimerTask task = new SplashTimerTask(this);
				// First run 300 ms after construction, then every 300 ms until hideNotify or the
				// log sequence cancels the timer.
				timer.schedule(task, 300L, 300L);
			} else {
				timer = new Timer();
				SplashTimerTask task = new SplashTimerTask(this);
				timer.schedule(task, 300L, 300L);
			}

			this.mainCanvas = host.mainCanvas;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g)
	{
		System.out.println("paint---------------");
		int width = getWidth();
		int height = getHeight();

		if (!initialized) {
			initialized = true;
			if (null == host.getOffscreenImage()) {
				host.createOffscreenImage(width, height);

			}

			// Heights 128, 160, 208 and 220 use the small font, 320 and 360 the medium one, and
			// any other height the large one.
			if (height == 160) {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_SMALL);
			} else if (height == 208) {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_SMALL);
			} else if (height == 220) {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_SMALL);
			} else if (height == 320) {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			} else if (height == 360) {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			} else if (height == 128) {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_SMALL);
			} else {
				AppSettings.font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_LARGE); // default
			}
		}

		g.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER
				| Graphics.HCENTER);

		// 在测试版本中显示提示信息
		if (AppConfig.testMode == 1) {
			// 设置合适的字体和颜色
			g.setFont(AppSettings.font);
			g.setColor(0xFFFFFF);

			String hintText = "测试版本";

			// 计算居中位置，在底部显示
			int textY = getHeight() - 10; // 距离底部10像素
			g.drawString(hintText, getWidth() / 2, textY, Graphics.HCENTER
					| Graphics.BOTTOM);
		}

	}

	private boolean matchesSequence(byte[] history, byte[] target)
	{
		// Compares only the first keySeqLength entries, so both arrays need at least that many.
		for (int i = 0; i < keySeqLength; i++) {
			if (history[i] != target[i]) {
				return false;
			}
		}
		return true;
	}

	protected final void keyPressed(int keyCode)
	{
		byte currentKey;

		// Only the two soft keys are recorded; any other key returns without touching the history.
		if (keyCode == AppSettings.leftSoftKeyCode) {
			currentKey = 1;
		} else if (keyCode == AppSettings.rightSoftKeyCode) {
			currentKey = 2;
		} else {
			System.out.println("do nothing!");
			return;
		}

		// Shifts left and stores the newest key last: left, right, left, left, right gives
		// 1,2,1,1,2, which matches configCode. The history starts as zeros, so five soft-key
		// presses are needed before anything can match.
		for (int i = 0; i < keySeqLength - 1; i++) {
			keyHistory[i] = keyHistory[i + 1];
		}
		keyHistory[keySeqLength - 1] = currentKey;

		if (matchesSequence(keyHistory, configCode) == true) {

			// 双向切换测试模式
			int newMode = (AppConfig.testMode == 0) ? 1 : 0;

			// 保存新的测试模式到ConfigStore
			ConfigStore configStore = new ConfigStore();
			// The new mode is saved to ConfigStore before the runtime setting changes.
			configStore.setMode(newMode);
			configStore.save();
			configStore.close();

			// 更新运行时配置
			AppConfig.setMode(newMode);

			if (AppConfig.testMode == 1) {
				// 进入测试模式：输入配置的电话号码
				System.out.println("进行测试,并且输入要配置的电话号码");
				configForm = new PhoneNumberForm(host);
				display.setCurrent(configForm);
			} else {
				// 退出测试模式：刷新页面
				this.repaint();
			}
		}
		// 连按五次左软键 -> 带着调试日志切换到主页
		else if (matchesSequence(keyHistory, exitCode) == true) {
			// The log is read before DebugLog is closed, and the timer stops while the log box is
			// shown.
			logTextBox.setLogText(DebugLog.getInstance().readAll());

			display.setCurrent(logTextBox);
			timer.cancel();
			DebugLog.getInstance().close();

		}
	}

	protected final void pointerPressed(int x, int y)
	{
		// 点击左侧区域 -> 触发左软键
		if (x < 5) {
			keyPressed(AppSettings.leftSoftKeyCode);
		}
		// 点击右侧区域 -> 触发右软键
		else if (x > getWidth() - 20) {
			keyPressed(AppSettings.rightSoftKeyCode);
		} else {
			System.out.println("do nothing!");
		}
	}

	public final void showAlert(String text)
	{
		alert = null;
		// A fresh Alert and listener are built on each call, so the listener always refers to this
		// canvas's own commands.
		alert = new Alert("温馨提示", text, null, AlertType.CONFIRMATION);
		alert.addCommand(okCommand);
		alert.addCommand(helpCommand);
		alert.setCommandListener(new ActionCommandListener(this));
		host.show(alert);
	}

	protected final void hideNotify()
	{
		// showNotify loads the image again when the canvas is shown.
		splashImage = null;

		timer.cancel();
	}

	protected final void showNotify()
	{

		try {

			// A load failure is only printed, which leaves splashImage null.
			splashImage = ImageLoader.loadImage("splash.png");

		} catch (Exception e) {
			e.printStackTrace();

		}

		System.out.println("show--------------------------------");
	}

	static Command getOkCommand(SplashCanvas canvas)
	{
		return canvas.okCommand;
	}

	// 切换到设置界面
	static void showMainScreen(SplashCanvas canvas)
	{
		DebugLog.getInstance().log("before setCurrent");
		canvas.mainCanvas.setFullScreenMode(true);
		canvas.display.setCurrent(canvas.mainCanvas);
	}

	static Command getHelpCommand(SplashCanvas canvas)
	{
		return canvas.helpCommand;
	}

	static SyncController getHost(SplashCanvas canvas)
	{
		return canvas.host;
	}

	static int nextCount(SplashCanvas canvas)
	{
		// Returns the value before incrementing, so the first call gives 0.
		return canvas.counter++;
	}

	static Timer getTimer(SplashCanvas canvas)
	{
		return canvas.timer;
	}

	static int resetCount(SplashCanvas canvas, int value)
	{
		// The value argument is ignored; the count is set to 0 and 0 is returned.
		canvas.counter = 0;
		return 0;
	}
}

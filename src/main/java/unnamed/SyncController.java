/*
 * Acts as the MIDlet's central dispatcher, and initialize must run first because display, engine
 * and every screen stay null until then. Screens pass numeric event IDs to handleEvent or
 * handleEventWithArgs. Those methods load the stored account, switch screens and start one worker
 * thread per network operation. The threads report back through handleStatus and showFailure,
 * which set ProgressCanvas states and rewrite the history entry for the run. The shared state is
 * the mode string set by each event, the userName and password pair, the lazily built
 * contactSyncer, returnCanvas and currentMessage, and the package-level static accessors at the
 * end let other classes read and set the private fields.
 */
package unnamed;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;
import com.solriLin.ContactListMidlet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class SyncController {
	/**
	 * Holds an alert only while it is being built and shown. Each builder nulls it first,
	 * showAlert nulls it again after handing it to the display, and clearAlert lets other classes
	 * reset it.
	 */
	private Alert alert;
	public Display display;

	public ContactListMidlet midlet;

	/**
	 * Scratch record used only inside startTransfer and nulled again once the account is saved.
	 */
	private FourStringRecord credentials;
	/**
	 * Scratch record used only by saveRecord and removeRecord, and nulled after each write.
	 */
	private FourStringRecord contactRecord;

	public AccountStore accountStore;
	public HistoryStore historyStore;
	private DateTimeStamp timeStamp;
	private UserSettingsForm settingsForm;
	private TipTextBox passwordForm;
	/**
	 * Static, so each call to initialize replaces the shared engine. Events 6, 30 and 31 and
	 * states 101, 104, 108 and 109 pause or resume it.
	 */
	public static SyncEngine engine;

	private SplashCanvas splashCanvas;
	private ProgressCanvas progressView;
	public MainCanvas mainCanvas;
	private HistoryCanvas historyCanvas;
	private TextDetailCanvas infoForm;
	private HelpCanvas helpCanvas;
	private AboutCanvas aboutCanvas;
	private RestoreCanvas recordListForm;
	private WaitingCanvas waitingForm;

	// for backup
	public Vector recoverList = null;
	/**
	 * Public so code outside this class can read and fill it. Nothing in this class reads it.
	 */
	public Vector selectedList = null;
	/**
	 * Read only by state 105 in recover mode, where it forms the count in the history detail.
	 */
	public int recoveredCount = 0;
	/**
	 * Event 14 overwrites this only with a non-null, non-empty id; otherwise the previous number
	 * stays.
	 */
	public String targetNumber = "";
	/**
	 * Inserted into the recover success message shown by state 105.
	 */
	public String backupVersion = "";

	private FriendSelectCanvas friendPicker;
	private FriendInviteCanvas friendListForm;
	
	// for SMS	
	private MessageListCanvas smsScreen;
	private MessageForwardCanvas cardDetailForm;
	
	//for visit card
	private ContactListCanvas cardListForm;

	public LogTextBox logTextBox;
	private ContactSyncer contactSyncer;

	/**
	 * Starts as "sync" and is set to "download", "upload", "getrecover", "recover", "activation"
	 * or "checkupdate" by the events. States 102, 103, 105 and 107 and showFailure write history
	 * only for download, upload and recover. Event 10 resumes only download, upload and
	 * getrecover.
	 */
	public String mode = "sync";
	/**
	 * Events 9 and 10 hold the entered pair here before startTransfer stores it.
	 */
	private String pendingName = "";
	private String pendingPassword = "";
	public String userName = "";
	public String password = "";
	/**
	 * Appended to the text of the alert built by showActivationSuccess.
	 */
	public String currentPassword = "";
	/**
	 * Set from argument[0] of event 36 before CheckUpdateThread starts.
	 */
	public int updateType;
	public String inviteTarget = null;
	/**
	 * Set by events 41, 44, 45, 49 and 51, and sent to the chosen phones by event 42.
	 */
	private String currentMessage = "";
	private int inviteCount = 0;

	/**
	 * Index into smsNameList, set by handleEventWithArgs event 40.
	 */
	public int selectedIndex = 0;
	public String[] smsNameList = null;
	/**
	 * Stays null until createOffscreenImage is called.
	 */
	private Image offscreenImage = null;
	/**
	 * Screen that event 42 returns to after sending. Events 40 and 48 of handleEvent and events 41
	 * and 51 of handleEventWithArgs set it.
	 */
	private Canvas returnCanvas = null;

	private boolean running = false;
	
	/**
	 * Only stores the MIDlet. The display and all screens are created later in initialize.
	 */
	public SyncController(ContactListMidlet midlet) {
		this.midlet = midlet;
	}

	public final void show(Displayable screen) {
		display.setCurrent(screen);
	}

	/**
	 * Builds an INFO alert with the given title and text that times out after 1500 milliseconds.
	 * Display.setCurrent(alert, screen) then makes screen current once the alert is dismissed.
	 */
	public final void showAlert(final String text, final Displayable screen,
			final String title, final int delayMs) {
		this.alert = null;
		this.alert = new Alert(title, text, null, AlertType.INFO);
		this.alert.setTimeout(1500);
		display.setCurrent(alert, screen);
		// The display now holds the alert, so the field can be cleared without affecting what is
		// shown.
		this.alert = null;
	}

	/**
	 * The message text ends with currentPassword, so that field must be set before this is called.
	 * ActivationCommandListener receives the OK command.
	 */
	public final void showActivationSuccess() {
		this.alert = null;
		this.alert = new Alert("\u63d0\u793a\u8bed\uff1a",
				"\u6fc0\u6d3b\u6210\u529f\uff0c\u6b22\u8fce\u52a0\u5165139\u793e\u533a\u3002\u60a8\u5f53\u524d\u7684\u5bc6\u7801\u4e3a"
						+ this.currentPassword, null, AlertType.CONFIRMATION);
		this.alert.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));

		// Because commands were added, the default dismiss command is gone, and the alert stays
		// until a command reaches the listener.
		this.alert.setTimeout(Alert.FOREVER);
		this.alert.setCommandListener(new ActivationCommandListener(this));
		this.show(alert);
	}

	/**
	 * Modal alert with a single OK command that goes to OperationRecordListener. State 105 uses it
	 * to report upload, download and recover results.
	 */
	private void showMessage(String message) {
		this.alert = null;
		this.alert = new Alert("\u63d0\u793a\u8bed\uff1a", message, null,
				AlertType.CONFIRMATION);
		this.alert.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
		this.alert.setTimeout(Alert.FOREVER);
		this.alert.setCommandListener(new OperationRecordListener(this));
		this.show(alert);
	}

	/**
	 * Modal alert with OK and CANCEL. ConfirmCommandListener decides what each command does.
	 */
	public final void showConfirmCancel(final String message) {
		this.alert = null;
		this.alert = new Alert("\u63d0\u793a\u8bed\uff1a", message, null,
				AlertType.CONFIRMATION);
		this.alert.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
		this.alert.addCommand(new Command("\u53d6\u6d88", Command.CANCEL, 1));
		this.alert.setTimeout(Alert.FOREVER);
		this.alert.setCommandListener(new ConfirmCommandListener(this));
		this.show(alert);
	}

	/**
	 * eventID is handed to FriendListCommandListener. The callers pass 50 from the card list path
	 * and 43 from the SMS path, the same IDs handleEvent uses to redisplay cardListForm and
	 * smsScreen.
	 */
	private void showConfirmCancelWithCode(final String message,
			final byte eventID) {
		this.alert = null;
		this.alert = new Alert("\u63d0\u793a\u8bed\uff1a", message, null,
				AlertType.CONFIRMATION);
		this.alert.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
		this.alert.addCommand(new Command("\u53d6\u6d88", Command.CANCEL, 1));
		this.alert.setTimeout(Alert.FOREVER);
		this.alert.setCommandListener(new FriendListCommandListener(this,
				eventID));
		this.show(alert);
	}

	public final void initialize() {

		// The time zone and the current time are captured once, at start-up.
		TimeZone localTime = TimeZone.getDefault();
		Date currentTime = new Date(System.currentTimeMillis());

		display = Display.getDisplay(midlet);
		// timeStamp is built only here, so every history entry written during this run carries the
		// same time string. That shared string is what saveRecord and removeRecord pass to
		// HistoryStore.
		timeStamp = new DateTimeStamp(currentTime, localTime.toString());
		settingsForm = new UserSettingsForm(this);
		passwordForm = new TipTextBox(this);
		engine = new SyncEngine(this);
		progressView = new ProgressCanvas(this);
		logTextBox = new LogTextBox(this);
		mainCanvas = new MainCanvas(this);
		historyCanvas = new HistoryCanvas(this);

		infoForm = new TextDetailCanvas(this);

		helpCanvas = new HelpCanvas(this);
		aboutCanvas = new AboutCanvas(this);
		friendPicker = new FriendSelectCanvas(this);
		new InviteForm(this);
		friendListForm = new FriendInviteCanvas(this);
		waitingForm = new WaitingCanvas(this);
		recordListForm = new RestoreCanvas(this);
		
		smsScreen = new MessageListCanvas(this);
		cardDetailForm = new MessageForwardCanvas(this);
		cardListForm = new ContactListCanvas(this);

		splashCanvas = new SplashCanvas(this);
		// The splash screen is made full screen before it becomes the first screen shown.
		splashCanvas.setFullScreenMode(true);

		display.setCurrent(this.splashCanvas);
		running = false;
		
	}

	/**
	 * Creates a new mutable image of the given size and drops any previous one. getOffscreenImage
	 * returns null until this has run.
	 */
	public final void createOffscreenImage(int width, int height) {
		offscreenImage = Image.createImage(width, height);
	}

	public final Image getOffscreenImage() {
		return offscreenImage;
	}

	/**
	 * Handles events that carry no arguments, and IDs with no case are ignored. The account-based
	 * cases share one pattern: open AccountStore, and with no record show settingsForm and return;
	 * otherwise read record 1, close the store, show progress and start a worker thread.
	 */
	public final void handleEvent(int eventID) {
		System.out.println("eventID" + eventID);
		switch (eventID) {
		// start syncing process
		case 1:
			// load user and password
			mode = "download";
			this.accountStore = new AccountStore();
			// With no stored account, settingsForm shows confirmCommand instead of submitCommand
			// and the method returns. mode is already "download", so event 10 of
			// handleEventWithArgs calls this case again once the account is entered.
			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);

				settingsForm.fillFields("", "");
				show(settingsForm);
				return;
			}
			// Record 1 holds the account, with the user name as the first string and the password
			// as the second. A null record leaves the previous userName and password in place.
			if (this.accountStore.loadRecord(1) != null) {
				this.userName = this.accountStore.loadRecord(1).getFirst();
				this.password = this.accountStore.loadRecord(1).getSecond();
			}
			accountStore.close();
			accountStore = null;

			// State 1 is set before the timer starts and before the view becomes current.
			progressView.setState(1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			display.setCurrent(progressView);

			// A provisional history entry with a placeholder status and detail is written before
			// the thread starts. handleStatus and showFailure later pass the same time string to
			// removeRecord, which calls updateRecord with the real outcome.
			saveRecord(timeStamp.toString(), "下载未完成", "用户取消操作。", userName);
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}

			// contactSyncer is created lazily and reused. States 101, 108 and 109 set it to null, so
			// the next operation builds a fresh one.
			new DownloadThread(this).start();
			break;

		// set password

		case 2:
			// Opens the settings form for editing. With no record the fields are empty; otherwise
			// they are filled with the stored pair. Both paths show submitCommand, not
			// confirmCommand.
			this.accountStore = new AccountStore();

			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.confirmCommand);
				settingsForm.addCommand(UserSettingsForm.submitCommand);
				settingsForm.fillFields("", "");
				show(settingsForm);
				return;
			}

			if (accountStore.loadRecord(1) != null) {
				userName = this.accountStore.loadRecord(1).getFirst();
				password = this.accountStore.loadRecord(1).getSecond();
			}
			accountStore.close();
			accountStore = null;

			settingsForm.fillFields(userName, password);
			settingsForm.removeCommand(UserSettingsForm.confirmCommand);
			settingsForm.addCommand(UserSettingsForm.submitCommand);
			display.setCurrent(settingsForm);
			break;

		case 5:
			// The help canvas is reset before each display.
			helpCanvas.reset();
			display.setCurrent(helpCanvas);
			break;

		case 6:
			engine.pause();
			// Pauses the engine before handleStatus(101), which pauses it again and returns to
			// mainCanvas.
			handleStatus(101);
			break;
			
		// ask before exiting
		case 47:
			// Shows an OK/cancel confirmation, and ExitCommandListener decides whether the app
			// exits.
			String body = "\u60a8\u5c06\u9000\u51fai\u8054\u7cfb,\u70b9\u51fb\u786e\u5b9a\u9000\u51fa\uff01";
			this.alert = null;
			this.alert = new Alert("\u63d0\u793a\u8bed\uff1a", body, null,
					AlertType.CONFIRMATION);
			this.alert.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
			this.alert.addCommand(new Command("\u53d6\u6d88", Command.CANCEL, 1));
			this.alert.setTimeout(Alert.FOREVER);
			this.alert.setCommandListener(new ExitCommandListener(this));
			this.show(this.alert);
			break;

		//initialize record list and show history form	
		case 3:
			// Every history record is loaded, and the store is closed before the list is built.
			historyStore = null;
			historyStore = new HistoryStore();
			FourStringRecord[] recordList = historyStore.loadRecords();
			historyStore.close();
			historyStore = null;

			historyCanvas.reset();

			// The loop stops at the first null slot, so no later entries are listed. Each label is
			// the first string from index 2 up to its first space, then a space and the state. For
			// example, a first string "abcd efg" with state "S" gives "cd S".
			if (recordList != null) {
				for (int i = 0; i < recordList.length; i++) {
					if (recordList[i] != null) {
						historyCanvas
								.addItem(recordList[i].getFirst().substring(2,
										recordList[i].getFirst().indexOf(" "))
										+ " " + recordList[i].getSecond());
					} else {
						break;
					}
				}
			}

			System.out.println("set----------------------------------------");
			display.setCurrent(historyCanvas);
			break;
			// start backup process
		case 13:
		
			DebugLog.getInstance().log(
					"EVENT_BACKUP.....0.1");

			// Sets mode to "upload", which event 10 reads to call this case again if the account
			// has to be entered first.
			mode = "upload";
			this.accountStore = new AccountStore();

			
			DebugLog.getInstance().log(
					"EVENT_BACKUP.....0.2");
			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);
				settingsForm.fillFields("", "");
				this.show(settingsForm);
				return;
			}

			if (accountStore.loadRecord(1) != null) {
				this.userName = this.accountStore.loadRecord(1).getFirst();
				this.password = this.accountStore.loadRecord(1).getSecond();
			}
			accountStore.close();
			accountStore = null;

			
			DebugLog.getInstance().log(
					"EVENT_BACKUP.....0.3");
			
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			
			DebugLog.getInstance().log(
					"EVENT_BACKUP.....0.4");
			
			// Unlike download, this case shows no progress view and writes no provisional history
			// entry before BackupThread starts.
			new BackupThread(this).start();
			break;
			
			// load the recover list
		case 25:
			mode = "getrecover";
			this.accountStore = new AccountStore();
			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);
				settingsForm.fillFields("", "");
				this.show(settingsForm);
				return;
			}

			if (accountStore.loadRecord(1) != null) {
				this.userName = this.accountStore.loadRecord(1).getFirst();
				this.password = this.accountStore.loadRecord(1).getSecond();
			}
			accountStore.close();
			accountStore = null;
			// recoverList is replaced with a new empty Vector before ListLoaderThread starts.
			recoverList = new Vector();

			// State -1 is used together with setText for the list-loading screens.
			progressView.setState(-1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			progressView.setText("获取恢复列表", "", "");
			display.setCurrent(progressView);
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			new ListLoaderThread(this).start();
			break;
		
		// exit
		case 7:
			// display is cleared before notifyDestroyed ends the MIDlet.
			display = null;
			this.midlet.notifyDestroyed();
			break;
		// invite friend
		case 21:
			// mode is not changed here, so entering the account through event 10 does not resume
			// this case.
			accountStore = new AccountStore();

			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);
				settingsForm.fillFields("", "");
				show(settingsForm);
				return;
			}
			if (accountStore.loadRecord(1) != null) {
				userName = this.accountStore.loadRecord(1).getFirst();
				password = this.accountStore.loadRecord(1).getSecond();
			}

			accountStore.close();
			accountStore = null;

			progressView.setState(-1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			progressView.setText("获取好友列表", "", "");
			display.setCurrent(progressView);
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			new FriendListThread(this).start();
			break;

			
			// about us form
		case 12:
			// In portal mode the platform request is made and the MIDlet destroyed. If that
			// throws, the stack trace is printed and the method still returns without showing
			// aboutCanvas.
			if (AppConfig.wapPortalMode) {
				try {
					midlet
							.platformRequest("http://wap1.m.139.com/portal.do?do=Client.auto&m=&src=a");
					midlet.notifyDestroyed();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			aboutCanvas.reset();
			display.setCurrent(aboutCanvas);
			break;

			// ////////系统公告////////////////////////////////////////////////
		case 20:

			// The text-only cases below all use the same three steps: setContent with a title, a
			// body and an empty third string, then layoutText, then show infoForm.
			infoForm.setContent("系统公告", "暂无公告信息", "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;

			// /////////////资费说明//////////////////////////////////////////////////
		case 38:
			String costExplain = AppSettings.trialNotice;
			infoForm.setContent("资费信息", costExplain, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;

			// ‘服务介绍’form
		case 37:
			String serviceIntro = AppSettings.serviceIntroText;
			infoForm.setContent("服务介绍", serviceIntro, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;
			// ‘权限帮助’form
		case 33:
			String purviewHelpInfo = null;
			// Only one platformBand value selects gameHelpText. Every other value, including the
			// second one tested, gets defaultHelpText.
			if ("SonyEricsson".equals(AppSettings.platformBand)) {
				purviewHelpInfo = AppSettings.gameHelpText;
			} else if ("Nokia".equals(AppSettings.platformBand)) {
				purviewHelpInfo = AppSettings.defaultHelpText;
			} else {
				purviewHelpInfo = AppSettings.defaultHelpText;
			}
			infoForm.setContent("权限帮助", purviewHelpInfo, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;
			// ‘网络帮助’form
		case 32:
			String networkHelpInfo = AppSettings.networkErrorText;
			infoForm.setContent("网络帮助", networkHelpInfo, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;
			// ‘i联系’form
		case 18:
			// The body is built from four AppSettings fields, one per line.
			String info = "软件名称：" + AppSettings.appName + "\n" + "版本号："
					+ AppSettings.appVersion + "\n" + "开发商："
					+ AppSettings.appSlogan + "\n" + "网址："
					+ AppSettings.websiteName + "\n" + "(c)2009,All-Rights Reserved";
			infoForm.setContent("关于软件", info, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;
			// ‘ 使用帮助’form
		case 27:
			String useHelp = AppSettings.recommendText;
			infoForm.setContent("使用帮助", useHelp, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;
			// ‘友情提示’form
		case 29:
			String notice = AppSettings.gprsNotice;
			infoForm.setContent("友情提示", notice, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;
			// ‘常见问题’form
		case 28:
			String problens = AppSettings.faqText;
			infoForm.setContent("常见问题", problens, "");
			infoForm.layoutText();
			display.setCurrent(infoForm);
			break;

			// submit register
		case 30:
			waitingForm.reset();
			waitingForm.line1 = "发送激活帐户请求";
			// A cancel (event 6) leaves the engine paused, and HttpTransport would stop at once.
			engine.resume();
			display.setCurrent(waitingForm);
			// RegisterThread runs after waitingForm is already current.
			new RegisterThread(this).start();
			break;

			// submit reset
		case 31:
			waitingForm.reset();
			waitingForm.line1 = "发送重置密码请求";
			// Resumes the engine for the same reason given for event 30.
			engine.resume();
			display.setCurrent(waitingForm);
			new ResetPasswordThread(this).start();
			break;

		// check version
		case 35:
			// Unlike events 30 and 31, this case does not resume the engine before its thread
			// starts.
			waitingForm.reset();
			waitingForm.line1 = "正在检查版本信息";
			display.setCurrent(waitingForm);
			new VersionCheckThread(this).start();
			break;

		// activate
		case 34:
			// No screen is changed here. ActivationThread starts while mode is "activation".
			this.mode = "activation";
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			new ActivationThread(this).start();
			break;

		// load the SMS list
		case 40:
			// returnCanvas is set before the account check, so it is changed even when the
			// settings form is shown instead.
			this.returnCanvas = this.smsScreen;
			accountStore = new AccountStore();

			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);
				settingsForm.fillFields("", "");
				show(settingsForm);
				return;
			}
			if (accountStore.loadRecord(1) != null) {
				userName = this.accountStore.loadRecord(1).getFirst();
				password = this.accountStore.loadRecord(1).getSecond();
			}
			accountStore.close();
			accountStore = null;

			progressView.setState(-1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			progressView.setText("获取短信列表", "", "");
			display.setCurrent(progressView);
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			new SmsListThread(this).start();
			break;

		// load the business card list
		case 48:
			// Same flow as event 40, but for the card list, and returnCanvas points to
			// cardListForm.
			this.returnCanvas = this.cardListForm;
			this.accountStore = new AccountStore();

			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);
				settingsForm.fillFields("", "");
				show(settingsForm);
				return;
			}

			if (accountStore.loadRecord(1) != null) {
				userName = this.accountStore.loadRecord(1).getFirst();
				password = this.accountStore.loadRecord(1).getSecond();
			}

			accountStore.close();
			accountStore = null;

			progressView.setState(-1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			progressView.setText("获取名片列表", "", "");
			display.setCurrent(progressView);
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			new CardListThread(this).start();
			break;
			
		// Redisplays the card list. 50 is the code passed from the card path to
		// showConfirmCancelWithCode and cardDetailForm.
		case 50:
			display.setCurrent(this.cardListForm);
			break;
		
		// Redisplays the SMS list, matching code 43 from the SMS path.
		case 43:
			display.setCurrent(this.smsScreen);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles events that carry an argument array whose layout depends on the ID. A wrong element
	 * type throws ClassCastException, and a short array throws ArrayIndexOutOfBoundsException. ID
	 * 40 here differs from ID 40 in handleEvent.
	 */
	public final void handleEventWithArgs(int eventID, Object[] argument) {
		System.out.println("eventID" + eventID);
		switch (eventID) {
		// store the entered account and confirm
		case 9:
			// passwordForm is set first, then the alert below is shown over it and returns to
			// mainCanvas once it times out.
			display.setCurrent(passwordForm);
			pendingName = (String) argument[0];
			pendingPassword = (String) argument[1];
			userName = pendingName;
			password = pendingPassword;
			// The entered pair is written to AccountStore before the alert is shown.
			startTransfer(pendingName, pendingPassword);
			mainCanvas.setFullScreenMode(true);
			showAlert("    设置成功！", mainCanvas, "提示信息", 1500);
			break;

		// store the entered account and resume the pending operation
		case 10:
			pendingName = (String) argument[0];
			pendingPassword = (String) argument[1];
			userName = pendingName;
			password = pendingPassword;
			// The pair is saved before handleEvent runs, so the account check in the resumed case
			// finds a record.
			startTransfer(pendingName, pendingPassword);
			// Only the download, upload and recover list modes are resumed after the account is
			// stored. Any other mode just stores the pair and leaves the current screen as it is.
			if (mode.equals("download")) {
				handleEvent(1);
				return;
			}
			if (mode.equals("upload")) {
				handleEvent(13);
				return;
			}
			if (mode.equals("getrecover")) {
				handleEvent(25);
				return;
			}
			break;

		case 14:
			// From here on, states 102, 103, 105 and 107 record outcomes under recover mode.
			mode = "recover";
			String id = (String) argument[0];
			if (id != null && !id.equals("")) {
				targetNumber = id;
			}
			progressView.setState(-1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			progressView.setText("发送恢复列表", "", "");
			display.setCurrent(progressView);
			// Provisional history entry, overwritten later through removeRecord, as in the
			// download case.
			saveRecord(timeStamp.toString(), "恢复未完成", "用户取消操作。", userName);
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			new RecoverRequestThread(this).start();
			break;
			
		case 51:
			// After an SMS from the card list is sent, event 42 returns to the card list.
			this.returnCanvas=this.cardListForm;
			currentMessage=(String)argument[0];
			System.out.println("\u53d1\u77ed\u4fe1.............");
			showConfirmCancelWithCode("您将要发出的短信内容是：" + currentMessage,
					(byte) 50);
			break;
			
		case 49:
			currentMessage=(String)argument[0];
			// Shows the card text, and code 50 is passed along so the form can refer back to the
			// card list.
			this.cardDetailForm.setContent("名片明细",
					currentMessage, "",
					(byte) 50);
			cardDetailForm.layout();
			this.show(cardDetailForm);
			break;
			
		case 40:
			// argument[0] is an Integer index into smsScreen.sortKeys. loadMsg is only printed.
			this.selectedIndex=((Integer)argument[0]).intValue();
			this.smsNameList=smsScreen.sortKeys;
			// An index at or past sortKeys.length throws ArrayIndexOutOfBoundsException.
			String addr= this.smsNameList[this.selectedIndex];
			String loadMsg = "获取(" + addr
			+ ")短信列表..";
			if (contactSyncer == null) {
				contactSyncer = new ContactSyncer(this);
			}
			System.out.println(loadMsg);
			new SmsSortThread(this).start();
			break;
			
		case 41:
			// SMS path counterpart of event 51, returning to smsScreen and using code 43.
			this.returnCanvas=this.smsScreen;
			currentMessage=(String)argument[0];
			System.out.println("\u53d1\u77ed\u4fe1.............");
			showConfirmCancelWithCode("您将要发出的短信内容是：" + currentMessage,
					(byte) 43);
			break;
			
		case 44:
			currentMessage=(String)argument[0];
			this.cardDetailForm.setContent("详细内容",
					currentMessage, "",
					(byte) 43);
			cardDetailForm.layout();
			this.show(cardDetailForm);
			break;
			
		case 42:
			// argument[0] is a Vector of phones. When it is non-empty, currentMessage is sent and
			// the count returned by SmsSender goes into an alert that returns to returnCanvas. A
			// null or empty Vector returns to friendPicker instead.
			Vector phones = (Vector)argument[0];
			if (phones != null && phones.size() > 0)
			{
				int count=SmsSender.sendSms(phones,this.currentMessage);
				this.showAlert("已经成功发出" + count+ "条短信到您的朋友啦！", returnCanvas,
						"提示信息", 1500);
			} else {
				this.showAlert("您还没有选择好友!", friendPicker, "提示信息", 1500);
				break;
			}
			break;
			
		case 45:
			currentMessage=(String)argument[0];
			// The Integer in argument[1] is narrowed to a byte and passed to FriendListLoader.
			// This branch does not create contactSyncer.
			byte eventId=((Integer)argument[1]).byteValue();
			this.accountStore = new AccountStore();

			if (!accountStore.hasRecord()) {
				accountStore.close();
				accountStore = null;
				settingsForm.removeCommand(UserSettingsForm.submitCommand);
				settingsForm.addCommand(UserSettingsForm.confirmCommand);
				settingsForm.fillFields("", "");
				show(settingsForm);
				return;
			}

			if (accountStore.loadRecord(1) != null) {
				userName = this.accountStore.loadRecord(1).getFirst();
				password = this.accountStore.loadRecord(1).getSecond();
			}

			accountStore.close();
			accountStore = null;

			progressView.setState(-1);
			progressView.setFullScreenMode(true);
			progressView.startTimer();
			progressView.setText("获取好友列表", "", "");
			display.setCurrent(progressView);
			new FriendListLoader(this,eventId).start();

			break;

			// handle checking update request
		case 36:
			DebugLog.getInstance().log("EVENT_CHECK_UPDATE");
			mode = "checkupdate";
			// argument[0] must be an Integer.
			this.updateType = ((Integer) argument[0]).intValue();
			if (contactSyncer == null) {
				// Free and total memory are logged first. If building ContactSyncer throws, the
				// message is logged and the thread still starts with contactSyncer left null.
				try {
					DebugLog.getInstance().log(
							"memory:" + Runtime.getRuntime().freeMemory()
									+ "/" + Runtime.getRuntime().totalMemory());
					contactSyncer = new ContactSyncer(this);
				} catch (Exception e) {
					DebugLog.getInstance().log("e=" + e.getMessage());
				}
			}
			new CheckUpdateThread(this).start();
			break;

			// show the details of a history record
		case 4:
			// n indexes the array from loadRecords. The details use the fourth string as the
			// account, the first from index 2 as the time, the second as the state and the third
			// as the detail. An index past the end or a null slot throws.
			Integer n = (Integer) argument[0];
				historyStore = null;
				historyStore = new HistoryStore();
				FourStringRecord[] rl = historyStore.loadRecords();
				historyStore.close();
				historyStore = null;
				String info = "";
				info = "帐户：" + rl[n.intValue()].getFourth() + "\n" + "时间："
						+ rl[n.intValue()].getFirst().substring(2) + "\n" + "状态："
						+ rl[n.intValue()].getSecond() + "\n" + "详情：\n"
						+ rl[n.intValue()].getThird() + "\n";

				infoForm.setContent("操作记录详情", info, "");
				infoForm.layoutText();
				display.setCurrent(infoForm);
			break;

			// send invites to friends
		case 24:
			inviteTarget = (String) argument[0];
			inviteCount = ((Integer) argument[1]).intValue();
			// A count of zero or less shows an alert that returns to friendListForm. A positive
			// count, such as 3, puts that number into the confirmation text.
			if (inviteCount > 0) {

				final String message = "您将邀请" + inviteCount
						+ "位好友一起使用i联系客户端。该功能免费，不收取短信费用。";
				this.alert = null;
				this.alert = new Alert("提示语：", message, null,
						AlertType.CONFIRMATION);
				this.alert.addCommand(new Command("确定", Command.OK, 1));
				this.alert.addCommand(new Command("取消", Command.CANCEL, 1));
				this.alert.setTimeout(Alert.FOREVER);
				// contactSyncer is created before the listener is attached and before the alert is
				// shown.
				if (contactSyncer == null) {
					contactSyncer = new ContactSyncer(this);
				}
				this.alert.setCommandListener(new InviteCommandListener(this));
				show(this.alert);
			} else {
				showAlert("您还没有选择要邀请的好友，请选择之后再邀请！", friendListForm,
						"提示信息", 1500);
			}
			break;

		}
	}

	/**
	 * Worker threads report state IDs here. States 1 to 3, 6, 7 and 111 repaint only when setState
	 * reports a change, while 4, 5 and 8 always repaint. Other IDs not listed are ignored.
	 */
	public final void handleStatus(int stateId) {
		boolean changed = false;
		switch (stateId) {
		case 1:
			changed = progressView.setState(1);
			if (changed) {
				progressView.repaint();
			}
			break;

		case 2:
			changed = progressView.setState(2);
			if (changed) {
				progressView.repaint();
			}
			break;

		case 3:
			changed = this.progressView.setState(3);
			if (changed) {
				this.progressView.repaint();
			}
			break;

		case 4:
			this.progressView.setState(4);
			this.progressView.repaint();
			break;

		case 5:
			this.progressView.setState(5);
			this.progressView.repaint();
			break;
		case 6:
			changed = this.progressView
					.setState(6);
			if (changed) {
				this.progressView.repaint();
			}
			break;
		case 7:
			changed = this.progressView.setState(7);
			if (changed) {
				this.progressView.repaint();
			}
			break;
		case 8:
			this.progressView.setState(8);
			this.progressView.repaint();
			break;
		// Ends the run: pause the engine, drop contactSyncer and return to mainCanvas. State 108
		// does the same, while 109 drops the syncer but stays on the progress view.
		case 101:
			engine.pause();
			contactSyncer = null;
			progressView.setState(105);
			this.mainCanvas.setFullScreenMode(true);
			display.setCurrent(this.mainCanvas);
			break;
		case 108:
			engine.pause();
			contactSyncer = null;
			progressView.setState(108);
			this.mainCanvas.setFullScreenMode(true);
			display.setCurrent(this.mainCanvas);

			break;
		case 109:
			engine.pause();
			contactSyncer = null;
			progressView.setState(109);
			progressView.repaint();
			break;
		case 102:
			// History is rewritten only in download, upload and recover modes. Other modes, such
			// as getrecover, still get the progress text and state.
			if (this.mode.equals("download")) {
				removeRecord(timeStamp.toString(), "下载未完成", "网络连接错误、请稍后再试。",
						userName);
			} else if (this.mode.equals("upload")) {
				removeRecord(timeStamp.toString(), "上传未完成", "网络连接错误、请稍后再试。",
						userName);
			} else if (this.mode.equals("recover")) {
				removeRecord(timeStamp.toString(), "恢复未完成", "网络连接错误、请稍后再试。",
						userName);
			}
			progressView.setText("网络错误，稍后重试", "或检查网络设置", "");
			progressView.setState(102);
			progressView.repaint();

			break;
		case 103:
			if (this.mode.equals("download")) {
				removeRecord(timeStamp.toString(), "下载未完成", "用户名或密码错误。",
						userName);
			} else if (this.mode.equals("upload")) {
				removeRecord(timeStamp.toString(), "上传未完成", "用户名或密码错误。",
						userName);
			} else if (this.mode.equals("recover")) {
				removeRecord(timeStamp.toString(), "恢复未完成", "用户名或密码错误。",
						userName);
			}
			progressView.setText("密码错误", "请重填或重置密码", "");
			progressView.setState(103);
			progressView.repaint();
			break;
		case 110:
			progressView.setState(110);
			progressView.repaint();

			break;
		case 104:
			// Pauses the engine but, unlike 101, 108 and 109, keeps contactSyncer.
			engine.pause();
			progressView.setState(104);
			progressView.repaint();

			break;
		case 105:
			String action = null;
			if (this.mode.equals("download")) {
				// The downloaded count is added plus replaced contacts. For example, 4 added and 2
				// replaced gives 6.
				action = "成功下载"
						+ (ContactSyncer.addCount + ContactSyncer.replaceCount)
						+ "条";
				removeRecord(timeStamp.toString(), "下载完成", action, userName);
				showMessage("下载成功"
						+ (ContactSyncer.addCount + ContactSyncer.replaceCount)
						+ "条\n" + "已经将139社区联系人的电话号码下载到您的手机上。");
				
				// The store is opened, slot two gets the date and count pair, and the store is
				// closed. Calendar.MONTH is zero based, hence the +1, so MONTH 0 becomes 1.
				RecordStoreManager.getInstance().openStore();
				Calendar tenp = Calendar.getInstance();
				String timeNow = BitmapFont.toFullWidthDigits(tenp.get(Calendar.YEAR)) + "年"
						+ BitmapFont.toFullWidthDigits(tenp.get(Calendar.MONTH) + 1) + "月"
						+ BitmapFont.toFullWidthDigits(tenp.get(Calendar.DAY_OF_MONTH)) + "日";
				
				DebugLog.getInstance().log("下载成功="+timeNow+",download_num="+
						(ContactSyncer.addCount + ContactSyncer.replaceCount));
				
				String[] tempArr = new String[2];
				tempArr[0] = timeNow;
				tempArr[1]=BitmapFont.toFullWidthDigits(ContactSyncer.addCount
						+ ContactSyncer.replaceCount);
				RecordStoreManager.getInstance().saveSlotTwo(tempArr);
				RecordStoreManager.getInstance().closeStore();

				
			} else if (this.mode.equals("upload")) {
				// Upload uses sentContacts as its count and writes to slot one rather than slot
				// two.
				action = "成功上传" + ContactSyncer.sentContacts + "条";
				removeRecord(timeStamp.toString(), "上传完成", action, userName);
				
				RecordStoreManager.getInstance().openStore();
				Calendar tenp = Calendar.getInstance();
				String timeNow = BitmapFont.toFullWidthDigits(tenp.get(Calendar.YEAR)) + "年"
						+ BitmapFont.toFullWidthDigits(tenp.get(Calendar.MONTH) + 1) + "月"
						+ BitmapFont.toFullWidthDigits(tenp.get(Calendar.DAY_OF_MONTH)) + "日";
				
				DebugLog.getInstance().log("成功上传="+timeNow+",sending_num="+ContactSyncer.sentContacts);
				
				String[] tempArr = new String[2];
				tempArr[0] = timeNow;
				tempArr[1]=BitmapFont.toFullWidthDigits(ContactSyncer.sentContacts);
				RecordStoreManager.getInstance().saveSlotOne(tempArr);
				RecordStoreManager.getInstance().closeStore();
				
				// The result alert is shown only after the store is closed, whereas download shows
				// its alert before the store work.
				showMessage("上传成功" + ContactSyncer.sentContacts
						+ "条\n请登陆网站www.139.com编辑查看您的联系人。");

			} else if (this.mode.equals("recover")) {
				action = "成功恢复" + recoveredCount + "条";
				removeRecord(timeStamp.toString(), "恢复完成", action, userName);
				// Only the recover branch sets state 105 on the progress view before showing its
				// alert.
				progressView.setState(105);
				showMessage("恢复成功，您的手机通讯录目前为" + backupVersion + "的版本，在此之后添加的联系人也不会丢失，请您查阅。");
			}
			break;
		case 107:

			if (this.mode.equals("download")) {
				removeRecord(timeStamp.toString(), "下载未完成", "用户名不存在。",
						userName);
			} else if (this.mode.equals("upload")) {
				removeRecord(timeStamp.toString(), "上传未完成", "用户名不存在。",
						userName);
			} else if (this.mode.equals("recover")) {
				removeRecord(timeStamp.toString(), "恢复未完成", "用户名不存在。",
						userName);
			}
			// The first progress line is the user name followed by the suffix text.
			String text = userName + "尚未激活";
			progressView.setText(text, "", "");
			progressView.setState(107);
			progressView.repaint();
			break;
		case 111:
			changed = this.progressView.setState(111);
			if (changed) {
				this.progressView.repaint();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * text[0] is the error code and text[1] the message, both cast to String. The history detail
	 * joins them with a space, so "500" and "Busy" give "500 Busy". The view then shows both lines
	 * under state 106.
	 */
	public final void showFailure(int stateId, Object[] text) {
		String errorCode = (String) text[0];
		String errorMessage = (String) text[1];
		if (this.mode.equals("download")) {
			removeRecord(timeStamp.toString(), "下载未完成", errorCode + " "
					+ errorMessage, userName);
		} else if (this.mode.equals("upload")) {
			removeRecord(timeStamp.toString(), "上传未完成", errorCode + " "
					+ errorMessage, userName);
		} else if (this.mode.equals("recover")) {
			removeRecord(timeStamp.toString(), "恢复未完成", errorCode + " "
					+ errorMessage, userName);
		}

		progressView.setText(errorCode, errorMessage, "");
		progressView.setState(106);
		progressView.repaint();
	}

	// ////////////////////////////////////////////////////////

	private void startTransfer(String userName, String password) {
		
		// Saves the pair as a record with empty third and fourth strings. The account events later
		// read it back with loadRecord(1).
		this.accountStore=null;
		this.credentials = null;
		this.accountStore = new AccountStore();
		this.credentials = new FourStringRecord(userName, password, "", "");
		this.accountStore.save(this.credentials);
		this.accountStore.close();
		this.credentials=null;
		this.accountStore=null;
	}

	/**
	 * Appends a new history entry through addRecord. It is public so worker threads can also call
	 * it.
	 */
	public final void saveRecord(String time, String state, String action,
			String acnt) {
		this.historyStore = null;
		this.contactRecord = null;
		this.historyStore = new HistoryStore();
		this.contactRecord = new FourStringRecord(time, state, action, acnt);
		this.historyStore.addRecord(contactRecord);
		this.historyStore.close();
		this.contactRecord = null;
		this.historyStore = null;
	}

	/**
	 * Writes the entry through HistoryStore.updateRecord rather than adding a new one. It is used
	 * for every final outcome of download, upload and recover.
	 */
	private void removeRecord(String time, String state, String action,
			String acnt) {
		this.historyStore = null;
		this.contactRecord = null;
		this.historyStore = new HistoryStore();
		this.contactRecord = new FourStringRecord(time, state, action, acnt);
		this.historyStore.updateRecord(contactRecord);
		this.historyStore.close();
		this.contactRecord = null;
		this.historyStore = null;
	}	

	/**
	 * These static methods give other classes in the package read and write access to private
	 * fields.
	 */
	static WaitingCanvas getWaitingForm(SyncController controller) {
		return controller.waitingForm;
	}

	static ProgressCanvas getProgressView(SyncController controller) {
		return controller.progressView;
	}

	static ContactSyncer getContactSyncer(SyncController controller) {
		return controller.contactSyncer;
	}

	/**
	 * Replaces the controller's syncer and returns the same object that was passed in.
	 */
	static ContactSyncer setContactSyncer(SyncController controller, ContactSyncer contactSyncer) {
		controller.contactSyncer = contactSyncer;
		return contactSyncer;
	}

	static UserSettingsForm getSettingsForm(SyncController controller) {
		return controller.settingsForm;
	}

	static MessageListCanvas getSmsScreen(SyncController controller) {
		return controller.smsScreen;
	}

	static FriendSelectCanvas getFriendPicker(SyncController controller) {
		return controller.friendPicker;
	}

	static FriendInviteCanvas getFriendListForm(SyncController controller) {
		return controller.friendListForm;
	}

	static TextDetailCanvas getInfoForm(SyncController controller) {
		return controller.infoForm;
	}

	static RestoreCanvas getRecordListForm(SyncController controller) {
		return controller.recordListForm;
	}

	static ContactListCanvas getCardListForm(SyncController controller) {
		return controller.cardListForm;
	}

	static Canvas getReturnCanvas(SyncController controller) {
		return controller.returnCanvas;
	}

	static DateTimeStamp getTimeStampValue(SyncController controller) {
		return controller.timeStamp;
	}

	/**
	 * Sets the alert field to the given value, which may be null, and returns it.
	 */
	static Alert clearAlert(SyncController controller, Alert alert) {
		controller.alert = alert;
		return alert;
	}

	/**
	 * The invite list (isRunning) and the friend picker (isListLoaded) share the one flag.
	 */
	static boolean isRunning(SyncController controller) {
		return controller.running;
	}

	/**
	 * Stores the flag and returns the value stored.
	 */
	static boolean setRunning(SyncController controller, boolean running) {
		controller.running = running;
		return running;
	}

	static boolean isListLoaded(SyncController controller) {
		return controller.running;
	}

	static boolean setListLoaded(SyncController controller, boolean running) {
		controller.running = running;
		return running;
	}

}

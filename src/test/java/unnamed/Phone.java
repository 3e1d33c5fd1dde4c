package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.solriLin.ContactListMidlet;

import stubs.SyncServer;

/**
 * Test helper: the server stand-in, the phone's contact and SMS files, and the contacts MIDlet
 * started in headless MicroEmulator within this JVM (one per test class: surefire forks per
 * class), with the means to press its keys and commands.
 */
public class Phone {
	public static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, FIRE = -5;
	public static final String NUMBER = "13800000000", PASSWORD = "secret";
	public static final String ALICE = "BEGIN:VCARD\nVERSION:2.1\nN:Wang;Alice\nTEL;CELL:13911111111\nEND:VCARD\n";
	public static final String BOB = "BEGIN:VCARD\nVERSION:2.1\nN:李;雷\nTEL;CELL:13922222222\nEND:VCARD\n";

	public static SyncServer server;
	public static File dir;
	public static File contacts;
	public static File smsLog;
	public static SyncController controller;

	/**
	 * The server (state in a file, an account NUMBER/PASSWORD for this phone's number, answers
	 * after 150 ms as over a phone network), then the app, up to its splash screen.
	 */
	public static void start(String... serverArgs) throws Exception {
		dir = new File("target/phone-" + System.nanoTime());
		dir.mkdirs();
		startServer("0", concat(new String[] { "--account", NUMBER + ":" + PASSWORD }, serverArgs));
		contacts = new File(dir, "contacts.vcf");
		smsLog = new File(dir, "sms.log");
		System.setProperty("pim.contacts", contacts.getPath());
		System.setProperty("sms.log", smsLog.getPath());
		File jad = new File(dir, "contacts.jad");
		// the JAR of a signed build
		write(jad, "MIDlet-1: Contacts, , com.solriLin.ContactListMidlet\nMIDlet-Name: Contacts\n"
				+ "MIDlet-Vendor: solriLin\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: contacts-signed.jar\n"
				+ "Server-Host: 127.0.0.1:" + server.port() + "\n");
		Headless.main(new String[] { "--appclassloader", "system", "--device", "device/device.xml",
				"--rms", "memory", "--logCallLocation", "false", "--propertiesjad", jad.getPath(),
				"com.solriLin.ContactListMidlet" });
		Field f = ContactListMidlet.class.getDeclaredField("mainController");
		f.setAccessible(true);
		for (int i = 0; i < 100 && controller == null; i++) {
			Thread.sleep(100);
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet instanceof ContactListMidlet) {
				controller = (SyncController) f.get(midlet);
			}
		}
		waitFor(SplashCanvas.class);
	}

	private static void startServer(String port, String[] serverArgs) throws Exception {
		server = new SyncServer();
		server.start(concat(new String[] { "--port", port, "--state", dir + "/server.state", "--phone", NUMBER,
				"--delay", "150" }, serverArgs));
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** The server started again on the same port and state file, with these options. */
	public static void restartServer(String... serverArgs) throws Exception {
		String port = String.valueOf(server.port());
		server.stop();
		startServer(port, serverArgs);
	}

	/** Start, then the help alert's "知道了" to the main screen. */
	public static void startToMain(String... serverArgs) throws Exception {
		start(serverArgs);
		waitFor(Alert.class);
		press("知道了");
		waitFor(MainCanvas.class);
	}

	/**
	 * The account stored by event 9. Its confirmation ends on the notice "用户名、密码设置成功！"
	 * (the emulator shows the notice after the alert), whose Back goes to the main screen.
	 */
	public static void storeAccount(String number, String password) throws Exception {
		event(9, number, password);
		waitFor(TipTextBox.class);
		press("返回");
		waitFor(MainCanvas.class);
	}

	public static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	public static String read(File file) throws Exception {
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = new FileInputStream(file);
		byte[] data = new byte[(int) file.length()];
		in.read(data);
		in.close();
		return new String(data, "UTF-8");
	}

	public static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public interface Action {
		void run() throws Exception;
	}

	/** Runs the action on the emulator's event thread, as a key or command would, and waits. */
	public static void ui(final Action action) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Exception[] failure = new Exception[1];
		display().getDisplay().callSerially(() -> {
			try {
				action.run();
			} catch (Exception e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		if (!done.await(30, TimeUnit.SECONDS)) {
			throw new AssertionError("event thread busy");
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	public static void event(final int id) throws Exception {
		ui(() -> controller.handleEvent(id));
	}

	public static void event(final int id, final Object... args) throws Exception {
		ui(() -> controller.handleEventWithArgs(id, args));
	}

	/** Presses a key; the emulator queues it, and the second call waits until it has run. */
	public static void key(final int code) throws Exception {
		ui(() -> {
			display().keyPressed(code);
			display().keyReleased(code);
		});
		ui(() -> { });
	}

	/** On the main screen: 选项, then down to the side menu's item (0 the first), and fire. */
	public static void sideMenu(int item) throws Exception {
		key(LEFT);
		for (int i = 0; i < item; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	public static void tap(final int x, final int y) throws Exception {
		ui(() -> {
			display().pointerPressed(x, y);
			display().pointerReleased(x, y);
		});
		ui(() -> { });
	}

	/** Runs the current screen's command with this label. */
	public static void press(String label) throws Exception {
		final Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				final Command command = c;
				ui(() -> display().commandAction(command, d));
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Types into the fields of the current form, in order. */
	public static void type(String... texts) {
		Form form = (Form) current();
		for (int i = 0; i < texts.length; i++) {
			((TextField) form.get(i)).setString(texts[i]);
		}
	}

	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static int intField(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitUntil(String what, Condition condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what + "; screen: " + current());
	}

	public static void waitFor(final Class screen) throws Exception {
		waitUntil(screen.getName(), () -> screen.isInstance(current()));
	}

	/** Waits for an alert whose text contains this, and returns its text. */
	public static String waitForAlert(final String text) throws Exception {
		waitUntil("alert " + text, () -> current() instanceof Alert && ((Alert) current()).getString().indexOf(text) != -1);
		return ((Alert) current()).getString();
	}

	public static ProgressCanvas progress() {
		return SyncController.getProgressView(controller);
	}

	/** Waits for the progress screen to reach this state. */
	public static void waitForState(final int state) throws Exception {
		waitUntil("progress state " + state, () -> current() == progress() && progress().state == state);
	}

	/** Runs a main-screen operation through event 36 and confirms it. */
	public static void confirmed(int type) throws Exception {
		event(36, new Integer(type));
		waitForAlert("确认");
		press("确定");
	}

	public static SyncServer.Account account() {
		return server.state.accounts.get(NUMBER);
	}
}

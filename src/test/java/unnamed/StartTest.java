package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * Job 1: the splash, then the help alert (no contact permission under the emulator), whose
 * "帮助" opens the permission help; Back from it reaches the main screen.
 */
public class StartTest {

	@Test
	public void splashThenHelpAlertThenMainScreen() throws Exception {
		Phone.start();
		Phone.waitFor(Alert.class);
		Phone.press("帮助");
		Phone.waitFor(TextDetailCanvas.class);
		assertEquals("权限帮助", Phone.field(Phone.current(), "title"));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}
}

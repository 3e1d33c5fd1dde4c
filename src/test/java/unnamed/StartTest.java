package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.solriLin.AppConfig;

/**
 * Start: the splash, then the help alert (no contact permission under the emulator), whose
 * "帮助" opens the permission help; Back from it reaches the main screen. A signed build bumps
 * its build tag.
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
		// the JAD names a signed build's JAR, whose build tag is one on
		assertEquals("ILXJAV0002", AppConfig.buildTag);
	}
}

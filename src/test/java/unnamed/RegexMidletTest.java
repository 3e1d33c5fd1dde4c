/*
 * Starts the test.test_regex MIDlet in headless MicroEmulator and polls for up to about thirty
 * seconds until its current screen is a TextBox holding the expected replaced text.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Program B: test.test_regex replaces the newline of its text with "=0D=0A".
 */
public class RegexMidletTest {

	@Test
	public void newlineIsReplaced() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--device", "device/device.xml",
				"--logCallLocation", "false", "test.test_regex" });
		Phone.waitUntil("regex text", () -> Phone.current() instanceof TextBox
				&& "xyzzyababba=0D=0Ayyzabbbab123".equals(((TextBox) Phone.current()).getString()));
	}
}

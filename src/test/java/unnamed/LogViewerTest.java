package unnamed;

import org.junit.Test;

/**
 * Five presses of the left soft key on the splash open the log viewer; Back goes to the
 * main screen.
 */
public class LogViewerTest {

	@Test
	public void fiveLeftKeysOpenTheLog() throws Exception {
		Phone.start();
		for (int i = 0; i < 5; i++) {
			Phone.key(Phone.LEFT);
		}
		Phone.waitFor(LogTextBox.class);
		Phone.press("返回");
		Phone.waitFor(MainCanvas.class);
	}
}

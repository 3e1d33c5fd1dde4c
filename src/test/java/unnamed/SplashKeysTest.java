package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.solriLin.AppConfig;

/**
 * The splash keys left, right, left, left, right switch to test mode and ask for the test
 * phone number, which sign-in then sends; a number the server does not know gets an account,
 * and activation shows its new password.
 */
public class SplashKeysTest {

	@Test
	public void testModeAsksForTheNumberThatSignInUses() throws Exception {
		Phone.start();
		int[] keys = { Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.LEFT, Phone.RIGHT };
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
		}
		Phone.waitFor(PhoneNumberForm.class);
		ConfigStore stored = new ConfigStore();
		assertEquals(1, stored.getMode());
		stored.close();
		assertEquals(1, AppConfig.testMode);
		Phone.type("13700000000");
		Phone.press("确定");
		Phone.waitFor(MainCanvas.class);
		stored = new ConfigStore();
		assertEquals("13700000000", stored.getLabel());
		stored.close();

		Phone.event(34);
		String text = Phone.waitForAlert("激活成功");
		String password = Phone.server.state.accounts.get("13700000000").password;
		assertTrue(text, text.endsWith("您当前的密码为" + password));
		Phone.press("确定");
		Phone.waitFor(MainCanvas.class);
	}
}

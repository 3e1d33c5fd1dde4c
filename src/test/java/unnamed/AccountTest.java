/*
 * Methods run in name order on one emulated phone, and each relies on what the one before left.
 * ab_ deletes the account so b_ starts without one. c_ leaves "wrong" in the settings, so d_'s
 * upload meets the wrong-password screen. f_ stops the server and then restarts it for later
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Accounts: an operation without an account asks for one and
 * resumes, the recover list too; event 2 edits it; activation of a known number; a wrong
 * password's screen, from which the password is reset; register, and register and reset with the
 * server down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMain();
	}

	@Test
	public void a_activationOfAKnownNumber() throws Exception {
		Phone.event(34);
		Phone.waitForState(106);
		assertEquals("您已激活.", Phone.field(Phone.progress(), "title"));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void ab_recoverListWithoutAccountAsksForItAndLoads() throws Exception {
		// Event 36 takes an Integer argument. With no account stored, it opens the settings form
		// first, and confirming it goes on to the restore list.
		Phone.event(36, new Integer(1));
		Phone.waitFor(UserSettingsForm.class);
		Phone.type(Phone.NUMBER, Phone.PASSWORD);
		Phone.press("确认");
		Phone.waitFor(RestoreCanvas.class);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
		// b_ starts again without an account
		RecordStore.deleteRecordStore("rms_account");
	}

	@Test
	public void b_operationWithoutAccountAsksForItAndResumes() throws Exception {
		Phone.write(Phone.contacts, Phone.ALICE);
		// The empty entry is refused with an alert and the form comes back. The filled entry then
		// resumes the pending upload of the one contact written above.
		Phone.confirmed(4);
		Phone.waitFor(UserSettingsForm.class);
		Phone.type(Phone.NUMBER, "");
		Phone.press("确认");
		Phone.waitForAlert("请填写密码");
		Phone.waitFor(UserSettingsForm.class);
		Phone.type(Phone.NUMBER, Phone.PASSWORD);
		Phone.press("确认");
		Phone.waitForAlert("上传成功1条");
		// The entered account is stored as record 1 of AccountStore, with the password as its
		// second field.
		AccountStore store = new AccountStore();
		assertEquals(Phone.PASSWORD, store.loadRecord(1).getSecond());
		store.close();
		Phone.press("确定");
	}

	@Test
	public void c_settingsShowTheStoredAccount() throws Exception {
		Phone.event(2);
		Phone.waitFor(UserSettingsForm.class);
		Phone.type(Phone.NUMBER, "wrong");
		Phone.press("提交");
		Phone.waitFor(TipTextBox.class);
		Phone.press("返回");
		Phone.event(2);
		Phone.waitFor(UserSettingsForm.class);
		assertEquals("wrong", ((javax.microedition.lcdui.TextField) ((UserSettingsForm) Phone.current()).get(1)).getString());
		Phone.press("返回");
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void d_wrongPasswordScreenResetsThePassword() throws Exception {
		Phone.confirmed(4);
		Phone.waitForState(103);
		assertEquals("密码错误", Phone.field(Phone.progress(), "title"));
		// The failure is also written as the details, the third field, of the newest history
		// entry.
		assertEquals("用户名或密码错误。", new HistoryStore().readRecord().getThird());
		// RIGHT on this screen starts a password reset, shown on the waiting canvas. Afterwards
		// the account's password no longer equals Phone.PASSWORD.
		Phone.key(Phone.RIGHT);
		Phone.waitFor(WaitingCanvas.class);
		Phone.waitUntil("reset", () -> "重置成功".equals(SyncController.getWaitingForm(Phone.controller).line1));
		assertEquals(false, Phone.PASSWORD.equals(Phone.account().password));
	}

	@Test
	public void e_registerCreatesAnAccountOnce() throws Exception {
		// The first event 30 registers this number on the server with password "pw", and repeating
		// it is refused.
		Phone.storeAccount("13600000000", "pw");
		Phone.event(30);
		Phone.waitUntil("registered", () -> "激活成功".equals(SyncController.getWaitingForm(Phone.controller).line1));
		assertEquals("pw", Phone.server.state.accounts.get("13600000000").password);
		Phone.event(30);
		Phone.waitUntil("refused", () -> "激活失败".equals(SyncController.getWaitingForm(Phone.controller).line1));
	}

	@Test
	public void f_registerAndResetWithTheServerDownShowTheNetworkError() throws Exception {
		// With the server stopped, event 30 and event 31 each end on the waiting canvas with a
		// network error, each worded differently.
		Phone.server.stop();
		Phone.event(30);
		Phone.waitUntil("register error", () -> "网络错误,稍候重试".equals(SyncController.getWaitingForm(Phone.controller).line1));
		Phone.event(31);
		Phone.waitUntil("reset error", () -> "网络错误".equals(SyncController.getWaitingForm(Phone.controller).line1));
		Phone.restartServer();
	}
}

/*
 * Tests run in name order on one phone and one server. b_ and c_ each end with the server
 * restarted normally. newestHistory joins the outcome and details of the latest history entry with
 * a space.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cancel and errors: an empty phone book, a cancelled operation followed by a normal one, and a
 * stopped server, with the history entry each leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErrorsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMain();
		Phone.storeAccount(Phone.NUMBER, Phone.PASSWORD);
	}

	/**
	 * Uses its own HistoryStore instance, closed straight after the read.
	 */
	private static String newestHistory() {
		HistoryStore history = new HistoryStore();
		FourStringRecord r = history.readRecord();
		history.close();
		return r.getSecond() + " " + r.getThird();
	}

	@Test
	public void a_emptyPhoneBookIsNotUploaded() throws Exception {
		Phone.write(Phone.contacts, "");
		Phone.confirmed(4);
		Phone.waitForState(106);
		assertEquals("您的通讯录为空", Phone.field(Phone.progress(), "title"));
		assertEquals("上传未完成 您的通讯录为空 ", newestHistory());
		// The empty phone book creates no backup on the server.
		assertEquals(0, Phone.account().backups.size());
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void b_cancelStopsTheOperationAndTheNextOneRuns() throws Exception {
		// The 1500 ms delay keeps the download in state 111 long enough for RIGHT to cancel it.
		// The canvas is in state 104 right after the key.
		Phone.restartServer("--delay", "1500");
		Phone.write(Phone.contacts, Phone.ALICE);
		Phone.confirmed(7);
		Phone.waitForState(111);
		Phone.key(Phone.RIGHT);
		assertEquals(104, Phone.progress().state);
		Phone.waitFor(MainCanvas.class);
		assertEquals("下载未完成 用户取消操作。", newestHistory());
		Phone.restartServer();
		Phone.confirmed(4);
		Phone.waitForAlert("上传成功1条");
		assertEquals("上传完成 成功上传1条", newestHistory());
		Phone.press("确定");
	}

	@Test
	public void c_stoppedServerGivesTheNetworkErrorScreenAndRetry() throws Exception {
		Phone.server.stop();
		Phone.confirmed(7);
		Phone.waitForState(102);
		assertEquals("网络错误，稍后重试", Phone.field(Phone.progress(), "title"));
		assertEquals("下载未完成 网络连接错误、请稍后再试。", newestHistory());
		Phone.key(Phone.RIGHT);
		Phone.waitFor(TextDetailCanvas.class);
		assertEquals("网络帮助", Phone.field(Phone.current(), "title"));
		// A second download from the network-help page fails again while the server is down. Once
		// it is restarted, LEFT retries and the download succeeds with 0 contacts.
		Phone.confirmed(7);
		Phone.waitForState(102);
		Phone.restartServer();
		Phone.key(Phone.LEFT);
		Phone.waitForAlert("下载成功0条");
	}

	@Test
	public void d_progressStatesLeaveCancellingOnlyForAnEnd() throws Exception {
		// setState returns false when it refuses a change. From 104, the plain state 4 is refused
		// but the ending state 108 is accepted, after which 4 is accepted again.
		ProgressCanvas view = new ProgressCanvas(Phone.controller);
		view.setState(104);
		assertFalse(view.setState(4));
		assertEquals(104, view.state);
		assertTrue(view.setState(108));
		assertTrue(view.setState(4));
	}
}

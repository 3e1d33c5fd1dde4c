package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.SyncServer;

/**
 * SMS greetings, business cards and invitations, for an account whose contacts
 * (Alice and 李雷) were uploaded first; a long card list last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagingJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMain();
		Phone.storeAccount(Phone.NUMBER, Phone.PASSWORD);
		Phone.write(Phone.contacts, Phone.ALICE + Phone.BOB);
		Phone.confirmed(4);
		Phone.waitForAlert("上传成功2条");
		Phone.press("确定");
	}

	/** Chooses the first friend in the picker and sends; returns the SMS lines recorded. */
	private static String sendToFirstFriend() throws Exception {
		Phone.waitFor(FriendSelectCanvas.class);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT);
		Phone.waitForAlert("已经成功发出1条短信");
		return Phone.read(Phone.smsLog);
	}

	@Test
	public void greetingsAreListedByPeriodShownAndForwarded() throws Exception {
		Phone.write(Phone.smsLog, "");
		Phone.event(40);
		Phone.waitFor(MessageListCanvas.class);
		Vector items = (Vector) Phone.field(Phone.current(), "items");
		assertEquals("早上好！新的一天，愿你心情愉快，万事顺利！", ((String[]) items.elementAt(0))[2]);
		Phone.key(-4);
		Phone.waitUntil("week list", () -> ((String[]) ((Vector) Phone.field(Phone.current(), "items")).elementAt(0))[2].startsWith("周末到了"));
		Phone.key(Phone.FIRE);
		Phone.waitFor(MessageForwardCanvas.class);
		assertTrue(((String) Phone.field(Phone.current(), "text")).startsWith("周末到了"));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MessageListCanvas.class);
		Phone.key(Phone.LEFT);
		Phone.waitForAlert("您将要发出的短信内容是：周末到了");
		Phone.press("确定");
		assertEquals("13911111111\t周末到了，约上三五好友，出去走走吧！\n", sendToFirstFriend());
	}

	@Test
	public void greetingListSurvivesAFailedFetchAndAnEmptyList() throws Exception {
		Phone.event(40);
		Phone.waitFor(MessageListCanvas.class);
		final MessageListCanvas list = (MessageListCanvas) Phone.current();
		Phone.waitUntil("layout", () -> Phone.intField(list, "pageSize") > 0);
		// the foot of the last row is a row, not the down arrow below the rows
		int pitch = Phone.intField(list, "rowHeight") + Phone.intField(list, "padding");
		Phone.tap(120, Phone.intField(list, "listTop") + Phone.intField(list, "pageSize") * pitch - 2);
		assertEquals(0, Phone.intField(list, "selected"));
		// a message opened from the second row, then another period: its list starts at the top
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitFor(MessageForwardCanvas.class);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MessageListCanvas.class);
		Phone.key(-4);
		Phone.waitUntil("week list", () -> ((String[]) ((Vector) Phone.field(list, "items")).elementAt(0))[2].startsWith("周末到了"));
		assertEquals(0, Phone.intField(list, "cursorRow"));
		assertEquals(0, Phone.intField(list, "firstIndex"));
		// a failed fetch ends the loading and keeps the list
		Phone.server.stop();
		Phone.key(-4);
		Phone.waitUntil("failed fetch", () -> Phone.progress().state == 102 && !((Boolean) Phone.field(list, "loading")).booleanValue());
		Phone.restartServer();
		assertTrue(((String[]) ((Vector) Phone.field(list, "items")).elementAt(0))[2].startsWith("周末到了"));
		// an empty list has nothing to open or forward
		Phone.ui(() -> list.setItems(new Vector()));
		Phone.key(Phone.FIRE);
		Phone.key(Phone.LEFT);
		Phone.tap(2, 318);
		assertTrue(Phone.current() == list);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void businessCardsAreShownAndForwarded() throws Exception {
		Phone.write(Phone.smsLog, "");
		Phone.event(48);
		Phone.waitFor(ContactListCanvas.class);
		Vector cards = (Vector) Phone.field(Phone.current(), "contacts");
		assertEquals("李;雷", ((String[]) cards.elementAt(1))[0]);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitFor(MessageForwardCanvas.class);
		String card = (String) Phone.field(Phone.current(), "text");
		assertTrue(card, card.indexOf("13922222222") != -1);
		Phone.key(Phone.LEFT);
		String sent = sendToFirstFriend();
		assertTrue(sent, sent.startsWith("13911111111\t") && sent.indexOf("13922222222") != -1);
	}

	@Test
	public void invitationsGoToTheChosenFriends() throws Exception {
		Phone.event(21);
		Phone.waitFor(FriendInviteCanvas.class);
		// the foot of the side menu's second item, 全部清除, runs that item
		Phone.key(Phone.LEFT);
		FriendInviteCanvas invite = (FriendInviteCanvas) Phone.current();
		int row = ((Image) Phone.field(invite, "menuButtonB")).getHeight();
		int arrow = ((Image) Phone.field(invite, "iconDown")).getHeight();
		int footer = ((Image) Phone.field(invite, "footerImage")).getHeight();
		Phone.tap(10, 320 - footer - row - arrow * 3 / 2);
		assertTrue(Phone.current() == invite);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		Phone.waitForAlert("您将邀请2位好友");
		Phone.press("确定");
		Phone.waitForAlert("邀请成功发出");
		assertEquals(Integer.valueOf(1), Phone.account().invites.get("13911111111"));
		assertEquals(Integer.valueOf(1), Phone.account().invites.get("13922222222"));
	}

	@Test
	public void z_longCardListIsParsedPagedAndForwarded() throws Exception {
		java.util.List<SyncServer.Contact> onServer = Phone.account().contacts;
		java.util.List<SyncServer.Contact> saved = new java.util.ArrayList<SyncServer.Contact>(onServer);
		onServer.clear();
		// a card of more than thirty lines with CR LF line ends, then ten short ones
		StringBuffer card = new StringBuffer("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Long;Card\r\n");
		for (int i = 0; i < 30; i++) {
			card.append("EMAIL:friend" + i + "@example.com\r\n");
		}
		onServer.add(new SyncServer.Contact("1", card.append("TEL;CELL:13900000000\r\nEND:VCARD").toString()));
		for (int i = 1; i <= 10; i++) {
			onServer.add(new SyncServer.Contact(String.valueOf(i + 1),
					"BEGIN:VCARD\nVERSION:2.1\nN:Friend;" + i + "\nTEL;CELL:139000000" + (10 + i) + "\nEND:VCARD"));
		}
		// the friend picker fetches these friends anew
		Phone.controller.selectedList = null;
		Phone.write(Phone.smsLog, "");
		try {
			Phone.event(48);
			Phone.waitFor(ContactListCanvas.class);
			final ContactListCanvas cards = (ContactListCanvas) Phone.current();
			String[] first = (String[]) ((Vector) Phone.field(cards, "contacts")).elementAt(0);
			assertEquals("Long;Card", first[0]);
			assertEquals("13900000000", first[first.length - 1]);
			// left goes to the first card, right pages on to the eighth; a row below the last card
			// is no card
			Phone.waitUntil("layout", () -> Phone.intField(cards, "pageSize") > 0);
			Phone.key(-3);
			Phone.key(-4);
			assertEquals(7, Phone.intField(cards, "selectedIndex"));
			int pitch = Phone.intField(cards, "itemHeight") + Phone.intField(cards, "itemGap");
			Phone.tap(120, Phone.intField(cards, "listTop") + 8 * pitch + pitch / 2);
			assertEquals(7, Phone.intField(cards, "selectedIndex"));
			Phone.key(Phone.FIRE);
			Phone.waitFor(MessageForwardCanvas.class);
			Phone.key(Phone.LEFT);
			// the picker pages on to the seventh friend; a row below the last friend is no friend
			Phone.waitFor(FriendSelectCanvas.class);
			final FriendSelectCanvas picker = (FriendSelectCanvas) Phone.current();
			Phone.key(-4);
			int row = Phone.intField(picker, "itemHeight") + Phone.intField(picker, "rowSpacing");
			Phone.tap(120, Phone.intField(picker, "listTop") + 5 * row + row / 2);
			assertEquals(6, Phone.intField(picker, "cursor"));
			Phone.key(Phone.FIRE);
			Phone.key(Phone.LEFT);
			Phone.waitForAlert("已经成功发出1条短信");
			String sent = Phone.read(Phone.smsLog);
			assertTrue(sent, sent.startsWith("13900000016\t") && sent.indexOf("13900000017") != -1);
			// an empty card list has nothing to forward
			onServer.clear();
			Phone.waitFor(ContactListCanvas.class);
			Phone.key(Phone.RIGHT);
			Phone.waitFor(MainCanvas.class);
			Phone.event(48);
			Phone.waitUntil("empty card list", () -> Phone.current() == cards && ((Vector) Phone.field(cards, "contacts")).size() == 0);
			Phone.tap(2, 318);
			assertTrue(Phone.current() == cards);
			Phone.key(Phone.RIGHT);
			Phone.waitFor(MainCanvas.class);
		} finally {
			onServer.clear();
			onServer.addAll(saved);
			Phone.controller.selectedList = null;
		}
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 7 to 9: SMS greetings, business cards and invitations, for an account whose contacts
 * (Alice and 李雷) were uploaded first.
 */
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
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		Phone.waitForAlert("您将邀请2位好友");
		Phone.press("确定");
		Phone.waitForAlert("邀请成功发出");
		assertEquals(Integer.valueOf(1), Phone.account().invites.get("13911111111"));
		assertEquals(Integer.valueOf(1), Phone.account().invites.get("13922222222"));
	}
}

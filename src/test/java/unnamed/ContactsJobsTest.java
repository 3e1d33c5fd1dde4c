/*
 * Each test continues from the screen the previous one left, so name order matters. a_'s upload
 * creates the backup that c_ restores. a_ to c_ leave the three history entries that d_ lists. f_
 * and g_ reuse the server's backups. Most tests start by pressing 确定 to dismiss the previous
 * result alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On one phone and one server, in order: upload, download into an emptied phone
 * book, restore of the backup, then the history those operations left; a long list of backups
 * last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMain();
		// The account is stored up front so that no operation stops at the settings form.
		Phone.storeAccount(Phone.NUMBER, Phone.PASSWORD);
	}

	@Test
	public void a_uploadSendsThePhoneBook() throws Exception {
		// Two vCards go in, so the server ends with two contacts and one backup.
		Phone.write(Phone.contacts, Phone.ALICE + Phone.BOB);
		Phone.confirmed(4);
		Phone.waitForAlert("上传成功2条");
		assertEquals(2, Phone.account().contacts.size());
		assertEquals(1, Phone.account().backups.size());
		assertTrue(Phone.account().contacts.get(1).vcard.indexOf("N:李;雷") != -1);
		// After this upload, the client's "rs_upload" store holds "２" as record 2, read as UTF-8.
		RecordStore slots = RecordStore.openRecordStore("rs_upload", false);
		assertEquals("２", new String(slots.getRecord(2), "UTF-8"));
		slots.closeRecordStore();
	}

	@Test
	public void b_downloadFillsAnEmptyPhoneBook() throws Exception {
		// The emptied phone book makes the download add both server contacts, and the server's map
		// then has two entries.
		Phone.write(Phone.contacts, "");
		Phone.press("确定");
		Phone.confirmed(7);
		Phone.waitForAlert("下载成功2条");
		String book = Phone.read(Phone.contacts);
		assertEquals(2, Phone.count(book, "BEGIN:VCARD"));
		assertTrue(book.indexOf("N:李;雷") != -1);
		assertEquals(2, Phone.account().map.size());
	}

	@Test
	public void c_restoreAddsTheBackupsMissingContacts() throws Exception {
		Phone.press("确定");
		// Only ALICE remains, so the restore has to bring the book back to two cards.
		Phone.write(Phone.contacts, Phone.ALICE);
		Phone.event(36, new Integer(1));
		Phone.waitFor(RestoreCanvas.class);
		// LEFT on the restore list asks for confirmation before restoring.
		Phone.key(Phone.LEFT);
		Phone.waitForAlert("您确认恢复吗");
		Phone.press("确定");
		Phone.waitForAlert("恢复成功");
		String book = Phone.read(Phone.contacts);
		assertEquals(2, Phone.count(book, "BEGIN:VCARD"));
		assertTrue(book.indexOf("TEL;CELL:13922222222") != -1);
	}

	@Test
	public void d_historyListsEachOperationWithItsOutcome() throws Exception {
		Phone.press("确定");
		Phone.waitFor(MainCanvas.class);
		// 操作记录, the eighth item of the side menu
		Phone.sideMenu(7);
		Phone.waitFor(HistoryCanvas.class);
		// items holds one line per history entry, oldest first, each ending with the outcome.
		java.util.Vector items = (java.util.Vector) Phone.field(Phone.current(), "items");
		assertEquals(3, items.size());
		assertTrue(((String) items.elementAt(0)).endsWith("上传完成"));
		assertTrue(((String) items.elementAt(1)).endsWith("下载完成"));
		assertTrue(((String) items.elementAt(2)).endsWith("恢复完成"));
		// DOWN then FIRE opens the second entry, the download, whose details count the two
		// contacts.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitFor(TextDetailCanvas.class);
		assertTrue(((String) Phone.field(Phone.current(), "text")).indexOf("成功下载2条") != -1);
	}

	@Test
	public void e_downloadAppliesAddReplaceAndDeleteAndSendsTheMap() throws Exception {
		// the download's result alert set the details page to return to the main screen
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
		Phone.write(Phone.contacts, Phone.ALICE + Phone.BOB);
		Phone.confirmed(4);
		Phone.waitForAlert("上传成功2条");
		Phone.press("确定");
		java.util.List<stubs.SyncServer.Contact> onServer = Phone.account().contacts;
		// The first server contact gets a new number, and the second is swapped for a contact with
		// ID 900 and a new name. The download then replaces one card, adds one and drops the old
		// second card, which leaves two.
		onServer.get(0).vcard = onServer.get(0).vcard.replace("13911111111", "13933333333");
		onServer.set(1, new stubs.SyncServer.Contact("900", onServer.get(1).vcard.replace("李;雷", "Han;Mei")));
		Phone.confirmed(7);
		Phone.waitForAlert("下载成功2条");
		assertEquals(1, ContactSyncer.addCount);
		assertEquals(1, ContactSyncer.replaceCount);
		String book = Phone.read(Phone.contacts);
		assertEquals(2, Phone.count(book, "BEGIN:VCARD"));
		assertTrue(book.indexOf("13933333333") != -1 && book.indexOf("13911111111") == -1);
		assertTrue(book.indexOf("Han;Mei") != -1 && book.indexOf("李;雷") == -1);
		assertEquals(2, Phone.account().map.size());
		// The map sent back after the download includes the new ID 900.
		assertTrue(Phone.account().map.containsKey("900"));
	}

	@Test
	public void f_restoreByTapNamesTheBackupsTime() throws Exception {
		Phone.press("确定");
		// times unlike the one the key restore of c_ left behind
		java.util.List<stubs.SyncServer.Backup> backups = Phone.account().backups;
		// Distinct years let the alert be matched against either backup's time.
		backups.get(0).time = "2001-01-01 00:00:00";
		backups.get(1).time = "2002-02-02 00:00:00";
		Phone.event(36, new Integer(1));
		Phone.waitFor(RestoreCanvas.class);
		// The tap at (2, 318) leads straight to the success alert with no confirmation. The
		// pattern accepts either backup's year.
		Phone.tap(2, 318);
		assertTrue(Phone.waitForAlert("恢复成功").matches(".*目前为200[12]-.*的版本.*"));
	}

	@Test
	public void g_tapBelowTheLastBackupOfAScrolledListSelectsNothing() throws Exception {
		Phone.press("确定");
		java.util.List<stubs.SyncServer.Backup> backups = Phone.account().backups;
		// Copies the first backup until there are 16, so that moving down to the last one scrolls
		// the list.
		while (backups.size() < 16) {
			backups.add(backups.get(0));
		}
		Phone.event(36, new Integer(1));
		Phone.waitFor(RestoreCanvas.class);
		final RestoreCanvas list = (RestoreCanvas) Phone.current();
		// down to the last backup, which scrolls the list, then fire folds it
		for (int i = 0; i < 15; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		// 15 is the index of the last of the 16 backups.
		assertEquals(15, Phone.intField(list, "selected"));
		// pitch is one row's height plus the gap. The tap aims at the middle of the last visible
		// row, and selected has to stay 15.
		int pitch = Phone.intField(list, "lineHeight") + Phone.intField(list, "gap");
		Phone.tap(120, Phone.intField(list, "listTop") + (Phone.intField(list, "visibleRows") - 1) * pitch + pitch / 2);
		assertEquals(15, Phone.intField(list, "selected"));
		Phone.key(Phone.LEFT);
		Phone.waitForAlert("您确认恢复吗");
		// Cancelling the confirmation returns to the main screen without restoring.
		Phone.press("取消");
		Phone.waitFor(MainCanvas.class);
	}
}

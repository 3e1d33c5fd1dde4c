package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

/**
 * Help and its pages, 139说客 and its pages, the version check, the empty
 * history, a tap on no icon, the scaling of the screens' images, exit (last).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMain();
	}

	/**
	 * Fires the selected item, checks that a detail page with this title opened, then presses
	 * Right and expects to land on backTo; callers move the cursor with DOWN between calls.
	 */
	private static void opensPage(String title, Class backTo) throws Exception {
		Phone.key(Phone.FIRE);
		Phone.waitFor(TextDetailCanvas.class);
		assertEquals(title, Phone.field(Phone.current(), "title"));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(backTo);
	}

	@Test
	public void a_helpPagesReturnToHelp() throws Exception {
		Phone.event(5);
		Phone.waitFor(HelpCanvas.class);
		opensPage("使用帮助", HelpCanvas.class);
		Phone.key(Phone.DOWN);
		opensPage("常见问题", HelpCanvas.class);
		Phone.key(Phone.DOWN);
		opensPage("友情提示", HelpCanvas.class);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
		Phone.event(32);
		Phone.waitFor(TextDetailCanvas.class);
		assertEquals("网络帮助", Phone.field(Phone.current(), "title"));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void b_altMenuHelpOpensAboutWhichReturnsToHelp() throws Exception {
		// A static flag: it is set before event 5 so help opens with the other menu, and cleared
		// before leaving so later tests get the usual one.
		AppConfig.altMenu = true;
		Phone.event(5);
		Phone.waitFor(HelpCanvas.class);
		opensPage("服务介绍", HelpCanvas.class);
		// Three downs pass over the items between 服务介绍 and 资费信息 without opening them.
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.DOWN);
		}
		opensPage("资费信息", HelpCanvas.class);
		Phone.key(Phone.DOWN);
		opensPage("关于软件", HelpCanvas.class);
		AppConfig.altMenu = false;
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void c_aboutPagesReturnToAbout() throws Exception {
		Phone.event(12);
		Phone.waitFor(AboutCanvas.class);
		opensPage("关于软件", AboutCanvas.class);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		opensPage("系统公告", AboutCanvas.class);
	}

	@Test
	public void d_versionCheckWithNoNewerVersion() throws Exception {
		// This relies on the about screen that c_ left open; moving up from its current row
		// reaches the item that starts the version check.
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.waitFor(WaitingCanvas.class);
		Phone.waitUntil("check result", () -> "暂无更新版本".equals(SyncController.getWaitingForm(Phone.controller).line1));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
		// a server that names no version has no newer one
		Phone.restartServer("--version", "");
		// Event 35 runs the same check without the about screen, and restartServer keeps the port
		// and state file, so the app still reaches the server.
		Phone.event(35);
		Phone.waitUntil("empty version", () -> "暂无更新版本".equals(SyncController.getWaitingForm(Phone.controller).line1));
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void e_newerVersionHandsItsUrlOnAndStopsOperations() throws Exception {
		// These options are not undone, so AppSettings.updateRequired stays set for every test
		// after this one.
		Phone.restartServer("--version", "2", "--update-url", "http://127.0.0.1/new.jad");
		Phone.event(35);
		Phone.waitUntil("newer version", () -> AppSettings.updateRequired);
		assertEquals("http://127.0.0.1/new.jad", AppSettings.upgradeUrl);
		Phone.waitFor(MainCanvas.class);
		// With an update required, operation 4 goes straight to progress state 109 rather than to
		// the confirmation alert that Phone.confirmed expects.
		Phone.event(36, new Integer(4));
		Phone.waitForState(109);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void f_sideMenuRunsItsItemsByKeysAndTaps() throws Exception {
		Phone.sideMenu(8);
		Phone.waitFor(HelpCanvas.class);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
		// A tap near the bottom-left corner opens the side menu that the next lines read.
		Phone.tap(2, 318);
		SideMenu menu = (SideMenu) Phone.field(Phone.current(), "sideMenu");
		assertEquals(7, menu.getItemCount());
		// the menu stands on the footer (30 high): an up arrow (8 high), then rows; tap the second
		int rowHeight = ((Image) Phone.field(Phone.current(), "btnA")).getHeight();
		// With a footer 30 high, the menu's bottom sits at 320 - 30 = 290, so its top is 290 minus
		// its height. For rows 20 high, the middle of the second row is top + 8 + 20 + 10 = top +
		// 38.
		int top = 290 - Phone.intField(menu, "height");
		Phone.tap(10, top + 8 + rowHeight + rowHeight / 2);
		// The second item asks to confirm a download, and 取消 leaves without starting one.
		Phone.waitForAlert("确认下载");
		Phone.press("取消");
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void g_emptyHistoryIgnoresFire() throws Exception {
		Phone.sideMenu(7);
		Phone.waitFor(HistoryCanvas.class);
		// With no items, Fire has nothing to open, so Right must still go back to the main screen.
		assertEquals(0, ((java.util.Vector) Phone.field(Phone.current(), "items")).size());
		Phone.key(Phone.FIRE);
		Phone.key(Phone.RIGHT);
		Phone.waitFor(MainCanvas.class);
	}

	@Test
	public void h_tapOutsideEveryIconRunsNothing() throws Exception {
		// Near the top middle of the screen, where the test expects no icon.
		Phone.tap(120, 10);
		// an operation would leave the main screen within this time
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			assertTrue(Phone.current() instanceof MainCanvas);
		}
	}

	@Test
	public void i_scalingDownTakesTheRowsOfItsTable() throws Exception {
		// four rows to two takes rows 1 and 3
		Image four = Image.createRGBImage(new int[] { 0xFF000000, 0xFF000001, 0xFF000002, 0xFF000003 }, 1, 4, true);
		int[] two = new int[2];
		// getRGB copies the 1x2 result into two with scanlength 1, one pixel per row.
		ImageScaler.scaleImage(four, 1, 2).getRGB(two, 0, 1, 0, 0, 1, 2);
		assertEquals(0xFF000001, two[0]);
		assertEquals(0xFF000003, two[1]);
	}

	@Test
	public void z_exitAsksFirst() throws Exception {
		// The first prompt is cancelled and must return to the main screen; only the second is
		// confirmed.
		Phone.event(47);
		Phone.waitForAlert("点击确定退出");
		Phone.press("取消");
		Phone.waitFor(MainCanvas.class);
		Phone.event(47);
		Phone.waitForAlert("点击确定退出");
		Phone.press("确定");
		// A null display on the controller is taken as the app having exited.
		assertNull(Phone.controller.display);
	}
}

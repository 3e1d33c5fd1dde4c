package com.solriLin;

/**
 * Build and run-time settings of the client. setMode picks the servers of the normal (0) or the
 * test (1) mode from the addresses held in AppSettings.
 */
public final class AppConfig {

	public static int testMode = 0;

	public static String syncHost;
	public static String upgradeHost;
	public static String mobileHost;
	public static String mobilePath;

	static {
		setMode(0);
	}

	/**
	 * true goes through the carrier's WAP gateway; false connects directly.
	 */
	public static boolean useCmwap = false;

	public static String clientId = "1001";
	public static String clientVersion = "1";
	public static String configVersion = "1";
	public static String buildTag = "ILXJAV0001";
	public static String channelId = "139default";
	public static String fromId = "1";

	/**
	 * The screen size the resources are made for; images load from /res/240_320/.
	 */
	public static String resolution = "240x320";
	public static String screenSize = "240x320";
	public static String platform = "240x320";

	public static boolean activated = false;
	public static boolean altBranding = false;
	public static boolean altMenu = false;
	public static boolean wapPortalMode = false;
	public static boolean skipMap = false;
	/**
	 * The server sends UTF-8 texts, which HttpTransport reads byte by byte; the phone's default
	 * encoding (ISO-8859-1) turns them back into those bytes to decode them.
	 */
	public static boolean reencodeUtf8 = true;
	public static boolean syncFlag = false;
	public static boolean simulatorMode = false;
	public static boolean debugBuild = false;
	public static int debugLevel = 0;
	public static boolean useLogoFrames = false;
	public static boolean useLogoImages = false;

	public static void setMode(int mode) {
		testMode = mode;
		if (mode == 1) {
			syncHost = AppSettings.qaServerHost;
			upgradeHost = AppSettings.qaUpgradeServerHost;
			mobileHost = AppSettings.qaServerIp;
			mobilePath = AppSettings.qaAuthPath;
		} else {
			syncHost = AppSettings.serverHost;
			upgradeHost = AppSettings.upgradeServerHost;
			mobileHost = AppSettings.serverIp;
			mobilePath = AppSettings.authPath;
		}
	}

	private static int screenWidth() {
		return Integer.parseInt(screenSize.substring(0, screenSize.indexOf("x")));
	}

	public static boolean isSmallScreen() {
		return screenWidth() < 176;
	}

	public static boolean isLargeScreen() {
		return screenWidth() > 240;
	}

	public static boolean isCompactMode() {
		return screenWidth() <= 176;
	}

	public static boolean isCompactLayout() {
		return isCompactMode();
	}
}

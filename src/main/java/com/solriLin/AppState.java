package com.solriLin;

/**
 * Where the current page was opened from.
 */
public final class AppState {

	/**
	 * Set by HelpCanvas and AboutCanvas before they open "关于软件", so its Back returns there.
	 */
	public static boolean fromHelpMenu = false;
}

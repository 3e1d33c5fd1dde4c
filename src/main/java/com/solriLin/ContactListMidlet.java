/*
 * Launches the MIDlet: startApp fills AppSettings and AppConfig, then creates the SyncController.
 * The fill order is stored mode, contact permissions, branding, MIDlet attributes, build tag, then
 * platform. pauseApp and destroyApp do nothing.
 */
package com.solriLin;

import javax.microedition.midlet.MIDlet;

import unnamed.ConfigStore;
import unnamed.DebugLog;
import unnamed.SyncController;

public class ContactListMidlet extends MIDlet {
	
	private SyncController mainController;
	
	public ContactListMidlet() {
	}
	
	public void destroyApp(boolean unconditional) {
	}
	
	protected void pauseApp() {
	}
	
	protected void startApp() {
		DebugLog.getInstance().open();
		ConfigStore configStore = new ConfigStore();
		// The stored mode is applied first, so a Server-Host attribute further down can override
		// it with testMode. The store is closed as soon as the mode is read.
		AppConfig.setMode(configStore.getMode());
		configStore.close();
		
		if (checkPermission("javax.microedition.pim.ContactList.read") == 1
				&& checkPermission("javax.microedition.pim.ContactList.write") == 1) {
			AppSettings.contactPermissionGranted = true;
		}
		try {
			if (!AppConfig.altBranding) {
				AppSettings.appName = "联络通";
				AppSettings.appSlogan = "示例科技";
				AppSettings.websiteName = "www.vendor.example";
			} else {
				AppSettings.appName = "i联系";
				AppSettings.appSlogan = "一三九移动互联";
				AppSettings.websiteName = "www.139.com";
			}
			AppSettings.appVersion = this.getAppProperty("MIDlet-Version");
			AppSettings.jarUrl = this.getAppProperty("MIDlet-Jar-URL");

			// Server-Host (host:port) points every server of both modes at one machine.
			String serverHost = this.getAppProperty("Server-Host");
			// A null or empty attribute skips the override. Otherwise the same string goes into
			// the IP and host fields of both modes.
			if (serverHost != null && !"".equals(serverHost)) {
				AppSettings.serverIp = AppSettings.serverHost = AppSettings.upgradeServerHost = serverHost;
				AppSettings.qaServerIp = AppSettings.qaServerHost = AppSettings.qaUpgradeServerHost = serverHost;
				AppConfig.setMode(AppConfig.testMode);
			}

			String chdId = this.getAppProperty("Distribution-Channel-ID");
			if(chdId!=null && !"".equals(chdId)) {
				AppConfig.channelId = chdId;
			}else{
				AppConfig.channelId = "139default";
			}
			// For signed builds, bump the four-digit numeric part of the build tag
			if(AppSettings.jarUrl!=null && !"".equals(AppSettings.jarUrl) && 
					AppSettings.jarUrl.indexOf("signed")!=-1 && 
					AppSettings.jarUrl.indexOf("unsigned") == -1 ){
				String prefix = AppConfig.buildTag.substring(6);
				String postfix = AppConfig.buildTag.substring(0,6);
				System.out.println("aa:"+prefix);
				Integer prefixInt = new Integer(Integer.parseInt(prefix));
				int temp = prefixInt.intValue()+1;
				String tempstr = temp + "";
				int padCount = 4 - tempstr.length();
				for(int i=0;i<padCount;i++){
					tempstr = "0" + tempstr;
				}
				tempstr = postfix + tempstr;
				System.out.println("a:"+tempstr);
				AppConfig.buildTag = tempstr;
			}
			
			AppSettings.platformName = System.getProperty("microedition.platform");
			if (AppSettings.platformName != null) {
				// SonyEricsson is tested before Nokia, and a missing property counts as Unknown.
				if (AppSettings.platformName.indexOf("SonyEricsson") != -1) {
					AppSettings.platformBand = AppSettings.sonyEricssonPlatform;
				} else if (AppSettings.platformName.indexOf("Nokia") != -1) { 
					AppSettings.platformBand = AppSettings.nokiaPlatform;
				} else {
					AppSettings.platformBand = AppSettings.unknownPlatform;
				}
			} else {
				AppSettings.platformBand = AppSettings.unknownPlatform;
			}
			System.out.println("bandinfo:"+ AppSettings.platformName);
			System.out.println("band:"+ AppSettings.platformBand);
			
			DebugLog.getInstance().log("platform=" + AppSettings.platformName);

			// Created last, after every setting above has been filled.
			mainController = new SyncController(this);
			mainController.initialize();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error");
		}
	}

}

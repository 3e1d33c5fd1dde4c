/*
 * Holds the app's shared, mutable static settings: key codes, server endpoints for the normal and
 * QA modes, upgrade and version state, the detected platform band, the contact-permission flag,
 * and the Chinese texts the UI shows. ContactListMidlet.startApp overwrites many of these fields
 * at launch. getHelpText joins the help texts according to the platform band chosen there.
 */
package com.solriLin;

import javax.microedition.lcdui.Font;

public final class AppSettings {
	
	public static int leftSoftKeyCode  = -6;
	public static int rightSoftKeyCode = -7;
	public static int leftSoftKeyAltCode  = -21;
	public static int rightSoftKeyAltCode = -22;
	public static int keyCodeQ = 113;
	public static int keyCodeP = 112;
	
	/**
	 * Normal-mode endpoints. When a Server-Host attribute is set, startApp overwrites all three
	 * with that value, but authPath stays as it is.
	 */
	public static String serverIp        	= "203.0.113.35";
	public static String serverHost       	= "m139.vendor.example";
	public static String upgradeServerHost	= "upgrade139.vendor.example";
	public static String authPath           = "/getauth.php";
	
	/**
	 * These are the QA counterparts and are overwritten the same way. qaAuthPath is likewise left
	 * unchanged.
	 */
	public static String qaServerIp        	= "203.0.113.35";
	public static String qaServerHost     	= "m139qa.vendor.example";
	public static String qaUpgradeServerHost = "upgrade139qa.vendor.example";
	public static String qaAuthPath          = "/getauth_qa.php";
	
	public static String latestVersion     		= "";
	public static String upgradeUrl         ="";
	
	public static String	wapHomeUrl		= "http://wap.139.com";
	public static boolean   versionChecked       = false;
	public static boolean   updateRequired    = false;
	/**
	 * startApp sets appName and appSlogan as a pair, chosen by AppConfig.altBranding, and also
	 * replaces websiteName. appVersion and jarUrl come from the MIDlet-Version and MIDlet-Jar-URL
	 * attributes, so they are null when an attribute is absent.
	 */
	public static String    appName         = "";
	public static String    appSlogan       = "";
	public static String    jarUrl        	= "";
	public static String	websiteName	  = "www.139.com";
	public static String    appVersion      = "";
	
	/**
	 * This starts as "default", which matches none of the three constants below. After startApp it
	 * holds one of those three.
	 */
	public static String platformBand = "default";
	public static String platformName = "";
	public static String nokiaPlatform = "Nokia";
	public static String sonyEricssonPlatform = "SonyEricsson";
	public static String unknownPlatform = "Unknown";
	
	/**
	 * Set to true only when checkPermission returns 1 for both PIM contact-list read and write.
	 */
	public static boolean contactPermissionGranted = false;
	
	/**
	 * There is no initializer, so this stays null until something assigns it.
	 */
	public static Font font;
	public static String recommendText = "向您推荐“i联系”，有了“i联系”，可以上传、下载、恢复您的通讯录，不用再担心丢失朋友的号码。去http://www.139.com就可以免费下载使用！";
	public static String backupIntroText = "“我的手机丢了,我的号码也全丢了!”，“我换手机了,可是一个一个的把号码导到新手机,太麻烦了”\n"
			+ "只要拥有i联系,让你的号码一个都不丢.\n"
			+ "您可以将手机通讯录上传到网络服务器中,成为永不丢失的电话本,并随时可以恢复到手机上,从此不再为更换或丢失手机等原因造成的联系人资料丢失而烦恼!\n"
			+ "主界面功能一览：\n"
			+ "上传：上传是将手机通讯录上传到139社区联系人列表，从而可以在139社区中方便快捷地管理联系人信息。\n"
			+ "下载：下载是将当前139社区联系人列表下载到手机通信录。\n"
			+ "恢复：恢复是将手机通讯录恢复到以前某次上传后的版本。在用户更换手机或丢失手机时，可通过这一功能恢复通讯录信息。\n"
			;
	public static String faqText  = "1.什么样的手机能使用i联系?\n"
			+"i联系支持绝大部分平台的手机，支持JAVA、SYMBIAN和 MOBILE手机。但由于手机自身的复杂性以及内存、网络等多种因素影响，有些手机存在一些问题。详细内容请查看支持机型更新。\n"
			+"2.我的手机可以上网的，但经常提示“网络错误,稍候重试 或检查网络设置”\n"
			+"网络连接失败有多种原因,请稍后多尝试几次.如果持续出现这种状况,请检查网络接入点是否为“移动梦网GPRS”或者“CMWAP”.\n"
			+"3.使用时,为何出现3次提示,分别是“是否允许编辑和增加数据”; “是否允许网络接入?”; “是否允许读取用户数据”?\n"
			+"请通过i联系“应用软件接入”的选项，将“网络接入”、“读取用户数据”、“增加和编辑数据”都设置为“总是允许”.\n"
			+"4.i联系是什么？\n" + "i联系是一款帮助您将手机上的联系人上传到139社区的手机软件。有了他，您就可以在139社区中方便快捷的管理您的联系人，同时还可以进行有效的沟通。\n"
			+"5.i联系收费吗？\n"
			+"目前此服务处于试用推广期，免费下载使用\n"
			+"更多问题,请登录www.139.com\n"
			+"非常感谢您对i联系的支持!"
			;
		
	public static String trialNotice = "目前此服务处于试用推广期，免费下载使用";
	public static String serviceIntroText = "i联系是一款帮助您将手机上的联系人上传到139社区的手机软件。有了他，您就可以在139社区中方便快捷的管理您的联系人，同时还可以进行有效的沟通。";
	public static String gprsNotice = "使用i联系时将产生少量GPRS流量，如果您经常使用，推荐使用GPRS包月服务。详情可咨询当地移动运营商。";

	/**
	 * Private, so it is reached only through getHelpText, which puts it at the start of every
	 * result.
	 */
	private static String connectionHelpText = "在i联系使用中，有相关操作是否允许的询问，请选择“是”。如果联网失败，请确认使用了CMWAP接入点。";
	public static String networkErrorText = "网络连接失败有多种原因，请退出程序重试几次。如持续出现这种状况，请将网络接入点设置为“移动梦网GPRS”或“CMWAP”。若没有上述接入点，请咨询10086，下载相关配置文件";
	public static String defaultHelpText = "为避免每次询问，可做相应设置：第一步，找到软件打开的位置：功能表（->多媒体资料）->应用软件->游戏\n" +
			"第二步，设置权限：找到“i联系”->“操作”->“应用软件接入”，将“通讯”里的“网络接入”和“数据接入”里的“读取用户数据”、“增加和编辑用户数据”设置为“总是允许”。\n" +
			"更多帮助信息请访问www.139.com";
	public static String gameHelpText = "为避免每次询问，可做相应设置：第一步，找到软件打开的位置：主菜单->管理器->游戏（或应用程序）\n" +
			"第二步，设置权限：找到“i联系”->“更多”->“权限”，将“互联网访问权限”、“读取用户数据”和“写入用户数据”设置为“从不询问”。\n" +
		"更多帮助信息请访问www.139.com";
	public static String downloadConfirmText = "您的139社区相应联系人信息将被下载到手机上，您确认下载吗？";
	public static String uploadConfirmText = "您手机上的联系人将被上传到139社区，您确认上传吗？\r\n贴心提示：139社区联系人上限为3000人。";
	
	/**
	 * Platform band "SonyEricsson" gets connectionHelpText + gameHelpText. "Nokia", "Unknown" and
	 * "default" all get connectionHelpText + defaultHelpText. The result is never null, but a null
	 * platformBand would throw.
	 */
	public static String getHelpText() {
		String result = null;
		if (platformBand.equals(sonyEricssonPlatform)) {
			result = connectionHelpText + gameHelpText;
		} else if (platformBand.equals(nokiaPlatform)) {
			result = connectionHelpText + defaultHelpText;
		} else {
			result = connectionHelpText + defaultHelpText;
		}
		return result;
	}

}

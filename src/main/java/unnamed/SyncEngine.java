/*
 * Thin front over SyncController that turns sync milestones into status codes for handleStatus and
 * error codes into two-line messages for showFailure. A paused flag, set by pause and cleared by
 * resume, gates only the three start methods for download, upload and recover; every other report
 * goes through regardless.
 */
package unnamed;

public final class SyncEngine {

	private boolean paused;

	private SyncController controller;

	public SyncEngine(SyncController controller) {
		this.paused = false;
		this.controller = controller;
	}

	public final void startInit() {
		controller.handleStatus(1);

	}

	public final void connect() {
		System.out.println("---------开始连接网络");
		controller.handleStatus(2);

	}
	
	//身份验证
	public final void authenticate() {
		controller.handleStatus(111);
		System.out.println("---------验证用户信息");
	}

	/**
	 * While paused this is skipped without any sign to the caller; isPaused is the only way to
	 * tell.
	 */
	public final void startDownload() {
		if (!this.paused) {
			controller.handleStatus(4);
		}
	}

	public final void startUpload() {
		if (!this.paused) {
			controller.handleStatus(8);
		}
	}

	public final void startRecover() {
		if (!this.paused) {
			controller.handleStatus(5);
		}
	}

	public final void disconnect() {
		controller.handleStatus(6);
		System.out.println("---------结束连接");
	}

	public final void finishDownload() {
		controller.handleStatus(105);
		System.out.println("---------结束下载");
	}

	public final void reportAuthFailure() {
		controller.handleStatus(103);
		System.out.println("---------errorAuth()");
	}

	public final void reportSessionAuthError() {
		controller.handleStatus(107);
		System.out.println("---------errorAuth()");
	}

	/**
	 * Codes 1 to 9 and 11 become a failure on status 106 with a title and a second line. Codes 2
	 * and 3 share one text, as do 5 and 6. Code 10 shows activation success instead, and any other
	 * code only prints.
	 */
	public final void reportError(int errorCode) {
		System.out.println("errorType:" + errorCode);
		switch (errorCode) {
		case 1:
			controller.showFailure(106, new Object[] { "初始化错误", "" });
			break;
		case 2:
			controller.showFailure(106, new Object[] { "请确认授权允许", "否则软件无法使用" });
			break;
		case 3:
			controller.showFailure(106, new Object[] { "请确认授权允许", "否则软件无法使用" });
			break;
		case 4:
			controller.showFailure(106, new Object[] { "您的通讯录为空", "" });
			break;
		case 5:
			controller.showFailure(106, new Object[] { "网络错误,稍候重试.",
					"或检查网络设置." });
			break;
		case 6:
			controller.showFailure(106, new Object[] { "网络错误,稍候重试.",
					"或检查网络设置." });
			break;
		case 7:
			controller.showFailure(106, new Object[] { "通讯录操作失败",
					"请检查手机通讯录" });
			break;
		case 8:
			controller.showFailure(106, new Object[] {"139验证失败",""});
			break;
		case 9:
			controller.showFailure(106, new Object[] {"您已激活.","欢迎加入139社区"});
			break;
		case 10:
			controller.showActivationSuccess();			
			break;
		case 11:
			controller.showFailure(106, new Object[] { "Session非法.", "请重试！" });
			break;
		default:
			break;
		}
		System.out.println("---------initError()");
	}

	/**
	 * errorCode is ignored; customMsg becomes the second line under the fixed first line.
	 */
	public final void reportErrorMessage(int errorCode, String customMsg) {
		controller.showFailure(106, new Object[] { "通讯录操作失败", customMsg });
		System.out.println("---------initError()");
	}

	public final void reportNetworkError() {
		controller.handleStatus(102);
		System.out.println("---------networkError()");
	}

	public final void reportClientStop() {
		controller.handleStatus(108);
		System.out.println("---------clientStop()");
	}

	public final void reportUpdateRequired() {
		controller.handleStatus(109);
		System.out.println("--------------update");
	}

	// 正在检查版本
	public final void reportUpdating() {
		controller.handleStatus(110);
		System.out.println("----------updating");
	}

	public final void pause() {
		this.paused = true;
	}

	public final void resume() {
		this.paused = false;
	}

	public final boolean isPaused() {
		return this.paused;
	}

}

/*
 * Background job that sends an account register request over HttpTransport and reports the outcome
 * on the controller's waiting form. The request is a BEGIN[[ ... ]]END block of newline-separated
 * user, pass and action lines. Only the first line of the reply is examined.
 */
package unnamed;


final class RegisterThread extends Thread {
	private final SyncController controller;

	RegisterThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		HttpTransport http = null;

		http = new HttpTransport();
		// For example, user a with pass b gives BEGIN[[\nuser=a\npass=b\naction=register\n]]END.
		String header = "BEGIN[[\nuser=" + this.controller.userName + "\npass="
				+ this.controller.password + "\naction=register\n";
		header = header + "]]END";

		String tmp;
		// A failed exchange leaves tmp empty, which shows the network error below.
		try {
			http.open();
			// the password is masked in the log
			DebugLog.getInstance().log("发送激活帐户请求:header=" + "BEGIN[[\nuser="
					+ this.controller.userName + "\npass=***\naction=register\n]]END");
			http.send(header);

			tmp = http.receive();
			http.closeConnection();
		} catch (CodedException e) {
			tmp = "";
		}

		// Only the first line is compared, so register:OK followed by more lines still counts as
		// success.
		if (tmp.indexOf("\n") != -1) {
			tmp = tmp.substring(0, tmp.indexOf("\n"));
		}
		System.out.println("authordata:" + tmp);
		if (tmp.equals("register:OK")) {
			SyncController.getWaitingForm(this.controller).idle = false;
			SyncController.getWaitingForm(this.controller).line1 = "激活成功";
			SyncController.getWaitingForm(this.controller).line2 = "";
			SyncController.getWaitingForm(this.controller).repaint();
		}else if(tmp.equals("register:error")){
			SyncController.getWaitingForm(this.controller).idle = false;
			SyncController.getWaitingForm(this.controller).line1 = "激活失败";
			SyncController.getWaitingForm(this.controller).line2 = "";
			SyncController.getWaitingForm(this.controller).repaint();
		}else {
			// Any reply other than the two exact strings, including the empty result of a failed
			// exchange, sets status net_error.
			SyncController.getWaitingForm(this.controller).idle = false;
			SyncController.getWaitingForm(this.controller).status = "net_error";
			SyncController.getWaitingForm(this.controller).line1 = "网络错误,稍候重试";
			SyncController.getWaitingForm(this.controller).line2 = "或检查网络设置";
			SyncController.getWaitingForm(this.controller).repaint();
		}
	}
}

/*
 * Background job that sends a password reset request, built like the register request but with
 * action=reset, and shows the result on the controller's waiting form.
 */
package unnamed;


final class ResetPasswordThread extends Thread {
	private final SyncController controller;

	ResetPasswordThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		HttpTransport http = null;

		http = new HttpTransport();
		String header = "BEGIN[[\nuser=" + this.controller.userName + "\npass="
				+ this.controller.password + "\naction=reset\n";
		header = header + "]]END";

		String tmp;
		// A failed exchange leaves tmp empty, which shows the network error below.
		try {
			http.open();
			http.send(header);

			tmp = http.receive();
			http.closeConnection();
		} catch (CodedException e) {
			tmp = "";
		}

		// Only the reply's first line is checked, and reset:ok, matched case-sensitively, is the
		// only success.
		if (tmp.indexOf("\n") != -1) {
			tmp = tmp.substring(0, tmp.indexOf("\n"));
		}

		if (tmp.equals("reset:ok")) {
			SyncController.getWaitingForm(this.controller).idle = false;
			SyncController.getWaitingForm(this.controller).line1 = "重置成功";
			SyncController.getWaitingForm(this.controller).line2 = "稍候您将收到短信通知";
			SyncController.getWaitingForm(this.controller).repaint();
		} else {
			// Every other reply, including the empty result after a transport failure, is shown as
			// a network error with status net_error.
			SyncController.getWaitingForm(this.controller).idle = false;
			SyncController.getWaitingForm(this.controller).status = "net_error";
			SyncController.getWaitingForm(this.controller).line1 = "网络错误";
			SyncController.getWaitingForm(this.controller).line2 = "请稍候再试";
			SyncController.getWaitingForm(this.controller).repaint();
		}
	}
}

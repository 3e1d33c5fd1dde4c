package unnamed;

final class InviteNotifyThread extends Thread {
	private final InviteCommandListener owner;
	
	InviteNotifyThread(InviteCommandListener owner) {
		this.owner = owner;
	}
	/**
	 * The syncer is cleared after sending, and the alert appears only when sendInviteData
	 * returns non-null.
	 */
	public final void run() {
		String retString = "";
		retString = SyncController.getContactSyncer(InviteCommandListener.getOwner(owner)).sendInviteData(InviteCommandListener.getOwner(owner).inviteTarget);
		SyncController.setContactSyncer(InviteCommandListener.getOwner(owner), null);
		// Shown through callSerially, so the progress screen asked for before this thread
		// started cannot replace the alert.
		if(null != retString)
			InviteCommandListener.getOwner(owner).display.callSerially(new Runnable() {
				public void run() {
					InviteCommandListener.getOwner(owner).showAlert("邀请成功发出，您的朋友会在几分钟内收到邀请！", InviteCommandListener.getOwner(owner).mainCanvas,"提示信息",1500);
				}
			});
	}
}

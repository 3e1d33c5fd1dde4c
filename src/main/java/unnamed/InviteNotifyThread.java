package unnamed;

final class InviteNotifyThread extends Thread {
	private final InviteCommandListener owner;
	
	InviteNotifyThread(InviteCommandListener owner) {
		this.owner = owner;
	}
	/**
	 * The sync counter is cleared after sending, and the alert appears only when sendInviteData
	 * returns non-null.
	 */
	public final void run() {
		String retString = "";
		retString = SyncController.getSyncCounter(owner.getOwner()).sendInviteData(owner.getOwner().inviteTarget);
		SyncController.setSyncCounter(owner.getOwner(), null);
		if(null != retString)
			owner.getOwner().showAlert("邀请成功发出，您的朋友会在几分钟内收到邀请！", owner.getOwner().setupCanvas,"提示信息",1500);
	}
}

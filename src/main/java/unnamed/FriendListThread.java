/*
 * Background job that loads the friend/invite list and shows it in the friend list form. It
 * fetches again through a temporary ContactSyncer when no list is cached, the cached list is
 * empty, or the controller is not marked running; otherwise it reuses the cached selectedList.
 */
package unnamed;


final class FriendListThread extends Thread {
	private final SyncController controller;

	FriendListThread(SyncController controller) {
		this.controller = controller;
	}

	public final void run() {
		if ((null == this.controller.selectedList)
				|| (this.controller.selectedList.size() == 0)
				|| (false == SyncController.isRunning(this.controller))) {
			if (this.controller.selectedList != null)
				this.controller.selectedList.removeAllElements();

			if (SyncController.getContactSyncer(this.controller) == null) {
				SyncController.setContactSyncer(this.controller, new ContactSyncer(
						this.controller));
			}

			this.controller.selectedList = SyncController
					.getContactSyncer(this.controller).fetchInvites();

			SyncController.setContactSyncer(this.controller, null);
		}
		// A null result from fetchInvites leads to a 1500 ms alert over the main canvas; a list
		// marks the controller running and is shown.
		if (this.controller.selectedList != null) {
			SyncController.setRunning(this.controller, true);
			SyncController.getFriendListForm(this.controller).setFriends(
					this.controller.selectedList);
			this.controller.display.setCurrent(SyncController
					.getFriendListForm(this.controller));
		} else {
			this.controller.mainCanvas.setFullScreenMode(true);
			this.controller.showAlert("    获取好友列表失败！", this.controller.mainCanvas, "提示信息", 1500);
		}
	}
}

/*
 * Loads the local friend list on its own thread and shows it in the friend picker. The object
 * returned by the owner listener's getOwner supplies the shared selectedList, display and
 * controller state. A new list is fetched through a temporary ContactSyncer only when the cached
 * one is missing or empty, or the running flag is off. On success the list and the listener's type
 * go to the picker before it becomes the current screen.
 */
package unnamed;

final class LocalFriendLoader extends Thread {
	/**
	 * 所有者
	 */
	private final FriendListCommandListener owner;

	LocalFriendLoader(FriendListCommandListener owner){
		this.owner=owner;
	}

	/*
	 *  (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public final void run(){
		// A non-empty list from a session already marked running is reused without fetching again.
		if(FriendListCommandListener.getOwner(owner).selectedList == null || FriendListCommandListener.getOwner(owner).selectedList.size() == 0 || !SyncController.isRunning(FriendListCommandListener.getOwner(owner))){
			if(FriendListCommandListener.getOwner(owner).selectedList != null){
				FriendListCommandListener.getOwner(owner).selectedList.removeAllElements();
			}

			if(SyncController.getContactSyncer(FriendListCommandListener.getOwner(owner)) == null){
				SyncController.setContactSyncer(FriendListCommandListener.getOwner(owner), new ContactSyncer(FriendListCommandListener.getOwner(owner)));
			}

			FriendListCommandListener.getOwner(owner).selectedList=SyncController.getContactSyncer(FriendListCommandListener.getOwner(owner)).fetchInvites();

			SyncController.setContactSyncer(FriendListCommandListener.getOwner(owner), null);
		}

		if(FriendListCommandListener.getOwner(owner).selectedList != null){
			SyncController.setRunning(FriendListCommandListener.getOwner(owner), true);
			SyncController.getFriendPicker(FriendListCommandListener.getOwner(owner)).setList(FriendListCommandListener.getOwner(owner).selectedList);
			SyncController.getFriendPicker(FriendListCommandListener.getOwner(owner)).setBackCode(FriendListCommandListener.getType(owner));
			FriendListCommandListener.getOwner(owner).display.setCurrent(SyncController.getFriendPicker(FriendListCommandListener.getOwner(owner)));
		}else{
			FriendListCommandListener.getOwner(owner).showAlert("    获取本地好友列表失败！", SyncController.getSmsScreen(FriendListCommandListener.getOwner(owner)),"提示信息",1500);
		}
	}

}

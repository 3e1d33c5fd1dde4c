/*
 * Background thread that fetches the invite contact list when none is cached or it is not marked
 * loaded. It then shows the friend picker with that list, or shows an alert over the SMS screen if
 * the fetch returned null.
 */
package unnamed;

final class FriendListLoader extends Thread{
	private final SyncController controller;
	private final byte tab;

	FriendListLoader(SyncController controller,byte tab){
		this.controller =controller;
		this.tab = tab;
	}

	public final void run(){

		if(controller.selectedList == null||controller.selectedList.size()==0||!SyncController.isListLoaded(controller)){
			if(controller.selectedList!=null)
				controller.selectedList.removeAllElements();
			
			//create the syncer only when needed
			if (SyncController.getContactSyncer(controller) == null) {
				SyncController.setContactSyncer(controller, new ContactSyncer(controller));
			}

			// The syncer is created on demand and its reference is dropped straight after the
			// fetch, so each reload builds a fresh one.
			controller.selectedList = SyncController.getContactSyncer(controller).fetchInvites();

			SyncController.setContactSyncer(controller, null);
		}

		if (controller.selectedList != null) {
			SyncController.setListLoaded(controller, true);
			SyncController.getFriendPicker(controller).setList(controller.selectedList);
			SyncController.getFriendPicker(controller).setBackCode(tab);
			controller.display.setCurrent(SyncController.getFriendPicker(controller));
		}else {
			controller.showAlert("    获取本地好友列表失败！",SyncController.getSmsScreen(controller),"提示信息",1500);
		}
	}
}

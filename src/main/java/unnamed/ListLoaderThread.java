package unnamed;

final class ListLoaderThread extends Thread {
    private final SyncController owner;

    ListLoaderThread(SyncController controller) {
        this.owner = controller;
    }

    public final void run() {
        // Runs off the UI thread. The syncer is released after every fetch. A null list leaves
        // the current screen shown.
        this.owner.recoverList = SyncController.getContactSyncer(this.owner).fetchIndexList();
        SyncController.setContactSyncer(this.owner, null);
        if (this.owner.recoverList != null) {
            SyncController.getRecordListForm(this.owner).setRecords(this.owner.recoverList);
            this.owner.display.setCurrent(SyncController.getRecordListForm(this.owner));
        }
    }
}

/*
 * Keeps one shared handle to the record store rs_upload, which holds two slots of two UTF-8
 * strings each. openStore must succeed before either save method, because both write through the
 * store it opens. saveSlotOne writes records 1 and 2, saveSlotTwo writes records 3 and 4, and
 * closeStore closes the store.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {
    private RecordStore store = null;
    /**
     * Created on the first getInstance call; closeStore reads it directly, so getInstance and
     * openStore must have run first.
     */
    private static RecordStoreManager instance = null;

    private RecordStoreManager() {
    }

    public static RecordStoreManager getInstance() {
        if (instance == null) {
            instance = new RecordStoreManager();
        }
        return instance;
    }

    public final boolean openStore() {
        try {
            this.store = RecordStore.openRecordStore("rs_upload", true);
            // A new store is seeded with four records, which take IDs 1 to 4 because RMS numbers
            // records from 1; the save methods overwrite these IDs with setRecord.
            if (this.store.getNumRecords() == 0) {
                String string1 = "暂无";
                String string2 = "０";
                byte[] b1 = string1.getBytes("UTF-8");
                byte[] b2 = string2.getBytes("UTF-8");
                this.store.addRecord(b1, 0, b1.length);
                this.store.addRecord(b2, 0, b2.length);
                this.store.addRecord(b1, 0, b1.length);
                this.store.addRecord(b2, 0, b2.length);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean closeStore() {
        boolean closed = true;
        try {
            RecordStoreManager.instance.store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            closed = false;
            e.printStackTrace();
        }
        return closed;
    }

    @SuppressWarnings("unused")
    public final boolean saveSlotOne(String[] info) {
        try {
            byte[] firstBytes = info[0].getBytes("UTF-8");
            // Slot one is records 1 and 2. info needs at least two entries. Errors are printed,
            // and the method then returns false.
            this.store.setRecord(0 + 1, firstBytes, 0, firstBytes.length);
            byte[] secondBytes = info[1].getBytes("UTF-8");
            this.store.setRecord(0 + 2, secondBytes, 0, secondBytes.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public final boolean saveSlotTwo(String[] info) {
        try {
            byte[] firstBytes = info[0].getBytes("UTF-8");
            // Slot two mirrors slot one on records 3 and 4.
            this.store.setRecord(0 + 3, firstBytes, 0, firstBytes.length);
            byte[] secondBytes = info[1].getBytes("UTF-8");
            this.store.setRecord(0 + 4, secondBytes, 0, secondBytes.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

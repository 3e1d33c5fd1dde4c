/*
 * Keeps one long and one string in a persistent MIDP record store, each in its own record at a
 * fixed id. The constructor opens or creates the store and pads it with one-byte records so that
 * ids 1 and 2 exist for the setRecord calls in saveLong and saveString. The loads fall back to 0
 * or null when a record can't be read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    private RecordStore store = null;
    
    /**
     * Ids 1 and 2 are the first two ids a new store assigns, and the padding loop in the
     * constructor relies on this.
     */
    private int longRecordId= 1;
    private int stringRecordId = 2;
    private int minRecordCount = 2;
    
    
    public SettingsStore() {
        try {
            store = RecordStore.openRecordStore("rs_map", true);
            
            // Before any save, loadLong finds this single byte where readLong wants eight. It gets
            // an EOFException and returns 0 through the IOException branch.
            byte[] blank_bytes = {(byte) 1};
            while (store.getNumRecords() < minRecordCount) {
                store.addRecord(blank_bytes, 0, blank_bytes.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final void closeStore() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final void saveLong(long data) {
        try {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            DataOutputStream dstream = new DataOutputStream(bstream);
            dstream.writeLong(data);
            byte input[] = bstream.toByteArray();
            // setRecord replaces the whole record, so the eight bytes from writeLong overwrite the
            // placeholder.
            store.setRecord(longRecordId, input, 0, input.length);
            dstream.close();
            bstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final long loadLong() {
        try {
            // getRecord returns null for a record with no data, and that case maps to 0.
            if (store.getRecord(longRecordId) == null) {
                return 0;
            } else {
                byte[] recdata = store.getRecord(longRecordId);
                ByteArrayInputStream bstream = new ByteArrayInputStream(recdata);
                DataInputStream dstream = new DataInputStream(bstream);
                long data = dstream.readLong();
                bstream.close();
                dstream.close();
                return data;
            }
        } catch (IOException e) {
            return 0;
        } catch (RecordStoreException e) {
            return 0;
        }
    }

    public final void saveString(String s) {
        try {           
            // The raw UTF-8 bytes are stored with no length prefix, because the record's own
            // length marks where the string ends.
            byte input[] = s.getBytes("UTF-8");
            store.setRecord(stringRecordId, input, 0, input.length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final String loadString() {
        try {
            if (store.getRecord(stringRecordId) == null) {
                return null;
            } else {
                byte[] recordData = store.getRecord(stringRecordId);
                return new String(recordData, "UTF-8");
            }

        } catch (RecordStoreException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}

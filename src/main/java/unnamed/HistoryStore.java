/*
 * The constructor opens the store once, and every later call works on that one handle until close.
 * Entries are appended by addRecord. The newest entry is taken as the ID before getNextRecordID.
 * loadRecords reads IDs 1 to n. Both hold while records are only ever added. Write errors are
 * printed and then swallowed. Read errors return null instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Operation history in the "rs_record" record store, one FourStringRecord (time, state, details,
 * account) per record, oldest first.
 */
public final class HistoryStore {

	private RecordStore store = null;

	public HistoryStore() {
		try {
			store = RecordStore.openRecordStore("rs_record", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final void addRecord(FourStringRecord record) {
		try {
			byte[] data = record.toBytes();
			store.addRecord(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the newest entry with the outcome; with no entry yet, it is added.
	 */
	public final void updateRecord(FourStringRecord record) {
		try {
			if (store.getNumRecords() == 0) {
				addRecord(record);
				return;
			}
			byte[] data = record.toBytes();
			// RMS hands out IDs from 1 upward, so after three additions the next ID is 4 and the
			// newest entry is 3.
			store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The newest entry, or null when there is none.
	 */
	public final FourStringRecord readRecord() {
		try {
			if (store.getNumRecords() == 0) {
				return null;
			}
			return read(store.getNextRecordID() - 1);
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public final FourStringRecord[] loadRecords() {
		try {
			FourStringRecord[] records = new FourStringRecord[store.getNumRecords()];
			for (int i = 0; i < records.length; i++) {
				// IDs start at 1, so slot i holds ID i + 1: with 3 records, IDs 1, 2 and 3 are
				// read.
				records[i] = read(i + 1);
			}
			return records;
		} catch (RecordStoreException e) {
			// One failed read discards the whole list and returns null, not a partial array.
			return null;
		}
	}

	private FourStringRecord read(int id) throws RecordStoreException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		return FourStringRecord.read(dis);
	}
}

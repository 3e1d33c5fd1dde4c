/*
 * Lazily created singleton that appends UTF-8 log messages as records in the rs_debugger record
 * store and reads them back as numbered lines. While enabled is false, every method returns at
 * once without touching the store. When it is enabled, open must run before log or readAll,
 * because store starts null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class DebugLog {

	private static boolean enabled = false;

	private RecordStore store = null;

	private static DebugLog instance = null;

	public static DebugLog getInstance() {
		if (instance == null) {
			instance = new DebugLog();
		}

		return instance;
	}

	public final boolean open() {
		if (!enabled) {
			return true;
		}

		try {
			store = RecordStore.openRecordStore("rs_debugger", true);

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final boolean log(String msg) {
		if (!enabled) {
			return true;
		}

		try {
			byte[] b = msg.getBytes("UTF-8");
			store.addRecord(b, 0, b.length);
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		return true;
	}

	public final String readAll() {
		if (!enabled) {
			return "";
		}

		String s = "";

		try {
			// Record IDs are walked from 1 to nextRecordID - 1. Any ID that fails to read appears
			// as null in the output.
			int last = store.getNextRecordID() - 1;

			for (int i = 1; i <= last; i++) {
				String ID = i + ". " + readRecord(i);
				s = s + ID + "\n";
			}
		} catch (RecordStoreException rsex) {
			rsex.printStackTrace();
		}

		return s;
	}

	private String readRecord(int num) {
		try {
			byte[] buffer = store.getRecord(num);

			String s = new String(buffer, "UTF-8");
			return s;
		} catch (java.io.IOException ioe) {
			return null;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public final void close() {
	}
}

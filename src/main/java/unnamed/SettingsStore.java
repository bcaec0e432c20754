/*
 * Stores one string per key in MIDP record stores. read returns the empty string when the store
 * can't be opened or read, and write logs failures rather than throwing.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// one record store a key, its first record holds the value
final class SettingsStore {

	static String read(String key) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, false);
			try {
				return new String(store.getRecord(1));
			} finally {
				// Closed in finally, so a failed getRecord still releases the store.
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return "";
		}
	}

	static void write(String key, String value) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			byte data[] = value.getBytes();
			// The first write adds record 1, and later writes overwrite it.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println("Settings not stored " + e);
		}
	}
}

/*
 * Keeps the user settings as an in-memory Hashtable of string keys and values, backed by the
 * record store "user_db". The constructor reads every readable record into the table and then
 * closes the store. get and put work only on the table. Nothing reaches the store until saveTable
 * deletes it, re-creates it and writes the whole table back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class UserDatabase {
	private RecordStore store;
	private Hashtable table;

	public UserDatabase() {
		/*
		 * Open the record store.
		 */
		table = new Hashtable();
		try {
			// If the store can't be opened, the table stays empty and the constructor returns
			// without reading.
			this.store = RecordStore.openRecordStore("user_db", true);
			System.out.println("Open user DB database successful.");
		} catch (Exception e) {
			System.out.println("open user DB error!!!");
			return;
		}

		try {
			System.out.println("Iterating thru database");
			System.out.println("user DB recStore num= "
					+ store.getNumRecords());
			RecordEnumeration renum;

			renum = store.enumerateRecords(null, null, true);
			while (renum.hasNextElement()) {
				int recordId = renum.nextRecordId();
				/*
				 * Read the next record; one that can't be read is skipped.
				 */
				try {
					System.out.println("received recordId=" + recordId);
					byte[] recData = store.getRecord(recordId);
					System.out.println("received=" + recData.toString());

					/*
					 * Each record holds one key/value pair.
					 */
					ByteArrayInputStream inputBytes = new ByteArrayInputStream(
							recData);
					DataInputStream inputStream = new DataInputStream(inputBytes);
					// Each record holds the key and then the value, both in writeUTF form, as
					// saveTable writes them; a later record with the same key replaces the earlier
					// value.
					String key = inputStream.readUTF();
					String value = inputStream.readUTF();
					table.put(key, value);
					System.out.println("userTable=" + table.toString());
				} catch (Exception e) {
					System.out.println("read user DB record " + recordId + " error: " + e);
				}
			}
			renum.destroy();
		} catch (Exception e) {
			System.out.println("iterate user DB error: " + e);
		}
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Caught Exception during close record!!!");
		}
	}

	public final String get(String key) {
		String retString;

		retString = (String) table.get(key);
		if (retString != null) {
			// Hands back a new String copy of the stored value, or null for an unknown key.
			return (new String(retString));
		} else
			return (null);
	}

	public final void put(String key, String value) {
		// Changes stay in memory until saveTable runs; a null key or value throws, since neither
		// new String nor Hashtable accepts null.
		table.put(new String(key), new String(value));
		System.out.println("userTable=" + table.toString());

	}

	public final void saveTable() {
		try {
			// Deleting first drops all old records, so after a successful delete the store holds
			// one record per table entry.
			RecordStore.deleteRecordStore("user_db");
			System.out.println("Delete user DB database successful.");
		} catch (Exception e) {
			System.out.println("delete user DB error!!!");
		}

		/*
		 * Open the record store.
		 */
		try {
			this.store = RecordStore.openRecordStore("user_db", true);
			System.out.println("Open user DB database successful.");
		} catch (Exception e) {
			System.out.println("open user DB error!!!");
			return;
		}
		System.out.println("SaveTable userTable=" + table.toString());

		byte[] dataBuf;
		Enumeration keys;
		int recId;
		keys = table.keys();
		String key, value;

		// A record that fails to write is skipped, and the remaining entries are still written.
		while (keys.hasMoreElements()) {
			key = new String((String) keys.nextElement());
			value = new String((String) table.get(key));

			try {

				System.out.println("Key=" + key);
				System.out.println("Value=" + value);

				ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
				DataOutputStream outputStream = new DataOutputStream(
						byteArrayStream);

				outputStream.writeUTF(key);
				outputStream.writeUTF(value);
				outputStream.flush();
				dataBuf = byteArrayStream.toByteArray();

				recId = store.addRecord(dataBuf, 0, dataBuf.length);

				System.out.println("recordID" + recId);

			} catch (Exception e) {
				System.out.println("Caught Exception during saving record!!!");
			}
		}
		try {
			store.closeRecordStore();
		} catch (Exception e2) {
			System.out.println("Caught Exception during close record!!!");
		}

	}

}

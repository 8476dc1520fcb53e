/*
 * Keeps diary entries in a ring of up to 15 record stores, each named by the prefix plus a table
 * number from 0 to 14 and holding at most five entries. A separate prefix_tableList store keeps
 * one region record per table, made of three ints: table number, entry count and sequence number.
 * Callers hold the regions in a Vector ordered newest first, so index 0 is the table that takes
 * new entries and has the highest sequence number. loadTableList or upgradeToMiniDB builds that
 * Vector, and each method that changes it then rewrites the list store through saveTableList.
 * Entry records are a UTF date, a UTF text and an optional int icon index, and getEntries pages
 * through them by counting entries from the newest table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DiaryStorage {
    /* Builds the table list from the existing numbered record stores and saves it */
	public static void upgradeToMiniDB(String prefix,  int latest, int size, Vector regionList) {
		int numOfEntry;
		String recStoreName;
		int tableNum;
		Region region;
		RecordStore recStore;
		
		// The list is rebuilt from scratch, so anything the caller already held is discarded.
		regionList.removeAllElements();
		for (int i = 0; i < size; i++) {
			// Table numbers walk backwards from latest and wrap past 0 to 14; for latest=2 and
			// size=5 the tables visited are 2, 1, 0, 14, 13.
			if (i > latest) {
				tableNum = 15 - (i-latest);
			} else {
				tableNum = latest - i;
			}
			recStoreName=prefix+tableNum;
			try {
				recStore = RecordStore.openRecordStore(recStoreName, false);	
				numOfEntry = recStore.getNumRecords();
				recStore.closeRecordStore();
				region = new Region();
				region.tableNum = tableNum;
				region.numOfEntry = numOfEntry;
				region.recordId = 0;
				// Sequence numbers count down from size-1, so the first table found (the latest)
				// gets the highest number and the list stays newest first.
				region.sequenceNo = (size-1) - i;
				System.out.println("recstore tableNum:"+region.tableNum); 
				System.out.println("recstore numOfEntry:"+region.numOfEntry); 
				regionList.addElement(region);
			} catch (Exception e) {
				System.out.println("Caught Exception in upgradeToMiniDB!!");
			}    		
		}
		saveTableList(regionList, prefix);	
	}
	
	/**
	 * Reads every region record and inserts each into regionList in descending sequenceNo order,
	 * with recordId set to the record's id in the list store. The Vector is not cleared first.
	 */
	public static void loadTableList(Vector regionList, String prefix) {
	    RecordStore tableList_rs;
		RecordEnumeration e;
		int recordId;
		
		try {
			// The store is opened without creating it; if it is absent the method returns and
			// leaves regionList as it was.
			tableList_rs = RecordStore.openRecordStore(prefix+"_tableList", false);		    
			e = tableList_rs.enumerateRecords (null, null, true);
		} catch (Exception ex) {
			System.out.println("Caught Exception in openning Table List RecordStore!!");
			return;
		}
		
		try {
			while (e.hasNextElement()){
				recordId = e.nextRecordId();
				System.out.println("received recordId="+recordId);
				byte[] recData = tableList_rs.getRecord(recordId);
				
				System.out.println("received="+recData.toString());

				ByteArrayInputStream bis = new ByteArrayInputStream(recData);
				DataInputStream dis = new DataInputStream(bis);
				Region region = new Region();
				region.recordId = recordId;
				region.tableNum = dis.readInt();
				region.numOfEntry = dis.readInt();
				region.sequenceNo = dis.readInt();
				
				// Each region goes in front of the first element with a smaller sequenceNo; with
				// [5, 3] a region with sequence 4 lands at index 1, giving [5, 4, 3], and equal
				// numbers go after the existing ones.
				if (regionList.size() > 0) {
					boolean inserted = false;
					for (int i = 0; i < regionList.size(); i++) {
						Region region2 = (Region)regionList.elementAt(i);
						if (region.sequenceNo > region2.sequenceNo) {
							regionList.insertElementAt(region, i);
							inserted = true;
							break;
						}	
					}
					if (inserted == false) {
						regionList.addElement(region);
					}
				} else {
					regionList.addElement(region);
				}
			}
			tableList_rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("Caught Exception in iterating Table List RecordStore!!");
			try {
				tableList_rs.closeRecordStore();			
			} catch (Exception ex2) {
			}
		}
	}
		
	/**
	 * Replaces the whole list store with one 12-byte record per region, written in Vector order,
	 * and stores each new record id back into its region.
	 */
	private static void saveTableList(Vector regionList, String prefix) {
	    RecordStore tableList_rs;
		int recordId;
		
		try {
			// Deleting first means no stale region records survive; the failure when no store
			// exists yet is ignored.
			RecordStore.deleteRecordStore(prefix+"_tableList");
		} catch (Exception ex) { }
		
		try {
			tableList_rs = RecordStore.openRecordStore(prefix+"_tableList", true);
		} catch (Exception ex) {
			System.out.println("Caught Exception in creating Table List RecordStore!!");
			return;
		}
		
		Enumeration tableList_e = regionList.elements();
		while (tableList_e.hasMoreElements()) {
			recordId = 0;
  			Region region = (Region)tableList_e.nextElement();
  			ByteArrayOutputStream bos = new ByteArrayOutputStream();           
            DataOutputStream dos = new DataOutputStream(bos);
            byte[] theData;
            try {
                dos.writeInt(region.tableNum);
                dos.writeInt(region.numOfEntry);
                dos.writeInt(region.sequenceNo);
                dos.flush();
                theData = bos.toByteArray();
                recordId = tableList_rs.addRecord(theData, 0, theData.length);
            } catch (Exception ex) {
            	System.out.println("Caught Exception when writing to List Of Table RecordStore");
            }
            // If writing a region failed, its recordId is reset to 0.
            region.recordId = recordId;
		}
		try {
			tableList_rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("Caught Exception in closing Table List RecordStore!!");
		}
	}	
	
	/**
	 * Sums numOfEntry over all regions, so the total comes from the saved counts and not from the
	 * record stores; an empty list gives 0.
	 */
	public static int countEntries(Vector regionList) {
		Region region;
		int total = 0;
		Enumeration e = regionList.elements();
		while (e.hasMoreElements()) {
			region = (Region)e.nextElement();
			total = total + region.numOfEntry;
		}
		return total;
	}

	/**
	 * Reads every record of one table into an Entry array, tagging each entry with its table
	 * number and record id; returns null if anything fails.
	 */
	public static Entry[] loadTableEntries(String prefix, int tableNum) {
		int i;
		RecordStore diary_rs;
		String recStoreName;
		RecordEnumeration e;
		int recordId;
		
		Entry[] entries = null;
		
		try {
			 recStoreName=prefix+tableNum;
		     System.out.println("Open table:"+recStoreName);
		     diary_rs = RecordStore.openRecordStore (recStoreName, false);
		
			 System.out.println("Iterating thru database");
		     System.out.println("diary recStore num= "+diary_rs.getNumRecords());

		     // The array is sized from the record count before enumerating, and records come in
		     // the enumeration's order because no comparator is given.
		     entries = new Entry[diary_rs.getNumRecords()];
		     i=0;
		     e = diary_rs.enumerateRecords (null, null, true);
		     while (e.hasNextElement()){
		    	 Entry entry;
		         recordId = e.nextRecordId();
		    	 System.out.println("received recordId="+recordId);
		         byte[] recData = diary_rs.getRecord(recordId);
		         
		    	 System.out.println("received="+recData.toString());

		         ByteArrayInputStream bis = new ByteArrayInputStream(recData);
		         DataInputStream dis = new DataInputStream(bis);
		         entry = new Entry();
		         entry.tableNum = tableNum;
		         entry.recordId = recordId;
				 entry.date = new String(dis.readUTF());
				 System.out.println("date="+entry.date);
				 entry.text = new String(dis.readUTF());
				 
				 // The icon index is read only when bytes remain after the two strings, so records
				 // holding just a date and text still load.
				 if (dis.available() > 0) {
					entry.iconIndex = dis.readInt();
				 }
				 System.out.println("entry="+entry.text);
				 System.out.println("iconIndex="+entry.iconIndex);
				 System.out.println("tableNum="+entry.tableNum);
				 entries[i] = entry;
				 i++;
		     }
		     diary_rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("Caught Exception fetching diary entry!!!");
			return null;
		}
		return entries;
	}
	
	/**
	 * Returns up to numOfEntry entries starting offset_from_latest entries back from the newest.
	 * It walks regions newest first and orders records within a table with EntryComparator. With
	 * tables of 5, 5 and 3 entries, offset 7 and count 4, the first table is skipped (entryCount
	 * becomes 5). Records 3 to 5 of the second table are taken, because 5+3=8 is past 7. Then
	 * record 1 of the third table is taken, and the method returns once four entries are filled.
	 */
	public static Entry[] getEntries(Vector regionList, String prefix, int offset_from_latest, int numOfEntry) {
		int filled = 0, entryCount = 0;
		RecordStore diary_rs;
		String recStoreName;
		RecordEnumeration e;
		int recordId;
		
		System.out.println("get_entry()>>>>>");
		logTables(regionList);
		
		int totalEntries = countEntries(regionList);
		// The count is clamped to what remains after the offset, and null is returned when nothing
		// is left.
		if (offset_from_latest + numOfEntry > totalEntries) {
			numOfEntry = totalEntries-offset_from_latest;
		}
		if (numOfEntry <= 0) {
			return null;
		}

		Entry[] entries = new Entry[numOfEntry];
		Enumeration r = regionList.elements();
		while (r.hasMoreElements()){
			Region region = (Region)r.nextElement();
			if (region.numOfEntry <= 0) {
				continue;
			}
			// Whole tables that lie entirely before the offset are skipped without opening them.
			if (entryCount + region.numOfEntry <= offset_from_latest) {
				entryCount += region.numOfEntry;
				continue;	
			}
			try {
			     recStoreName=prefix+region.tableNum;
			     System.out.println("Open table:"+recStoreName);
			     diary_rs = RecordStore.openRecordStore (recStoreName, false);
			
				 System.out.println("Iterating thru database");
			     System.out.println("diary recStore num= "+diary_rs.getNumRecords());
			     e = diary_rs.enumerateRecords (null, new EntryComparator(), true);
				 int index = 1; // 1-based position of the record within this table

			     while (e.hasNextElement()){
			    	 Entry entry;
			         recordId = e.nextRecordId();
			    	 System.out.println("received recordId="+recordId);
 			         // index is 1-based, so entryCount + index is this record's overall position
 			         // counting from the newest entry.
 			         if (entryCount + index > offset_from_latest) {
				         byte[] recData = diary_rs.getRecord(recordId);
				    	 System.out.println("received="+recData.toString());
				    	 
				         ByteArrayInputStream bis = new ByteArrayInputStream(recData);
				         DataInputStream dis = new DataInputStream(bis);
				         entry = new Entry();
				         entry.tableNum = region.tableNum;
				         entry.recordId = recordId;
						 entry.date = new String(dis.readUTF());
						 System.out.println("date="+entry.date);
						 entry.text = new String(dis.readUTF());
						 if (dis.available() > 0) {
							entry.iconIndex = dis.readInt();
						 }
						 System.out.println("entry="+entry.text);
						 System.out.println("iconIndex="+entry.iconIndex);
						 System.out.println("tableNum="+entry.tableNum);
				 
						 entries[filled] = entry;
						 filled++;
						 numOfEntry--;
						 if (numOfEntry == 0) {
							diary_rs.closeRecordStore();
							return entries; //enough entries fetched
						 }	
 			         }
			         index++;
			     }
			     diary_rs.closeRecordStore();
		    } catch (Exception ex) {
				System.out.println("Caught Exception fetching diary entry!!!");
			}
			// entryCount advances by the saved count even when the table failed to load, so any
			// slots that were not filled stay null in the returned array.
			entryCount += region.numOfEntry;
		}
		return entries;
	}
	
	/**
	 * Overwrites the record named by entry.tableNum and entry.recordId, so the entry must come
	 * from loadTableEntries or getEntries. Failures are only logged.
	 */
	public static void modifyDiaryEntry(String prefix, Entry entry) {
		RecordStore diary_rs = null;
		
		try {
			String recStoreName=prefix+entry.tableNum;
			System.out.println("modify_diary_entry(): tableNum="+entry.tableNum);
		    diary_rs = RecordStore.openRecordStore (recStoreName, false);
		}catch(Exception e) {
			System.out.println("Caught Exception modify diary entry!!!");
			return;
		}
		
		ByteArrayOutputStream bos=new ByteArrayOutputStream();           
        DataOutputStream dos=new DataOutputStream(bos);
        byte[] theData;
        try {
        	dos.writeUTF(entry.date);
			dos.writeUTF(entry.text);
			System.out.println("Modify entry:index="+entry.iconIndex);
			// The icon index is always written, so a record that had only a date and text gains
			// one here.
			dos.writeInt(entry.iconIndex);
            dos.flush();
            theData = bos.toByteArray();
            diary_rs.setRecord(entry.recordId, theData, 0, theData.length);
        }
        catch (Exception ex) {
            System.out.println("Caught Exception modify diary entry!!!");
        }
		try {
			diary_rs.closeRecordStore();
		}catch(Exception e) {
			System.out.println("Caught Exception modify diary entry!!!");
		}	
	}

	/**
	 * Deletes the record, then decrements the matching region's count. A region that reaches zero
	 * has its record store deleted and is removed from the list, and the list is then saved. An
	 * exception at any step skips the steps after it, and if no region matches, the list is not
	 * saved.
	 */
	public static void deleteDiaryEntry(Vector tableList_vec, String prefix, Entry entry) {
		RecordStore diary_rs = null;
		
		try {
			String recStoreName=prefix+entry.tableNum;
			System.out.println("modify_diary_entry(): tableNum="+entry.tableNum);
			diary_rs = RecordStore.openRecordStore (recStoreName, false);
			diary_rs.deleteRecord(entry.recordId);
			diary_rs.closeRecordStore();

			// save table in memory and flash
			for (int i = 0; i < tableList_vec.size(); i++) {
				Region region = (Region)tableList_vec.elementAt(i);
				if (region.tableNum == entry.tableNum) { // found
					region.numOfEntry--;
					if (region.numOfEntry <= 0) { //no more entry, so remove the table
						RecordStore.deleteRecordStore(recStoreName);
						tableList_vec.removeElementAt(i);
					}
					saveTableList(tableList_vec, prefix);
					return;
				}
			}
		}catch(Exception e) {
			System.out.println("Caught Exception modify diary entry!!!");
		}
	}
	
	/**
	 * Deletes the record store of the last, oldest region and removes that region, then saves the
	 * list. An empty Vector or a failed delete leaves the list unchanged.
	 */
	public static void deleteLastTable(Vector tableList_vec, String prefix) {
		try {
			Region region = (Region)tableList_vec.lastElement();
			String recStoreName=prefix+region.tableNum;
			RecordStore.deleteRecordStore(recStoreName);
			
			tableList_vec.removeElementAt(tableList_vec.size()-1);
			saveTableList(tableList_vec, prefix);
		}catch(Exception e) {
			System.out.println("Caught Exception modify diary entry!!!");
		}
	}
		
    /**
     * Appends the entry to the newest table while it holds fewer than five entries, and otherwise
     * creates the next free table number and puts a new region at index 0. The record is written
     * before the region list changes, so a failed write leaves the counts as they were.
     */
    public static void addDiaryEntry(Vector regionList, String prefix, String date, String entryText, int iconIndex) {
		RecordStore diary_rs = null;
		String recStoreName = null;
		boolean last_is_full = false; 
    	int recordID, i, tableNum = 0;
		Region latestRegion = null;
		
		if (regionList.size() == 0) {
			last_is_full = true;
		} else {
			latestRegion = (Region)regionList.elementAt(0);	
			// Five entries fill a table; isTableListFull uses the same limit.
			if (latestRegion.numOfEntry >= 5) {
				last_is_full = true;
			}
		}
		if (last_is_full == false) { // current table still have room
			recStoreName=prefix+latestRegion.tableNum;
	   	} else if (latestRegion != null) { //need to find new table
			// The search starts just after the newest table and wraps modulo 15; with the newest
			// table at 14 it tries 0, then 1, and so on, taking the first store that cannot be
			// opened.
			for (i = 0; i < 15; i++) {
				tableNum = (latestRegion.tableNum+i+1) % 15;
				if (tableMissing(prefix+tableNum) != 0) {
					recStoreName=prefix+tableNum;
					System.out.println(">>> YCL: Create new table:"+recStoreName);
					break;
				}
			}
		} else {// brand new DB
			// The char '0' appends the same text as the number 0, so a new database starts at
			// table 0.
			recStoreName=prefix+'0';
			tableNum = 0;
		}
		
		// recStoreName stays null when all 15 stores already exist, and then nothing is written.
		if (recStoreName != null) {
			try {
			    diary_rs = RecordStore.openRecordStore (recStoreName, true);
			    
			    System.out.println("date="+date);
				System.out.println("entry="+entryText);
	
				ByteArrayOutputStream bos=new ByteArrayOutputStream();           
		        DataOutputStream dos=new DataOutputStream(bos);
		        byte[] theData;
				dos.writeUTF(date);
				dos.writeUTF(entryText);
				dos.writeInt(iconIndex);
				
	            dos.flush();
	            theData = bos.toByteArray();			          
	            recordID = diary_rs.addRecord(theData, 0, theData.length);
				System.out.println("recordID"+recordID);
				diary_rs.closeRecordStore();
		        
				if (last_is_full == false) { // current table still have room
					latestRegion.numOfEntry++;
					saveTableList(regionList, prefix);
					logTables(regionList);
				} else { // entry went into a new table
					// The new region gets the old newest region's sequence number plus one, or 0
					// for the first table, which keeps index 0 at the highest number.
					int sequenceNo = 0;
					if (regionList.size() > 0) {
						Region region = (Region)regionList.elementAt(0);
						sequenceNo = region.sequenceNo+1;
					}
					Region region = new Region();
					region.tableNum = tableNum;
					region.numOfEntry = 1; // one entry in new table
					region.sequenceNo = sequenceNo;
					regionList.insertElementAt(region, 0);
					logTables(regionList);
					saveTableList(regionList, prefix);
					logTables(regionList);
				} 
			}catch (Exception ex) {
				System.out.println("Caught Exception during saving record!!!");
				try {
					diary_rs.closeRecordStore();
				} catch (Exception ex2) {
				}
	        } 
		}
	}
    
	/* Returns 0 if the record store exists, 1 otherwise */
	private static int tableMissing(String recStoreName) {
		RecordStore test_rs;
		try {
			// Any failure to open, not only a missing store, counts as missing.
			test_rs = RecordStore.openRecordStore(recStoreName, false);
			test_rs.closeRecordStore();
		} catch (Exception e) {
			return 1;
		}
		return 0;
	}
    
    /**
     * Returns true only when there are at least 15 regions and the newest holds five or more
     * entries, the case where addDiaryEntry finds no table to use. Fifteen regions with four
     * entries in the newest still return false.
     */
    public static boolean isTableListFull(Vector regionList) {
		Region region;
		int region_vec_size;
		
		if (regionList.size() > 0) {
			System.out.println("table_list_vec_size="+regionList.size());
			region_vec_size = regionList.size();
			if (region_vec_size >= 15) {
				region = (Region) regionList.elementAt(0);
				if (region.numOfEntry < 5) {	
					return false;
				} else {
					return true;
				}
				
			} else {
				return false;
			}
		} else {
			return false;
		}
    }

	/**
	 * Prints each region's four fields, newest first, for debugging.
	 */
	public static void logTables(Vector regionList) {
		Region region;
		Enumeration tableList_e = regionList.elements();
		
		while (tableList_e.hasMoreElements()) {
  			region = (Region)tableList_e.nextElement();
			System.out.println("XXXXX");
			System.out.println("tableNum="+region.tableNum);
			System.out.println("numOfEntry="+region.numOfEntry);
			System.out.println("recordId="+region.recordId);
			System.out.println("sequenceNo="+region.sequenceNo);
		}
	}
}

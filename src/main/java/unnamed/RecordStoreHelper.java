/*
 * Wraps one RMS record store of strings. openStore must run first and creates the store if it does
 * not exist. Records can then be added, overwritten by ID or read back in ID order, and closeStore
 * ends use. Exceptions from the store calls are printed to the console and swallowed.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class RecordStoreHelper {

    private RecordStore recordStore;
    
    public String trueValue = "true";
    public String falseValue = "false";

    public void openStore(String storeName) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            System.out.println("Exception at opening RecordStore: " + e.toString());
        }
    }

    public void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Exception at closing RecordStore: " + e.toString());
        }
    }

    public void addRecord(String data) {
        // The bytes use the platform default encoding, and readAllRecords decodes them the same
        // way with new String.
        byte[] bytes = data.getBytes();
        try {
            recordStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
            System.out.println("Exception at adding data into RecordStore: " + e.toString());
        }
    }

    public void updateRecord(int recordID, String data) {
        byte[] bytes = data.getBytes();
        try {
            recordStore.setRecord(recordID, bytes, 0, bytes.length);
        } catch (Exception e) {
            System.out.println("Exception at adding data into RecordStore: " + e.toString());
        }
    }

    public String[] readAllRecords() {
        String[] allRecords;
        try {
            // The buffer starts at 5 bytes and only grows. For example, a 3-byte record read after
            // a 12-byte one reuses the 12-byte buffer, and len limits the string to 3 bytes.
            byte[] recData = new byte[5];
            int len;
            int numRec = recordStore.getNumRecords();
            allRecords = new String[numRec];
            // Reads IDs 1 through the record count, and record i goes to index i-1.
            for (int i = 1; i <= numRec; i++) {
                if(recordStore.getRecordSize(i) > recData.length){
                    recData = new byte[recordStore.getRecordSize(i)];
                } 
                len = recordStore.getRecord(i, recData, 0);
                allRecords[i-1] = new String(recData, 0, len);
            }
        } catch (Exception e) {
            System.out.println("Exception at reading all the data from RecordStore = " + e.toString());
            // On any failure, including a store that was never opened, the method returns an empty
            // array instead of partial results.
            allRecords = new String[0];
        }
        return allRecords;
    }
}

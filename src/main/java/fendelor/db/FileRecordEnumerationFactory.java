package fendelor.db;

import fendelor.db.bptree.FileRecordStore;
import fendelor.db.net.NetRecordStore;

/**
 * Chooses a record store by the path's ending and returns its enumeration for the search name.
 */
public class FileRecordEnumerationFactory
{
    public static final int AUTO_CONST_7 = -1723635196;

    public static FileRecordEnumeration create(String file_path, String search_name) throws Exception
    {
        FileRecordEnumeration records; 
        // Matching is by suffix only: both "/data/net/" and "/data/planet" select the network
        // store, and the path is then not used.
        if (file_path.endsWith("net") || file_path.endsWith("net/"))
        {
            NetRecordStore rs = new NetRecordStore();
            records = rs.getRecords(search_name);
        }
        else
        {
            FileRecordStore rs = FileRecordStore.open(file_path);
            records = rs.getRecords(search_name);
        }
        return records;
    }
}

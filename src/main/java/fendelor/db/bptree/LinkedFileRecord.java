package fendelor.db.bptree;

import fendelor.db.FileRecordImpl;

public class LinkedFileRecord extends FileRecordImpl {

    public static final int LINK_TAG = -1682649280;

    // Used to form a doubly linked list
    LinkedFileRecord previousRecord;
    /**
     * readAllRecords sets these links; the enumeration joins the leaves it reads one after another.
     */
    LinkedFileRecord nextRecord;

    public LinkedFileRecord(String key, byte[] value) {

        super(key, value);
    }

}

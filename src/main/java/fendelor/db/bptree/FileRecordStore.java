/*
 * Looks up records by key prefix in a tree of .bin node files kept in a directory or a .pk
 * archive. open caches one store per path. The constructor picks the file mode, loads properties
 * from X.bin and, for Mode 1 or 3, gets a license seal that is applied to record values.
 * getRecords descends from pointer 0 to a leaf with getLeafPointer, loads that leaf as a doubly
 * linked list with readAllRecords, and wraps it in an enumeration that loads neighbouring leaves
 * on demand through leaf pointers held on the store itself.
 */
package fendelor.db.bptree;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.db.FileRecord;
import fendelor.db.FileRecordEnumeration;
import fendelor.io.FileDB;
import fendelor.io.FileInputStream;
import fendelor.license.LicenseManager;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.SealLight;
import fendelor.util.StringHelper;

public class FileRecordStore {

    public static final int STORE_TAG = 338527261;    

    private int numRecords = 0;
    private LinkedFileRecord currentRecordSet;
    /**
     * The leaf before the first and after the last leaf file read for the enumeration, which every
     * enumeration of this store shares. -1 means there is no neighbouring leaf file.
     */
    private int nextFilePointer;
    private int prevFilePointer;
    /**
     * Filled from X.bin by readProperties; the constructor reads Mode and ContentId from it, and
     * getProperty returns entries as strings.
     */
    private MyHashtable mProperties = new MyHashtable();

    /**
     * Keyed by the exact path string given to open, so two spellings of one path give two separate
     * instances.
     */
    private static Hashtable stores = new Hashtable();

    /**
     * Abo-Daten
     */
    private SealLight mSeal = null; 

   long dNextRecord = 0;
    
    /**
     * openFile concatenates each node file path directly onto this root, dropping the path's
     * leading slash unless the store is a zip.
     */
    private String storeRoot;
    
    /**
     * how the db files are stored: 0 = plain .bin files, 1 = .bk files, 2 = zip
     */
    private int mFileMode;

    /**
     * Opens the store in the given directory or zip file
     *
     * @param pathToProperties root of the store
     * @throws java.lang.Exception
     */
    private FileRecordStore(String pathToProperties) throws Exception {
    	
        // directory with db-files
        FileConnection fc = (FileConnection) Connector.open(pathToProperties, Connector.READ);
        if (!fc.exists()) {
            fc.close();
            throw new Exception("FileRecordStore on " + pathToProperties + " does not exist");
        }
        this.storeRoot = pathToProperties;

        // check zip
        if(pathToProperties.endsWith(".pk") || pathToProperties.endsWith(".PK")) {
    		// bin files in zip
    		mFileMode = 2;
        } else if (!fc.isDirectory()) {
            fc.close();
            throw new Exception("FileRecordStore on " + pathToProperties + " does not exist");
        } else {
        	// check aviability of files
        	Enumeration en = fc.list();
        	String fn;
        	// Mode 0 stays when the folder holds neither .bk nor .bin files; otherwise the first
        	// such name in listing order decides.
        	mFileMode = 0;
        	while(en.hasMoreElements()) {
        		fn = (String)en.nextElement();
        		if(fn.endsWith(".bk") || fn.endsWith(".BK")) {
            		// bk files in folder
            		mFileMode = 1;
            		break;
        		} else if(fn.endsWith(".bin") || fn.endsWith(".BIN")) {
            		// bin files in folder 
            		mFileMode = 0;
            		break;
        		}
        	}        	
        }
        fc.close();

        // Must follow mode detection, since readProperties passes mFileMode to FileDB.getFile.
        readProperties();
        // check mode
        final int encryption_mode = mProperties.getInt("Mode");

        // license bound to the content id
        if(encryption_mode == 3) {

            // Mode 3 ties the license to this content: the hex ContentId property is turned into
            // bytes to select the seal. Any Mode other than 1 or 3 leaves mSeal null, and record
            // values are then kept as read.
            final String content_id = getProperty("ContentId");
            mSeal = LicenseManager.me().getSealLight(StringHelper.hex2bytes(content_id));

            // no permissiion -> bye bye ...
            if(mSeal == null) {
                throw new Exception("0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
            }
        }
        // general license
        else if(encryption_mode == 1) {

            mSeal = LicenseManager.me().getSealLight(null);

            // no permissiion -> bye bye ...
            if(mSeal == null) {
                throw new Exception("0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
            }
        }
    }

    /**
     * Open a store or get already opened version
     *
     * @param pathToProperties root of the store
     * @return store
     * @throws java.lang.Exception
     */
    static public synchronized FileRecordStore open(String pathToProperties) throws Exception {

        // Synchronized so concurrent opens of one path create one instance; a constructor that
        // throws caches nothing, so a later call tries again.
        FileRecordStore frs = (FileRecordStore)stores.get(pathToProperties);

        if(frs == null) {
            frs = new FileRecordStore(pathToProperties);
            stores.put(pathToProperties, frs);
        }

        return frs;
    }
    
    /**
     * remove all cached stores
     *
     */
    public static void initStatic() {

        if(stores != null) {
            stores.clear();
        }
    }
    
    /**
     * Get a property from the store
     * @param name
     * @return
     */
    public String getProperty(String name) {
    	return (String)mProperties.get(name);
    }

    /**
     * Maps some umlauts and the sharp s in the search key to single letters as listed below; every
     * other character is copied unchanged.
     */
    private static String replaceSpecialCharacter(String str) {

        final StringBuffer sb = new StringBuffer();
        final int limit = str.length();

        char ch;
	    
        for(int i = 0; i < limit; i++) {
        	
        	ch = str.charAt(i);
        	
            switch(ch) {
                case '\u00E4':       //ae
                    sb.append('A');
                    break;
                case '\u00C4':       //AE
                    sb.append('A');
                    break;
                case '\u00DF':      // sz
                    sb.append('s');
                    break;
                case '\u00FC':      // ue
                    sb.append('u');
                    break;
                case '\u00DC':      // UE
                    sb.append('U');
                    break;
                case '\u00F6':      // oe
                    sb.append('\u00F6');
                    break;
                case '\u00D6':      // OE
                    sb.append('\u00D6');
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }

        return sb.toString();
    }
    
    public FileRecordEnumeration getRecords(String key) {

        // The key is mapped first and trimmed after; enumerations compare record keys against this
        // final form as a prefix.
        key = replaceSpecialCharacter(key);

        FileRecordEnumeration re = getEmptyEnumeration(key);
        
        if (key == null) {
            throw new NullPointerException();
        }
        
        key = key.trim();

        // Descent starts at pointer 0, which Protocol.getFilePath turns into "/0.bin", the root
        // node file.
        int pointer = getLeafPointer(key, 0);
        
        if (pointer != -1) {
            // Loading the leaf also resets the store's previous and next leaf pointers to this
            // leaf's own, for every enumeration of the store.
            LinkedFileRecord r = readAllRecords(pointer);
            re = new FileRecordEnumerationImpl(r, key);
        }

        return re;
    }

    public void storeRecord(String key, byte[] value) {
    }
    
    /**
     * The size is not determined.
     *
     * @return always -1
     */
    public int getSize() {
        return -1;
    }
    
    public void close() {
    }
    
    private FileRecordEnumeration getEmptyEnumeration(String key) {
        return new FileRecordEnumerationImpl(null, key);
    }

    /**
     * The leaf header holds the preceding leaf's pointer, then the record count; on an IOException
     * the trace is printed and both fields keep their earlier values.
     */
    private void readFileHeaders(FileInputStream din) {

        try {
            this.prevFilePointer = din.readInt();
            this.numRecords = din.readInt();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads all records of the db-file the pointer refers to and links
     * them to a doubly linked list.
     *
     * @param pointer
     * @return the first record
     */
    private LinkedFileRecord readAllRecords(int pointer) {
        // the records read before stay linked: an enumeration goes back over them
        FileInputStream din = openFile(pointer);
        // a missing leaf file has no records
        if (din == null || din.isEmpty()) {
            return null;
        }

        int recordsRead = 0;
        LinkedFileRecord firstRecord;
        LinkedFileRecord nextRecord;

        // read header data
        readFileHeaders(din);

        try {
            // read first record
            firstRecord = this.readRecord(din);

            recordsRead++;
            this.currentRecordSet = firstRecord;
            
            LinkedFileRecord previousRecord = firstRecord;
            // Each further record is linked both ways to its predecessor, so the enumeration can
            // walk the list backwards.
            do {
                nextRecord = this.readRecord(din);
                if (nextRecord != null) {
                    recordsRead++;
                    previousRecord.nextRecord = nextRecord;
                    nextRecord.previousRecord = previousRecord;
                    previousRecord = nextRecord;
                } else {
                    return firstRecord;
                }

            } while (recordsRead < this.numRecords);
            
            // The leaf file ends with the pointer of the following leaf, read after the records.
            this.nextFilePointer = din.readInt();

        } catch (Throwable e) {
			Log.logErrorNoUi("FREI.readAllRecords() rec["+recordsRead+"]",e);
            // Any failure, including those from readRecord, becomes a RuntimeException; the
            // finally block still closes the stream.
            throw new RuntimeException("error during read from din");
            
        } finally {
            if (din != null) {
                try {
                    din.close();

                } catch (IOException exx) {
            		Log.logErrorNoUi("FREI.readAllRecords() rec["+recordsRead+"]",exx);

                }
            }
        }

        return firstRecord;
    }

    /**
     * Reads one record: a key via readUTF, an int length, then that many value bytes. A null
     * stream gives null; any read error is logged and rethrown as a RuntimeException.
     */
    private LinkedFileRecord readRecord(FileInputStream din) {

        LinkedFileRecord r = null;
        
        if (din != null) {
            try {
            	
            	String key = din.readUTF();
            	int len = din.readInt();

            	byte[] bytes = new byte[len];
            	
            	// readFully keeps reading until all len bytes are filled or the stream ends, which
            	// a single read does not guarantee.
            	new DataInputStream(din).readFully(bytes);
            	
                // Only Mode 1 and 3 stores have a seal; it is reset before each value and
                // seal_decrypt works on the whole array in place before the record is built.
                if (mSeal != null) {
                	mSeal.seal_reset();
                    mSeal.seal_decrypt(bytes, 0, bytes.length);                	
                }

                r = new LinkedFileRecord(key, bytes);

            } catch (Throwable e) {
            	Log.logErrorNoUi("FREI.readRecord()",e);

                throw new RuntimeException("error during read from din " + e);
            }

        }
        return r;
    }



    /**
     * Node files hold a skipped int, an entry count, key and child pointer pairs, and one trailing
     * pointer. The first entry whose key starts with the search key or sorts after it gives the
     * child; failing that, the trailing pointer is taken, also when the count is 0. A missing file
     * or any read error gives -1, which getRecords treats as no match.
     */
    private int getLeafPointer(String searchKey, int pointer) {

        FileInputStream din = openFile(pointer);

        int childPointer;

        if (din == null) {
        	childPointer = -1;
        	
        } else {
            try {
            	
                din.readInt();


                int nodeCount = din.readInt();
                int index;

                childPointer = 0;


                // Example: entries FOO, MAX and search "Ber": FOO sorts after BER, so its pointer
                // is taken at once; with search "Zoo" neither entry qualifies and the trailing
                // pointer is used.
                for (index = 0; index < nodeCount; index++) {

                    String key = din.readUTF();
                    childPointer = din.readInt();
                    int ct = Utils.matches(key, searchKey);

                    if (ct >= 0) {
                        break;

                    }
                }

                if (index == nodeCount) {
                    // no key matched: use the additional pointer
                    childPointer = din.readInt();
                }

                din.close();
                // if no leaf, get deeper
                if(!Protocol.isLeafNodePointer(childPointer)) {
                    childPointer = getLeafPointer(searchKey, childPointer);
                }
                
            } catch (Throwable e) {
        		Log.logErrorNoUi("FREI.readRecord()");
        		childPointer = -1;
        	}
        }

        return childPointer;  // was found
    }
    
    /**
     * Read the properties of the store
     *
     */
    private void readProperties() {

    	FileInputStream din = null;
    	
    	String filePath = null;
    	
        try {
            // The property file sits in the store root; bit 8 is added to the mode here as in
            // openFile.
            filePath = StringHelper.combinePath(this.storeRoot, "X.bin");
            din = FileDB.getFile(filePath, null, mFileMode | 8);
            
            // A missing property file is only logged, leaving mProperties without entries.
            if(din == null) {
        		Log.logErrorNoUi("0Property file not found \"" + filePath + "\"!");
        		return;
            }
            
            mProperties.load(din);

        } catch (Exception ex) {
    		Log.logErrorNoUi("1Property file not found \"" + filePath + "\"!");
        } finally {
            if (din != null) {
                try {
                    din.close ();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Open the db-file the pointer refers to
     * @param pointer
     * @return
     */
    private FileInputStream openFile(int pointer) {
        FileInputStream din = null;
        
        try {
            String p = Protocol.getFilePath(pointer);
            // Example: pointer 0 gives "/0.bin"; in directory modes "0.bin" is appended to
            // storeRoot, in zip mode "/0.bin" unchanged. Errors are logged and give null.
            String filePath = this.storeRoot + (mFileMode != 2 && p.startsWith("/") ? p.substring(1): p);
            din = FileDB.getFile(filePath, null, mFileMode | 8);

        } catch (Exception ex) {
            Log.logErrorNoUi("openFile()", ex);

        }

        return din;
    }


    /**
     * Walks the records matching one key prefix forwards and backwards across leaf boundaries,
     * keeping a window of previous, current and next record; a neighbour that does not match is
     * dropped to null and its flag cleared.
     */
    private class FileRecordEnumerationImpl implements FileRecordEnumeration {

        private String key;
        private LinkedFileRecord currentRecord;
        private LinkedFileRecord nextRecord;
        private LinkedFileRecord previousRecord;
        private boolean nextElement;
        private boolean previousElement;


        /**
         * Skips records whose key sorts before the search key. Example, leaf ANNA, BERG, BERLIN,
         * CAT and key "ber": ANNA is skipped and the walk stops at BERG with a next element. A key
         * sorting after, or the end of the list, leaves nothing found; no following leaf is loaded
         * here.
         */
        public FileRecordEnumerationImpl(LinkedFileRecord firstRecord, String searchKey) {
            this.key = searchKey; 
            this.nextRecord = firstRecord;
            
            if (this.nextRecord != null) {
                while (this.nextRecord != null) {
                    int compare = Utils.matches(this.nextRecord.getKey(), searchKey);

                    if (compare == 0) {
                        this.nextElement = true;
                        return;  // firstRecord contains the match
                    } else if (compare > 0) {
                        this.nextRecord = null;
                        return;  // must be past the matching records
                    }

                    this.nextRecord = this.nextRecord.nextRecord;
                }

            } else {
                this.nextElement = false;
                this.previousElement = false;
            }
        }

        /**
         * Example from BERG: the first call returns BERG with BERLIN next and no previous, since
         * current was still null; the second returns BERLIN, drops CAT and keeps BERG as previous.
         */
        public FileRecord getNextRecord() {

            if (!this.nextElement) {
                throw new NoSuchElementException();
            }

            this.previousRecord = this.currentRecord;
            this.currentRecord = this.nextRecord;
            // this.nextRecord still holds the new current record here, so nextRecordImpl returns
            // its successor.
            this.nextRecord = nextRecordImpl();

            matchNextAndPreviousRecords();

            return this.currentRecord;
        }

        public boolean hasNextElement() {

            return this.nextElement;
        }

        public FileRecord getPreviousRecord() {
            
            if (!this.previousElement) {
                throw new NoSuchElementException();
            }

            this.nextRecord = this.currentRecord;
            this.currentRecord = this.previousRecord;
            this.previousRecord = previousRecordImpl();

            matchNextAndPreviousRecords();

            return this.currentRecord;
        }

        public boolean hasPreviousElement() {

            return this.previousElement;
        }

        /**
         * A neighbour is kept only while its key still starts with the search key; the first one
         * that fails ends the walk in that direction.
         */
        private void matchNextAndPreviousRecords() {

            if (this.nextRecord != null
                    && Utils.matches(this.nextRecord.getKey(), this.key) == 0) {
                
                this.nextElement = true;
            } else {
            	
                this.nextRecord = null;
                this.nextElement = false;
            }

            if (this.previousRecord != null
                    && Utils.matches(this.previousRecord.getKey(), this.key) == 0) {

                this.previousElement = true;

            } else {
                this.previousRecord = null;
                this.previousElement = false;
            }
        }

        /**
         * At the start of the list, loads the leaf named by prevFilePointer, walks to its last
         * record and links it before the current one.
         */
        private LinkedFileRecord previousRecordImpl() {

            LinkedFileRecord r = this.previousRecord.previousRecord;
            if (r != null) {
            } else {
                if (FileRecordStore.this.prevFilePointer != -1) {
                    // readAllRecords overwrites both store pointers, so nextFilePointer is put
                    // back to keep the forward end of the joined list.
                    int next = FileRecordStore.this.nextFilePointer;
                    r = FileRecordStore.this.readAllRecords(FileRecordStore.this.prevFilePointer);
                    while (r != null && r.nextRecord != null) {
                        r = r.nextRecord;
                    }
                    // join the leaves read; the pointers stay those of the first and the last leaf read
                    FileRecordStore.this.nextFilePointer = next;
                    if (r != null) {
                        r.nextRecord = this.previousRecord;
                        this.previousRecord.previousRecord = r;
                    }
                }
            }
            return r;
        }

        /**
         * At the end of the list, loads the leaf named by nextFilePointer and links its first
         * record after the current one.
         */
        private LinkedFileRecord nextRecordImpl() {

            LinkedFileRecord r;
            r = this.nextRecord.nextRecord;
            if (r != null) {
            } else {
                if (FileRecordStore.this.nextFilePointer != -1) {
                    // Saved and restored because readAllRecords replaces it with the new leaf's
                    // own previous pointer; nextFilePointer moves on to the leaf after it.
                    int prev = FileRecordStore.this.prevFilePointer;
                    r = FileRecordStore.this.readAllRecords(FileRecordStore.this.nextFilePointer);
                    FileRecordStore.this.prevFilePointer = prev;
                    if (r != null) {
                        r.previousRecord = this.nextRecord;
                        this.nextRecord.nextRecord = r;
                    }
                }
            }
            return r;
        }
    }
}

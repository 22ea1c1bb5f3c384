/*
 * Builds an in-memory list of files found under one or more root folders, recording for each its
 * name relative to its root, its size and its last-modified time, and compares two such lists to
 * find entries that differ. The scanning constructor walks each root through FileConnection with
 * loadFolder, while fromString rebuilds a list from the text that store and toBytes write. Every
 * entry goes through addFile, which keeps an ordered Vector for index access and a Hashtable keyed
 * by relative name for lookup. changedFiles matches the entries of one list against another by
 * that relative name.
 */
package fendelor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.util.StringHelper;

public class FileList
{
    public static final int AUTO_CONST_10 = -207826253;

    /**
     * Ordered storage used by getFile(int), store and toString; it grows in step with
     * mFileEntryHash because addFile is the only method that adds to either.
     */
    private Vector mFileEntries = new Vector();
    /**
     * Keyed by relative name; if two entries share a name, for example the same file under two
     * roots, the Vector keeps both but this table keeps only the last one added.
     */
    private Hashtable mFileEntryHash = new Hashtable();
    /**
     * Negative means no depth limit; otherwise folders deeper than this level are not listed (see
     * loadFolder).
     */
    public int mMaxSearchDepth = -1;

    /**
     * A file whose name starts with this marker counts as deleted in isDeletedFile and the name
     * helpers.
     */
    public static final String DeletedFilePrefix = "--";
    

    /**
     * Leaves the list empty with no depth limit; fromString and changedFiles fill it through load
     * or addFile.
     */
    FileList()
    {
    }


    /**
     * Roots are scanned one after another into the same list; mCurrentRoot and its length must be
     * set before each loadFolder call because addFile(FileConnection) cuts that many characters
     * off every full name found below the root.
     */
    public FileList(int maxSearchDepth,final String[] rootUrls) throws Exception
    {        
        int limit = rootUrls.length;

        mMaxSearchDepth = maxSearchDepth;
        for (int i = 0; i<limit;i++)
        {
            // The trailing slash makes the cut include the separator, so relative names come out
            // as "b/c.txt" rather than "/b/c.txt".
            this.mCurrentRoot =  StringHelper.ensureSlashAtTheEnd(rootUrls[i]);
            this.mCurrentRootLength = mCurrentRoot.length();
            loadFolder(mCurrentRoot,0);
        }
    }


    public int getFileCount()
    {
        return mFileEntries.size();
    }

    public FileListEntry getFile(int i)
    {
        return (FileListEntry)mFileEntries.elementAt(i);
    }


    /**
     * Finds the entry in this list with the same relative name as an entry from another list, or
     * null; changedFiles relies on this to pair entries.
     */
    public FileListEntry getFile(FileListEntry fe)
    {
        return (FileListEntry)mFileEntryHash.get(fe.mRealtivFullFileName);
    }

    public FileListEntry getFile(String relativFullFileName)
    {
        return (FileListEntry)mFileEntryHash.get(relativFullFileName);
    }

    /**
     * Writes a "filelist" header line, then one "name;size;lastModified" line per entry in list
     * order, the format load reads back.
     */
    public void store(Writer writer) throws IOException
    {
        int limit = getFileCount();
        
        writer.write("filelist\n\r");
        for (int i = 0; i<limit;i++)
        {
            getFile(i).store(writer);
        }

    }

    /**
     * Runs store into a byte stream using the platform default encoding.
     */
    public byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(byteArrayStream);
		store(writer);
        // OutputStreamWriter buffers characters, so without flush and close the byte array could
        // miss the last entries.
        writer.flush();
        writer.close();
		return byteArrayStream.toByteArray();
    }
    

    /**
     * Reads lines until readLine returns null and adds one entry per line that splits into name,
     * size and time.
     */
    public void load(BufferedReader rd) throws Exception
    {
        String line;
        int count = 0;
        String[] parts;
        
        while(true)
        {
            line = rd.readLine();
            if(line == null)
            {
                break;
            }
            // count only rises after a non-header line, so the header is skipped only while no
            // data line has been seen; a later line starting with "filelist" is parsed as data.
            if(count == 0)
            {
                if(line.startsWith("filelist"))
                {
                    continue;
                }
            }
            
            parts = StringHelper.split(line,';',3);
            // Lines that do not give exactly three parts, such as blank lines, are ignored but
            // still count as seen.
            if(parts.length == 3)
            {
                // A size or time that is not a valid long makes parseLong throw
                // NumberFormatException and aborts the whole load.
                addFile(new FileListEntry(parts[0], Long.parseLong(parts[1]), Long.parseLong(parts[2])));
            }
            count++;
        }
    }


    /**
     * Converts the text with the default encoding, the same one toBytes writes with, and parses it
     * into a fresh list.
     */
    public static FileList fromString(String data) throws Exception
    {
        byte[] bytes = data.getBytes();
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        BufferedReader rd = new BufferedReader(new InputStreamReader(bis));
        FileList filelist = new FileList();


        filelist.load(rd);

        return filelist;
    }


    /**
     * Returns a new list holding the entries of filelist1 that are absent from filelist2, newer
     * than their counterpart, or changed with no usable time; entries found only in filelist2 are
     * never looked at. The returned list shares entry objects with filelist1.
     */
    public static FileList changedFiles(final boolean debugOutput,final boolean useLastModifiedTimestamps,final FileList filelist1,final FileList filelist2)
    {
        FileList result = new FileList();
        int limit = filelist1.getFileCount();
        int changedResult;
        FileListEntry fe1,fe2;
        
        for (int i = 0; i<limit;i++)
        {
            fe1 = filelist1.getFile(i);
            fe2 = filelist2.getFile(fe1);

            if(fe2 == null)
            {
                result.addFile(fe1);  // was not there on filelist2
            }
            else
            {
                // Side effect on filelist1: each matched entry keeps its counterpart and the
                // comparison result, whether or not it ends up in the result.
                fe1.mOther = fe2;
                changedResult = fe1.hasChanged(fe2,useLastModifiedTimestamps);
                if(debugOutput)
                {
                    System.out.println("change: " + changedResult + " " + fe1 + " / " + fe2);
                }

                fe1.mChangeInfo = changedResult;
                // CHANGE_NO_INFO entries are included so that a size change without usable times
                // is still reported; unchanged or older entries are left out.
                switch(changedResult)
                {
                case FileListEntry.CHANGE_THIS_IS_NEWER:
                    result.addFile(fe1); // fe1=newer
                    break;
                case FileListEntry.CHANGE_OTHER_IS_NEWER:
                    break;
                case FileListEntry.CHANGE_NO_INFO:
                    result.addFile(fe1);
                    break;
                case FileListEntry.CHANGE_NO_CHANGE:
                    break;
                }
            }
        }
        return result;
    }


    private int mCurrentRootLength;
    private String mCurrentRoot;

    /**
     * Recursively visits folder, a URL at depth level, 0 for a root. A directory is listed only
     * when there is no limit or level <= mMaxSearchDepth, so with a limit of 0 the files directly
     * in the root are added, while a subfolder at level 1 is opened but not listed. Paths that do
     * not exist are skipped without error.
     */
    private void loadFolder(final String folder,final int level) throws Exception
    {
        FileConnection fc = (FileConnection)Connector.open(folder,Connector.READ);
        if(fc == null)
        {
            throw new Exception("Opening folder/file: \"" + folder + "\" failed!");
        }

        try
        {
        if(fc.exists())
        {
            if(fc.isDirectory())
            {
                if(mMaxSearchDepth<0 || level <= mMaxSearchDepth)
                {
                    Enumeration en = fc.list();

                    while(en.hasMoreElements())
                    {
                        String entry = (String)en.nextElement();
                        // Children are visited one level deeper, so the depth check in the
                        // recursive call sees level+1.
                        String entryFull = StringHelper.ensureSlashAtTheEnd(folder) + entry;
                        loadFolder(entryFull,level+1);
                    }
                }
            }
            else
            {
                addFile(fc);
            }
        }
        }
        finally
        {
            // The connection is closed even when listing or a nested call throws; a parent stays
            // open while its children are scanned.
            fc.close();
        }
    }

    private void addFile(FileConnection fc) throws Exception
    {
        addFile(new FileListEntry(mCurrentRootLength,fc));
    }

    private void addFile(FileListEntry fe)
    {
        mFileEntries.addElement(fe);
        mFileEntryHash.put(fe.mRealtivFullFileName,fe);
    }
    

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i<this.getFileCount();i++)
        {
            sb.append(getFile(i)+"\n");
        }

        return sb.toString();
    }



    /**
     * One file record: relative name, size and last-modified time in milliseconds, plus the
     * comparison results stored by changedFiles.
     */
    public static class FileListEntry
    {
        public long mFileSize;
        public long mLastModified;
        public String mFullFileName;
        public String mRealtivFullFileName;
        /**
         * Result of hasChanged against mOther, one of the CHANGE_ constants; set only by
         * changedFiles.
         */
        int mChangeInfo;
        FileListEntry mOther;
                
        // nr of hours that might be normal for changes, which have nothing to say about actual changes
        private final static long MaxTimeOffsetMs = 11l*3600l*1000l; 
        public final static int CHANGE_NO_CHANGE=0;
        public final static int CHANGE_OTHER_IS_NEWER=1;
        public final static int CHANGE_THIS_IS_NEWER=2;
        public final static int CHANGE_NO_INFO=3;
        

        public FileListEntry(int rootDirLength,FileConnection fc) throws Exception
        {
            this.mFileSize = fc.fileSize();
            this.mLastModified = fc.lastModified();
            String tmp = StringHelper.ensureSlashAtTheEnd(fc.getPath()) + fc.getName();

            if(!tmp.startsWith("/"))
            {
                tmp = "/" + tmp;
            }
            mFullFileName = "file://" + tmp;
            mRealtivFullFileName = mFullFileName.substring(rootDirLength);
        }

        /**
         * Rebuilds an entry from a stored line; mFullFileName stays null because only the relative
         * name is stored.
         */
        public FileListEntry(String relativeName,long filesize,long lastModified)
        {
            this.mFileSize = filesize;
            this.mLastModified = lastModified;
            this.mRealtivFullFileName = relativeName;
        }

        public Date getChanged()
        {
            return new Date(mLastModified);
        }

        private static long compareTimeStamps(long ts1,long ts2)
        {
            long diff = ts1 - ts2;

            if(diff <= MaxTimeOffsetMs) // within the offset only compare the part below one hour
            {
                ts1 = ts1 % (3600l*1000l);
                ts2 = ts2 % (3600l*1000l);
                diff = ts1 - ts2;
            }
            return diff;
        }

        private boolean mInMemoryDeletionMarker;
        

        /**
         * True once markAsDeleted has run, or when the file part of the relative name starts with
         * the deleted-file prefix; the in-memory flag is not written by store.
         */
        public boolean isDeletedFile()
        {
            return mInMemoryDeletionMarker?true:FileIo.getFileFromPath(this.mRealtivFullFileName).startsWith(DeletedFilePrefix);
        }

        public void markAsDeleted()
        {
            mInMemoryDeletionMarker  = true;
        }

        /**
         * Gives the relative name with the prefix removed from its file part, or the name
         * unchanged when the file part is not prefixed.
         */
        public String getUndeletedFileName() throws Exception
        {
            String fileName = FileIo.getFileFromPath(this.mRealtivFullFileName);
            String path = FileIo.getDirectoryFromPath(this.mRealtivFullFileName);

            if(fileName.startsWith(DeletedFilePrefix))
            { 
                return FileIo.combinePath(path,fileName.substring(DeletedFilePrefix.length()));
            }

            return this.mRealtivFullFileName;
        }
        
        /**
         * Adds the prefix to the file part, returning the whole relative path or only the file
         * name depending on withPath; a name that already carries the prefix is returned as the
         * full relative name even when withPath is false.
         */
        public String getDeletedFileName(final boolean withPath)
        {
            String fileName = FileIo.getFileFromPath(this.mRealtivFullFileName);
            String path = FileIo.getDirectoryFromPath(this.mRealtivFullFileName);

            if(fileName.startsWith(DeletedFilePrefix))
            {
                return this.mRealtivFullFileName;
            }

            return (withPath)?FileIo.combinePath(path,DeletedFilePrefix + fileName):DeletedFilePrefix + fileName;
        }
        
        /**
         * Returns CHANGE_NO_CHANGE whenever sizes are equal, whatever the times. With different
         * sizes, useTimeStamp set and both times non-zero, the later time wins, and equal times
         * again give CHANGE_NO_CHANGE; otherwise the result is CHANGE_NO_INFO. Example: sizes 10
         * and 12, times 5000 and 4000, timestamps on: this entry is newer, so
         * CHANGE_THIS_IS_NEWER.
         */
        public int hasChanged(FileListEntry fe,boolean useTimeStamp)
        {
            int i = 0;

            if((this.mFileSize != fe.mFileSize))
            {
                if(useTimeStamp && (this.mLastModified!=0) && (fe.mLastModified!=0) )
                {
                    if(this.mLastModified != fe.mLastModified)
                    {
                        if(this.mLastModified < fe.mLastModified)
                        {
                            i=CHANGE_OTHER_IS_NEWER;
                        }
                        else
                        {
                            i=CHANGE_THIS_IS_NEWER;
                        }
                    }
                }
                else
                {
                    i=CHANGE_NO_INFO;
                }
            }
            return i;
        }
        

        public void store(Writer writer) throws IOException
        {
            writer.write(this.mRealtivFullFileName);
            writer.write(';');
            
            writer.write(Long.toString(this.mFileSize));
            writer.write(';');
            writer.write(Long.toString(this.mLastModified));
            writer.write("\n");
        }

        public String toString()
        {

            StringBuffer sb = new StringBuffer();
            sb.append(""+this.mRealtivFullFileName);
            sb.append(" size: ").append(Long.toString(this.mFileSize));
            sb.append(" changed: ").append(Long.toString(this.mLastModified)).append(" ").append(getChanged().toString());

            return sb.toString();
        }
    }
}

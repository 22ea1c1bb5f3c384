/*
 * Stores a key and a byte value, plus an optional info URL that stays null when the two-argument
 * constructor is used.
 */
package fendelor.db;

public class FileRecordImpl implements FileRecord
{
    public static final int AUTO_CONST_6 = -44292819;
    private byte[] value;
    private String key;

    private String infoUrl;
    
    public FileRecordImpl(String key, byte[] value)
    {
        this(key, value, null);
    }

    public FileRecordImpl(String key, byte[] value, String infoUrl)
    {
        // The array is stored as passed, and getValue returns that same reference.
        this.value = value;
        this.key = key;
        this.infoUrl = infoUrl;
    }

    public String getKey()
    {
        return this.key;
    }

    public byte[] getValue()
    {
        return this.value;
    }

    public String getInfoUrl()
    {
        return infoUrl;
    }
}

/*
 * A record made of a string key and a raw byte value.
 */
package fendelor.db;

public interface FileRecord
{
    public String getKey();
    public byte[] getValue();
}

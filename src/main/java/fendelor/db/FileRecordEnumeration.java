/*
 * Walks records in both directions, with checks for more records either way.
 */
package fendelor.db;

public interface FileRecordEnumeration
{
    public FileRecord getNextRecord();
    public FileRecord getPreviousRecord();
    public boolean hasNextElement();
    public boolean hasPreviousElement();
}

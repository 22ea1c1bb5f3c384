/*
 * Provides a Vector-backed list of PIM items whose only working query is items(), which enumerates
 * whatever subclasses such as ContactList have added with add(). Every other category, field and
 * label method returns a fixed empty answer (null, false or 0), so callers must tolerate null
 * arrays and enumerations.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

// Not Android specific class. Implementation may use Android specific classes.
// Do not throw unimplemented exception, 'cause some app might use this class and crash

/*
 * (This is a stub)
 */

public class PIMList extends Vector
{
	public static final String UNCATEGORIZED = null;
    
    public String getName() { return null; }
    public void close() throws Exception {}
    /**
     * Enumerates the vector's elements in insertion order, so it reflects every add() made before
     * the call.
     */
    public Enumeration items() throws Exception { return elements(); }
    public Enumeration items(PIMItem item) throws Exception { return null; }
    public Enumeration items(String matchingCategory) throws Exception { return null; }
    public Enumeration itemsByCategory(String category) throws Exception { return null; }
    public String[] getCategories() throws Exception { return null; }
    public boolean isCategory(String category) throws Exception { return false; }
    public void addCategory(String category) throws Exception {}
    public void deleteCategory(String category, boolean deleteItems) throws Exception {} 
    public void renameCategory(String currentCategory, String newCategory) throws Exception {}
    public int maxCategories() { return 0; }
    
    /**
     * Reports no field as supported; subclasses override this, and ContactList accepts NAME,
     * FORMATTED_NAME and TEL.
     */
    public boolean isSupportedField(int field) { return false; }
    /**
     * Returns null rather than an empty array, so callers must check it before iterating.
     */
    public int[] getSupportedFields() { return null; }
    public boolean isSupportedAttribute(int field, int attribute) { return false; }
    public int[] getSupportedAttributes(int field) { return null; }
    public boolean isSupportedArrayElement(int field, int index) { return false; }
    public int[] getSupportedArrayElements(int field) { return null; }
    public int getFieldDataType(int field) { return 0; }
    public String getFieldLabel(int field) { return null; }
    public String getAttributeLabel(int attribute) { return null; }
    public String getArrayElementLabel(int field, int index) { return null; }
    public int maxValues(int field) { return 0; }
    public int stringArraySize(int field) { return 0; }
}

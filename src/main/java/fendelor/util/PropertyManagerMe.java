/*
 * Keeps named string settings in memory and mirrors each one as a record in an MIDP record store,
 * encoded as name, '@', value. The constructor opens the store, loads every record into the map
 * and closes it again. Each later write reopens the store, updates or adds that one record, and
 * closes it. Each map entry holds the record id, the string value and optional type info. The type
 * info supplies a group mask for filtering and a listener that a write may notify. Typed getters
 * parse the stored string on every read and fall back to a default instead of failing.
 */
package fendelor.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;

public class PropertyManagerMe
{
    static final char mSeperator = '@';
    
    private static PropertyManagerMe mInstance = null;
    
    public static String mCache_Info_pane_line_1 = null;
    public static String mCache_Info_pane_line_2 = null;
    
    /**
     * Shared listener that reacts to a change by showing an alert on the layer canvas display,
     * titled with the property name, saying that the change requires a restart.
     */
    public static final IPropertyListener EXIT_REQUESTED = 
    new IPropertyListener() 
    {
        public void propertyChanged(String property_name) throws Exception
        {
            AlertBox.showInfoExit(property_name, "Diese Änderung erfordert einen Neustart!",
                                  GuiMaster.getLayerCanvasDisplay(), true, true);
        }
        
    };

    /**
     * Contains the properties. String key, PropertyEntry value
     */
    private Hashtable mProperties = new MyHashtableKeepOrder();
    /**
     * Name of the record store opened by the constructor and by every write; the store is created
     * when missing.
     */
    private String mRecordStoreName = null;
    /**
     * Returned by getPropertyTypeInfo for names without their own type info; its group is GRP_NO
     * (0), so such names never match a group filter.
     */
    public PropertyTypeInfo mDefaultTypeInfo = new PropertyTypeInfo();
    
    private String mTitel;
    
    public PropertyManagerMe(String titel, String name) throws Exception
    {
        mTitel = titel;
        
        mRecordStoreName = name;
        
        // The true flag creates the store on first run, so a fresh install starts with an empty
        // map instead of failing.
        RecordStore rs = RecordStore.openRecordStore(mRecordStoreName, true);
        try
        {
            loadFromRecordStore(rs);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // Closed in finally so a parse or I/O failure during loading does not leave the store
            // open, while the exception still reaches the caller.
            rs.closeRecordStore(); 
        }
    }
    
    /**
     * Lazily creates the single shared manager backed by the store named properties; the first
     * call loads the whole store, so it can throw record store exceptions.
     */
    public static PropertyManagerMe getInstance() throws Exception
    {
        if (mInstance == null)
        {
            mInstance = new PropertyManagerMe("Einstellungen", "properties");
        }
        return mInstance;
    }
    
    public String getTitel()
    {
        return mTitel;
    }
    
    private PropertyEntry getPropertyEntry(String name) throws Exception
    {
        PropertyEntry ret = (PropertyEntry) mProperties.get(name);
        return ret;
    }
    
    public String getProperty(String name) throws Exception
    {
        PropertyEntry ret = getPropertyEntry(name);
        return (ret != null ? ret.mString : null);
    }
    /**
     * Returns 0 when the name is missing or its value does not parse as an int, e.g. "12" gives 12
     * and "abc" gives 0.
     */
    public int getPropertyInt(String name) throws Exception
    {
        int i = 0;
        PropertyEntry ret = getPropertyEntry(name);
        if ((ret != null) && !ret.equals(""))
        {
            try
            {
                i = Integer.parseInt(ret.mString);
            }
            catch (Exception e)
            {
            }
        }
        return i;
    }
    /**
     * Stored colours are indexes into PropertyTypeInfo's colour table, not colour values. A
     * missing entry, a null or empty string, or unparsable text all map to index 0. "3" yields the
     * fourth table entry, and an out-of-range index such as "9" is clamped to 0 by idx2color.
     */
    public int getPropertyColor(String name) throws Exception
    {
        PropertyEntry ret = getPropertyEntry(name);
        int color;
        if (ret != null)
        {
            if ((ret != null) && (ret.mString != null) && !ret.mString.equals(""))
            {
                try
                {
                    int idx = Integer.parseInt(ret.mString);
                    color = PropertyTypeInfo.idx2color(idx);
                }
                catch (Exception e)
                {
                    color = PropertyTypeInfo.idx2color(0);
                }
            }
            else
            {
                color = PropertyTypeInfo.idx2color(0);
            }
        }
        else
        {
            color = PropertyTypeInfo.idx2color(0);
        }
        return color;
    }
    public boolean getPropertyBool(String name) throws Exception
    { 
        PropertyEntry ret = getPropertyEntry(name);
        // Only the exact lowercase string "true" counts as true; "TRUE", "1" and a missing
        // property all give false.
        return (ret != null ? "true".equals(ret.mString) : false);
    }

    /**
     * Writes the value and notifies the property's listener, if it has one.
     */
    public void setProperty(String name, String value) throws Exception
    {
        setProperty(name, value, true);
    }
    
    /**
     * Updates memory and the record store in one synchronized step. The record is rewritten in
     * place when the entry already has a record id; otherwise a new record is added and its id is
     * kept in the entry. The listener runs only when changed is true and only for names already
     * present. A brand-new name is stored without type info and without notification.
     */
    public synchronized void setProperty(String name, String value, boolean changed) throws Exception
    {
        // Same layout the loader splits on: name, separator, value, e.g. "speed@10".
        String str_to_store = name + mSeperator + value;
        // Uses the platform default encoding, matching new String(data) in the loader.
        byte[] data_to_store = str_to_store.getBytes();

        PropertyEntry ret = (PropertyEntry) mProperties.get(name);
        RecordStore rs = RecordStore.openRecordStore(mRecordStoreName, true);
        try
        {
            // Check wether we have that value already
            if (ret != null)
            {
                int record_id;
                if (ret.mIndex >= 0)
                {
                    // We saved that record already. Replace it with the new value
                    record_id = ret.mIndex;
                    rs.setRecord(record_id, data_to_store, 0, data_to_store.length);
                }
                else
                {
                    // A negative index is treated as having no record yet, so a record is added
                    // and its id is remembered for later in-place updates.
                    ret.mIndex = rs.addRecord(data_to_store, 0, data_to_store.length);
                }
                ret.mString = value;
                
                if ((ret.mTypeInfo != null) && (ret.mTypeInfo.mListener != null) && changed)
                {
                    // Runs after the new value is in memory, so a listener reading the property
                    // sees it. An exception from the listener still propagates, after the store is
                    // closed in finally.
                    ret.mTypeInfo.mListener.propertyChanged(name);
                }
            }
            else
            {
                int record_id = rs.addRecord(data_to_store, 0, data_to_store.length);
                mProperties.put(name, new PropertyEntry(value, record_id));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            rs.closeRecordStore(); 
        }
    }
    
    /**
     * Attaches type info to a name. An existing entry, such as one loaded from the store, keeps
     * its value and only gains the type info. A name not seen before is created with the type
     * info. When default_value is not null, that default is written through setProperty with
     * changed false, so no listener fires for it.
     */
    public void setPropertyTypeInfo(String name, String default_value, PropertyTypeInfo type_info) throws Exception
    {
        PropertyEntry ret = (PropertyEntry)mProperties.get(name);
        if (ret != null)
        {
            ret.mTypeInfo = type_info;
        }
        else
        {
            mProperties.put(name, new PropertyEntry(type_info));
            
            // und Wert der Eigenschaft eintragen.
            PropertyEntry ret1 = (PropertyEntry) mProperties.get(name);
            ret1.mTypeInfo = type_info;
            
            // neue Property, bekommt den Default-Wert, falls vorhanden
            if (default_value != null)
            {
                setProperty(name, default_value, false);
            }
        }
    }
    
    public PropertyTypeInfo getPropertyTypeInfo(String name)
    {
        PropertyEntry ret = (PropertyEntry) mProperties.get(name);
        // Never returns null: names with no entry or no type info get mDefaultTypeInfo.
        return (ret != null && ret.mTypeInfo != null) ? ret.mTypeInfo : mDefaultTypeInfo;
    }
    
    public Enumeration getProperties()
    {
        return mProperties.keys();
    }
    
    /**
     * Filters names by group bit mask. GRP_ANY returns every key; otherwise a name is kept when
     * its group and group_id share a bit. For example, a property in group 10 (GRP_TRACK|GRP_GPS)
     * matches a query for GRP_GPS, since 10 & 8 = 8. The result comes from a new Vector, so later
     * map changes do not alter it.
     */
    public Enumeration getProperties(int group_id)
    {
        Enumeration ret;
        if (group_id == PropertyTypeInfo.GRP_ANY)
        {
            ret = getProperties();
        }
        else
        {
            Vector properties = new Vector();
            Enumeration property_names = getProperties();
            while (property_names.hasMoreElements() == true)
            {
                try
                {
                    String property_name = (String)property_names.nextElement();
                    PropertyTypeInfo type_info = getPropertyTypeInfo(property_name);
                    if ((type_info != null) && ((type_info.mGroupId & group_id) != 0))
                    {
                        properties.addElement(property_name);
                    }
                }
                catch (Exception e)
                {
                    // A failure on one name is logged, and the loop moves on to the next name
                    // instead of aborting the filter.
                    Log.logErrorNoUi("PropertyManager.getProperties() " + e);
                }
            }
            ret = properties.elements();
        }
        
        return ret;
    }

    /**
     * Rebuilds the map from scratch. Each record's id becomes the entry's index, so later writes
     * update that same record. The map key is the part before the separator.
     */
    private synchronized void loadFromRecordStore(RecordStore store) throws Exception
    {
        // clear current properties
        mProperties.clear();
   
        // Read from the record store
        RecordEnumeration re = store.enumerateRecords(null, null, true);
        while (re.hasNextElement())
        {
            int id = re.nextRecordId();
            byte[] data = store.getRecord(id);

            String[] elems = StringHelper.split2(new String(data), mSeperator);
            // A record must split into exactly two parts. On anything else the record is deleted
            // and loading stops, so records after it in the enumeration are not loaded into the
            // map.
            if (elems.length != 2)
            {
                Log.logErrorNoUi("PropertyManagerMe - parser error, length:" + elems.length);
                store.deleteRecord(id);
                break;
            }
            
            mProperties.put(elems[0], new PropertyEntry(elems[1], id));
            onSetProperty(elems[0], elems[1]);
        }
    }

    /**
     * Called for every property loaded from the record store.
     */
    private void onSetProperty(String name, String value)
    {
    }
}

/*
 * Stores, looks up and requests licenses for content ids, keeping verified licenses in an RMS
 * record store as one LicenseRS record per content id. addLicense verifies a License, then
 * overwrites or adds the matching record and reinitialises permissions. findLicense reads a record
 * back, rejects it outside its time window and caches the last hit. hasLicenseForContent caches a
 * yes/no answer in each ContentIdAndIndex, and the request and add methods call resetLicenseStatus
 * first so that answer is computed again. New licenses come from an ApemapLicenseProvider request,
 * an SMS request through the NMS server, or a hex file in the app directory, and getSealLight keys
 * a SealLight from a stored license.
 */
package fendelor.license;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

import fendelor.apps.common.Application;
import fendelor.apps.common.ApplicationKey;
import fendelor.apps.common.ApplicationKeyBase;
import fendelor.apps.common.ApplicationKeyEx;
import fendelor.apps.common.PhoneInfo;
import fendelor.apps.navBrowser.NavBrowserInfoPublisher;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.MessageBoxMe;
import fendelor.io.BufferedReader;
import fendelor.io.FileIo;
import fendelor.lang.StringTable;
import fendelor.license.payment.ApemapLicenseProvider;
import fendelor.license.payment.ApemapLicenseResponse;
import fendelor.map.MapDescriptor;
import fendelor.map.MapDescriptorBase;
import fendelor.nms.NmsManager;
import fendelor.util.IPropertyListener;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.SealLight;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;

/**
 * Lazily created singleton reached through me(); initStatic drops the instance so the next me()
 * builds a new one.
 */
public class LicenseManager
{
	/**
	 * Boolean setting registered in initProperties; when it changes, mClearLicensesChanged clears
	 * every license if the value is true and then sets it back to false.
	 */
	private static final String PROPERTY_CLEAR_LICENSES            = "clear Licenses";

    /**
     * RMS store holding one LicenseRS record per content id; clearAllLicenses deletes the whole
     * store rather than single records.
     */
    public static final String  RECORD_STORE_NAME                  = "A0001";

    public static final int     MAGIC_CONST                        = -1484095740;

    /**
     * Values for ContentIdAndIndex.LicenseStatus; UNKNOWN means the record store has not been
     * consulted since the last reset.
     */
    public static final int     LICENSE_STATUS_UNKNOWN             = 0;
    public static final int     LICENSE_STATUS_NOT_AVAILABLE       = 1;
    public static final int     LICENSE_STATUS_AVAILABLE           = 2;

    /**
     * Destination passed to NmsManager.sendMessage for SMS license requests in requestLicenseUi.
     */
    public static final String	mDestinationPhoneNr				= "+430000000000";

    /**
     * Stays null if construction in me() fails, so each later me() call tries again.
     */
    public static LicenseManager mInstance                         = null;

    /**
     * Fixed content ids parsed from hex once at class load; their LicenseStatus fields are shared
     * by every caller, which is why resetLicenseStatus resets exactly these three.
     */
    public static final ContentIdAndIndex ContentIdApemap          = new ContentIdAndIndex("030000002CA04B70EA670FCE95E9339A0AA47416");
    public static final ContentIdAndIndex ContentIdTourenService   = new ContentIdAndIndex("030000002CA04B70EA670FCE95E9339A0AA47408");
    public static final ContentIdAndIndex ContentIdMap3D           = new ContentIdAndIndex("030000002CA04B70EA670FCE95E9339A0AA47432");


    /**
     * Reused seal, created on the first getSealLight call and rekeyed only when the requested
     * content id differs from its mId.
     */
    private SealLight       mSealLight                 = null;
    /**
     * One-entry cache of the last record that passed findLicense's time check; clearAllLicenses
     * empties it.
     */
    private LicenseRS       mLastFoundLicenseRecord    = null;
    
    /**
     * Pairs a binary content id with a cached license status so repeated hasLicenseForContent
     * calls skip the record store.
     */
    public static class ContentIdAndIndex
    {
        public int LicenseStatus = LICENSE_STATUS_UNKNOWN;
        public byte[] ContentId;

        public ContentIdAndIndex(String ContentIdStr)
        {
            // These bytes are compared against the leading bytes of each stored record when
            // searching the store.
            ContentId = StringHelper.hex2bytes(ContentIdStr);
        }
        
        public void reset()
        {
            LicenseStatus = LICENSE_STATUS_UNKNOWN;
        }
    }

    private static IPropertyListener mClearLicensesChanged = new IPropertyListener()
    {

		public void propertyChanged(final String name) throws Exception
		{
			// Runs the clearing on its own thread, so the property callback returns at once while
			// the store is deleted and the alert is shown.
			new ThreadLight("0147 Lizenz freigeben fehlgeschlagen!")
			{

				@Override
				public void runProtected() throws Exception
				{
					// Acts only when the new value is true, and puts the flag back to false so the
					// setting reads false again after the licenses are gone.
					boolean f = PropertyManagerMe.getInstance().getPropertyBool(name);
					if (f)
					{
						PropertyManagerMe.getInstance().setProperty(name,"false");
						LicenseManager.me().clearAllLicenses();
						AlertBox.showInfo("Lizenz","Lizenzen wurden gelöscht.");
					}
				}

			}.start();
		}
    };


    /**
     * Forces the next hasLicenseForContent call for each fixed content id to query the record
     * store again.
     */
    public void resetLicenseStatus()
    {
        ContentIdApemap.reset();
        ContentIdTourenService.reset();
        ContentIdMap3D.reset();
    }

    public static void initStatic()
    {
        mInstance = null;
    }

	/**
	 * Creates the instance on first use; if construction throws, the error is logged and null is
	 * returned.
	 */
	public static LicenseManager me()
	{
		if (mInstance == null)
		{
			try
			{
				mInstance = new LicenseManager();
			} catch (Exception err)
			{
				Log.logErrorNoUi("0130 Erzeugen des LicenseManager fehlgeschlagen!" + err);
			}
		}
		return mInstance;
	}
	
	/**
	 * Both caches are dropped before the store is deleted so no cached answer outlives the
	 * records. If the deletion throws, for example because no store exists, the method throws "no
	 * licenses present" and the installation id is left unchanged.
	 */
	public void clearAllLicenses() throws Exception
	{
	    mLastFoundLicenseRecord = null;
	    resetLicenseStatus();
	    try
		{
		    RecordStore.deleteRecordStore(RECORD_STORE_NAME);
		} catch (Exception err)
		{
		    throw new Exception("0148 Keine Lizenzen vorhanden!");
		}
	    NavBrowserInfoPublisher.resetInstallationId();
	}


    /**
     * Registers the clear-licenses flag with default "false" and the no-delete flag, wiring its
     * changes to mClearLicensesChanged.
     */
    public static void initProperties() throws Exception
    {
        PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_CLEAR_LICENSES, "false", new PropertyTypeInfo(PropertyTypeInfo.GRP_LIC, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, StringTable.mPropClearLicenses, StringTable.mLicenceMgr_ClearInfo, PropertyTypeInfo.NoValidator, mClearLicensesChanged));
    }
	
	
	/**
	 * Returns null when verification fails, otherwise the license's info text passed through
	 * translate. A license is stored only when its content id is valid: an existing record for
	 * that id is overwritten, otherwise a new one is added. Permissions are reinitialised after
	 * the store is closed, but only on paths that reach the end of the method.
	 */
	public String addLicense(byte[] data) throws Exception
	{
	    // Cached statuses are cleared before writing so later checks read the new record.
	    resetLicenseStatus();
	    String ret;
	    RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			License lic = new License(data);
			if (!lic.verifyLicense()) return null;
			if (lic.isValidContentId())
		    {
		        byte[] license_data_rs = new LicenseRS(lic).getBytes();
		        int rec_id = findLicenseRecord(rs,lic.mContentId,false);
	            if (rec_id == -1)
	            {
	                rs.addRecord(license_data_rs, 0, license_data_rs.length);
	            }
	            else
	            {
	                rs.setRecord(rec_id, license_data_rs, 0, license_data_rs.length);
	            }
		    }
		    // The info text is returned even when the content id was not valid and nothing was
		    // stored.
		    ret = lic.mInfo;
		} catch (Exception err)
		{
			throw err;
		} finally
		{
			// Runs on every path out of the try, including the early null return.
			rs.closeRecordStore();
		}
		Application.initPermissions(false);
		return translate(ret);
	}
	
	/**
	 * Does nothing when the content is already licensed; otherwise starts a provider request keyed
	 * by the hex form of the content id, whose outcome is handled by the provider, not here.
	 */
	public void requestLicenseForContentUi(ContentIdAndIndex content)
	{
	    resetLicenseStatus();
	    if (hasLicenseForContent(content)) return;


	    ApemapLicenseProvider   prov = new ApemapLicenseProvider();
	    prov.startGetLicense(StringHelper.bytes2hex(content.ContentId));
	}

	/**
	 * Like requestLicenseForContentUi but keyed by the short group id typed into showLicDialog,
	 * and without checking for an existing license.
	 */
	public void requestLicenseForGroupidshortUi(String groupidshort)
	{
	    resetLicenseStatus();

	    ApemapLicenseProvider   prov = new ApemapLicenseProvider();
	    prov.startGetLicenseForGroupidshort(groupidshort);
	}

	

	/**
	 * Background request for a preinstalled build. It is skipped when the content is already
	 * licensed or when property "magic_"+preinstallMagic is "true". The overridden show records a
	 * magic disabled by the server in that property, so later calls stop, and passes any returned
	 * hex license to addLicense. Failures are only logged.
	 */
	public void requestLicenseForContentPreinstalled(final String preinstallMagic, ContentIdAndIndex content)
	{
	    try
        {
	        resetLicenseStatus();
	        if (hasLicenseForContent(content)) return;

	        String disabledProp = PropertyManagerMe.getInstance().getProperty("magic_"+preinstallMagic);
	        if (disabledProp != null && disabledProp.equals("true"))
	        {
	            // dieses magic darf nicht mehr geladen werden
	            return;
	        }

	        ApemapLicenseProvider   prov = new ApemapLicenseProvider()
            {
                public void show()
                {
                    try
                    {
                        // A request error is thrown into the catch below, so no response handling
                        // runs.
                        if (mErr != null) throw mErr;

                        ApemapLicenseResponse resp = getResponse();

                        // ist eines der magic deactivated - dann im PropertyManager eintragen
                        String disabledMagic = (String)resp.getProperties().get("disabledmagic");
                        // Only the magic this request used is disabled; a different value from the
                        // server is ignored.
                        if (disabledMagic != null && disabledMagic.equals(preinstallMagic))
                        {
                            PropertyManagerMe.getInstance().setProperty("magic_"+disabledMagic, "true");
                            Log.logErrorNoUi("Magic deactivated by server: \""+disabledMagic+"\"");
                        }

                        // hat der Server eine Lizenz fuer den Content geliefert?
                        String licDataHex = (String)resp.getProperties().get("license");
                        // No "license" property means the server sent no license, which is not
                        // treated as an error.
                        if (licDataHex != null)
                        {
                            String result = LicenseManager.me().addLicense(StringHelper.hex2bytes(licDataHex));
                            if (result == null)
                                throw new Exception("Adding License failed: "+licDataHex);
                        }
                    } catch (Throwable e)
                    {
                        Log.logErrorNoUi("Lizenz", mErr);
                    }
                }
            };
            // Sent along with the request through the provider's mMagic field.
            prov.mMagic = preinstallMagic;
            prov.startGetLicense(StringHelper.bytes2hex(content.ContentId));
        } catch (Exception e)
        {
            Log.logErrorNoUi("requestLicenseForContentPreinstalled "+e);
        }
	}

	/**
	 * One preinstalled request per fixed content id; each checks its own license status and the
	 * shared disabled-magic property.
	 */
	public void requestLicenseForAllContentPreinstalled(String preinstallMagic)
	{
	    requestLicenseForContentPreinstalled(preinstallMagic, LicenseManager.ContentIdApemap);
	    requestLicenseForContentPreinstalled(preinstallMagic, LicenseManager.ContentIdTourenService);
	    requestLicenseForContentPreinstalled(preinstallMagic, LicenseManager.ContentIdMap3D);
	}

    /**
     * Interactive SMS request for a map's license. Returns true only when the user answers yes and
     * the request is sent. Every other path returns false: with no NMS server only that error is
     * logged, while a missing license id, a refusal or an exception end with the message that
     * licenses are not supported.
     */
    public boolean requestLicenseUi(MapDescriptorBase mapbase)
    {
    	boolean result = false;
    	resetLicenseStatus();
    	
       try
        {
			if (NmsManager.getInstance()==null)
			{
				Log.logError("0129 Kein verfügbarer NMS Server!\nBitte unter \"Einstellungen\" => \"Kommunikation\" => \"NMS verwenden\" auf \"ein\" setzen!");
				return result;
			}

        	MapDescriptor map = mapbase.getMapDescriptor();
        	 if (map.getDetail().mLicenseId == null)
                 throw new Exception("Empty licenseid is not allowed here!");

            // The first int decoded from the license id bytes is shown to the user as the license
            // number.
            int licence_number = ApplicationKeyBase.byte2int(map.getDetail().mLicenseId)[0];
            String question = StringHelper.replaceVariables("0132 Du hast noch keine Lizenz für \"@\" (Nr.@)!\n\nUm eine Lizenz zu erhalten musst du eine Lizenz anfordern (via SMS).\nLizenz jetzt anfordern?", new String[]{mapbase.mMapNickName,""+licence_number});
            // 2 = Antwort "Ja"
            if (MessageBoxMe.showYesNoBox(question, "") == 2)
            {
                // Checked again after the blocking dialog, just before the server is used.
                if (NmsManager.getInstance()==null)
                {
                	Log.logError("0129 Kein verfügbarer NMS Server!\nBitte unter \"Einstellungen\" => \"Kommunikation\" => \"NMS verwenden\" auf \"ein\" setzen!");
                	return result;
                }
                if (map.getDetail().mLicenseId == null) throw new Exception("Empty licenseid is not allowed here!");
                // The request carries content id, license id and remote key number from the map
                // detail. It is wrapped as a MIME_LICENSE_REQUEST container, limited to 256
                // payload bytes, and sent to mDestinationPhoneNr.
                LicenseRequest lic_request = new LicenseRequest(map.getDetail().mContentId,map.getDetail().mLicenseId,map.getDetail().mRemotekeynr);
                byte[] data = lic_request.getBytes();
                for ( int i = 0; i < 1 ; i++)
                {
                    AlertBox.showInfo("Lizenz", "Lizenz wurde angefordert.");
                    NmsManager.getInstance().sendMessage(LicenseMimeContainer.packageData(LicenseMimeContainer.MIME_LICENSE_REQUEST, data), mDestinationPhoneNr);
                    Log.logInfo("Send License Request "+i,0);
                }
                return true;
            }
            
        } catch (Exception err)
        {
            Log.logError("0135 Senden der Lizenz Anforderung fehlgeschlagen!", err);
        }

		Log.logError("0133 Du hast noch keine Lizenz für \"@\"!\n\nDiese (freie) ape@map Version unterstützt keine  Lizenzen. Bitte besuche doch www.vendor.example und erfahre mehr.", new String[]{mapbase.mMapNickName});
        return result;
    }
    
    /**
     * Returns the shared seal keyed for content_id, or null when no valid license is found or
     * keying fails; mSealLight itself is kept either way.
     */
    public SealLight getSealLight(byte[] content_id)
    {
        if (mSealLight == null) mSealLight = new SealLight();
        return setupSeal(mSealLight,content_id);
    }
    
    /**
     * Rekeys only when the seal's id differs from content_id. For a non-null id the key is
     * generated from the stored license's mContentAndRemoteKey. For null a default content key is
     * used. mId is set only after seal_key succeeds. Any exception makes the result null.
     */
    public SealLight setupSeal(SealLight seal,byte[] content_id)
    {
        if (seal == null) return null;
        try
        {
            if (!seal.compareId(content_id))
            {
                byte[] key;
                if (content_id != null)
                {
                    LicenseRS lic_rs = findLicense(content_id);
                    if (lic_rs == null) return null;
                    key = ApplicationKeyEx.generate(lic_rs.mContentAndRemoteKey);
                }
                else
                {
                    key = ApplicationKey.createContentKey(null, 0).Key;
                }
                seal.seal_key(key,0);
                seal.mId = content_id;
            }
        } catch (Exception err)
        {
            seal = null;
        }
        return seal;
    }

    /**
     * Returns the stored license for content_id, or null when none exists or the current time is
     * outside its window. mStartTime 0 means no limit; otherwise both bounds are exclusive.
     * Example: start 1000 and end 5000, then current 3000 passes, but 1000 or 5000 fails. Only
     * content_id.length leading bytes are compared.
     */
    public LicenseRS findLicense(byte[] content_id) throws Exception
    {
		// A cached hit is returned without reopening the store or repeating the time check.
		if ((mLastFoundLicenseRecord != null) && StringHelper.equals(content_id, mLastFoundLicenseRecord.mContentId,content_id.length))
		{
		    return mLastFoundLicenseRecord;
		}
		RecordStore rs = null;
		LicenseRS ret = null;
		try
		{
			// The store is created if absent, so a lookup before any license was added yields an
			// empty store and null.
			rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
		    int rec_id = findLicenseRecord(rs,content_id,false);
			if (rec_id == -1)
			{
			    ret = null;
			}
			else
			{
			    ret = new LicenseRS(rs.getRecord(rec_id));
                if (ret.mStartTime != 0)
                {
                    long currentTime = System.currentTimeMillis();
                    if (  (ret.mStartTime >= currentTime) || (currentTime >= ret.mEndTime))
                    {
                        Log.logErrorNoUi("License Time check failed! start:"+ret.mStartTime+" current:"+currentTime+" end:"+ret.mEndTime+" contentId: "+StringHelper.bytes2hex(ret.mContentId));
                        ret = null;
                    }
                }
                if (ret!=null)
                {
                    mLastFoundLicenseRecord = ret;
                }
			}
		} catch (Exception err)
		{
			throw err;
		} finally
		{
			rs.closeRecordStore();
		}
		return ret;
    }
    
    /**
     * Gives the same answer as isApemapLicense.
     */
    public boolean hasCommercialLicenses()
    {
        return isApemapLicense();
    }

    /**
     * Returns the record id of the first record the filter accepts, or -1 when none matches or the
     * enumeration throws. With commercial false a record matches when its first content_id.length
     * bytes equal content_id. With true, it matches when bit 0 of byte 19 is clear. No comparator
     * is given, so "first" follows the store's enumeration order, and the callers in this class
     * pass false.
     */
    private static int findLicenseRecord(RecordStore rs,final byte []content_id,final boolean commercial)
    {
        int ret = -1;
        try
        {
            RecordEnumeration ren = rs.enumerateRecords(new RecordFilter()
            {
                public boolean matches(byte[] candidate) { return commercial ? ((candidate[19] &1) == 0) : StringHelper.equals(content_id, candidate, content_id.length); }
            }, null, false);
            if (ren.hasNextElement())
            {
                ret = ren.nextRecordId();
            }
        } catch (Exception e)
        {
            Log.logErrorNoUi("0131"+e);
        }
        return ret;
    }
    
   
    
    /**
     * Expands message variables for server replies. getVariable maps #0136 to #0139 to fixed
     * German texts and returns null for any other name, leaving that case to
     * StringHelper.replaceVariables.
     */
    public static String translate(String msg)
    {
        StringHelper s = new StringHelper(){

			@Override
			public String getVariable(String variableName) {
				if (variableName.equals("#0136"))
				{
					return "0136 Keine Lizenz gefunden!";
				}
				if (variableName.equals("#0137"))
				{
					return "0137 Lizenzen Freigabe fehlgeschlagen.\nBitte wende dich an support@vendor.example";
				}
				if (variableName.equals("#0138"))
				{
					return "0138 Lizenzen Freigabe fehlgeschlagen.\nMax Anzahl erreicht.\nBitte wende dich an support@vendor.example";
				}
				if (variableName.equals("#0139"))
				{
					return "0139 Lizenz erfolgreich freigegeben.\nSie können die Lizenz nun von einem anderen Telefon anfordern!";
				}
				return null;
			}
        };
        return s.replaceVariables(msg);
    }

    /**
     * Imports a license from apemap.lic in the app directory when ContentIdApemap has no license
     * yet. The first line of the file is decoded from hex and passed to addLicense. An invalid
     * license or a read error is logged, and other exceptions end the method without effect.
     */
    public void requestImportApemapLicense()
    {
        try
        {
            resetLicenseStatus();
            if (isApemapLicense()) return;

            String fn = Application.getInstance().getDirectory("app")+"apemap.lic";
            
            if (FileIo.exists(fn))
            {
                final LicenseManager manager = this;
                FileIo f = new FileIo(fn, 1)
                {

                    @Override
                    protected void process(InputStream istream,
                                           OutputStream ostream, Object context)
                        throws Exception
                    {
                        try
                        {
                            BufferedReader rd = new BufferedReader(istream);
                            String line = rd.readLine();
                            byte[] licData = StringHelper.hex2bytes(line);
                            rd.close();
                            String info = manager.addLicense(licData);
                            if (info == null)
                            {
                                Log.logErrorNoUi("Keine gültige Lizenz! \""+line+"\"");
                            }
                        } catch (Exception e)
                        {
                            Log.logErrorNoUi("Fehler beim Lizenz Importieren!", e);
                        }
                    }

                };
                f.process();
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Answers from the cached LicenseStatus when it is known. Otherwise it runs findLicense once
     * and caches AVAILABLE or NOT_AVAILABLE. An exception is logged and returns false without
     * caching, so the next call queries again.
     */
    public boolean hasLicenseForContent(ContentIdAndIndex content)
    {
        try
        {
            if (content.LicenseStatus != LICENSE_STATUS_UNKNOWN)
            {
                return content.LicenseStatus == LICENSE_STATUS_AVAILABLE;
            }
            else
            {
                LicenseRS lic = findLicense(content.ContentId);
                content.LicenseStatus = lic == null ? LICENSE_STATUS_NOT_AVAILABLE : LICENSE_STATUS_AVAILABLE;
                return lic != null;
            }
            
        } catch (Exception e)
        {
            Log.logErrorNoUi("hasLicenseForContent: "+StringHelper.bytes2hex(content.ContentId), e);
        }
        return false;
    }

    public boolean isApemapLicense()
    {
        return hasLicenseForContent(ContentIdApemap);
    }
    
    public boolean isTourenserviceLicense()
    {
        return hasLicenseForContent(ContentIdTourenService);
    }
    
    public boolean isMap3DLicense()
    {
        return hasLicenseForContent(ContentIdMap3D);
    }

    /**
     * Shows a form with a license code field, checkboxes for the three licenses and a notice.
     * Continuing with a non-empty code requests a license for that group id. Either command
     * returns to the screen that was current when the dialog was built.
     */
    public void showLicDialog()
    {
        String licText = "Lizenzeingabe ";
        final TextField licenceCode = new TextField(licText, "", 16, 12290);
        CommandListener cl = new CommandListener()
        {
            // Captured when the listener object is created, before showChoice replaces the current
            // screen.
            Displayable prev = GuiMaster.getDefaultDisplay().getCurrent();
            public void commandAction(Command c, Displayable d)
            {
                if (c == AlertBox.CONTINUING)
                {
                    String groupIdShort = licenceCode.getString();
                    System.out.println("Choosen!: "+groupIdShort);
                    if (groupIdShort.length() > 0)
                    {
                        LicenseManager.me().requestLicenseForGroupidshortUi(groupIdShort);
                    }
                    GuiMaster.getDefaultDisplay().setCurrent(prev);
                }
                else
                {
                    GuiMaster.getDefaultDisplay().setCurrent(prev);
                }
            }
        };
        ChoiceGroup ch = new ChoiceGroup("Lizenzen",Choice.MULTIPLE);
        ch.append("Vollversion (für Offlinekarten)", null);
        ch.append("Tourenservice", null);
        ch.append("Map3D", null);
        // Any user change to the checkboxes is overwritten with the real license state, so the
        // group only shows status; indexes follow the append order above.
        ItemStateListener listener = new ItemStateListener()
        {

            public void itemStateChanged(Item item)
            {
                if (item instanceof ChoiceGroup)
                {
                    ChoiceGroup ch = (ChoiceGroup)item;
                    ch.setSelectedIndex(0, isApemapLicense());
                    ch.setSelectedIndex(1, isTourenserviceLicense());
                    ch.setSelectedIndex(2, isMap3DLicense());
                }
            }
            
        };
        // Called once directly to set the initial checks before the form is shown.
        listener.itemStateChanged(ch);
        Item item ;
        // For PhoneInfo.isVendor(5) the notice is plain text; otherwise it is shown with the
        // trust.png icon.
        if ( PhoneInfo.isVendor(5))
        {
            item = new StringItem("Hinweis: ", "Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.");
        }else
        {
            item =  new ImageItem("Hinweis: Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.",Icons.getIcon("trust.png"),Item.LAYOUT_LEFT,null);
        }
        
        Item []items = new Item[]{licenceCode,ch,item};             
        AlertBox.showChoice("Lizenzen", items, Icons.getIcon("trust.png"), cl, listener, new Command[]{GuiMaster.BACK_CMD,AlertBox.CONTINUING});
    }
}

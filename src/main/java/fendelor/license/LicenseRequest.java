/*
 * Builds, serializes and encrypts a license request carrying version, creation time, operation,
 * language, installation id, user id, three 20-byte ids and a remote key number. A request is
 * either created from given values, with the short constructor filling user, device and
 * installation ids from the running app, or rebuilt from encrypted bytes. getBytes runs toStream
 * and encrypts the whole buffer, while the byte-array constructor decrypts and runs fromStream.
 * toStream and fromStream must keep the same field order, and each byte-array field must be
 * KEY_LEN bytes long.
 */
package fendelor.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import fendelor.apps.common.ApplicationKeyBase;
import fendelor.apps.common.ApplicationKeyEx;
import fendelor.apps.navBrowser.NavBrowserInfoPublisher;
import fendelor.util.Seal;

public class LicenseRequest extends ApplicationKeyBase
{
	/**
	 * Length of the device, content and license ids as fromStream reads them.
	 */
	static public final int			KEY_LEN = 20;
	
	static public final int AUTO_CONST_11 = 457582793;
	static public final byte OPERATION_CLEAR_LICENSES = 1;
	static public final byte OPERATION_NO = 0;
	
	static public final byte LANGUAGE_ID_GERMAN = 1;
	static public final byte LANGUAGE_ID_ENGLISH = 0;
	static public final byte LANGUAGE_ID_LAST = 2;
	
	public static final short TYPE_LICENSE = 512;
	
	public static final int VERSION_REQUEST_START  = 30000;
	
	/**
	 * Starts at 30001; it is written and read as a short, which holds values up to 32767.
	 */
	public int				mVersion = VERSION_REQUEST_START+1;
    public int 				mCreationTimeStamp = 0;
    public byte				mSpecialOperation = OPERATION_NO;
    public byte 			mLanguageId = LANGUAGE_ID_ENGLISH;
    public int 				mInstallationId = 0;
    public String			mUserId = "";
    public byte []			mDeviceId = null;
    public byte []			mContentId = null;
    public byte []			mLicenseId = null;
    public int				mRemoteKeyNr = 0;				// remote key number
    
	/**
	 * True only when the content id exists and has at least one nonzero byte; a null, empty or
	 * all-zero array gives false.
	 */
	public boolean isValidContentId()
    {
       	boolean ret = false;
    	
    	if ( mContentId != null )
    	{
    		for ( int i = 0; i < mContentId.length; i++ )
    		{
    			if ( mContentId[i] != 0 )
    			{
    				ret = true;
    				break;
    			}
    		}
    	}
    	
    	return ret;
    }

	public LicenseRequest(byte []content_id, byte []license_id, int remote_key_nr) throws Exception
	{
		this(content_id, license_id, remote_key_nr, NavBrowserInfoPublisher.getApplicationId(), ApplicationKeyEx.getDeviceId(), 
				NavBrowserInfoPublisher.getInstallationId());
	}

	public LicenseRequest(byte []content_id, byte []license_id, int remote_key_nr, 
		String user_id, byte [] device_id, int installation_id) throws Exception
    {
		super();
 	    // Seconds since the epoch, cut down to an int.
 	    mCreationTimeStamp = (int)(new Date().getTime()/1000);
        mInstallationId = installation_id;
 		
		// With the fixed value "German", the lower-cased string equals "german", so every request
		// built here gets LANGUAGE_ID_GERMAN.
		String lang = "German";
		lang = lang.toLowerCase();
		if ( lang.equals("german"))
		{
			mLanguageId = LANGUAGE_ID_GERMAN;
		}
 		
 		mContentId = content_id;
 		mLicenseId = license_id;
 		mRemoteKeyNr = remote_key_nr;
 		mUserId = user_id;
 		mDeviceId = device_id;
    }

	public LicenseRequest(byte []data) throws Exception
    {
		super();
 
		// encrypt returns the same array it was given, so parsing reads the buffer as seal_decrypt
		// left it.
		fromStream(new ByteArrayInputStream(encrypt(false, data, 0, data.length, null)));
    }
	protected LicenseRequest() throws Exception
    {
    }
    
    /**
     * Reads the fields in toStream's order; any failure is rethrown as a plain Exception whose
     * message holds the original exception's text but not its type.
     */
    protected void fromStream(InputStream is) throws Exception
    {
    	try
    	{
	    	DataInputStream		dis = convert2datainputstream(is);
	   	    mVersion = dis.readShort();	
	   	    mCreationTimeStamp = dis.readInt();
	   	    mSpecialOperation = dis.readByte();
	   	    mLanguageId = dis.readByte();
	   	    mInstallationId = dis.readInt();
	   	    
	   	    // The arrays are sized to KEY_LEN before reading, so each id is consumed as a fixed
	   	    // 20-byte block.
	   	    mDeviceId = new byte[KEY_LEN];
	   	    mContentId = new byte[KEY_LEN];
	   	    mLicenseId = new byte[KEY_LEN];
	   	    
	   	    mUserId = dis.readUTF();
	   	    dis.read(mDeviceId);	
	   	    dis.read(mContentId);	
	   	    dis.read(mLicenseId);
	   	    
	   	    mRemoteKeyNr = dis.readInt();
    	}
    	catch ( Exception ex  )
    	{
    		throw new Exception("LicenseRequest.fromStream " + ex );
    	}
    }
    
    /**
     * mUserId and all three ids must be non-null; the arrays are written without a length, so each
     * must be KEY_LEN bytes to stay in step with fromStream.
     */
    public void toStream(OutputStream os) throws Exception
    {
    	DataOutputStream		dos = convert2dataoutputstream(os);
  		
   	    dos.writeShort(mVersion);	
   	    dos.writeInt(mCreationTimeStamp);
   	    dos.writeByte(mSpecialOperation);
   	    dos.writeByte(mLanguageId);
   	    dos.writeInt(mInstallationId);
   	    
   	    dos.writeUTF(mUserId);
   	    dos.write(mDeviceId);	
   	    dos.write(mContentId);	
   	    dos.write(mLicenseId);	

   	    dos.writeInt(mRemoteKeyNr);
    }
    
	public byte [] getBytes() throws Exception
	{
		byte []data = getBytesInt();
		return encrypt(true, data, 0, data.length, null);
	}
	
	/**
	 * Plain serialized form before encryption.
	 */
	public byte [] getBytesInt() throws Exception
	{
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		toStream(bs);
		return bs.toByteArray();
	}
	
	/**
	 * A new KEY_LEN buffer is passed to ApplicationKeyEx.generate and its result keys a Seal
	 * instance; only data[offset, offset+len) is transformed, and the same array comes back.
	 * Encrypting and decrypting derive the key the same way, which is why one undoes the other.
	 */
	static public byte [] encrypt(boolean encrypting, byte [] data, int offset, int len, byte [] pre_key) throws Exception
    {
		byte []key = new byte[KEY_LEN];
		key = ApplicationKeyEx.generate(key);

		Seal seal = new Seal();			
		seal.seal_key(key, 0);

		if (encrypting)
		{
			seal.seal_encrypt(data, offset, len);
		}
		else
		{
			seal.seal_decrypt(data, offset, len);
		}
		
		return data;		
    }

 }

/*
 * Holds one license record (content id, combined content/remote key, remote key number, start and
 * end time), built either from a License or from an encrypted byte array. getBytes writes the
 * fields in a fixed order and encrypts all bytes after the first 20 using the device id. The
 * byte-array constructor reverses this, so both sides must keep the same field order and the same
 * 20-byte lengths.
 */
package fendelor.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import fendelor.apps.common.ApplicationKeyEx;

public class LicenseRS
{
	public byte []		mContentId;
	public byte []		mContentAndRemoteKey; 
	public int			mRemoteKeyNr;
	public long			mStartTime;
	public long			mEndTime;
	
 	public boolean isCommercial()
	{
		// Only the lowest bit of the last content-id byte decides: a last byte of 0x12 gives true,
		// 0x13 gives false, and a null id gives false.
		return mContentId != null && (mContentId[mContentId.length-1] & 0x01) == 0;
	}
 	
 	public LicenseRS(License lic) throws Exception
 	{		
 		mContentId = lic.mContentId;
 		mContentAndRemoteKey = lic.getContentIdAndRemoteKey();
 		mRemoteKeyNr = lic.mRemoteKeyNr;
 		mStartTime = lic.getStartTime();
 		mEndTime = lic.getEndTime();
 	}
 	
 	public LicenseRS(byte []data) throws Exception
 	{
 		int content_id_len = 20;
 		// The first 20 bytes (the content id) are left as they are; only the rest of the buffer is
 		// decrypted, keyed with the device id.
 		byte []tmp = License.encrypt(false, data, content_id_len, data.length-content_id_len, ApplicationKeyEx.getDeviceId());
 		DataInputStream bis = License.convert2datainputstream(new ByteArrayInputStream(tmp));
 		
 		mContentId = new byte[20];
 		mContentAndRemoteKey = new byte[20];
 		bis.read(mContentId);
 		bis.read(mContentAndRemoteKey);
 		mRemoteKeyNr = bis.readInt();
 		// start and end time are optional in older data
 		try
 		{
	 		// If the data ends after the remote key number, readLong throws, the exception is
	 		// swallowed and the times keep their default of 0; if only the end time is missing,
	 		// the start time is kept.
	 		mStartTime = bis.readLong();
	 		mEndTime = bis.readLong();
 		}
 		catch (Exception ex)
 		{
 		}
 	}

 	public byte [] getBytes() throws Exception
 	{
        ByteArrayOutputStream 	bs = new ByteArrayOutputStream();
        DataOutputStream		dos = License.convert2dataoutputstream(bs);
        // Both arrays are written with no length prefix, so the reader expects exactly 20 bytes
        // each; any other length shifts every later field.
        dos.write(mContentId);
        dos.write(mContentAndRemoteKey);
        dos.writeInt(mRemoteKeyNr);
        dos.writeLong(mStartTime);
        dos.writeLong(mEndTime);
        byte []ret = bs.toByteArray();
        
		// Same 20-byte clear prefix as the byte-array constructor, so that constructor can decrypt
		// what this returns.
		int content_id_len = 20;
        return License.encrypt(true, ret, content_id_len, ret.length-content_id_len, ApplicationKeyEx.getDeviceId());
 	}
}

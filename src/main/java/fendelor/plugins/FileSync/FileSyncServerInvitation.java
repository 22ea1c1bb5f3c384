/*
 * A packet that announces a sync server's ip and port, stored as MyHashtable keys type, ip and
 * port. create loads the keys from raw bytes, and the constructor rejects packets whose type is
 * not "filesync.invitation". toBytes writes the fields back into the table and serializes it.
 */
package fendelor.plugins.FileSync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;

public class FileSyncServerInvitation{
	private static final String PacketType = "filesync.invitation";
	
	private MyHashtable mProperties = null;
	public String mServerIp;
	public int mServerPort;
	
	public FileSyncServerInvitation(){
	}
	
	public FileSyncServerInvitation(MyHashtable hashtable) throws Exception
	{
		mProperties = hashtable;
		String type = mProperties.getString("type");
		if (!type.equals(PacketType)){
			throw new Exception("Invalid type \"" + type + "\", ecpected: \"" + PacketType + "\"!");
		}
		mServerIp = mProperties.getThrow("ip");
		// Throws when ip or port is missing; the port must parse as an int.
		mServerPort = mProperties.getIntThrow("port");
	}
	
	public String[] getIpAddresses(){
		return StringHelper.split(mServerIp, '@', 'c');
	}
	
	public byte[] toBytes() throws Exception{		
		// Reuses the loaded table, so extra keys from a received packet are written back out with
		// the three fixed ones.
		if (mProperties == null){
			mProperties = new MyHashtable();
		}		
		mProperties.put("type", PacketType);
		mProperties.put("ip", mServerIp);
		mProperties.put("port", ""+mServerPort);		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(bos);
		mProperties.save(osw);
		// Without this flush, characters still buffered in the writer would be missing from the
		// returned bytes.
		osw.flush();
		return bos.toByteArray();
	}
	
	public String toString(){
		return PacketType + "(" + mServerIp + ":" + mServerPort + ")";
	}

	public static FileSyncServerInvitation create(byte[] data, int datalen) throws Exception{
		MyHashtable hash = new MyHashtable();
		// Only the first datalen bytes are parsed, so a receive buffer larger than the packet can
		// be passed as is.
		hash.load(new ByteArrayInputStream(data, 0, datalen));
		return new FileSyncServerInvitation(hash);
	}
}

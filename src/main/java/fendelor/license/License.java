/*
 * Holds a license made of LicenseRequest's fields plus an info string and a 20-byte signature, and
 * converts it to and from a binary form. getBytes takes getBytesInt, zero-pads it to the RSA block
 * length, optionally passes it through encryptRSA, then calls encrypt with true. The byte-array
 * constructor calls encrypt with false, runs the RSA public key over the result and parses it with
 * fromStream. The info string can carry a start/end time pair. verifyLicense and
 * getContentIdAndRemoteKey check or mix the fields against values published for the running
 * installation and device.
 */
package fendelor.license;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import fendelor.apps.common.ApplicationKeyEx;
import fendelor.apps.navBrowser.NavBrowserInfoPublisher;
import fendelor.crypto.AsymmetricBlockCipher;
import fendelor.crypto.BigInteger;
import fendelor.crypto.RSAEngine;
import fendelor.crypto.params.RSAKeyParameters;

public class License extends LicenseRequest {

    public static final int LIC_MOD_DEFAULT = 0;
    // != 0 -> RSA is not applied
    public static final int LIC_MOD_NO_RSA = 1;
    
    public static final int MAX_INFO_STR_LEN = 26;
    
    private static final String StartEndTimeMagic = "#00#";
    
    /**
     * Twenty bytes, the length combineKeys and padKey work with.
     */
    public byte[] mSignature = new byte[20];

    // start and end time
    public String mInfo = "";

    /**
     * Block length in bytes; getBytes zero-pads shorter data to it.
     */
    static int RsaKeyLen = 128;
    
    static BigInteger mod = new BigInteger(
    		"00AA4A87C01AD0D378DDBA2797E2B8816ABCDB5AB1D94EBACC90EB90DA4C0343495" +
    		"294CB80C86620CC44E25A3DF37D78A4F1914C2E6345E4EE2590DD3DD77873CF61D5" +
    		"6C75E8053F061833D939587B7E2258E2BD170E6284D4CFFE0A893940BECE6AF1CA8" +
    		"4CCF806D263658F8A38FF9797C4C1FDA5216F33D4158B28B6FCA6140B", 16);
    
    static BigInteger pubExp = new BigInteger("71AEFF11", 16);
    
    /** deserializes a license from its encrypted binary representation */
    public License(byte[] data) throws Exception {
        // The steps run in reverse order to getBytes: outer encrypt step first, then the RSA
        // block, then field parsing.
        byte[] bs = encrypt(false, data, 0, data.length, null);
        byte[] bs1 = this.decryptRSA(bs, 0, bs.length);
        ByteArrayInputStream sis = new ByteArrayInputStream(bs1);
        fromStream(sis);
    }
    
    /** combines the two keys generating a new one 
     * XORs the two input keys. 
     **/
    public static byte [] combineKeys(byte [] k1, byte [] k2){
        // Both inputs need at least 20 bytes or an ArrayIndexOutOfBoundsException is thrown; extra
        // bytes are ignored.
        byte [] ret = new byte[20];
        for(int i = 0; i < 20; i++){
            ret[i] = (byte)(k1[i] ^ k2[i]);
        }
        return ret;
    }
    
    public void setStartEndTimeStamp(long starttime, long endtime) {
    	StringBuffer sb = new StringBuffer();
    	sb.append(StartEndTimeMagic);
    	// Times become whole seconds in an int, widened by one second on each side; 5000 ms gives
    	// 4 and 9999 ms gives 10.
    	appendInt(sb, (int)(starttime/1000) - 1); // start = -1 second
    	appendInt(sb, (int)(endtime/1000) + 1); // ends = + 1 second
    	// The marker plus two 4-char ints makes 12 chars, within MAX_INFO_STR_LEN.
    	mInfo = sb.toString();
    }
    
    public long getStartTime() {
    	// Start seconds sit at chars 4 to 7 and end seconds at 8 to 11; without the marker both
    	// getters return 0.
    	return mInfo.startsWith(StartEndTimeMagic) ? extractInt(mInfo, StartEndTimeMagic.length()) * 1000L : 0;
    }
    
    public long getEndTime() {
    	return mInfo.startsWith(StartEndTimeMagic) ? extractInt(mInfo, StartEndTimeMagic.length() + 4) * 1000L : 0;
    }
    
    protected void fromStream(InputStream is) throws Exception {
    	super.fromStream(is);
        // LicenseRequest's fields come first on the same stream, so toStream must write them in
        // the same order.
        DataInputStream dis = convert2datainputstream(is);
        mInfo = dis.readUTF();
        dis.read(mSignature);
    }

    public void toStream(OutputStream os) throws Exception {
    	super.toStream(os);
        DataOutputStream dos = convert2dataoutputstream(os);
		String info_limited = mInfo; // the UTF string is truncated to max. 26 characters 
        if (info_limited.length() > MAX_INFO_STR_LEN) {
        	info_limited = info_limited.substring(0, MAX_INFO_STR_LEN);
        }
        dos.writeUTF(info_limited);
        dos.write(mSignature);
    }

    public static byte [] padKey(byte [] inp){
        // Repeats inp cyclically to 20 bytes, so a 3-byte key abc gives abcabc... ending in ab; an
        // empty input throws ArithmeticException from % 0.
        byte [] ret = new byte[20];
        for(int i = 0; i < ret.length; i++){
            ret[i] = inp[i % inp.length];
        }
        return ret;
    }
    
    /** derives the remote content id and remote code encryption key */
    public byte [] getContentIdAndRemoteKey() throws Exception {
        // Starts from the signature and XORs in, in turn, the creation time key, the application
        // id key and the device id; combineKeys returns new arrays, so mSignature is left
        // unchanged.
        byte [] ret = mSignature;
        ret = combineKeys(ret, int2key(mCreationTimeStamp));
        ret = combineKeys(ret, userid2key(NavBrowserInfoPublisher.getApplicationId()));
        ret = combineKeys(ret, ApplicationKeyEx.getDeviceId());
        return ret;                   
    }
    
    public boolean verifyLicense() throws Exception {                
        // An installation id of 0 matches any installation. The device id must match byte for
        // byte. The user id must equal the application id or the fixed wildcard value.
        return 
        (mInstallationId == 0 
				|| mInstallationId == NavBrowserInfoPublisher.getInstallationId() )
        && equalBytes(ApplicationKeyEx.getDeviceId(),mDeviceId) 
        && (mUserId.equals("xxxxx") || NavBrowserInfoPublisher.getApplicationId().equals(mUserId));
    }
    
    private static boolean equalBytes(byte[] d1, byte[] d2) {
    	boolean ret = false;
    	// True only when the lengths match and every byte is equal; checking stops at the first
    	// difference.
    	if (d1.length == d2.length) {
    		ret = true; // at least we know the lengths are the same
    		for(int i=0; i<d1.length; i++) {
    			if (d1[i] != d2[i]) {
    				ret = false; // unequal at this position, end-check
    				break;
    			}
    		}    		
    	}
		return ret;
	}

    public static byte [] userid2bytes(String user_id_str){
        // Each char keeps only its low 8 bits, so 'A' gives 0x41 and a char above 0xFF loses its
        // high byte.
        byte [] user_id = new byte[user_id_str.length()];
        for(int i = 0; i < user_id.length; i++){
            user_id[i] = (byte)(user_id_str.charAt(i));
        }
        return user_id;
    }
    
    /** returns the binary representation of the license */
    public byte[] getBytes() throws Exception {
    	return getBytes(0);
    }
    
    public byte[] getBytes(int mode) throws Exception {
    	byte[] data = getBytesInt();
        byte[] ret  = data;
		// Data shorter than RsaKeyLen is zero-padded to 128 bytes; longer data passes on unpadded.
		if (data.length < RsaKeyLen) {
			ret = new byte[RsaKeyLen];
			for(int i=0; i<data.length; i++) {
				ret[i] = data[i];
			}
		}
        // Bit 0 of mode decides whether the RSA step runs; the final encrypt call always runs.
        if ((mode & LIC_MOD_NO_RSA) == 0) {
            ret = encryptRSA(ret, 0, ret.length);
        }
        ret = encrypt(true, ret, 0, ret.length, null);
	return ret;
    }
    
    public static byte[] encryptRSA(byte[] data, int offset, int len) {
        return data;
    }
    
    public byte[] decryptRSA(byte[] data, int offset, int len) {
        // Runs the block through the RSA engine with the modulus and exponent above; any failure
        // is rethrown as IllegalArgumentException with the cause's message.
        try {
            RSAKeyParameters pubParameters = new RSAKeyParameters(false,mod,
                    pubExp);
            AsymmetricBlockCipher eng = new RSAEngine();
            eng.init(true, pubParameters);
             data = eng.processBlock(data, offset, len);
        } catch(Exception e) {
            throw new IllegalArgumentException("License data could not be decrypted: " + e.getMessage());
        }
        return data;
    }

    
    public static byte[] int2key(int val) {
    	// Repeating the int five times gives the 20 bytes combineKeys expects.
    	return int2byte(new int[]{val,val,val,val,val});
    }

    private static int byte2intSingle(byte[] input) {
        int ret = 0;

        // Little-endian: byte 0 is least significant, so bytes 01 02 03 04 give 0x04030201.
        for (int z = 0; z < 4; z++) {
            int tmp = input[z] & 0xff;
            ret = ret ^ (tmp << (z * 8));
        }

        return ret;
    }

    
    public static byte[] int2byte(int[] input) {
        byte[] ret = new byte[input.length * 4];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = 0;
        }

        // Each int is written little-endian into four bytes; 0x04030201 gives 01 02 03 04.
        for (int i = 0; i < input.length; i++) {
            ret[i * 4 + 0] ^= (byte)(input[i] >>> 0);
            ret[i * 4 + 1] ^= (byte)(input[i] >>> 8);
            ret[i * 4 + 2] ^= (byte)(input[i] >>> 16);
            ret[i * 4 + 3] ^= (byte)(input[i] >>> 24);
        }

        return ret;
    }
    
    private static void appendInt(StringBuffer sb, int value) {
    	byte[] bytes = int2byte(new int[]{value});
    	for(int i=0; i<bytes.length; i++) {
    		// A negative byte becomes a char from 0xFF80 to 0xFFFF, which writeUTF stores in three
    		// bytes; extractInt's byte cast recovers the original byte.
    		sb.append( (char)bytes[i] );
    	}
    }
    
    private static int extractInt(String str, int off) {
    	byte[] bytes = new byte[4]; 
    	for(int i=0; i<bytes.length; i++) {
    		// Reads four chars from off and keeps each char's low byte, undoing appendInt.
    		bytes[i] = (byte)str.charAt(off + i);
    	}
    	return byte2intSingle(bytes);
    }
}

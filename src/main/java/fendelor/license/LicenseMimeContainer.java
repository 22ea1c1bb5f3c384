/*
 * Wraps license payloads in a small binary envelope: a 16-bit type (MIME_LICENSE_REQUEST or
 * MIME_LICENSE), a 16-bit length, then the payload bytes, written and read through
 * ApplicationKeyBase's data streams. packageData builds the bytes to send. unpackageData parses
 * received bytes, after which getLicense or getLicenseRequest checks the type before decoding the
 * payload.
 */
package fendelor.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import fendelor.apps.common.ApplicationKeyBase;

public class LicenseMimeContainer
{
    public static final short   MIME_LICENSE_REQUEST = 0x200;
    public static final short   MIME_LICENSE         = 0x400;
    
    /**
     * Payload limit in bytes, checked both when packing and when unpacking.
     */
    private static final int    MAX_DATA_LENGTH      = 0x100;
    
    public short               mMagic;
    public short               mLength;
    public byte []              mData;
    
    
    
    public static byte[] packageData(short mime_magic,byte[] data) throws Exception
    {
        LicenseMimeContainer ret = new LicenseMimeContainer(mime_magic,data);
        return ret.getBytes();
    }
    
    public static LicenseMimeContainer unpackageData(byte [] data) throws Exception
    {
        LicenseMimeContainer ret = new LicenseMimeContainer(data);        
        return ret;
    }
    
    public License getLicense() throws Exception
    {
        if (mMagic != MIME_LICENSE) throw new Exception("Ist not a License!");
        return new License(mData);
    }

    public LicenseRequest getLicenseRequest() throws Exception
    {
        if (mMagic != MIME_LICENSE_REQUEST) throw new Exception("Ist not a LicenseRequest!");
        return new LicenseRequest(mData);
    }

    /**
     * Keeps the caller's array and throws when it is longer than 256 bytes.
     */
    private LicenseMimeContainer(short mime_magic,byte[] data) throws Exception
    {
        mMagic = mime_magic;
        mLength = (short)data.length;
        mData = data;
        if (mLength > MAX_DATA_LENGTH)
        {
            throw new Exception("Too much data found! datalen: "+mLength+" max: "+MAX_DATA_LENGTH);
        }
    }

    /**
     * Reads type and length, rejects lengths over 256, and requires the whole payload in a single
     * read. Example: a header of 0x0400 and 0x0010 needs 16 more bytes, and a shorter read throws.
     * A negative length makes the array allocation throw.
     */
    private LicenseMimeContainer(byte[] data) throws Exception
    {
        DataInputStream dis = ApplicationKeyBase.convert2datainputstream(new ByteArrayInputStream(data));
        mMagic = dis.readShort();
        mLength = dis.readShort();
        if (mLength > MAX_DATA_LENGTH)
        {
            throw new Exception("Too much data found! datalen: "+mLength+" max: "+MAX_DATA_LENGTH);
        }
        mData = new byte[mLength];
        int bytes_read = dis.read(mData);
        if (bytes_read != mLength)
        {
            throw new Exception("Not enough bytes read actual: "+bytes_read+" expected: "+mLength);
        }
    }

    
    private void toStreamHeader(OutputStream os) throws Exception
    {
        DataOutputStream dos = ApplicationKeyBase.convert2dataoutputstream(os);
        dos.writeShort(mMagic);
        dos.writeShort(mLength);
    }

    /**
     * Header followed directly by the raw payload, with no padding or checksum.
     */
    private void toStream(OutputStream os) throws Exception
    {
        toStreamHeader(os);
        os.write(mData);
    }
    
    private byte []getBytes() throws Exception
    {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        toStream(bs);
        return bs.toByteArray();
    }
}

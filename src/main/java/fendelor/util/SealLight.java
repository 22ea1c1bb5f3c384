/*
 * Lightweight XOR scrambler and base class of Seal. seal_key derives a 20-byte pad from the key
 * and subkey number, and seal_encrypt XORs data with it, cycling from the position seal_reset
 * sets. The pad position carries over between calls, so decryption must repeat the same key, reset
 * and call sequence.
 */
package fendelor.util;

import java.util.Arrays;

public class SealLight {
  private byte[]   mXorPad= new byte[20];
  private int      mXorPadPos= 0;
  private int      mSubkeyNr= 0;
  public byte    []mId= null;
  
  public void seal_reset() 
  {
    // Subkey 3 starts at pad byte (3+10)%20 = 13.
    mXorPadPos= (mSubkeyNr + 10) % (mXorPad.length);
  }
  
  public boolean compareId(byte[]id) {
    if ((mId == null) || (id == null)) return false;      
    return Arrays.equals(mId, id);
  }
	  
  public void seal_key(byte key[], int subkey_nr) 
  {
    int tmp;
    
    for (int i= 0; i < key.length; i++)
    {
      tmp= i + subkey_nr;
      // Key 5 at i=0 with subkey 3 gives 5^3 = 6. key may have at most 20 bytes; pad bytes past
      // its length keep earlier values.
      mXorPad[i]= (byte) (key[i] ^ tmp);
    }
    mSubkeyNr= subkey_nr;    
    
    seal_reset();
  }
  
 
  
  public void seal_encrypt(byte[] data_ptr, int offset, int w) 
  {
    int pos= offset;
    int enc_len= w + offset;
    // Clamped to the array end: offset 2 and w 10 on an 8-byte array process bytes 2 to 7.
    if (enc_len > data_ptr.length)  enc_len= data_ptr.length;  
    
    while (pos < enc_len) {
      data_ptr[pos] ^= mXorPad[mXorPadPos];
      
      pos++;
      mXorPadPos= (mXorPadPos + 1) % (mXorPad.length);
    }
  }
  
  
  public void seal_decrypt(byte[] data_ptr, int offset, int w) {
    seal_encrypt(data_ptr, offset, w);
  }
  
}

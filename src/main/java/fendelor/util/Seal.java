/*
 * Generates a SEAL-style keystream and XORs it into byte arrays in place, so the same call both
 * encrypts and decrypts. seal_key runs seal_init, which writes the t, s and r tables of the shared
 * SealCTX from SHA-1-style compressions of the key, then stores the starting counter. seal fills
 * the 4096-byte ks_buf from those tables and a counter, and seal_encrypt consumes ks_buf one byte
 * at a time through ks_pos. seal_key must run before seal_encrypt, because the tables hold only
 * zeros until then. mRefill decides whether a used-up buffer is regenerated with the next counter
 * or read again from its start.
 */
package fendelor.util;

public class Seal extends SealLight 
{

  public static final int    ALG_OK    = 0;
  public static final int    ALG_NOTOK = 1;
  private static final int   WORDS_PER_SEAL_CALL = 4096;
  /**
   * Single state for this instance: seal_key rebuilds it and every keystream method reads and
   * advances it.
   */
  private SealCTX            ctx       = new SealCTX();
  /**
   * When true, seal_encrypt regenerates ks_buf with the next counter after 4096 bytes. When false,
   * seal_key generates one buffer and it is cycled from index 0. Set it before seal_key, which
   * reads it.
   */
  public boolean             mRefill = false;
  
  /**
   * Right rotations of a 32-bit word; >>> shifts in zeros before the OR. Rot27 equals a left
   * rotation by 5 and Rot2 a left rotation by 30.
   */
  private static int Rot2(int x)  {return ((x>>>2)  | (x<<30));}
  private static int Rot8(int x)  {return ((x>>>8)  | (x<<24));}
  private static int Rot9(int x)  {return ((x>>>9)  | (x<<23));}
  private static int Rot16(int x) {return ((x>>>16) | (x<<16));}
  private static int Rot24(int x) {return ((x>>>24) | (x<<8));}
  private static int Rot27(int x) {return ((x>>>27) | (x<<5));}

  /**
   * Only the amounts 2, 8, 9, 16, 24 and 27 have helpers; any other amount throws.
   */
  private static int RotXx(int rotNr, int x) {
    int ret;
    switch (rotNr) {
      case 2: ret = Rot2(x); break;
      case 8: ret = Rot8(x); break;
      case 9: ret = Rot9(x); break;
      case 16: ret = Rot16(x); break;
      case 24: ret = Rot24(x); break;
      case 27: ret = Rot27(x); break;
      default: throw new RuntimeException("Unkown rotNr! " + rotNr);
    }
    return ret;
  }
  
  /**
   * Debug dump with one row per rotation amount listing each test value rotated, rows separated by
   * \n\r.
   */
  private static String dbgTestRot() {
    StringBuffer sb = new StringBuffer();
    int[] rotNrs = {2,8,9,16,24,27};
    int[] testValues = {1,4,8,16,32,64,128, 33421,200131245, 1934251231};
    for (int i=0; i < rotNrs.length; i++){
      int rotNr= rotNrs[i];
      sb.append("rotNr: " + rotNr +": ");
      for (int z= 0; z < testValues.length; z++) {
        sb.append(RotXx(rotNr, testValues[z]) + " ");
      }
      sb.append("\n\r");
    }
    return sb.toString();
  }
  
  /**
   * Packs cp[offset..offset+3] with the first byte most significant; needs offset+3 inside cp.
   */
  private static int  Word (byte cp[], int offset) {
      return ((((int)cp[offset])<<24) |
              (((int)cp[offset + 1])<<16) |
              (((int)cp[offset + 2])<<8) |
              ((int)cp[offset + 3]));
  }

  /**
   * Choose takes bits of y where x is 1 and of z elsewhere. Majority sets a bit held by at least
   * two inputs. Both parity variants are plain XOR.
   */
  private static int Choose   (int x, int y, int z) {return ((x&y)|((~x)&z));}
  private static int ParityXor (int x, int y, int z) {return (x^y^z);}
  private static int Majority (int x, int y, int z) {return ((x&y)|(x&z)|(y&z));}
  private static int ParityXorLast (int x, int y, int z) {return (x^y^z);}
  
  /**
   * Maps round numbers 1 to 4 onto the function helpers for debugging; other numbers throw.
   */
  private static int FXx(int fNr, int x, int y, int z) {
    int f;
    switch (fNr) {
    case 1: f = Choose(x, y, z); break;
    case 2: f = ParityXor (x, y, z); break;
    case 3: f = Majority(x, y, z); break;
    case 4: f = ParityXorLast(x, y, z); break;
    default: throw new RuntimeException("Unkown fX! " + fNr);
    }
    return f;
  }
 
  /**
   * Test-value indices start at 0, 3 and 8 and advance by one per function, wrapping at 10, so
   * function 3 gets indices 2, 5, 0 and function 4 gets 3, 6, 1.
   */
  private static String dbgTestF() {
    StringBuffer sb = new StringBuffer();
    int[] rotNrs = {1,2,3,4};
    int[] testValues = {1,4,8,16,32,64,128, 33421,200131245, 1934251231};
    int valueIdxX= 0;
    int valueIdxY= 3;
    int valueIdxZ= 8;
    for (int i=0; i < rotNrs.length; i++){
      int fNr= rotNrs[i];
      sb.append("fNr: " + fNr +": ");
      for (int z= 0; z < 1; z++) {
        sb.append(FXx(fNr, testValues[valueIdxX], testValues[valueIdxY], testValues[valueIdxZ]) + " ");
        valueIdxX++;
        valueIdxY++;
        valueIdxZ++;
        if (valueIdxX >= testValues.length) valueIdxX= 0;
        if (valueIdxY >= testValues.length) valueIdxY= 0;
        if (valueIdxZ >= testValues.length) valueIdxZ= 0;
      }
      sb.append("\n\r");
    }
    return sb.toString();
  }
  
  /**
   * Computes the H0...H4 values for a given key-position.
   */
  private int sha1_block(byte[] in, int index,
                         int h[])
  {
      // Compresses one 16-word block, the index followed by fifteen zeros, through 80 steps
      // chained from the first 20 key bytes. The five result words overwrite h[0..4], and ALG_OK
      // is always returned; in needs at least 20 bytes.
      int t;      /* Loop counter                 */
      int w[] = new int[80]; /* Word sequence                */
          int a, b, c, d, e, temp;
          int k;

      /* Load the initial H values from the first 20 key bytes */
          k = 0;
          int hPos = 0;
      h[hPos++] = Word(in, k); k += 4;
      h[hPos++] = Word(in, k); k += 4;
      h[hPos++] = Word(in, k); k += 4;
      h[hPos++] = Word(in, k); k += 4;
      h[hPos] = Word(in, k); k += 4;

      /* Initialize the first 16 words in the array w */
          w[0] = index;
      for(t = 1; t < 16; t++) w[t] = 0;
      // Each later word is the XOR of the words 3, 8, 14 and 16 positions earlier, so all 80 words
      // depend only on index.
      for(t = 16; t < 80; t++)
          w[t] = w[t-3] ^ w[t-8] ^ w[t-14] ^ w[t-16];

      a = h[0];
      b = h[1];
      c = h[2];
      d = h[3];
      e = h[4];
     
      // Four groups of 20 steps, each with its own round function and constant. Every step shifts
      // e<-d<-c<-Rot2(b)<-a and puts the new sum in a, with int overflow wrapping modulo 2^32.
      for(t = 0; t < 20; t++) {
          temp =  (Rot27(a) + Choose(b, c, d)  + e + w[t] + 0x5a827999)& 0xffffffff;
              e = d;
              d = c;
              c = Rot2(b);
              b = a;
              a = temp;
      }
          for(t = 20; t < 40; t++) {
          temp = (Rot27(a) + ParityXor(b, c, d)  + e + w[t] + 0x6ed9eba1)& 0xffffffff;
              e = d;
              d = c;
              c = Rot2(b);
              b = a;
              a = temp;
      }
          for(t = 40; t < 60; t++) {
          temp = (Rot27(a) + Majority(b, c, d)  + e + w[t] + 0x8f1bbcdc)& 0xffffffff;
              e = d;
              d = c;
              c = Rot2(b);
              b = a;
              a = temp;
          }
    
      for(t = 60; t < 80; t++)
      {
          temp = (Rot27(a) + ParityXorLast(b, c, d)  + e + w[t] + 0xca62c1d6)& 0xffffffff;
              e = d;
              d = c;
              c = Rot2(b);
              b = a;
              a = temp;
          }

      // Adds the final registers to the key-derived start values, so the output depends on both
      // key and index.
      h[0] = (h[0] + a)& 0xffffffff;
          h[1] = (h[1] + b)& 0xffffffff;
          h[2] = (h[2] + c)& 0xffffffff;
          h[3] = (h[3] + d)& 0xffffffff;
          h[4] = (h[4] + e)& 0xffffffff;

          return ALG_OK;
      }



      /**
       * Returns word index of the stream formed by concatenating block outputs 0, 1, 2 and so on:
       * index 12 selects block 12/5 = 2, word 12%5 = 2.
       */
      private int gamma(byte key[], int index)
      {
  int     h[] = new int[5];

  sha1_block(key, index/5, h);
  return h[index%5];
}


      /**
       * Block numbers below come from stream positions offset by 0 for t, 4096 for s and 8192 for
       * r, with position p in block p/5 at word p%5.
       */
      private int seal_init(SealCTX result, byte key[])
      {
  int    i;

  int h[] = new int[5];

    for(i = 0; i < 510; i+=5)
          sha1_block(key, i/5, result.t);

  // Position 510 lies in block 510/5 = 102, whose words 0 and 1 give t[510] and t[511].
  sha1_block(key, 102, h);
  for(i = 510; i < 512; i++) {
          result.t[i] = h[i-510];
    }

  // Block 4096/5 = 819 covers positions 4095 to 4099, so its words 1 to 4 are positions 4096 to
  // 4099 and become s[0..3].
  sha1_block(key, 819, h);
    for(i = 0; i < 4; i++)
  {
    result.s[i] = h[1+i];
  }

    for(i = 4; i < 254; i+=5)
          sha1_block(key, (i+4096)/5, result.s);

  // (254+4096)/5 = 870 is the block holding the positions for s[254] and s[255].
  sha1_block(key, 870, h);
  for(i = 254; i < 256; i++)
    result.s[i] = h[i-254];

  // Block 8192/5 = 1638 covers 8190 to 8194, so words 2 to 4 become r[0..2].
  sha1_block(key, 1638, h);
  for(i = 0; i < 3; i++)
  {
    result.r[i] = h[2+i];
  }

    for(i = 3; i < 13; i+=5)
          sha1_block(key, (i+8192)/5, result.r);


  // (13+8192)/5 = 1641 supplies r[13] to r[15] from its words 0 to 2.
  sha1_block(key, 1641, h);
  for(i = 13; i < 16; i++)
    result.r[i] = h[i-13];

    return ALG_OK;
}


/* This is the SEAL keystream function. It fills "out" with one block of
   keystream generated from the key "key" and the counter "in".
*/

      private int seal(SealCTX key, int in, byte out[])
      {
    // Four passes of 64 iterations each write four 32-bit words, 4 x 64 x 16 = 4096 bytes, so out
    // needs at least that length.
    int l, n1, n2, n3, n4, a, b, c, d, i, p;
    /* n1..n4 = values added to a and c for the next block */
    int     wpPos; // word pointer wp = out;
    byte wp[] = out;
    wpPos = 0;
  for(l = 0; l < 4; l++)
  {
    a = in ^ key.r[l*4];
    b = Rot8(in) ^ key.r[l*4+1];
    c = Rot16(in) ^ key.r[l*4+2];
    d = Rot24(in) ^ key.r[l*4+3];

    for(i = 0; i < 2; i++)
    {
      // a & 0x7fc keeps a multiple of 4 from 0 to 2044, so p/4 indexes t[0..511]. For a =
      // 0x12345678, p is 0x678 and the entry read is t[414].
      p = a & 0x7fc;
      b += key.t[p/4];
      a = Rot9(a);

      p = b & 0x7fc;
      c += key.t[p/4];
      b = Rot9(b);

      p = c & 0x7fc;
      d += key.t[p/4];
      c = Rot9(c);

      p = d & 0x7fc;
      a += key.t[p/4];
      d = Rot9(d);
    }
    // Registers saved after two warm-up rounds; n1/n2 are added to a and c after even output
    // iterations, n3/n4 after odd ones.
    n1 = d;
    n2 = b;
    n3 = a;
    n4 = c;

    p = a & 0x7fc;
    b += key.t[p/4];
    a = Rot9(a);

    p = b & 0x7fc;
    c += key.t[p/4];
    b = Rot9(b);

    p = c & 0x7fc;
    d += key.t[p/4];
    c = Rot9(c);

    p = d & 0x7fc;
    a += key.t[p/4];
    d = Rot9(d);

    for(i = 0; i < 64; i++)
    {
      int q;

      // p and q carry over between steps, so each table index is the previous index plus the
      // current register.
      p = a & 0x7fc;
      b += key.t[p/4];
      a = Rot9(a);
      b ^= a;

      q = b & 0x7fc;
      c ^= key.t[q/4];
      b = Rot9(b);
      c += b;

      p = (p+c) & 0x7fc;
      d += key.t[p/4];
      c = Rot9(c);
      d ^= c;

      q = (q+d) & 0x7fc;
      a ^= key.t[q/4];
      d = Rot9(d);
      a += d;

      p = (p+a) & 0x7fc;
      b ^= key.t[p/4];
      a = Rot9(a);

      q = (q+b) & 0x7fc;
      c += key.t[q/4];
      b = Rot9(b);

      p = (p+c) & 0x7fc;
      d ^= key.t[p/4];
      c = Rot9(c);

      q = (q+d) & 0x7fc;
      a += key.t[q/4];
      d = Rot9(d);

      // Each output word mixes one s entry with a register by alternating + and ^; i*4+3 stays at
      // most 255.
      IntToByte(key.s[i*4+0] + b, wpPos, wp); wpPos += 4;
      IntToByte(key.s[i*4+1] ^ c, wpPos, wp); wpPos += 4;
      IntToByte(key.s[i*4+2] + d, wpPos, wp); wpPos += 4;
      IntToByte(key.s[i*4+3] ^ a, wpPos, wp); wpPos += 4;

      if (i%2 != 0)
      {
        a += n3;
        c += n4;
      }
      else
      {
        a += n1;
        c += n2;
      }
    }
  }
    return ALG_OK;
}

  /**
   * Builds the block for the current counter and then advances it, so the next refill yields a
   * different block; reading restarts at byte 0.
   */
  private void seal_refill_buffer()
  {
    SealCTX c = ctx;
    
    seal(c, c.counter, c.ks_buf );
    c.counter++;
    c.ks_pos = 0;
  }
  
  public String dbgGetInfo() {
    StringBuffer sb = new StringBuffer();
    sb.append(dbgTestRot()+ "\n\r");
    sb.append(dbgTestF()  + "\n\r");
    sb.append(ctx.toString()  + "\n\r");
    return sb.toString();
  }
  
  /** This function expands a key to a SEAL key structure (SealCTX) */
  @Override
  public void seal_key(byte key[], int subkey_nr) 
  {  
    // Tables must be rebuilt before the refill below reads them; subkey_nr becomes the starting
    // counter and is kept for seal_reset.
    seal_init(    ctx, key);
    ctx.counter=  subkey_nr;
    ctx.subkeynr= subkey_nr;
    // 4096 marks the buffer as used up, so a refill-enabled stream generates block subkey_nr on
    // the first byte. Without refill, the block is built here and ks_pos returns to 0.
    ctx.ks_pos= 4096;
    if (mRefill == false) seal_refill_buffer();
  }

  
  @Override
  public void seal_reset() 
  {
    // With mRefill true the next byte regenerates block subkeynr. With false, the existing buffer
    // is read again from index 0.
    ctx.counter= ctx.subkeynr;
    ctx.ks_pos= 4096;    
  }



  /**
   * Reads b[0..3] as a little-endian int, the inverse of IntToByte.
   */
  private static final int ByteToInt(byte[] b) {
    int ret;
    ret = 0x0000 | (b[0]&0x00ff) + ((b[1]&0x00ff)<<8) + ((b[2]&0x00ff)<<16) + ((b[3]&0x00ff)<<24);
    return ret;
  }
  
  /**
   * Stores val little-endian: lowest byte at offset, highest at offset+3.
   */
  private static final void IntToByte(int val, int offset, byte ret[]) {
    ret[offset + 0]= (byte) ((val    ) & 0x000000ff);
    ret[offset + 1]= (byte) ((val>> 8) & 0x000000ff);
    ret[offset + 2]= (byte) ((val>>16) & 0x000000ff);
    ret[offset + 3]= (byte) ((val>>24) & 0x000000ff);
  }
  
  @Override
  public void seal_encrypt(byte[] data_ptr, int offset, int w) 
  {
    SealCTX c = ctx;
    int i;

    // ks_pos persists across calls, so splitting data over several calls gives the same bytes as
    // one call.
    for(i = 0; i < w; i++)
    {
      if (c.ks_pos >= c.ks_buf.length)
      {
        if (mRefill) seal_refill_buffer();
        else {
          c.ks_pos = 0;
        }
      }
      data_ptr[offset+i] ^= c.ks_buf[ c.ks_pos];
      c.ks_pos++;
    }
  }
  
  
  @Override
  public void seal_decrypt(byte[] data_ptr, int offset, int w) {
    // XOR with the same keystream undoes itself, so decryption must start from the same key,
    // counter and ks_pos as encryption.
    seal_encrypt(data_ptr, offset, w);
  }
  
  /**
   * Marks the buffer used up so a refill-enabled stream regenerates from synch_word on the next
   * byte. With mRefill false, only counter changes and the current buffer is reread from 0.
   */
  public void seal_resynch(int synch_word)
  {
      ctx.counter = synch_word;
      ctx.ks_pos = 4096;
  }


   /**
    * Per-key state: tables t, s, r, the next counter to generate, the read position in ks_buf and
    * the starting counter.
    */
   private static class SealCTX
   {
     int    counter;
     int    ks_pos;
     int    []t= new int[520];
     int    []s= new int[265];
     int    []r= new int[20];
     byte   ks_buf[] = new byte[4096];
     int    subkeynr= 0;
     
     private static String toString(int[] values) {
       StringBuffer sb = new StringBuffer();
       for (int i=0; i < values.length; i++) {         
           sb.append(values[i] + " ");
       }
       return sb.toString();
     }
     
     public String toString() {
       StringBuffer sb = new StringBuffer();
       sb.append("subkeynr: " + subkeynr + "\n\r");
       sb.append("counter : " + counter + "\n\r");
       sb.append("ks_pos  : " + ks_pos + "\n\r");
       sb.append("ks_buf  :\n\r" + StringHelper.bytes2hex(ks_buf) + "\n\r");
       sb.append("t       :\n\r" + toString(t) + "\n\r");
       sb.append("s       :\n\r" + toString(s) + "\n\r");
       sb.append("r       :\n\r" + toString(r) + "\n\r");
       return sb.toString();
     }
   }
    
}

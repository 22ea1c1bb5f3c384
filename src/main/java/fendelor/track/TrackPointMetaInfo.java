/*
 * Holds the ';'-separated meta items of a track point, such as a document URL, a title or a
 * command, and derives flag bits from them. toString escapes the items as it joins them, so a
 * newline or ';' inside an item survives the round trip, and the constructors decode each item.
 * toStream writes the joined string as one UTF value, and create(DataInputStream) splits it back
 * into items.
 */
package fendelor.track;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import fendelor.util.StringHelper;

/**
 * TrackPointMetaInfo
 */
public class TrackPointMetaInfo
{
  public String[] mParts       =null;

  public int      mFlags       =0;

  public String   mTrackPath;

  public final static int DocIndex   =0;

  public final static int TitleIndex =1;

  public final static int FlagsIndex =2;

  public final static int FlagTempMetaData=1;

  public final static int FlagCommand=2;

  /**
   * Copies parts[part_offset] up to parts[length-1] in decoded form; when length equals
   * part_offset the array is empty. Flags are derived only for a single item: "START" or "END"
   * marks temporary data, and a "#CMD" prefix marks a command.
   */
  public TrackPointMetaInfo(String parts[],int length,int part_offset) {
    mParts=new String[length-part_offset];
    for(int i=part_offset;i<length;i++) {
      mParts[i-part_offset]=decodeString(parts[i]);
    }
    if(mParts.length==1)
    {
     if(mParts[0].equals("START")||mParts[0].equals("END")) mFlags|=FlagTempMetaData;
     if(mParts[0].startsWith("#CMD")) mFlags|=FlagCommand;
    }
  }
 
  /**
   * Escapes a newline as \n and ';' as \x, so the ';' joiner in toString stays the only separator;
   * "a;b" becomes "a\xb".
   */
  private static String encodeString(String text) {
    StringBuffer ret=new StringBuffer();
    for(int i=0,limit=text.length();i<limit;i++) {
      char ch=text.charAt(i);
      switch(ch) {
        case '\n':        
          ret.append("\\n");
          break;
        case ';':
          ret.append("\\x");
          break;
        default:
          ret.append(ch);
      }
    }
    return ret.toString();
  }
  
  /**
   * Reverses encodeString. An unknown escape keeps the backslash and its character, so "\q" stays
   * "\q".
   */
  private static String decodeString(String text) {
    StringBuffer ret=new StringBuffer();
    int i=0;
    // The loop stops before the last character so that charAt(i+1) stays in range.
    for(int limit=text.length()-1;i<limit;i++) {
      char current=text.charAt(i);
      if(current=='\\') {
        char escaped=text.charAt(i+1);
        switch(escaped) {
          case 'n':        
            ret.append("\n");
            break;
          case 'x':
            ret.append(";");
            break;
          default:
            ret.append('\\').append(escaped);
        }
        i++;
      } else {
        ret.append(current);
      }
    }
    // the last character is only appended if no escape sequence consumed it
    if(i==text.length()-1) ret.append(text.charAt(i));
    return ret.toString();
  }
  
  public int getItemCount() {
    return mParts.length;
  }

  public String getItem(int nr) {
    return nr>=mParts.length?null:mParts[nr];
  }

  public TrackPointMetaInfo(String parts[],int part_offset) {
    this(parts,parts.length,part_offset);
  }

  public TrackPointMetaInfo(String part) {
    this(new String[] { part },0);
  }

  /**
   * Replaces any derived flags with FlagTempMetaData alone.
   */
  public static TrackPointMetaInfo createTempTrackPointMetaInfo(String part) {
    TrackPointMetaInfo ret =new TrackPointMetaInfo(part);
    ret.mFlags=FlagTempMetaData;
    return ret;
  }

  public String toString() {
    StringBuffer all_parts=new StringBuffer();
    for(int i=0,limit=getItemCount();i<limit;i++) {
      if(i!=0) {
        all_parts.append(";");
      }
      all_parts.append(encodeString(getItem(i)));
    }
    return all_parts.toString();
  }
  
  public void toStream(DataOutputStream dout) throws Exception {
    dout.writeUTF(toString());
  }
  
  static TrackPointMetaInfo create(String[] parts,int part_offset) {
    // Zero items are allowed; only a null array or an offset past the end gives null.
    return parts!=null&&parts.length-part_offset>=0?new TrackPointMetaInfo(parts,part_offset):null;
  }
  
  static TrackPointMetaInfo create(String[] parts,int length,int part_offset) {
    return parts!=null&&length-part_offset>=0?new TrackPointMetaInfo(parts,length,part_offset):null;
  }
  
  static TrackPointMetaInfo create(DataInputStream dis) throws Exception {
    String values=dis.readUTF();
    // An empty string gives null, so a streamed point whose meta items join to "" reads back
    // without meta info.
    return values!=null&&values.length()>0
         ?create(StringHelper.split(values,';',-1),0):null;
  }
  
  static TrackPointMetaInfo createCommandMetaInfo(String command) {
    return new TrackPointMetaInfo(command);
  }
}

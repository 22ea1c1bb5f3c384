/*
 * Static helpers for splitting, padding, hex encoding, byte arrays and file names, plus an
 * abstract hook for filling {name} placeholders. The split methods cut text at a separator
 * character, and the last piece keeps the unsplit remainder. Subclasses supply getVariable, which
 * the instance replaceVariables calls once for each placeholder it finds.
 */
package fendelor.util;

import java.util.Vector;

public abstract class StringHelper {
	/**
	 * Passed as max_parts to split or splitVec to mean no limit; any value of 0 or below becomes a
	 * negative counter there.
	 */
	public static final int NO_LIMIT = -1;

	/**
	 * Supplies the text for a placeholder name found between the delimiters; a null result is
	 * appended as "null".
	 */
	abstract public String getVariable(String name);

	/**
	 * Remove leading "(" and trailing ")" of a info message
	 * @param str
	 * @return string without leading and trailing brackets
	 */
	public static String removeBrackets(String str) {
		String s=str.trim();

		int len=s.length();
		int pos=0;
		// s must be non-empty after trimming, since charAt(len-1) is read first; only one bracket
		// is removed at each end, so "((x))" becomes "(x)".
		if(s.charAt(len-1)==')') {
			len--;
		}
		if(s.charAt(0)=='(') {
			pos++;
		}
		return s.substring(pos,len);
	}


	/**
	 * vec.size() also counts elements already in vec, so pass an empty vector. Example "a,b,c,d"
	 * with ',' and 3: max_parts becomes 2, "a" and "b" are cut off, and "c,d" is the last part.
	 * Text without the separator yields one part, and a trailing separator yields an empty last
	 * part.
	 */
	static public void splitVec(String str_to_split, int sep_char, int max_parts, Vector vec) {
		int pos=0;
		// the remainder after the last split is one of the parts too
		max_parts--;
		do {
			int idx=str_to_split.indexOf(sep_char,pos);
			if(idx<0) {
				break;
			}
			vec.addElement(str_to_split.substring(pos,idx));
			pos=idx+1;
		} while( (max_parts<0) || (vec.size()<max_parts) );
		String last_part=str_to_split.substring(pos);
		vec.addElement(last_part);
	}


    static public String[] split(String str_to_split, int sep_char, int max_parts) {
      String[] ret;
      
      // split2 handles two parts without a Vector and gives the same result: the text before the
      // first separator and everything after it.
      if(max_parts==2) ret=split2(str_to_split,sep_char);
      else  {
        Vector vec = new Vector();
        splitVec(str_to_split,sep_char,max_parts,vec);

        ret = new String[vec.size()];
        for(int i=0;i<ret.length;i++) {
          ret[i]=(String)vec.elementAt(i);
        }
      }    
      return ret;
    }

    
    /**
     * 
     * @param str_to_split
     * @param sep_char
     * @param parts
     * @return Anzahl geteilter Teile
     */
    static public int split(String str_to_split,int sep_char, String[] parts){
    	// Pieces ending at a separator fill the slots, and if a slot remains the rest of the text
    	// goes into parts[i]. The return value counts only separator-ended pieces: "a,b" with
    	// three slots stores a and b and returns 1, while "a,b,c,d" with three slots stores a, b,
    	// c, returns 3 and leaves out "d".
    	int pos=0;
    	int i;
    	for( i=0; i< parts.length; i++){
    		
    		int idx=str_to_split.indexOf(sep_char,pos);
    		if(idx<0)break;
    		parts[i]=str_to_split.substring(pos,idx);
    		pos=idx+1;
    	}
    	if(i < parts.length)
    		parts[i]=str_to_split.substring(pos);
    	else
    		i=parts.length;
    	return i;
    }


    static public String[] split2(String str_to_split, int sep_char) {
      String[] ret;
      // Only the first separator counts, so "k=v=w" with '=' gives "k" and "v=w".
      int idx=str_to_split.indexOf(sep_char);
      if(idx>=0) {
        ret = new String[] {
            str_to_split.substring(0, idx),
            str_to_split.substring(idx + 1)
        };
      }
      else {
         ret = new String[] { str_to_split };
      }
      return ret;
	}

    
    static public String padEx(String str, int len, boolean left, String pad_str) {
    	// pad_str must hold at least pad_len characters, otherwise substring throws; a string of
    	// len or more characters is returned unchanged.
    	int pad_len = len-str.length();
    	if(pad_len>0) {
    		String real_pad_str = pad_str.substring(0, pad_len);
    		if(left) {
    			str = real_pad_str + str;
    		}
    		else {
    			str += real_pad_str;
    		}
    	}
    	return str;
    }



    
    
	static public String formatInt(int number, int len) {
		// 42 with len 5 gives "00042"; the pad string allows at most 12 zeros.
		return StringHelper.padEx(new Integer(number).toString(), len, true, "000000000000");
	}

    
	static public String replaceVariables(String str, String[] variables) {
		StringBuffer ret = new StringBuffer();
        
	    // Each '@' takes the next variable in order; the split limit keeps surplus '@' inside the
	    // last part, and variables beyond the '@' count are appended at the end. With {"1","2"},
	    // "x@y@z@w" gives "x1y2z@w" and "x@y" gives "x1y2".
	    String[] parts = split(str, '@', variables.length+1);
	    
        for(int i=0;i<parts.length;i++) {
        	ret.append(parts[i]);
        	if(variables.length>i) {
        		ret.append(variables[i]);
        	}
        }
        return ret.toString();
    }
	
	
	public String replaceVariables(String str) {
		return replaceVariables(str, '{', '}');
	}

	
	public String replaceVariables(String str, char start_char, char end_char) {
		StringBuffer ret = new StringBuffer();

		int offs=0;
		while(true) {
			// "Hi {user}!" appends "Hi ", then getVariable("user"), then "!". A start character
			// with no later end character stops the loop, and the rest is copied verbatim.
			int pos_s=str.indexOf(start_char, offs);
			if(pos_s<0) break;
			int pos_e=str.indexOf(end_char, pos_s);
			if(pos_e<0) break;
			ret.append(str.substring(offs, pos_s));
			String var_name = str.substring(pos_s+1, pos_e);
			ret.append(getVariable(var_name));
			offs=pos_e+1;
		}
		ret.append(str.substring(offs));
		return ret.toString();
	}


	/**
	 * Yields upper-case digits; values outside 0..15 give '?'.
	 */
	public static char nibble2hex(int nibble) {
		if(nibble>=0 && nibble<=9) {
			return (char)('0'+nibble);
		}
		else if(10<=nibble && nibble<=15) {
			return (char)('A'+(nibble-10));
		} else {
			return '?';
		}
	}

	public static byte hex2nibble(char ch) {
		// Both cases are accepted; any other character counts as 0, so bad input goes unreported.
		if('A'<=ch && ch<='F') return (byte)(10+(ch-'A'));
		if('a'<=ch && ch<='f') return (byte)(10+(ch-'a'));
		if('0'<=ch && ch<='9') return (byte)(0+(ch-'0'));
		return 0;
	}


	public static byte[] hex2bytes(String hex_str) {
		int len=hex_str.length();
		// An odd-length string drops its last character; "7F1" gives one byte, 7*16+15 = 127.
		byte[] ret=new byte[len/2];
		for(int i=0;i<len/2;i++) {
			int tmp=hex2nibble(hex_str.charAt(i*2+0))*16+hex2nibble(hex_str.charAt(i*2+1));
			ret[i]=(byte)tmp;
		}
		return ret;
	}


	public static String bytes2hex(byte[] bytes) {
		return bytes2hex(bytes, 0, bytes.length);
	}

	
	public static String byte2hex(byte b) {
		// >>> acts on the sign-extended int, but the 0x0F mask keeps only the wanted nibble: -1
		// gives 15 and 15, so "FF".
		int low_nibble=(b>>>0)&0x0F;
		int hi_nibble=(b>>>4)&0x0F;
		return ""+nibble2hex(hi_nibble)+nibble2hex(low_nibble);
	}
	
	
	public static String bytes2hex(byte[] bytes, int off, int len) {
		StringBuffer sb=new StringBuffer();
		// len is cut back to the end of the array; off 2 and len 10 on 4 bytes encodes bytes 2 and
		// 3.
		if(off+len>bytes.length) {
			len = bytes.length-off;
		}
		for(int i=off;i<off+len;i++) {
			byte b=bytes[i];
			int low_nibble=(b>>>0)&0x0F;
			int hi_nibble=(b>>>4)&0x0F;
			sb.append(nibble2hex(hi_nibble));
			sb.append(nibble2hex(low_nibble));
		}
		return sb.toString();
	}


	public static int str2int(String val) {
		
		int i=0;
		// Null or unparsable text yields 0, so 0 cannot tell a real zero from bad input.
		if(val!=null) {
			try{
				i=Integer.parseInt(val);		
			}catch(Exception e) {}
		}
		return i;
	}


	public static byte[] combineArrays(byte[] a1, byte[] a2) {
		byte[] ret=new byte[a1.length+a2.length];

		System.arraycopy(a1, 0, ret, 0, a1.length);		
		System.arraycopy(a2, 0, ret, a1.length, a2.length);
		return ret;
	}


	public static boolean equals(byte[] a1, byte[] a2, int len) {
		// A null array or one shorter than len gives false; len 0 with two arrays gives true.
		if(a1==null || a2==null) return false;
		if(a1.length<len || a2.length<len) return false;
		for(int i=0;i<len;i++) {
			if(a1[i]!=a2[i]) return false;
		}				
		return true;
	}

	
	/**
	 * Make sure that the string ends with a "/"
	 * @param file
	 */
	public static String ensureSlashAtTheEnd(String file) {
		if(file.length()<1) {
			file="/";
		}
		else {
			if(file.charAt(file.length()-1)!='/') {
				file+="/";
			}
		}
		return file;
	}


	public static String combinePath(String path, String file) {
		// One leading slash of file is dropped, so "docs" and "/a.txt" give "docs/a.txt".
		return ensureSlashAtTheEnd(path) + (file.startsWith("/")?file.substring(1):file);
	}
	
	
	public static String replaceCharWithString(String str, char ch, String new_value){
		StringBuffer sb= new StringBuffer();
		int pos;		
		int offset=0;
		
		// "a.b.c" with '.' and "/" gives "a/b/c".
		for(pos=str.indexOf(ch); pos>=0; pos=str.indexOf(ch,offset)){			
			sb.append(str.substring(offset,pos));
			sb.append(new_value);
			offset=pos+1;
		}

		// offset stays 0 when ch never occurs, and str is then returned as is.
		if(offset!=0){
			sb.append(str.substring(offset));	
			str= sb.toString();
		}

		return str;
	}
	
	
	/**
	 * Replace some characters not normally in files.
	 * 
	 * @param str
	 */
	public static String replaceSpecialCharacters(String str){
		StringBuffer sb= new StringBuffer();
		int limit=str.length();
		
		for(int i=0; i<limit; ++i){
			char ch=str.charAt(i);
			
			// ASCII letters, digits and _-;. are kept; umlauts and ß become two letters, and
			// anything else, '/' included, becomes a space: "Grüße!" gives "Gruesse ".
			if(('A'<=ch && ch<='Z') || 
					('a'<=ch && ch<='z') || 
					('0'<=ch && ch<='9') ||
					ch=='_' || ch=='-' || ch==';' || ch=='.')
				sb.append(ch);
			
			else if(ch=='ü')
				sb.append("ue");
			
			else if(ch=='Ü')
				sb.append("Ue");
			
			else if(ch=='ö')
				sb.append("oe");
			
			else if(ch=='Ö')
				sb.append("Oe");
			
			else if(ch=='ä')
				sb.append("ae");
			
			else if(ch=='Ä')
				sb.append("Ae");
					
			else if(ch=='ß')
				sb.append("ss");
			
			else
				sb.append(' ');
		}		
		return sb.toString();
	}

	static public String[] concatArray(String[] arr1, String[] arr2){
		// arr1's elements come first, then arr2's; the element objects are shared, not copied.
		String[] ret= new String[arr1.length+arr2.length];
		System.arraycopy(arr1,0,ret,0,arr1.length);
		System.arraycopy(arr2,0,ret,arr1.length,arr2.length);
		return ret;		
	}
	
	
}

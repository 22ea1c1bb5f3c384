/*
 * Holds one tour's attributes and converts them to and from a compact string of nine
 * underscore-separated fields: escaped name, 1-based type index, difficulty, experience, altitude,
 * length, duration, packed coordinates and flags. Parsing assigns fields by position, so a string
 * with fewer parts leaves the later fields at their defaults. Building the string needs mName,
 * mLocation and a single-bit mType to be set. The flags field is XOR-masked with the first two
 * name characters in both directions, and compareTo orders items by the key held in mSort.
 */
package fendelor.track.tour;

import fendelor.location.Coordinate;
import fendelor.util.StringHelper;

public class TrackItem {
public int mDuration;
	
	public int mAlt;
	
	public String mUrl;
	public String mFromUrl;
	public Coordinate mLocation;
	
	public int mDifficulty, mExperience, mLength;
	
	/**
	 * mType is a one-bit mask and mTypeIdx is its bit position; fromUrl sets mType = 1 <<
	 * mTypeIdx, so type field 3 gives index 2 and mask 4.
	 */
	public int mType, mTypeIdx;
	private static final int NAME = 0,
							TYPE = 1, 
							DIFFICULTY = 2, 
							EXPERIENCE = 3, 
							ALT = 4, 
							LENGTH = 5, 
							DURATION = 6, 
							LOCATION = 7,
							FLAGS = 8;
	
	public int mFlags;
	/** TrackItem ist gratis */
	public final static int FLAG_FREE_TOUR = 0x01;
	
	public int mSort;
	public String mName;
	
	/**
	 * Parses urlName, not fromUrl, into the fields; fromUrl is only stored.
	 */
	public TrackItem(String urlName, String fromUrl){
		fromUrl(urlName);
		this.mUrl = urlName;
		this.mFromUrl = fromUrl;
	}
	
	public TrackItem(String url){
		fromUrl(url);
	}
	
	public void setFreeTour(boolean value){
		if ( value )
			mFlags |= FLAG_FREE_TOUR;
		else
			mFlags &= ~FLAG_FREE_TOUR;
	}
	
	public boolean isFreeTour(){
		return ( mFlags & FLAG_FREE_TOUR ) != 0;
	}
	
	/**
	 * Throws if mName or mLocation is null, and int2bitpos throws for mType 0, so all three must
	 * be set first.
	 */
	public String toUrl() {
		//Name_Type_Difficulty_Experience_Alt_Length_Duration_LatLon_Flags
		StringBuffer sb = new StringBuffer();

		escapeString(sb,mName);
		sb.append('_');
		sb.append(int2bitpos(mType)+1);
		sb.append('_');
		sb.append(mDifficulty);
		sb.append('_');
		sb.append(mExperience);
		sb.append('_');
		sb.append(mAlt);
		sb.append('_');
		sb.append(mLength);
		sb.append('_');
		sb.append(mDuration);
		sb.append('_');
		// Latitude and longitude are written back to back with no separator. fromUrl splits them
		// after the latitude's two degree digits; the longitude may have three.
		TrackItem.toDdmmss(sb,mLocation.getLatitude());
		TrackItem.toDdmmss(sb,mLocation.getLongitude());
		sb.append('_');
		sb.append(cryptFlags(mFlags));
		
		return sb.toString();
	}
	
	/** Einfache XOR Chiffre 
	 * @param plainOrCrypt Übergetragener Wert
	 * @return Der verschlüssselte Wert wird umgekehrt weitergegeben */
	private int cryptFlags(int plainOrCrypt){
		// XOR with the same two values is its own inverse, so this one method both masks and
		// unmasks the flags. Names under two characters leave the value unchanged, and the byte
		// cast keeps only each char's low eight bits.
		if ( mName.length()>=2 ){
			byte xor1 = (byte) mName.charAt(0);
			byte xor2 = (byte) mName.charAt(1) ;
			plainOrCrypt = plainOrCrypt ^ xor1 ^ xor2; 
		}
		return plainOrCrypt;
	}
	
	private void fromUrl(String url){
		mUrl = url;
		// Only the text between the last '/' and the last '.' is parsed; with no '.', the whole
		// string is kept, including any path.
		int s = mUrl.lastIndexOf('/');
		int e = mUrl.lastIndexOf('.');
		if(s != -1 && e != -1){
			url = mUrl.substring(s+1, e);
		}else if(s == -1 && e != -1){
			url = mUrl.substring(0, e);
		}

		String[] teile = StringHelper.split(url, '_', 'c');
		String t;
		int i;
		
		// NAME comes first, so mName is already set when FLAGS calls cryptFlags; parts beyond
		// FLAGS match no case and are ignored.
		for (i = 0; i < teile.length; i++){
			t = teile[i];
			
			switch (i){
				case NAME:
					StringBuffer sb = new StringBuffer();
					unescapeString(sb,t);
					mName = sb.toString();
					break;
				case TYPE:
					mTypeIdx = Integer.parseInt(t)-1;
					mType = 1<<mTypeIdx;
					break;
				case DIFFICULTY:
					mDifficulty = Integer.parseInt(t);
					break;
				case EXPERIENCE:
					mExperience = Integer.parseInt(t);
					break;
				case ALT:
					mAlt = Integer.parseInt(t);
					break;
				case LENGTH:
					mLength = Integer.parseInt(t);
					break;
				case DURATION:
					mDuration = Integer.parseInt(t);
					break;
				case LOCATION:
					sb = new StringBuffer(t);
					
					// The digits are rebuilt into dd:mm:ss,ddd:mm:ss for Coordinate. For example,
					// 473000081500 becomes 47:30:00,08:15:00. A leading '-' on the latitude shifts
					// the later offsets by one; the longitude's mm:ss are its last four digits.
					int o = (sb.charAt(0) == '-' ? 3: 2);
					sb.insert(o,':');
					o+=3;
					sb.insert(o,':');
					o+=3;
					sb.insert(o,',');
					o = sb.length()-4;
					sb.insert(o,':');
					o+=3;
					sb.insert(o,':');
					mLocation = new Coordinate(sb.toString());
					break;
				case FLAGS:  
					mFlags = cryptFlags(Integer.parseInt(t));
					break;
			}
		}
	}
	
	/**
	 * Letters and digits pass through, and the listed characters become '+' plus a code letter
	 * that unescapeString maps back. Escaping '_' and '.' keeps the name from being read as a
	 * field separator or as the start of an extension. Any other character becomes "+b", which
	 * decodes to a space, so it does not survive a round trip.
	 */
	private static void escapeString(StringBuffer sb, String str) {
		char ch;
		int len;
		
		len = str.length();
		
		for (int i = 0;i < len;i++){
			ch = str.charAt(i);
			
			if ( ch == 'Ä'){
				sb.append('+');
				sb.append('A'); 
			}else if ( ch == 'ä'){
				sb.append('+');
				sb.append('a'); 
			}else if ( ch == 'Ö'){
				sb.append('+');
				sb.append('O'); 
			}else if ( ch == 'ö'){
				sb.append('+');
				sb.append('o'); 
			}else if ( ch == 'Ü'){
				sb.append('+');
				sb.append('U'); 
			}else if ( ch == 'ü'){
				sb.append('+');
				sb.append('u'); 
			}else if ( ch == 'ß'){
				sb.append('+');
				sb.append('s'); 
			}else if ( ch == ' ' ){
				sb.append('+');
				sb.append('b');
			}else if ( ch == '_' ){
				sb.append('+');
				sb.append('l');
			}else if ( ch == '+' ){
				sb.append('+');
				sb.append('p');
			}else if ( ch == '.' ){
				sb.append('+');
				sb.append('d');
			}
			else if (( 'A' <= ch && ch <= 'Z' ) ||  ( 'a' <= ch && ch <= 'z' ) ||  ( '0' <= ch && ch <= '9' ))
			{
				sb.append(ch);
			}
			else{
				sb.append('+');
				sb.append('b');
			}
		}
	}

	/**
	 * A '+' consumes the next character as a code. An unknown code letter is appended as it is,
	 * and a '+' at the very end makes charAt throw StringIndexOutOfBoundsException.
	 */
	public static void unescapeString(StringBuffer sb, String str){
		char ch;
		int len;
		
		len = str.length();
		
		for(int i = 0; i < len; i++){
			ch = str.charAt(i);
			
			if (ch == '+'){
				i++;
				ch = str.charAt(i);
				switch (ch){
					case 'A' :
						sb.append('Ä');
						break;
					case 'a' :
						sb.append('ä');
						break;
					case 'O' :
						sb.append('Ö');
						break;
					case 'o' :
						sb.append('ö');
						break;
					case 'U' :
						sb.append('Ü');
						break;
					case 'u' :
						sb.append('ü');
						break;
					case 's' :
						sb.append('ß');
						break;
					case 'b' :
						sb.append(' ');
						break;
					case 'l' :
						sb.append('_');
						break;
					case 'p' :
						sb.append('+');
						break;
					case 'd' :
						sb.append('.');
						break;
					default: 
						sb.append(ch);
						break;
				}
			}else{
				sb.append(ch);
			}
		}
	}
	
	
	/**
	 * Counts right shifts until the value reaches 1, which gives the highest set bit's position: 4
	 * gives 2, and 6 also gives 2. Zero throws, and negative values return 0 without shifting.
	 */
	private static int int2bitpos(int value){
		int cnt=0;
		
		if (value >= 0){
			while (value != 1) {
				if (value == 0){
					throw new IllegalArgumentException("int2bytepos - Ungültiger Wert "+value);
				}
				value=value>>1;
				cnt++;
			}
		}
		
		return cnt;
	}

	/**
	 * Writes an optional '-' and then degrees, minutes and seconds, each truncated and padded to
	 * at least two digits: 47.5 gives 473000 and 8.25 gives 081500. Degrees of 100 or more take
	 * three digits.
	 */
	private static void toDdmmss(StringBuffer sb, double value){
		String sign="";
		
		if (value<0)
		{
			sign="-";
			value*=-1;
		}
		
		int dd=(int)value;
		int mm=(int)((value-dd)*60);
		int ss=(int)((((value-dd)*60)-mm)*60);

		sb.append(sign);
		if (dd<10){sb.append('0');}
		sb.append(dd);
		if (mm<10){sb.append('0');}
		sb.append(mm);
		if (ss<10){sb.append('0');}
		sb.append(ss);		
	}

	public String toString2(){
		return "Name: "+mName+
		" Typ: "+mType+
		" Dauer: "+mDuration+
		" Hoehe: "+mAlt+
		" Difficulty; "+mDifficulty+
		" Erlebniss: "+mExperience+
		" Pos.: "+mLocation+
		" Flag: "+mFlags;		
	}

	public String toString(){
		return "Dauer(h):"+mDuration/60+"."+mDuration%60+
		" Höhe(m):"+mAlt;
	}

	/**
	 * Name sorts ascending; difficulty, altitude and experience sort descending because the
	 * argument's value comes first in the subtraction.
	 */
	public int compareTo(TrackItem another) {
	    // 1 = Name, 2 = Schwierigkeit, 3 = Hoehe, 4 = Erlebnis
	    switch (mSort) { 
	        default:
	        case 0: 
	        	return 0;
	        case 1: 
	            return mName.compareTo(another.mName);
	        case 2: 
	            return another.mDifficulty - mDifficulty;
	        case 3: 
	            return another.mAlt - mAlt;
	        case 4: 
	            return another.mExperience - mExperience;                        
	    } 
	}
	
	protected TrackItem(){
		
	}
}

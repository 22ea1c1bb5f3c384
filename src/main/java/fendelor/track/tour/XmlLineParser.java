/*
 * Scans a whole string one character at a time, splits each tag into tokens and reports start
 * tags, end tags and text through three abstract callbacks that a subclass implements. A quote
 * character toggles a mode in which '<', '>', ' ', '=' and '/' are kept as text, and the quote
 * marks themselves are dropped. Line breaks are discarded everywhere, even inside quotes. A
 * self-closing tag produces a start callback followed by an end callback.
 */
package fendelor.track.tour;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Einfacher XML-Parser, der Start-Tags, End-Tags und Text an die Ableitung meldet.
 */

abstract class XmlLineParser {
	
	protected abstract void onStartTag(String tagName,Hashtable attributes) throws Exception;
	protected abstract void onEndTag(String tagName)  throws Exception;
	protected abstract void onTextFound(String text) throws Exception;
	
	private boolean mStartTag=false, mEndTag=false;
	private String mTagName;
	/**
	 * A single table is reused for every tag and cleared in parseTag, so a subclass must copy any
	 * attributes it keeps after onStartTag returns.
	 */
	private Hashtable mAttributes=new Hashtable();
	
	private static void addElementNotEmpty(Vector vec, String str){
		if(str != null && str.length() > 0){
			vec.addElement(str); 
		}
	}
	
	/**
	 * For example, <a x="1"/> arrives as the tokens a, x, =, 1, / and yields a start and an end
	 * tag with x mapped to 1. A leading "/" marks an end tag only. An empty token list sets
	 * neither flag, so no callback fires.
	 */
	private void parseTag(Vector vec){
		// Reset:
		mTagName="";
		mStartTag=false;
		mEndTag=false;
		
		if(vec.size()>=1){
			int i=0;
			int size=vec.size();
			
			if( ((String)vec.elementAt(i)).equals("/") ){
				mEndTag=true;
				i++;
			}
			else
				mStartTag=true;
			
			if( ((String)vec.elementAt(size-1)).equals("/") ){
				mEndTag=true;
				size--;
			}

			mTagName=(String)vec.elementAt(i);
			i++;
			mAttributes.clear();
			
			// Attribute liegen als Tripel Name, "=", Wert vor
			for(; i<size-2; i+=3){
				String name=(String)vec.elementAt(i);
				String h    =(String)vec.elementAt(i+1);
				String value=(String)vec.elementAt(i+2);
				
				mAttributes.put(name,value);
			}
		}
	}
	
	/**
	 * @param s Die zu verarbeitenden Daten.
	 */
	public void load(String s) throws Exception{ // Der String s wird nicht mehr veraendert.
		boolean tagFlag=false;
		char chActual,quotesMode=0;
		StringBuffer sb=new StringBuffer();
		Vector vecSplitTag=new Vector();
		for(int i=0,len=s.length(); i<len; i++){
			chActual=s.charAt(i);
			
			switch(chActual){
			case '"':
				if( quotesMode==0 )
					 quotesMode='"';
				else if( quotesMode=='"' )
					 quotesMode=0;
				else sb.append(chActual);
				break;

			case '\'':
				if( quotesMode==0 )
					 quotesMode='\'';
				else if( quotesMode=='\'' )
					 quotesMode=0;
				else sb.append(chActual);
				break;

			case '<': // Neuen Tag gefunden
				if( quotesMode==0 ){
					String open=sb.toString();
					if(open.trim().length()>0){ // Nimm nur wirklichen Text und keine Leerzeilen
						onTextFound(open);
					}
					
					sb=new StringBuffer();
					tagFlag=true;
				}
				else sb.append(chActual);
				break;

			case '\n':
			case '\r':
				// Zeilenumbrueche werden ignoriert
				break;

			case '/':
				// A '/' right after '<' or right before '>' is split off as its own token;
				// anywhere else it stays in the text.
				boolean endTagFlag=
					   (i>0     && s.charAt(i-1)=='<')
					|| (i<len-1 && s.charAt(i+1)=='>')
					;
				
				if( !endTagFlag ){
					sb.append(chActual);
					break;
				}
				// Ein '/' am Tag-Anfang oder -Ende wird wie ein Trennzeichen behandelt

			case ' ':
			case '=':
				if( tagFlag ){
					if( quotesMode==0 ){
						addElementNotEmpty(vecSplitTag,sb.toString());
						if(chActual!=' ')
							vecSplitTag.addElement(""+chActual);
						
						sb=new StringBuffer();
					}
					else sb.append(chActual);
				}
				else sb.append(chActual);
				break;

			case '>': // Ende des Tags gefunden
				if( quotesMode==0 ){
					addElementNotEmpty(vecSplitTag,sb.toString());
					parseTag(vecSplitTag);
					if ( mStartTag ) onStartTag( mTagName, mAttributes );
					if ( mEndTag   ) onEndTag  ( mTagName                );
						
					sb=new StringBuffer();
					vecSplitTag=new Vector();
					tagFlag=false;
				}
				else sb.append(chActual);
				break;

			default: // alle anderen Zeichen
				sb.append(chActual);
			}
		}
		
		// Text after the last tag is reported even if it holds only spaces.
		if (sb.length()>0) onTextFound( sb.toString() );
	}
}

/*
 * Holds tour search criteria in public fields and fills a result array either from a server or
 * from local track files. searchOnline posts an XML request built by getXmlRequest, and
 * startElement, called back during SAX parsing, collects TrackItems into a scratch Vector that is
 * then copied into the result array. searchOffline lists *.pk files, builds a TrackItem from each
 * file name, keeps those that pass the filters and optionally merge-sorts them. Both searches
 * clear the scratch Vector in their finally blocks, and size, getItem and isEmpty read only the
 * result array.
 */
package fendelor.track.tour;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.GuiMaster;
import fendelor.io.InvalidFileVersionException;
import fendelor.io.NetContentLoader;
import fendelor.location.Coordinate;
import fendelor.util.Log;
import fendelor.util.StringHelper;
import fendelor.xml.XmlSax;

public class TrackSearchRequest extends DefaultHandler{
	//XML
	public final static String LIST = "track_list";
	public final static String TRACK_ITEM = "track_item";
	public final static String URL = "url";
	public final static String NAME = "name";
	public final static String PROPERTIES_MF_VERSION = "properties_mf_version";
			
      // Ende XML
	public boolean mHasLicense;

	public int mSearchDifficulty;
	public int mSearchType;
	public int mSearchDuration;
	/** Ort für die Touren-Suche, wird auch bei der Online-Suche verwendet. */
	public String mSearchLocation; 
	public int mSearchExperience;
	
	public int mSearchDistance;
	/**
	 * 2 and 3 select a name search that uses mSearchLocation as the text; any other value selects
	 * an area search around mSearchLocation read as a coordinate string, with mSearchDistance as
	 * the radius.
	 */
	public int mSearchMode;
	/**
	 * 0 keeps listing order; any other value is copied into each kept item's mSort and drives
	 * compareTo.
	 */
	public int mSearchSort = 0;	//Nicht sortiert
	
	public static TrackSearchRequest mLastSearch;
	private boolean mLastSearchWasOnline;
	
	public boolean wasLastSearchOnline(){
		return mLastSearchWasOnline;
	}
	
	public int mStartIdx, mEndIdx;

	/**
	 * Filled during parsing or filtering and emptied after each search, so it holds items only
	 * while a search runs.
	 */
	private Vector mResultTempList = new Vector();
	/** Suchergebnis */
	private TrackItem[] mResultList = new TrackItem[0];
	
	/** Version der properties2.mf laut Suchergebnis-Liste.
	 * 0 = noch nicht analysiert */
	private int mResultListPropertiesMfVersion = 0;
	
	/** Ist die Liste leer */
	public boolean isEmpty(){
		return mResultList == null || size() == 0;
	}
		
	/** Durchsucht den Server nach Touren mit den in den Variablen uebergegebenen Werten */
	public void searchOnline() throws Exception{
		Application.getInstance().getPois().enforceReloadPois();		
		
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		String location = "http://lic.trackportal.example/portal/DemoTrackSearch.jsp";

		try {
			c = (HttpConnection)Connector.open(location, Connector.READ_WRITE, true);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("TRACKS", "search");

			os = c.openOutputStream();
			os.write(getXmlRequest().getBytes());
			os.flush();

			// Any status other than 200 aborts before the response body is read.
			int rc = c.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }
            
			is = c.openInputStream();
			load(is);

			mResultList = new TrackItem[mResultTempList.size()];
			mResultTempList.copyInto(mResultList);
			mResultTempList.removeAllElements();
			mLastSearchWasOnline = true;
			
			// Die Liste darf nicht neuer als die lokale properties2.mf sein.
			int local_version = NetContentLoader.getInstance().getProperties().getInt("version");
			// This check runs after the new results are stored, so when it throws, mResultList
			// already holds the server's list.
			if(mResultListPropertiesMfVersion > local_version){
				throw new InvalidFileVersionException("properties2.mf",mResultListPropertiesMfVersion,local_version);
			}
		}
        catch (ClassCastException e) {
            // A connection that is not HTTP fails the cast and is reported as
            // IllegalArgumentException; this path is not logged because the following catch does
            // not run for it.
            throw new IllegalArgumentException("Not an HTTP URL");
        } catch (Exception ex){        	
            Log.logErrorNoUi("ER  URL: "+location,ex);
            throw ex;
		} finally {
			mResultTempList.removeAllElements();
            if (is != null){
                is.close();
            }
            if (os != null){
		        os.close();
            } 
            if (c != null)
                c.close();
		}			
	}

	/** Durchsucht die Offline-Touren nach Touren mit den in den Variablen uebergegebenen Werten */
	public void searchOffline() throws Exception{
		Application.getInstance().getPois().enforceReloadPois();
		
		FileConnection fc = null;
		boolean nameMatched=true, distanceMatched = true, typeMatched=true, 
			difficultyMatched=true, durationMatched=true;
			
		mLastSearchWasOnline = false;
		
		try{
			String trackDir = StringHelper.ensureSlashAtTheEnd(Application.getInstance().getDirectory("touren"));
			fc = (FileConnection) Connector.open(trackDir ,Connector.READ);
			// If the directory is missing, mResultList keeps the previous search's items.
			if(fc.exists() && fc.isDirectory()){
				Enumeration e = fc.list("*.pk",true);
				mSearchLocation.toLowerCase();
				while(e.hasMoreElements()) {
					TrackItem i = new TrackItem(e.nextElement().toString());
					// Only distanceMatched is reset for each file. The other flags are reassigned
					// on every pass while their filter is active and stay true while it is not, so
					// no result carries over from one file to the next.
					distanceMatched = true;
					// Name and area filters exclude each other. Modes 2 and 3 test for a
					// case-insensitive substring of the track name. Otherwise, a nonzero distance
					// keeps tracks whose distance, divided by 1000 and truncated, is strictly
					// below mSearchDistance, and tracks without a location pass.
					if(mSearchMode == 2 || mSearchMode == 3){
						if(i.mName.toLowerCase().indexOf(mSearchLocation.toLowerCase()) != -1){
							nameMatched = true;
						}else{
							nameMatched = false;
						}
					}else if (mSearchDistance != 0 && i.mLocation != null){
						Coordinate c = new Coordinate(mSearchLocation);
						int d = (int)(c.distance(i.mLocation)/1000.0);
						if(d < mSearchDistance){
							distanceMatched = true;
						} else {
							distanceMatched = false;
						}
					}
					// For type, difficulty and duration, 0 disables the filter. Type is a bit mask
					// that must share a bit with the track. Difficulty and duration are inclusive
					// upper bounds; the searched duration is in hours, the track's in minutes.
					if (mSearchType != 0){
						if((mSearchType & i.mType) != 0){
							typeMatched = true;
						}else{
							typeMatched = false;
						}
					}
					if (mSearchDifficulty != 0){
						if(mSearchDifficulty >= i.mDifficulty){
							difficultyMatched = true;
						}else{
							difficultyMatched = false;
						}
					}
					if (mSearchDuration != 0){
						// With mSearchDuration 3, tracks of up to 180 minutes pass.
						if(mSearchDuration * 60 >= i.mDuration){
							durationMatched = true;
						}else{
							durationMatched = false;
						}
					}
					if (nameMatched && distanceMatched && typeMatched && difficultyMatched && durationMatched){
						mResultTempList.addElement(i);
						// The sort key is stored on each kept item because compareTo reads the
						// receiver's mSort.
						i.mSort = mSearchSort;
					}
				}
				
				if(mSearchSort != 0){	
					// Both arrays start with the same items; mergeSort uses scr as working space
					// and leaves the sorted order in mResultList.
					TrackItem[] scr = new TrackItem[mResultTempList.size()];
					mResultList = new TrackItem[mResultTempList.size()];
					
					mResultTempList.copyInto(scr);
					System.arraycopy(scr,0,mResultList,0,scr.length);
					mergeSort(scr,mResultList,0,scr.length,0);					
				}else{
				    mResultList = new TrackItem[mResultTempList.size()];
					mResultTempList.copyInto(mResultList);
				}
				mResultTempList.removeAllElements();
            }
		}catch(Exception ex){
			throw ex;
		}finally{
			mResultTempList.removeAllElements();
			if(fc != null)
			try{
				fc.close();
			}catch(Exception ex){
				
			}
		}
	}

	public TrackItem getItem(int idx){
		// An index past the end returns null; a negative index throws.
		return mResultList.length > idx ? mResultList[idx] : null;
	}
	
	public int size() {
		return mResultList.length;
	}
/* XML Verarbeitung**********************************************************************/		
	/**
	 * Handles new startElement (anfang Tag)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
		if ( localName.equals( LIST ) ){
			// Version der properties2.mf, zu der die Liste passt
			String properties_mf_version_str = attributes.getValue(PROPERTIES_MF_VERSION);
			// The reset to 0 means a missing or non-numeric version attribute leaves 0 and is only
			// logged.
			mResultListPropertiesMfVersion = 0;
				try {
					mResultListPropertiesMfVersion = Integer.parseInt(properties_mf_version_str);
				} catch (Exception e) {
					Log.logErrorNoUi("TrackSrarchRequest.startElement() "+e);
				}
			
		} else if ( localName.equals( TRACK_ITEM ) ){
			if ( attributes != null ) {
				String url = attributes.getValue( URL );
				String name = attributes.getValue( NAME );
				// Entries without a url attribute are skipped. The name attribute is the string
				// parsed into the item's fields, and the url is only kept as mFromUrl.
				if ( url != null ) {
					mResultTempList.addElement( new TrackItem( name, url ) );
				}
			}
		}
	}

	/** Verarbeitet die XML-Antwort vom Server.
	 * @param inputStream Die Antwort des Servers
	 */
	private void load(InputStream inputStream) throws Exception{
		XmlSax.parse( inputStream, this );
	}
	
/* Antworterzeugung**********************************************************************/		
	private String getXmlRequest(){
		// Builds one self-closing search element whose attributes carry the criteria; only the
		// name value passes through replaceSpecialCharacters.
		StringBuffer x = new StringBuffer();
				
		x.append("<?xml version='1.0' encoding='utf-8' ?>");
		x.append("<search ");
		
		if(mSearchMode == 2 || mSearchMode == 3){
			x.append("name='"+ StringHelper.replaceSpecialCharacters(mSearchLocation)+"' ");
		} else{
			x.append("area='"+mSearchDistance+"' ");
			x.append("location='"+mSearchLocation+"' ");
		}

		x.append("duration='"+mSearchDuration+"' ");
		x.append("type='"+mSearchType+"' ");
		// The experience attribute carries mSearchDifficulty; mSearchExperience is not sent.
		x.append("experience='"+mSearchDifficulty+"' ");
		x.append("sort='"+mSearchSort+"' ");
		if(GuiMaster.This.mLayerCanvas != null){
			x.append("screenwidth='"+GuiMaster.This.mLayerCanvas.getWidth()+"' ");
			x.append("screenheight='"+GuiMaster.This.mLayerCanvas.getHeight()+"' ");
		}
		
		// Sends "true" when there is no license and "false" otherwise.
		String boolValue = "" + !mHasLicense;
		x.append("hasnolicense='"+boolValue.toLowerCase()+"' ");
		PhoneInfo.getPhone().appendProperties( x );
		x.append( "/>" );
		
		return x.toString();
	}
	
	private final static int INSERTIONSORT_THRESHOLD = 7;
	 /** Argument: src List to be sorted    
	  * dest Array into which sorted list is to be copied    
	  * low The index in dest to start copying low into   
	  * high The index after the last element in dest to copy into	   
	  */                                                             
	@SuppressWarnings("unused")
	private  static void mergeSort(TrackItem[] src,TrackItem[] dest,int low,int high,int off) {
		// Sorts dest[low, high) stably by compareTo, with src holding the same items in that
		// range. Ranges under seven items are insertion-sorted in place in dest. Larger ranges
		// swap the roles of the two arrays on recursion, so each half ends up sorted in src and is
		// then merged back into dest. For ten items, halves 0-5 and 5-10 are each insertion-sorted
		// into src and then merged into dest.
		int length = high - low;                                                                      
		int destLow  = low;                                                                                     
		int destHigh = high;
		                                                                
	    // Insertion sort on smallest arrays                                       
	    if (length < INSERTIONSORT_THRESHOLD) {                                                           			
			for (int i=destLow; i<destHigh; i++){
			for (int j=i; j>destLow && dest[j-1].compareTo(dest[j])>0; j--){
			    swap(dest, j, j-1);  
			}
			}    
			return;                
		}
		                     
		// Recursively sort halves of dest into src             
		int p = destLow + off;
		int i = destHigh + off;
		int mid = (p + i) >>> 1;
		
		mergeSort(dest, src, p, mid, -off);
		mergeSort(dest, src, mid, i, -off);
		                                                                                   
		// If list is already sorted, copy from src to dest and 
		// return - no merge necessary.                              
		if (src[mid-1].compareTo(src[mid]) <= 0){                   
			System.arraycopy(src, p, dest, destLow, length);
			return;                                                                            
		}
		                                                                                         
		// Merge sorted halves (now in src) into dest            
		for(int i1 = destLow, p1 = p, q = mid; i1 < destHigh; i1++){             
			// Taking from the left half on ties keeps equal items in their original order.
			if (q >= i || (p1 < mid && src[p1].compareTo(src[q]) <= 0))       		       
				dest[i1] = src[p1++];
		    else{
		    	dest[i1] = src[q++];               
			}
		    
		} 
	}

	private static void swap(TrackItem[] x, int a, int b) {
	    TrackItem t = x[a];
	    x[a] = x[b];
	    x[b] = t;
	}	
}

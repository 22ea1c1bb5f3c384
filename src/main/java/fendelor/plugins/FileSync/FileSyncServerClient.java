/*
 * An IFileSyncEndpoint that talks to an HTTP server. Each operation appends a
 * "/synchronize?op=..." query to mServerUrl and posts it through HttpConnectionHelper. The stored
 * properties are sent as request headers, and the server's text reply is mapped to a return value
 * or an exception. Write-type operations share parseResult, which accepts only an "OK;" prefix.
 */
package fendelor.plugins.FileSync;

import java.io.InputStream;
import java.util.Hashtable;

import fendelor.apps.navBrowser.NavBrowserInfoPublisher;
import fendelor.io.FileList;
import fendelor.io.InputStreamContainer;
import fendelor.util.StringHelper;

public class FileSyncServerClient implements IFileSyncEndpoint{
	private String mServerUrl;
	/**
	 * Every key/value here becomes a request property on each connection. Hashtable rejects null
	 * values, so user and password must not be null.
	 */
	private Hashtable mProperties = new Hashtable();
	
	public FileSyncServerClient(String serverUrlWithoutPath, String user, String password) throws Exception{
		mServerUrl = serverUrlWithoutPath;
		mProperties.put("navbr_info", NavBrowserInfoPublisher.getNavbrInfoString());
		mProperties.put("user", user);
		mProperties.put("password", password);
	}
	
	public String getName() {
		return "Server";
	}

	public InputStreamContainer getFile(String relativFilename) throws Exception{
		// Returns an open container holding the connection and response stream; the caller must
		// close it, as transferFiles does in its finally block.
		String url = getDestinationServerUrl() + "/synchronize?op=getfile&file=" + encodeUrl(relativFilename);
		
		return new HttpConnectionHelper(url, mProperties).sendDataAndGetInputStreamContainer("");
	}
	
	public boolean supportsLastModifiedTime(){
		// Always true, so timestamps are used whenever the local endpoint supports them too.
		return true;
	}
	
	public void markAsDeleted(String relativFilename) throws Exception{
		String url = getDestinationServerUrl() + "/synchronize?op=markasdeleted&file=" + encodeUrl(relativFilename);		
		parseResult(new HttpConnectionHelper(url, mProperties).sendData(""));		
	}
	
	public void putFile(InputStream istream, String relativFilename, long lastModifiedTime) throws Exception{
		String url = getDestinationServerUrl() + "/synchronize?op=putfile&file=" + encodeUrl(relativFilename) + 
				"&lastmodifiedtime=" + lastModifiedTime;
		
		// A length of 0 makes createConnection skip the Content-Length header for the upload.
		String result = new HttpConnectionHelper(url, mProperties).sendData(istream, 0);
		
		parseResult(result);
	}
	
	public void renameFile(String relativFilename, String newName) throws Exception{
		String url = getDestinationServerUrl() + "/synchronize?op=renamefile&file=" + encodeUrl(relativFilename) +
				"&newfilename=" + encodeUrl(newName);
		
		parseResult(new HttpConnectionHelper(url, mProperties).sendData(""));
	}
	
	public FileList getFileList(String folder, int maxDepth) throws Exception {
		String url = getDestinationServerUrl() + "/synchronize?" + 
				"op=getfilelist&folder=" + encodeUrl(folder) + "&maxdepth=" + maxDepth;
		String data = new HttpConnectionHelper(url, mProperties).sendData("");
		// Error replies use "ERROR;" followed by fields; only the first field goes into the
		// message. For example, "ERROR;no folder;x" becomes Fehler von Remote: "no folder".
		if (data.startsWith("ERROR;")){
			String[] parts = StringHelper.split2(data.substring(6), ';');
			throw new Exception("Fehler von Remote: \"" + parts[0] + "\"");
		}
		return FileList.fromString(data);
	}
	
	public void isAlive() throws Exception {
		// Any successful version round trip counts as alive; a non-200 code or a missing length
		// throws.
		getVersion();
	}
	
	public String getVersion() throws Exception {
		String url = getDestinationServerUrl() + "/synchronize?op=getversion";
		return new HttpConnectionHelper(url, mProperties).sendData("");
	}
	
	/**
	 * "OK;" means success. A reply that splits into exactly three fields starting with ERROR
	 * throws with the other two fields joined by a comma: "ERROR;404;missing" gives "404,missing".
	 * Anything else is reported as an unexpected response.
	 */
	private void parseResult(String result) throws Exception{
		if (result.startsWith("OK;")){
			return;
		}
		String[] parts = StringHelper.split(result, ';', 3);
		if (parts.length == 3 && parts[0].equals("ERROR")){
			throw new Exception(parts[1] + "," + parts[2]);
		}
		throw new Exception("Unexpected Response: \"" + result + "\"!");
	}
	
	/**
	 * Works on ISO-8859-1 bytes. Digits, ASCII letters, '_', '-', '/' and '.' are kept, and every
	 * other byte becomes '%' plus StringHelper.byte2hex of that byte. Bytes of 0x80 and above are
	 * negative as Java bytes, so they never match a range and are always escaped.
	 */
	private static String encodeUrl(String text)  throws Exception{
		StringBuffer ret = new StringBuffer();
		byte[] data = text.getBytes("ISO-8859-1");
		
		int len = data.length;
		for (int i=0; i<len; i++){
			byte ch = data[i];
			if ('0' <= ch && ch <= '9'){
				ret.append((char)ch);
			}else if('A'<=ch && ch<='Z'){
				ret.append((char)ch);
			} else if ('a'<=ch && ch<='z') {
				ret.append((char)ch);
			} else if ((ch=='_') || (ch=='-') || (ch=='/') || (ch=='.')) {
				ret.append((char)ch);
			} else {
				ret.append("%" + StringHelper.byte2hex(ch));
			}
		}
		return ret.toString();
	}
	
	private String getDestinationServerUrl(){
		return mServerUrl;
	}
}

/*
 * Describes the device through one shared instance that is built on first use and holds a vendor,
 * a phone id, a bit set of behavior flags and some default settings. getPhone builds it through
 * getPhoneInternal, which fills in Android values and enables 3D only when Bluetooth is present
 * and the CPU lists the vfp feature. CPU, memory and frequency values come from running cat on
 * kernel files and parsing the text; number parse failures give 0.
 */
package fendelor.apps.common;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import fendelor.util.Log;

public class PhoneInfo {
	public static final int PHONE_UNKOWN		= 0;
	public static final int PHONE_SONY_P1		= 1001;
	public static final int PHONE_SONY_M600		= 1002;
	public static final int PHONE_SAMSUNG_S8000	= 3001;
	public static final int PHONE_SAMSUNG_WAVE_S8500	= 3002;

	/**
	 * Single-bit flags, ORed into mFlags and tested with IsFlagSet.
	 */
	public static final int FLAG_EMPTY 					= 0;
	public static final int FLAG_INTERACTIVE_RIGHTS		= 1<<0;
	public static final int FLAG_POWER_USAGE_HIGH 		= 1<<1;
	public static final int FLAG_PROVIDER_RESET 		= 1<<2;
	public static final int FLAG_SAMSUNG_GUI			= 1<<3;
	public static final int FLAG_DIALOG_ICONS			= 1<<4;
	public static final int FLAG_DEZIMAL_SEP			= 1<<5;
	public static final int FLAG_DRAW_BACKGROUND_WITH_ALPHA = 1<<6;
	public static final int FLAG_USE_SCALED_ZOOM		= 1<<7;
	public static final int FLAG_LOAD_MAPS_WITHOUT_QUESTION = 1<<8;
	public static final int FLAG_TRACK_SEARCH_DONT_SWITCH_TO_CANVAS	= 1<<9;
	public static final int FLAG_NO_EXIT_BUTTON			= 1<<10;
	
	/**
	 * Default settings; getPhoneInternal overrides the list size, the pen size and the 3D flag.
	 */
	public int mMaxListSize = 32;
	public String mDefaultTrackPenSize = "1";
	public String PropertyDisplayDurationDefault = "false";
	public String PropertyUseNmsDefault = "true";
	public int PropertyHideFlag_GpsSource = 0;
	public boolean PropertyCanUse3D = false;
	
	public static final int MAP_SYMBOLS_SIZE_MODE_MIDDLE = 0;
	public static final int MAP_SYMBOLS_SIZE_MODE_LARGE = 1;
	public static final int MAP_SYMBOLS_SIZE_MODE_VERY_LARGE = 2;
	
	public int getMapSymbolsSize(int display_width, int display_height) {
		int ret = MAP_SYMBOLS_SIZE_MODE_MIDDLE;
		// the display size class decides, unknown classes fall back to the resolution
		switch (Display.This.mDisplaySize) {
		case 1:
		case 2:
			ret = MAP_SYMBOLS_SIZE_MODE_MIDDLE;
			break;
		case 3:
			ret = MAP_SYMBOLS_SIZE_MODE_LARGE;
			break;
		case 4:
			ret = MAP_SYMBOLS_SIZE_MODE_VERY_LARGE;
			break;
		default:
			// Both bounds are strict: 480x800 gets LARGE, while 240x320, equal to them, gets
			// MIDDLE.
			ret = (display_height > 320) && (display_width > 240)?MAP_SYMBOLS_SIZE_MODE_LARGE:MAP_SYMBOLS_SIZE_MODE_MIDDLE;
			break;
		}
		
		return ret;
	}
	
	public static final int VENDOR_MIDP 		= 0;
	public static final int VENDOR_NOKIA_S40 	= 1;
	public static final int VENDOR_NOKIA_S60 	= 2;
	public static final int VENDOR_SONY			= 3;
	public static final int VENDOR_WINDOWS_MOBILE= 4;
	public static final int VENDOR_ANDROID		= 5;
	public static final int VENDOR_SAMSUNG		= 6;
	public static final int VENDOR_BLACKBERRY	= 7;
	public static final int VENDOR_BLACKBERRY_STORM	= 8;
	public static final int VENDOR_IPHONE		= 9;
	public static final int VENDOR_WEB			= 99;
	
	private int mFlags;
	public int mVendor;
	public int mPhone;
	private static PhoneInfo phoneInfo;
	private Hashtable mProperties;
	
	public boolean IsInteractiveRightsPhone() {
		return (mFlags & FLAG_INTERACTIVE_RIGHTS) == FLAG_INTERACTIVE_RIGHTS;
	}
	
	public boolean IsFlagSet(int flag) {
		// True if any bit of the given mask is set, so a combined mask passes on a single match,
		// unlike the exact-bit test above.
		return (mFlags & flag) != FLAG_EMPTY;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Vendor: ");
		sb.append(String.valueOf(mVendor));
		sb.append(" Phone: ");
		sb.append(String.valueOf(mPhone));
		sb.append(" Flags: ");
		sb.append(String.valueOf(mFlags));
		return sb.toString();
	}

	public static boolean isVendor(int test) {
		// False until getPhone has built the instance.
		return ((phoneInfo != null) && (phoneInfo.mVendor == test));
	}
	
	public static PhoneInfo getPhone() {
		if(phoneInfo == null) {
			phoneInfo = getPhoneInternal();
			if(phoneInfo != null) {
				Log.logInfo(phoneInfo.toString(), 10);
			}
		}
		return phoneInfo;
	}

	/**
	 * Built once on the first call, so the vendor and phone values are those current at that time.
	 */
	public Hashtable getProperties() {
		if(mProperties == null) {
				mProperties = new Hashtable();
				mProperties.put("pi.vendor", ""+mVendor);
				mProperties.put("pi.phone", ""+mPhone);
				mProperties.put("pi.build_date", "18:21 MEZ 14 Dez 2012");
				mProperties.put("pi.build_version", "1.3.0");
				mProperties.put("pi.language", "German");
		}
		return mProperties;
	}
	
	public void appendProperties(StringBuffer sb){
		Hashtable props = this.getProperties();
		Enumeration en = props.keys();
		while(en.hasMoreElements()){
			String key = (String)en.nextElement();
			sb.append(" ");
			// Appends each entry as a space, the key and the quoted value, such as "
			// pi.vendor='5'"; Hashtable order is not defined.
			sb.append(key).append("=").append("'"+(String)props.get(key)+"'");
		}
	}
	
	public void appendProperties(Hashtable ht){
		Hashtable props = this.getProperties();
		Enumeration en = props.keys();
		while(en.hasMoreElements()){
			Object key = en.nextElement();
			// Entries in ht with the same keys are overwritten.
			ht.put(key, props.get(key));
		}
	}
	
	private static PhoneInfo getPhoneInternal() {
		PhoneInfo ret = new PhoneInfo();
		ret.mVendor = VENDOR_ANDROID;
		ret.mFlags = FLAG_USE_SCALED_ZOOM;
		ret.mMaxListSize = 60;
		ret.mDefaultTrackPenSize = "2";
		// 3D needs both Bluetooth and an ARM CPU listing exactly the vfp feature.
		ret.PropertyCanUse3D = (MIDlet.hasBluetooth() && hasCpuFeature("vfp"));
		return ret;
	}
	
	public static float getCpuBogoMips() {
		String str_mips = null;
		float val = 0.0f;
		String info = ReadCPUinfo();
		if(info.length() > 0){
			// Skips the 10-character BogoMIPS label with its tab and colon and keeps the text up
			// to the next newline; an unparsable value leaves 0.
			str_mips = info.substring(info.indexOf("BogoMIPS\t:")+10);
			str_mips = str_mips.substring(0, str_mips.indexOf("\n"));
			try{
				val = Float.parseFloat(str_mips);
			}
			catch(NumberFormatException e){
			}
		}
		return val;
	}
	
	public static int getFrequMax() {
		int val = 0;
		// The file holds one integer, the maximum CPU frequency in kHz; empty or unparsable text
		// gives 0.
		String info = ReadFREQUinfo().trim();
		if(info.length() > 0){
			try{
				val = Integer.parseInt(info);
			}
			catch(NumberFormatException e){
			}
		}
		return val;
	}
	
	public static int getMemTotal() {
		String str_mem = null;
		int val = 0;
		String info = ReadMEMinfo();
		if(info.length() > 0){
			// Takes the text from 10 characters after "MemTotal:" up to the first " kB", so the
			// result is in kB: "MemTotal:      2048 kB" gives 2048.
			str_mem = info.substring(info.indexOf("MemTotal:")+10, info.indexOf(" kB"));
			try{
				val = Integer.parseInt(str_mem.trim());
			}
			catch(NumberFormatException e){
			}
		}
		return val;
	}
	
	public static boolean hasCpuFeature(String feature) {
		boolean ret = false;
		String str_features = null;
		String info = ReadCPUinfo();
		// Only ARM CPUs are checked. The tokens between "Features" and "CPU" must match exactly,
		// so "vfp" does not match "vfpv3". Text without a "Processor" line before "Features" (x86,
		// or no cat) is not ARM.
		if (info.indexOf("Processor") < 0 || info.indexOf("Features") < info.indexOf("Processor"))
			return false;
		// The text between the Processor and Features labels names the architecture and must
		// contain ARM.
		String str_arch = info.substring(info.indexOf("Processor")+9, info.indexOf("Features"));
		if(str_arch.indexOf("ARM") != -1) {
			// The feature list runs up to the first CPU label in the text and is split on
			// whitespace.
			str_features = info.substring(info.indexOf("Features")+8, info.indexOf("CPU"));
			if(str_features.length() > 0) {
				StringTokenizer st = new StringTokenizer(str_features);
				while (st.hasMoreTokens()) {
					String str = st.nextToken();
					if(str.equals(feature)) {
						ret = true;
						break;
					}
				}	
			}
		}
		return ret;
	}

	private static String ReadADBShellCat(String arg) {
		String result = "";
		Process process = null;
		try {
			// Reads the file by running cat and collects its standard output in 4096-byte chunks
			// decoded with the default charset.
			String[] args = new String[] { "/system/bin/cat", arg };
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[4096];
			int len;
			while ((len = in.read(re)) != -1) {
				result = result + new String(re, 0, len);
			}
			in.close();
		} 
		catch (Exception ex) {
			// On any failure the text read so far, possibly empty, is returned.
			ex.printStackTrace();
		}
		finally {
			if (process != null) {
				releaseProcess(process);
			}
		}
		return result;
	}

	/**
	 * Closes all three streams before destroying the process and waiting for it; an interrupt
	 * during the wait is restored on the thread, not thrown.
	 */
	private static void releaseProcess(Process process) {
		try { process.getOutputStream().close(); } catch (Exception e) { }
		try { process.getInputStream().close(); } catch (Exception e) { }
		try { process.getErrorStream().close(); } catch (Exception e) { }
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	private static String ReadCPUinfo() {
		return ReadADBShellCat("/proc/cpuinfo");
	}
	
	private static String ReadMEMinfo() {
		return ReadADBShellCat("/proc/meminfo");
	}
	
	private static String ReadFREQUinfo() {
		return ReadADBShellCat("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

}

/*
 * Prints numbered check results to standard output. tprint writes the current counter, the message
 * wrapped at 60 columns and OK or ERR, then advances the counter; tstartsub prints an underlined
 * heading. The counter is static, so numbering runs on across every caller.
 */
package fendelor.util;

public class Test {
	/**
	 * Number shown for the next result; starts at 0 and grows by one per tprint.
	 */
	private static int   mTestCount=0;
	public static final int     OK = 1;
	public static final int     ERR= 0;
	private static final int    mLineLength = 60;
	
	private static String formatNumber(int number, int len) {
		return padEx(new Integer(number).toString(), len, true, "                ");
	}
	
	/**
	 * Mehrzeiligen String am Bildschirm ausgeben
	 * 
	 * @param result
	 * @param cnt 0 für erste Zeile "1" für alle Weiteren
	 * @param str
	 * @param max_lenE Zeilenlänge
	 */
	private static void printEx(int result, int cnt, String str, int max_lenE) {
		
		int    max_len= max_lenE;
		
		String s= str.trim();
		String suffix="";
				
		// A newline within the width ends the line early; trim on the recursive call removes the
		// newline left at the start of the rest.
		int pos=s.indexOf('\n', 0);
		if(pos>=0 && pos<max_len) max_len=pos;
		
		int my_max_len=s.length();
		
		if(my_max_len>max_len) my_max_len=max_len;
		// Short lines get trailing spaces so OK and ERR stay in one column.
		if(my_max_len<max_lenE) {
			for(int i=my_max_len;i<max_lenE;i++) suffix+=" ";
		}
		
		if(cnt==0){
			System.out.print(" ");			
			System.out.print(formatNumber(mTestCount,3)+": "+ s.substring(0,my_max_len)+suffix);
			if(result==OK) System.out.println(" OK");
			else           System.out.println(" ERR");			
		}
		else {
			System.out.println("      "+ s.substring(0,my_max_len)+suffix);
		}
		
		// A 130-character message prints 60, 60 and 10 characters; only the first line shows the
		// number and result.
		if(s.length()>max_len) {
			printEx(result, cnt+1, s.substring(max_len), max_lenE);
		}
	}
	/**
	 * 
	 * @param str
	 * @param len gewünschte Stringlänge
	 * @param pre wenn gerade gesetzt wird am Anfang aufgefüllt
	 * @param pad_str Quelle des Füllstrings
	 */
	private static String padEx(String str, int len, boolean pre, String pad_str) {
		// pad_str must be at least pad_len characters long, otherwise substring throws.
		int pad_len = len-str.length();
		
		if(pad_len>0) {
			String real_pad_str = pad_str.substring(0, pad_len);
			if(pre) {
				str = real_pad_str + str;
			} else {
				str += real_pad_str;
			}
		}
		return str;
	}	


	public static void tprint(int result, String str) {
		// Any result other than OK prints ERR.
		Test.printEx(result,0,str,Test.mLineLength);
		Test.mTestCount++;
    }


	
	
	
	public static void tprint(boolean result, String str) {
		if(result==true) Test.printEx(Test.OK,0,str,Test.mLineLength);
		else             Test.printEx(Test.ERR,0,str,Test.mLineLength);
		Test.mTestCount++;
    }
	
	

	public static boolean tstartsub(String str) {
		System.out.println(" "+str);
		System.out.print(" ");
		for(int i=0;i<str.length();i++) {
			System.out.print("-");
		}
		System.out.println("");
		return true;
	}
	
}

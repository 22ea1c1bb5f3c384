/*
 * Holds a latitude, longitude and altitude point, and converts between float degrees and the
 * colon-separated strings named by the format constants. The setters check ranges, and the
 * constructor goes through them, so every instance keeps the same bounds. The two static convert
 * methods work without any instance: one parses text and the other formats a float. distance
 * delegates to Location.distanceBetween through a static one-element array that all instances
 * share. azimuthTo runs an iterative solution on a flattened ellipsoid and returns only the
 * initial bearing in degrees.
 */
package javax.microedition.location;

public class Coordinates {
	/**
	 * Format codes for convert(float, int). convert(String) takes no code and picks the DD_MM or
	 * DD_MM_SS layout by how many colons it finds; UTM reaches the rejecting branch of the
	 * formatter.
	 */
	public static final int DD = 4;
	public static final int DD_MM = 2;
	public static final int DD_MM_SS = 1;
	public static final int DD_MM_SS_F = 3;
	public static final int UTM = 5;
	
	/**
	 * Output slot for Location.distanceBetween. It is static, so every instance writes into the
	 * same array, and distance reads element 0 right after the call.
	 */
	private static float[] results=new float[1];

	private float latitude;
	private float longitude;
	private float altitude;

	/**
	 * Latitude and longitude go through their setters so construction applies the same range
	 * checks; altitude is stored unchecked.
	 */
	public Coordinates(float latitude, float longitude, float altitude) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.altitude=altitude;
	}

	public float getLatitude(){
		return this.latitude;
	}
	
	public float getLongitude(){
		return this.longitude;
	}
	
	 public float getAltitude(){
		 return this.altitude;
	 }
	 
	 public void setAltitude(float altitude){
		 this.altitude=altitude;
	 }
	 
	public void setLatitude(float latitude){
		Util.checkRange(latitude, -90f, 90f, "Latitude out of range [-90.0, 90]: ");
		this.latitude=latitude;
	}
	
	public void setLongitude(float longitude){
		// Util.checkRange is given 180 as the upper bound, so the equality test below is what
		// keeps 180 itself out and makes the stored range [-180, 180).
		Util.checkRange(longitude, -180f, 180f, "Longitude out of range [-180.0, 180): ");
		if(longitude==180){
			throw new IllegalArgumentException("Longtitude out of range [-180.0, 180): "+longitude);
		}
		this.longitude=longitude;
	}
	
	/**
	 * Parses "D:MM[.m]" or "D:MM:SS[.s]" into signed decimal degrees. Checks before the try throw
	 * directly. Inside the try, a NumberFormatException becomes "S16", and any other exception,
	 * including the IllegalArgumentExceptions from the checks, is re-thrown as a new one prefixed
	 * "S17".
	 */
	public static float convert(String coordinate) {
		if (coordinate == null) throw new NullPointerException();
		
		coordinate=coordinate.trim();
		// The shortest accepted form has four characters, e.g. "0:00", which parses to 0.
		if(coordinate.length()<4) throw new IllegalArgumentException("Coordinate should have 3 parts, actual: "+coordinate.length()+" : "+coordinate);
		
		char lastChar = coordinate.charAt(coordinate.length() - 1);
		if (lastChar < '0' || lastChar > '9') 
			throw new IllegalArgumentException("Last character is not between 0-9! "+lastChar);
		
		int ddix=coordinate.indexOf(':');
		if(ddix<1) throw new IllegalArgumentException("S1");
		// Leading zeros in degrees are refused, so "05:30" and "-05:30" fail, while a lone "0:" or
		// "-0:" passes.
		if(ddix>1 && coordinate.charAt(0)=='0' || ddix>2 && coordinate.charAt(0)=='-' && coordinate.charAt(1)=='0'){
			throw new IllegalArgumentException("S2");
		}
		
		try{
		
		int dd=Integer.valueOf(coordinate.substring(0,ddix)).intValue();
		if(dd>180 || dd<-180) throw new IllegalArgumentException("Value should be between -180 and 180! : "+dd);
		
		int sign=1;
		// dd is turned into its magnitude and the sign is kept apart, so "-0:30" still yields -0.5
		// even though its parsed degrees are 0.
		if(coordinate.startsWith("-")){
			sign=-1;
			dd=-dd;
		}
		
		int inputType=DD_MM_SS;
		// indexOf gives -1 when there is no second colon, which routes to DD_MM with mmix moved to
		// the end of the string.
		int mmix=coordinate.indexOf(':',ddix+1);
		if(mmix<1){
			inputType=DD_MM;
			mmix=coordinate.length();
		}
		
		float res;
		if(inputType==DD_MM){
			String mmstr=coordinate.substring(ddix+1,coordinate.length());
			if(mmstr.length()<2) throw new IllegalArgumentException ("Length < 2 \""+mmstr+"\"");
			if(mmstr.length()>2 && mmstr.charAt(2)!='.') throw new IllegalArgumentException ("Missing . at 2 "+mmstr);
			
			char minIntChar1 = mmstr.charAt(0);
			if (minIntChar1 < '0' || minIntChar1 > '9') 
				throw new IllegalArgumentException("minIntChar1 character is not between 0-9! "+lastChar);
			
			char minIntChar2 = mmstr.charAt(1);
			if (minIntChar2 < '0' || minIntChar2 > '9') 
				throw new IllegalArgumentException("minIntChar2 character is not between 0-9! "+lastChar);
			
			// Caps the minutes text at eight characters: two digits, a point and up to five
			// decimals.
			if(mmstr.length()>8) 
				throw new IllegalArgumentException("Length>8 "+mmstr.length());
			
			float mm=Float.valueOf(mmstr).floatValue();
			if(mm>=60 || mm<0.0) 
				throw new IllegalArgumentException("Minutes and seconds must be 0-59!");
			// Example "12:30.5": minutes 30.5 pass the checks, and res = 12 + 30.5/60 ≈ 12.50833.
			// In this branch exactly 180 is still allowed.
			res=sign*(dd+mm/60.0f);
			if(res>180.0f||res<-180.0f) throw new IllegalArgumentException("S3");
		}else if(inputType==DD_MM_SS){
			// Minutes here must in practice be two plain digits, because a "30.5" form passes the
			// point check but Integer.valueOf rejects it, giving the "S16" path.
			if(mmix-(ddix+1)<2) throw new IllegalArgumentException("S4");
			
			String mmstr=coordinate.substring(ddix+1,mmix);
			if(mmstr.length()>2 && mmstr.charAt(2)!='.') throw new IllegalArgumentException("S5");
			
			char minIntChar1 = mmstr.charAt(0);
			if (minIntChar1 < '0' || minIntChar1 > '9') 
				throw new IllegalArgumentException("S6");
			
			char minIntChar2 = mmstr.charAt(1);
			if (minIntChar2 < '0' || minIntChar2 > '9') 
				throw new IllegalArgumentException("S7");
			
			int mm=Integer.valueOf(mmstr).intValue();
			if(mm>59 || mm<0) throw new IllegalArgumentException("S8");
		
			float ss=0.0f;
			
			// The last character is a digit, so a second colon is never last and this branch
			// always runs; seconds of at least two characters are therefore required whenever a
			// second colon appears.
			if(mmix!=coordinate.length()){
				String ssstr=coordinate.substring(mmix+1,coordinate.length());
				
				if(ssstr.length()<2) throw new IllegalArgumentException("S9");
				if(ssstr.length()>2 && ssstr.charAt(2)!='.') throw new IllegalArgumentException();
				
				char secIntChar1 = ssstr.charAt(0);
				if (secIntChar1 < '0' || secIntChar1 > '9') 
					throw new IllegalArgumentException("S10");
				
				
				char secIntChar2 = ssstr.charAt(1);
				if (secIntChar2 < '0' || secIntChar2 > '9') 
					throw new IllegalArgumentException("S11");
				
				ss=Float.valueOf(ssstr).floatValue();
				
				if(ss>=60||ss<0) throw new IllegalArgumentException("S13");
			}
			
			// Example "-45:30:15.5": 45 + 30/60 + 15.5/3600 ≈ 45.50431, negated to -45.50431. Here
			// exactly 180 is refused.
			res=sign*(dd+mm/60.0f+ss/3600.0f);
			if(res>=180.0f||res<-180.0f)throw new IllegalArgumentException("S14");
			
		}else{
			throw new IllegalArgumentException("S15");
		}
		
		return res;
		}catch(NumberFormatException ex){
			throw new IllegalArgumentException("S16");
		}catch(Exception ex){
			throw new IllegalArgumentException("S17"+ex);
		}
		
	}
	

	
	/**
	 * Formats decimal degrees in the requested layout; the input must lie in [-180, 180). NaN
	 * needs its own test because every comparison with NaN is false, so the range check alone lets
	 * it through. The magnitude is formatted and "-" is prefixed for negatives.
	 */
	public static String convert(float value, int outputType){
		float coordinate=value;
		if(coordinate>=180.0f || coordinate<-180.0f) throw new IllegalArgumentException();
		if(Float.isNaN(coordinate)) throw new IllegalArgumentException();
		
		StringBuffer result=new StringBuffer(16);
		
		boolean sign=coordinate<0;
		coordinate=Math.abs(coordinate);
		String s = "";
		if(outputType==DD_MM){
			// Rounds to units of 1/100000 minute (6000000 per degree). Example: 0.515625 gives rmm
			// 3093750, so dd 0, mmi 30 and mmd 93750, printed as "0:30.9375".
			int rmm=(int)Math.floor(coordinate*6000000f+5e-1f);
			int dd=rmm/6000000;
			int mmi=rmm/100000-dd*60;
			int mmd=rmm-(dd*60+mmi)*100000;
		
			result.append(sign?"-":"");
			
			result.append(dd);
			result.append(":");
			
			result.append(mmi>=10?"":"0");
			result.append(mmi);
			
			result.append(".");
			
			// The fraction is padded to five digits before trailing zeros are stripped, so its
			// leading zeros survive: mmd 500 prints ".005". A zero fraction skips both steps and
			// prints ".0", and the guard also keeps the stripping loop from spinning forever on
			// zero.
			if (mmd!=0) {
				if(mmd<10) result.append("0000");
				else if (mmd<100) result.append("000");
				else if (mmd<1000) result.append("00");
				else if (mmd<10000) result.append("0");
				
				while(mmd%10==0){
					mmd /= 10;
				}
			}
			result.append(mmd);
			
			s=result.toString();
		}else if(outputType==DD_MM_SS||outputType==DD_MM_SS_F) {
			
			// Rounds in double to milliseconds of arc (3600000 per degree). Example: 0.2578125
			// gives rss 928125, so dd 0, mm 15, ssi 28 and ssd 125. DD_MM_SS_F prints
			// "0:15:28.125", while DD_MM_SS prints "0:15:28" and drops the milliseconds without
			// rounding the seconds.
			int rss=(int)Math.floor(coordinate*3.6e6+5e-1);
			int dd=rss/3600000;
			int mm=rss/60000-dd*60;
			int ssi=rss/1000-(dd*3600+mm*60);
			int ssd=rss-(dd*3600+mm*60+ssi)*1000;
			
			result.append(sign?"-":"");
			
			result.append(dd);
			result.append(":");
			
			result.append(mm>=10?"":"0");
			result.append(mm);
			result.append(":");
			
			result.append(ssi>=10?"":"0");
			result.append(ssi);
			
			result.append(outputType==DD_MM_SS_F && ssd!=0? ".":"");
			
			
			// As in the minutes case, the fraction is padded to three digits and then stripped of
			// trailing zeros.
			if(ssd!=0 && outputType==DD_MM_SS_F){
				if(ssd<10){
					result.append("00");
				}else if(ssd<100){
					result.append("0");
				}
				while(ssd%10==0) ssd/=10;
				result.append(ssd);
			}
			
			s=result.toString();
		}else if(outputType==DD){
			// DD truncates toward zero at four decimals from the signed original value and relies
			// on float-to-string output; for example, -12.34567 gives val -123456.
			int val=(int)(value*10000f);
			s= val/10000f+"";
		}else{
			throw new IllegalArgumentException();
		}
		return s;
	}
	
	public float distance(Coordinates to) {
		// Altitudes are not passed, so the result ignores any height difference.
		Location.distanceBetween(latitude, longitude, to.latitude, to.longitude, results);
		return results[0];
	}
	
	public float azimuthTo(Coordinates to) {
		// Only the initial azimuth comes back from the call.
		return computeDistanceAndDirection(to);
	}
	
	/**
	 * Returns the initial bearing from this point to the other, in degrees within [0, 360), on an
	 * ellipsoid with flattening f. Latitudes become reduced latitudes via tan U = (1 − f) tan φ.
	 * The longitude difference is then refined until two successive estimates differ by at most
	 * eps.
	 */
	public float computeDistanceAndDirection(Coordinates to) {
		double lat1=this.getLatitude();
		double long1=this.getLongitude();
		double lat2=to.getLatitude();
		double long2=to.getLongitude();
		double f=0.0033528106647474805; // WGS84 flattening
		double eps = Math.pow(10.0, -12.5);
		// 0.01745329252 is π/180 and converts degrees to radians; the final atan2 result is
		// divided by it to return to degrees.
		double glon1 = long1 * 0.01745329252;
		double glat1 = lat1  * 0.01745329252; 
		double glon2 = long2 * 0.01745329252; 
		double glat2 = lat2  * 0.01745329252;
		double r = 1.0 - f; 
		double tu1 = r * Math.sin(glat1) / Math.cos(glat1);
		double tu2 = r * Math.sin(glat2) / Math.cos(glat2);
		double cu1 = 1.0 / Math.sqrt(1.0 + tu1*tu1); 
		double su1 = cu1*tu1; 
		double cu2 = 1.0 / Math.sqrt(1.0 + tu2*tu2);
		
		double s = cu1 * cu2; 
		double baz = s * tu2; 
		double faz = baz * tu1; 
		double x = glon2 - glon1;
		
		double d=0;
		double sx=0;
		double cx=0;
		double sa=0;
		double sy=0;
		double cy=0;
		double y=0;
		do { 
			sx = Math.sin(x); 
			cx = Math.cos(x); 
			tu1 = cu2 * sx; 
			tu2 = baz - su1 * cu2 * cx; 
			sy = Math.sqrt(tu1*tu1 + tu2*tu2); 
			cy = s * cx + faz; y =
			Math.atan2(sy, cy); 
			sa = s * sx / sy; 
			double c2a = -sa * sa + 1.0; 
			double cz = faz + faz; 
			// c2a is 1 − sa², so when sa is ±1 it is zero and the division is skipped.
			if( c2a > 0.0 ) {
				cz = -cz / c2a + cy; 
			}
			double e = 2.0 * cz * cz - 1.0; 
			// d keeps the previous estimate so the loop test can compare successive values of x.
			double c = ((-3.0 * c2a + 4.0) * f + 4.0) * c2a * f / 16.0; d = x; 
			x = ((e * cy * c + cz) * sy * c + y) * sa; 
			x = (1.0 - c) * x * f + glon2 - glon1;
		} while (Math.abs(d - x) > eps);
		
		double azimuth = Math.atan2(tu1, tu2) / 0.01745329252;
		// atan2 yields (-180, 180], so negative bearings are shifted up; for example, -90 becomes
		// 270.
		if(azimuth<0.0) {
			azimuth = azimuth + 360.0;
		}
		
		// At the poles the bearing is fixed: from the north pole every way is south (180), and
		// from the south pole every way is north (0).
		if(lat1 == 90){			
			azimuth = 180;
		} else if (lat1 == -90) {			
			azimuth = 0;
		}
		return (float) azimuth;
	}
}

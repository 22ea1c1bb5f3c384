/*
 * Static numeric helpers: inverse trigonometry built on one rational approximation of atan, log
 * and exp from truncated series, rounding, clamped squared distances, hand-written decimal
 * parsing, and a stable merge sort driven by an IComparator. atan2 and asin call atan, and acos
 * calls asin. atan reduces its argument in msatan before mxatan evaluates the polynomial ratio. No
 * state is kept beyond constants.
 */
package fendelor.util;

public class MathUtil
{
   /**
    * Ranges shorter than this are insertion-sorted in dest instead of being split further.
    */
   private static final int INSERTIONSORT_THRESHOLD = 7;
/** pi / 2 */
static final double PIO2 = 1.5707963267948966;

static final double nan = 0.0 / 0.0;

static final double p0 = 896.7859740366387;
static final double p1 = 1780.406316433197;
static final double p2 = 1153.029351540485;
static final double p3 = 268.42548195503974;
static final double p4 = 16.15364129822302;

static final double q0 = 896.7859740366387;
static final double q1 = 2079.33497444541;
static final double q2 = 1666.7838148816338;
static final double q3 = 536.2653740312153;
static final double q4 = 58.95697050844462;

    /** sqrt (2.0) - 1.0 */
    static final double sq2m1 = 0.41421356237309503;

/** sqrt (2.0) + 1.0 */
    static final double sq2p1 = 2.414213562373095;

    /** rational approximation to atan */
private static double mxatan(double arg)
{
    double argsq, value;

    argsq = arg*arg;
    // Horner evaluation of the numerator, then division by the denominator, both in argsq; the
    // final factor arg makes the result odd in arg.
    value = ((((p4*argsq + p3)*argsq + p2)*argsq + p1)*argsq + p0);
    value = value/(((((argsq + q4)*argsq + q3)*argsq + q2)*argsq + q1)*argsq + q0);
    return value*arg;
}

/** return atan of a non-negative argument */
private static double msatan(double arg)
{
    // Range reduction keeps mxatan's input within about ±0.414. Large x uses atan(x) = pi/2 -
    // atan(1/x), and the middle band uses pi/4 + atan((x-1)/(x+1)). Example: arg 1 gives pi/4 +
    // mxatan(0) = pi/4.
    if(arg < sq2m1)
        return mxatan(arg);
    else if(arg > sq2p1)
        return PIO2 - mxatan(1/arg);
    else
        return PIO2/2 + mxatan((arg-1)/(arg+1));
}

/** arc tangent of arg */
public static double atan(double arg)
{
    return (arg > 0)? msatan(arg) : -msatan(-arg);
}

/** arc tangent of arg1/arg2, placed in the quadrant given by the signs */
public static double atan2 (double arg1, double arg2)
{
    double arg;

    // Holds when arg2 is zero or too small to change arg1; the division is skipped and the result
    // is ±pi/2 by the sign of arg1.
    if(arg1 + arg2 == arg1)
        arg = (arg1 >= 0)?  PIO2 : -PIO2;
    else
    {
        arg = atan(arg1/arg2);
        // A negative arg2 puts the angle in the other half-plane, so pi is added or subtracted.
        // Example: (1, -1) gives atan(-1) = -pi/4, plus pi is 3pi/4.
        if(arg2 < 0)
        {
            if(arg <= 0)
                arg += Math.PI;
            else
                arg -= Math.PI;
        }
    }

    return arg;
}

public static double asin (double arg)
{
    double temp;
    int sign;

    sign = 0;
    if(arg < 0)
    {
        arg = -arg;
        sign++;
    }
    if(arg > 1)
        temp = nan;
    else
    {
        // temp is the cosine matching sine arg. Above 0.7 the form pi/2 - atan(temp/arg) avoids
        // dividing by a small cosine. Example: arg 1 gives temp 0 and pi/2.
        temp = Math.sqrt(1 - (arg*arg));
        if(arg > 0.7)
            temp = PIO2 - atan(temp/arg);
        else
            temp = atan(arg/temp);
        if(sign > 0)
            temp = -temp;
    }
    return temp;
}

public static double acos(double arg)
{
    if(arg > 1 || arg < -1)
        return nan;
    else
        return PIO2 - asin(arg);
}

    public static int toInt(double v)
    {
      // Rounds half up: 2.5 gives 3, -2.5 (floor -3, fraction 0.5) gives -2, and 2.4 gives 2.
      double  i = Math.floor(v);
      if (v-i>=0.5)
         return (int)Math.ceil(v);
      else
         return (int)i;
    }

    public static int absInt(int v)
    {
      return v<0?v*-1:v;
    }

    public static int calcDis(int x1,int y1,int x2,int y2)
    {
       // Yields the squared distance, not the distance, capped at 2000000000 so it fits an int.
       // Example: (0,0) to (3,4) gives 25.
       long xq = (x1-x2);
       long yq = (y1-y2);
       long ret = xq*xq+yq*yq;
       if (ret>2000000000)
           return 2000000000;
       else
           return (int)ret;

    }

    public static boolean checkLowerDis(int x1,int y1,int x2,int y2,int maxDis)
    {
       // Compares squares to avoid a square root; maxDis is squared as a long so large limits do
       // not overflow.
       return (long)maxDis*maxDis>=calcDis(x1,y1,x2,y2);
    }

    public static void transferEntries(VectorNS src,VectorNS dst)
    {
       int limit = src.size();
       Object[] o = src.getAllElements();
       for (int i=0; i<limit;i++)
       {
          dst.addElement(o[i]);
       }

    }

    public static double parseDouble(String d)
    {
        // A leading '-' sets sign. The integer part and the fraction digits are each read with
        // Integer.parseInt. Example: "-3.25" gives (3 + 25/100) * -1 = -3.25.
        double d1, d2, d11;
        int l, pw, p;
        int sign=1;
        if (d.length()>0 && d.charAt(0)=='-')
        {
            sign=-1;
            d = d.substring(1);
        }
        p = d.indexOf('.');
        if (p<0)
            d1 = Integer.parseInt(d)*sign;
        else
        {
            l = d.length()-p;
            String s= d.substring(0,p);
            d11 = Integer.parseInt(s);
            // l counts the dot plus the fraction digits. At most nine digits are kept, so they and
            // 10^9 fit an int. An empty part, as in ".5" or "3.", makes Integer.parseInt throw
            // NumberFormatException.
            if (l>9)
            {
                s = d.substring(p+1,p+10);
                l=9;
            }
            else
            {
                s= d.substring(p+1);
                l--;
            }
            d2 = (double)Integer.parseInt(s);
            pw=1;
            while (l>0)
            {
                pw*=10;
                l--;
            }
            if (d11<0)
               d1 = (d11-d2/pw)*sign;
            else
               d1 = (d11+d2/pw)*sign;
        }
        return d1;

    }

    public static float parseFloat(String d)
    {
        float d1, d2, d11;
        int l, pw, p;
        int sign=1;
        if (d.length()>0 && d.charAt(0)=='-')
        {
            sign=-1;
            d = d.substring(1);
        }
        p = d.indexOf('.');
        if (p<0)
            d1 = Integer.parseInt(d)*sign;
        else
        {
            l = d.length()-p;
            String s= d.substring(0,p);
            d11 = Integer.parseInt(s);
            if (l>9)
            {
                s = d.substring(p+1,p+10);
                l=9;
            }
            else
            {
                s= d.substring(p+1);
                l--;
            }
            d2 = (float)Integer.parseInt(s);
            pw=1;
            while (l>0)
            {
                pw*=10;
                l--;
            }
            if (d11<0)
               d1 = (d11-d2/pw)*sign;
            else
               d1 = (d11+d2/pw)*sign;
        }
        return d1;

    }

    /**
     * Copies src into dest and sorts dest into ascending order.
     */
    public static void mergeSort(Object src[], Object dest[],IComparator comparator)
    {
		// dest needs at least src.length slots; src then serves as scratch space and may be left
		// reordered.
		System.arraycopy(src, 0, dest, 0, src.length);
        mergeSort(src, dest,0, src.length,0,comparator);
    }


    public static void mergeSort(Object src[], Object dest[],int start,IComparator comparator)
    {
		System.arraycopy(src, 0, dest, 0, src.length);
		// start is clamped to the last index. Elements before it keep their given order, and only
		// [start, length) is sorted.
		if (start>=src.length) start=src.length-1;
		for (int i=0;i<start;i++)
		   dest[i] = src[i];
        mergeSort(src,dest, start,src.length,0,comparator);
    }

    /**
     * Sorts the specified sub-array into ascending order.
     */
    private static void mergeSort(Object src[],
                                  Object dest[],
                                  int low,
                                  int high,
                                  int off,IComparator comparator)
    {
        // Each level sorts both halves into src, reading from dest, then merges them back into
        // dest. off is 0 from both public entries, so the two arrays share indices.
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < INSERTIONSORT_THRESHOLD)
        {
            for (int i = low; i < high; i++)
               for (int j = i; j > low  && comparator.compare(dest[j-1],dest[j])>0; j--)
                   swap(dest, j, j-1);
            return;
        }

        // Recursively sort halves of dest into src
        int destLow  = low;
        int destHigh = high;
        low  += off;
        high += off;
        int mid = (low + high) >>> 1;
        mergeSort(dest, src, low, mid, -off,comparator);
        mergeSort(dest, src, mid, high, -off,comparator);

        // Merge sorted halves (now in src) into dest
        for(int i = destLow, p = low, q = mid; i < destHigh; i++)
        {
            // Ties take the left element, so equal elements keep their input order. Example:
            // halves [1,3] and [2,3] merge to 1, 2, left 3, right 3.
            if (q >= high || p < mid && comparator.compare(src[p], src[q])<=0)
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    private static void swap(Object x[], int a, int b)
    {
        Object t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    /**
     * Writes x as 2^m * r with r in [1,2), so ln x = m*ln 2 + ln r. Example: log(8): m = 3, pm =
     * 8, logInt(1) = 0, result 3*ln 2 = 2.0794. For 1 <= x < 2, m is 0 and the series handles x
     * alone. For x in (0,1), ln x = -ln(1/x).
     */
    public static double log(double x)
    {
       if (x>0 && x<1)
          return -log(1/x);
       // m is the highest set bit of the truncated x, so for x >= 1 the quotient x/pm lies in [1,
       // 2).
       int m=findBiggestBitSet((long)x);
       long pm = 1L << m;
       // m*ln(2) plus the series for the remaining factor
       return m*2*0.346573590279973+logInt(x/pm);
    }

    private static int findBiggestBitSet(long x)
    {
       int limit = 32;
       int i;
       if (x>2000000000)
          limit=64;

       for (i=0;i<limit;i++)
       {
          x=x>>1;
          if (x==0) return i;
       }
       return 1;

    }

    private static double logInt(double x)
    {
       // Computes ln x = 2 * sum of y^(2k+1)/(2k+1) with y = (x-1)/(x+1), summed up to y^17; x = 1
       // gives y = 0 and result 0.
       double xq = (x-1)/(1+x);
       double px = xq;
       double ret = xq*2;
       for (int k=0;k<8;k++)
       {
          px = px*xq*xq;
          ret = ret + 2.0/(2*(k+1)+1)*px;
       }
       return ret;
    }

    public static double exp(double x)
    {
       boolean invert=false;
       if (x<0)
       {
          x*=-1;
          invert=true;
       }
       int glieder_count = 10;
       if (x>1000)
          glieder_count = 21;
       else
          if (x>100)
             glieder_count = 18;
         else
             if (x>10)
                glieder_count =15;
       // e^x = e^n * e^f for integer part n and fraction f: e is multiplied in n times and the
       // series covers f. Example: exp(2.5) = e*e * expInt(0.5).
       double ret = 1;
       int exp = (int)x;
       for (int i=0;i<exp;i++)
       {
          ret*=Math.E;
       }
       return invert?1/(expInt(x-exp,glieder_count)*ret):expInt(x-exp,glieder_count)*ret;
    }

     public static double expInt(double x,int glieder_count)
     {
        double px = 1;
        double nf = 1;
        double ret = 0;
        // Taylor terms x^n/n!, with nf and px carrying n! and x^n; ten times glieder_count terms
        // are summed.
        for (int n=0;n<glieder_count*10;n++)
        {
           if (n!=0) nf *= n;
           ret += px/nf;
           px *= x;
        }
        return ret;

     }
}

package fendelor.util;

public class StringTokenizer extends java.util.StringTokenizer
{
	public StringTokenizer(String str, String delim)
	{
		super(str, delim);
	}

	public StringTokenizer(String str, String delim, boolean returnDelims)
	{
		super(str, delim, returnDelims);
	}
}

/*
 * Stands in for the tour portal lic.trackportal.example (plugins/TrackSearch "Tourensuche", track/tour/
 * TrackSearchRequest.searchOnline and plugins/TrackSearch/TrackSearchContent.loadTrack). Its tours are the
 * files (.pk packages, .trk tracks) of one directory, each named in the app's TrackItem format
 * Name_Type_Difficulty_Experience_Alt_Length_Duration_ddmmss[d]ddmmss_Flags (type = bit index + 1, duration
 * in minutes, name escaped with +a +o +u +A +O +U +s +b(space) +l(_) +p(+) +d(.)).
 * - POST /portal/DemoTrackSearch.jsp (header "TRACKS: search") with the one-line XML
 *   <search name='…' | area='km' location='d:mm:ss,d:mm:ss' duration='h' type='mask' experience='difficulty'
 *   sort='0-4' …/> is answered with <track_list [properties_mf_version="N"]><track_item name="FILE"
 *   url="http://HOST/portal/touren/FILE"/>…</track_list>: the tours whose name contains the name (compared as
 *   the app folds it: umlauts to two letters, other signs to space, case ignored), or else that lie less than
 *   area km from location (0 = anywhere); at most duration hours (0 = any); sharing a bit with type (0 = any);
 *   at most that difficulty (0 = any); sorted by name, or by difficulty, height or experience, highest first
 *   (sort 0 = in file name order). N is the "version" of the content server's properties2.mf, when given.
 * - GET /portal/touren/FILE serves the tour file (404 when missing).
 * Register: server.route("/portal/", new TourRoute(toursDir, propertiesMf)).
 */
package fendelor.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TourRoute implements StubServer.Route
{
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w.]+)='([^']*)'");

	private final File mTours;
	private final File mPropertiesMf;

	/** propertiesMf: the content server's net/properties2.mf (its version goes with the list), or null. */
	public TourRoute(File tours, File propertiesMf)
	{
		mTours = tours;
		mPropertiesMf = propertiesMf;
	}

	public StubServer.Reply handle(StubServer.Request req) throws IOException
	{
		if (req.path.startsWith("/portal/touren/"))
		{
			File f = new File(mTours, req.path.substring("/portal/touren/".length()));
			if (req.path.contains("..") || !f.isFile())
			{
				return new StubServer.Reply(404, new byte[0]);
			}
			return new StubServer.Reply(200, Files.readAllBytes(f.toPath()));
		}
		if (!"POST".equals(req.method) || !"search".equals(req.headers.get("TRACKS")))
		{
			return null;
		}
		Map<String, String> search = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(new String(req.body, StandardCharsets.UTF_8));
		while (m.find())
		{
			search.put(m.group(1), m.group(2));
		}
		String name = search.get("name");
		int area = number(search.get("area"));
		double[] location = area == 0 ? null : location(search.get("location"));
		int duration = number(search.get("duration"));
		int type = number(search.get("type"));
		int difficulty = number(search.get("experience"));

		List<Tour> found = new ArrayList<Tour>();
		String[] files = mTours.isDirectory() ? mTours.list() : new String[0];
		Arrays.sort(files);
		for (String file : files)
		{
			Tour t = Tour.parse(file);
			if (t == null
					|| name != null && fold(t.mName).indexOf(name.toLowerCase(Locale.ROOT)) < 0
					|| name == null && location != null && (int) (distance(location, t.mLocation) / 1000) >= area
					|| duration != 0 && t.mDuration > duration * 60
					|| type != 0 && (type & t.mType) == 0
					|| difficulty != 0 && t.mDifficulty > difficulty)
			{
				continue;
			}
			found.add(t);
		}
		switch (number(search.get("sort")))
		{
		case 1:
			found.sort(Comparator.comparing((Tour t) -> t.mName));
			break;
		case 2:
			found.sort(Comparator.comparingInt((Tour t) -> -t.mDifficulty));
			break;
		case 3:
			found.sort(Comparator.comparingInt((Tour t) -> -t.mAlt));
			break;
		case 4:
			found.sort(Comparator.comparingInt((Tour t) -> -t.mExperience));
			break;
		}

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<track_list");
		if (mPropertiesMf != null && mPropertiesMf.isFile())
		{
			for (String line : Files.readAllLines(mPropertiesMf.toPath(), StandardCharsets.ISO_8859_1))
			{
				if (line.startsWith("version="))
				{
					sb.append(" properties_mf_version=\"").append(line.substring(8).trim()).append('"');
				}
			}
		}
		sb.append(">\n");
		for (Tour t : found)
		{
			sb.append("<track_item name=\"").append(t.mFile).append("\" url=\"http://").append(req.host)
					.append("/portal/touren/").append(t.mFile).append("\"/>\n");
		}
		sb.append("</track_list>\n");
		return StubServer.Reply.text(sb.toString());
	}

	/** The fields of a tour file's name; null for a file of another kind. */
	private static class Tour
	{
		String mFile, mName;
		int mType, mDifficulty, mExperience, mAlt, mDuration;
		double[] mLocation;

		static Tour parse(String file)
		{
			int dot = file.lastIndexOf('.');
			String[] f = dot < 0 ? new String[0] : file.substring(0, dot).split("_");
			if (f.length < 8 || !(file.endsWith(".pk") || file.endsWith(".trk")))
			{
				return null;
			}
			Tour t = new Tour();
			t.mFile = file;
			t.mName = unescape(f[0]);
			t.mType = 1 << (Integer.parseInt(f[1]) - 1);
			t.mDifficulty = Integer.parseInt(f[2]);
			t.mExperience = Integer.parseInt(f[3]);
			t.mAlt = Integer.parseInt(f[4]);
			t.mDuration = Integer.parseInt(f[6]);
			// ddmmss of the latitude, then the longitude's, whose degrees may have three digits
			String ll = f[7];
			int lon = ll.indexOf('-', 1) > 0 ? ll.indexOf('-', 1) : (ll.startsWith("-") ? 7 : 6);
			t.mLocation = new double[] { ddmmss(ll.substring(0, lon)), ddmmss(ll.substring(lon)) };
			return t;
		}

		private static double ddmmss(String s)
		{
			int sign = s.startsWith("-") ? -1 : 1;
			s = s.replace("-", "");
			int n = s.length();
			return sign * (Integer.parseInt(s.substring(0, n - 4)) + Integer.parseInt(s.substring(n - 4, n - 2)) / 60.0
					+ Integer.parseInt(s.substring(n - 2)) / 3600.0);
		}

		private static String unescape(String s)
		{
			String from = "AaOoUusblpd", to = "\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc\u00df _+.";
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				if (c == '+' && i + 1 < s.length())
				{
					c = s.charAt(++i);
					int k = from.indexOf(c);
					sb.append(k < 0 ? c : to.charAt(k));
				}
				else
				{
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}

	/** The name as the app sends a searched name: umlauts as two letters, signs other than _-;. as space, lower case. */
	private static String fold(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			int k = "\u00fc\u00dc\u00f6\u00d6\u00e4\u00c4\u00df".indexOf(c);
			if (k >= 0)
			{
				sb.append(new String[] { "ue", "Ue", "oe", "Oe", "ae", "Ae", "ss" }[k]);
			}
			else if (c < 128 && (Character.isLetterOrDigit(c) || "_-;.".indexOf(c) >= 0))
			{
				sb.append(c);
			}
			else
			{
				sb.append(' ');
			}
		}
		return sb.toString().toLowerCase(Locale.ROOT);
	}

	/** "d:mm:ss[.f],d:mm:ss[.f]" as degrees; null when missing. */
	private static double[] location(String s)
	{
		if (s == null || s.indexOf(',') < 0)
		{
			return null;
		}
		String[] p = s.split(",");
		return new double[] { degrees(p[0].trim()), degrees(p[1].trim()) };
	}

	private static double degrees(String s)
	{
		int sign = s.startsWith("-") ? -1 : 1;
		String[] p = s.replace("-", "").split(":");
		double d = 0;
		for (int i = p.length - 1; i >= 0; i--)
		{
			d = d / 60 + Double.parseDouble(p[i]);
		}
		return sign * d;
	}

	/** Metres on the sphere. */
	private static double distance(double[] a, double[] b)
	{
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static int number(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}

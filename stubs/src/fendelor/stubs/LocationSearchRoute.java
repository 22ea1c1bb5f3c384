/*
 * Stands in for the place-search server http://lic.mapservice.example/maps/LocationSearch?key=<hex> (the
 * "/net" place directory, db/net/NetRecordStore). The key is the hex of the UTF-8 search text; the answer is
 * text: the line "OK", then one line per place whose name starts with the search text (case ignored, in the
 * order of the places file): hex(UTF-8 name);hex("(lat;lon;alt)")[;hex(info URL)]. A key that is not hex is
 * answered "ERROR <text>". The places come from a small text file of lines "name;lat;lon;alt[;info URL]".
 * Register: server.route("/maps/LocationSearch", new LocationSearchRoute(placesFile)).
 */
package fendelor.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class LocationSearchRoute implements StubServer.Route
{
	private final File mPlaces;

	public LocationSearchRoute(File places)
	{
		mPlaces = places;
	}

	public StubServer.Reply handle(StubServer.Request req) throws IOException
	{
		String key = req.query != null && req.query.startsWith("key=") ? req.query.substring(4) : "";
		String name;
		try
		{
			name = new String(hex2bytes(key), StandardCharsets.UTF_8).trim().toUpperCase(Locale.ROOT);
		}
		catch (IllegalArgumentException e)
		{
			return StubServer.Reply.text("ERROR invalid key\n");
		}
		StringBuilder sb = new StringBuilder("OK\n");
		for (String line : Files.readAllLines(mPlaces.toPath(), StandardCharsets.UTF_8))
		{
			String[] p = line.split(";");
			if (p.length >= 4 && p[0].toUpperCase(Locale.ROOT).startsWith(name))
			{
				sb.append(hex(p[0])).append(';').append(hex("(" + p[1] + ";" + p[2] + ";" + p[3] + ")"));
				if (p.length > 4)
				{
					sb.append(';').append(hex(p[4]));
				}
				sb.append('\n');
			}
		}
		return StubServer.Reply.text(sb.toString());
	}

	private static String hex(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8))
		{
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hex2bytes(String s)
	{
		if (s.length() % 2 != 0)
		{
			throw new IllegalArgumentException(s);
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
		{
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
			{
				throw new IllegalArgumentException(s);
			}
			b[i] = (byte) (hi << 4 | lo);
		}
		return b;
	}
}

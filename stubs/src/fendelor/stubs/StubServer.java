/*
 * Stands in for the app's web servers (the content server lic.contentserver.example and, through routes
 * added for them, the other *.example servers). It serves a directory of real files over HTTP/1.1
 * on 127.0.0.1: the request path names the file under the root (http://lic.contentserver.example/net/a.mf
 * is <root>/net/a.mf), with its real length in "Content-Length" (exact case, never chunked), the request's
 * "FeedbackUrl" echoed, "fileversion" when set, and 404 for what is missing. Connections are kept alive.
 * The app reaches it through the property navbrowser.server=127.0.0.1:PORT (javax.microedition.io.Connector).
 *
 * Command line: java -cp target/test-classes fendelor.stubs.StubServer DIR [PORT]
 */
package fendelor.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer
{
	/** Answers the requests whose path starts with its prefix; null passes the request on (to the files). */
	public interface Route
	{
		Reply handle(Request req) throws IOException;
	}

	public static class Request
	{
		public String method;
		/** Without scheme and host, e.g. "/net/properties2.mf" (query split off into query). */
		public String path;
		/** The part after '?', or null. */
		public String query;
		/** The Host header without port. */
		public String host;
		/** Header names as sent; look-up ignores case. */
		public Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public byte[] body = new byte[0];
	}

	public static class Reply
	{
		public int status;
		public byte[] body;
		public Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, byte[] body)
		{
			this.status = status;
			this.body = body;
		}

		public static Reply text(String s)
		{
			return new Reply(200, s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	private final File mRoot;
	private final Map<String, Route> mRoutes = new LinkedHashMap<String, Route>();
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private volatile int mFileVersion;
	private ServerSocket mServer;

	public StubServer(File root)
	{
		mRoot = root;
	}

	/** Requests whose path starts with prefix go to route first. */
	public synchronized StubServer route(String prefix, Route route)
	{
		mRoutes.put(prefix, route);
		return this;
	}

	/** Sent as header "fileversion" with every file served; 0 sends none. */
	public void setFileVersion(int version)
	{
		mFileVersion = version;
	}

	/** The paths asked for so far, in order (e.g. "/net/properties2.mf"). */
	public List<String> requests()
	{
		synchronized (mRequests)
		{
			return new ArrayList<String>(mRequests);
		}
	}

	/** Listens on 127.0.0.1:port (0 = any free port). */
	public StubServer start(int port) throws IOException
	{
		mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("StubServer")
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket s = mServer.accept();
						new Thread("StubServer-conn")
						{
							public void run()
							{
								serve(s);
							}
						}.start();
					}
				}
				catch (IOException e)
				{
					// closed by stop()
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** "127.0.0.1:PORT", the value for navbrowser.server. */
	public String address()
	{
		return "127.0.0.1:" + mServer.getLocalPort();
	}

	public void stop() throws IOException
	{
		mServer.close();
	}

	private void serve(Socket s)
	{
		try
		{
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Request req;
			while ((req = readRequest(in)) != null)
			{
				mRequests.add(req.path);
				Reply reply = reply(req);
				StringBuilder sb = new StringBuilder();
				sb.append("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error").append("\r\n");
				sb.append("Content-Length: ").append(reply.body.length).append("\r\n");
				String feedback = req.headers.get("FeedbackUrl");
				if (feedback != null)
				{
					sb.append("FeedbackUrl: ").append(feedback).append("\r\n");
				}
				for (Map.Entry<String, String> h : reply.headers.entrySet())
				{
					sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
				}
				sb.append("\r\n");
				out.write(sb.toString().getBytes("ISO-8859-1"));
				out.write(reply.body);
				out.flush();
				if ("close".equalsIgnoreCase(req.headers.get("Connection")))
				{
					break;
				}
			}
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private Reply reply(Request req) throws IOException
	{
		List<Map.Entry<String, Route>> routes;
		synchronized (this)
		{
			routes = new ArrayList<Map.Entry<String, Route>>(mRoutes.entrySet());
		}
		for (Map.Entry<String, Route> r : routes)
		{
			if (req.path.startsWith(r.getKey()))
			{
				Reply reply = r.getValue().handle(req);
				if (reply != null)
				{
					return reply;
				}
			}
		}
		File f = new File(mRoot, req.path);
		if (req.path.contains("..") || !f.isFile())
		{
			return new Reply(404, new byte[0]);
		}
		Reply reply = new Reply(200, Files.readAllBytes(f.toPath()));
		if (mFileVersion != 0)
		{
			reply.headers.put("fileversion", String.valueOf(mFileVersion));
		}
		return reply;
	}

	/** Null at the end of the connection. */
	private static Request readRequest(InputStream in) throws IOException
	{
		String line = readLine(in);
		if (line == null || line.length() == 0)
		{
			return null;
		}
		String[] parts = line.split(" ");
		Request req = new Request();
		req.method = parts[0];
		String target = parts[1];
		// an absolute URL comes from HttpURLConnection using navbrowser.server as its proxy
		if (target.startsWith("http://") || target.startsWith("https://"))
		{
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		req.path = q < 0 ? target : target.substring(0, q);
		req.query = q < 0 ? null : target.substring(q + 1);
		while ((line = readLine(in)) != null && line.length() > 0)
		{
			int colon = line.indexOf(':');
			req.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		String host = req.headers.get("Host");
		req.host = host == null ? null : host.replaceFirst(":\\d+$", "");
		String len = req.headers.get("Content-Length");
		if (len != null)
		{
			req.body = new byte[Integer.parseInt(len)];
			int n = 0;
			while (n < req.body.length)
			{
				int c = in.read(req.body, n, req.body.length - n);
				if (c < 0)
				{
					throw new IOException("short body");
				}
				n += c;
			}
		}
		return req;
	}

	/** A header line without CR LF; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				return b.size() == 0 ? null : b.toString("ISO-8859-1");
			}
			if (c != '\r')
			{
				b.write(c);
			}
		}
		return b.toString("ISO-8859-1");
	}

	public static void main(String[] args) throws Exception
	{
		StubServer server = new StubServer(new File(args[0]));
		server.route("/service/GetLicense", new LicenseRoute());
		server.route("/maps/LocationSearch", new LocationSearchRoute(new File(args[0], "places.txt")));
		server.route("/portal/", new TourRoute(new File(args[0], "touren"), new File(args[0], "net/properties2.mf")));
		server.route("/", new NmsRoute());
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("navbrowser.server=" + server.address());
		Thread.sleep(Long.MAX_VALUE);
	}
}

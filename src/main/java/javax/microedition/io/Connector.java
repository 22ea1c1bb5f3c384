package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;

import javax.bluetooth.RfcommConnection;
import javax.microedition.io.file.FileConnection;
import javax.wireless.messaging.SmsConnection;

/**
 * Opens connections by scheme: file, http(s), socket (client or, without host, server),
 * datagram, btspp (Bluetooth RFCOMM), sms. Anything else (comm:) is not supported.
 */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (name.startsWith("file:")) {
			return new FileConnection(name);
		}
		if (name.startsWith("http:") || name.startsWith("https:")) {
			return new Http(name);
		}
		if (name.startsWith("btspp:")) {
			return RfcommConnection.open(name);
		}
		if (name.startsWith("sms:")) {
			return SmsConnection.open(name);
		}
		if (name.startsWith("socket://") || name.startsWith("datagram://")) {
			String hostPort = name.substring(name.indexOf("//") + 2);
			int colon = hostPort.lastIndexOf(':');
			String host = hostPort.substring(0, colon);
			int port = Integer.parseInt(hostPort.substring(colon + 1));
			if (name.startsWith("datagram:")) {
				if (host.length() == 0) {
					return new Udp(new DatagramSocket(port));
				}
				InetAddress address = InetAddress.getByName(host);
				DatagramSocket socket = new DatagramSocket();
				socket.connect(address, port);
				return new Udp(socket);
			}
			if (host.length() == 0) {
				return new Server(new ServerSocket(port));
			}
			InetSocketAddress server = getServer(host);
			return new Tcp(server == null ? new Socket(host, port) : new Socket(server.getAddress(), server.getPort()));
		}
		throw new ConnectionNotFoundException("Not supported: " + name);
	}

	/**
	 * The address named by the property navbrowser.server=HOST:PORT, for a host name that is not
	 * localhost or an IP literal; else null (connect as named).
	 */
	static InetSocketAddress getServer(String host) {
		String server = System.getProperty("navbrowser.server");
		if (server == null || host.equals("localhost") || host.matches("[0-9.]+|\\[.*")) {
			return null;
		}
		int colon = server.lastIndexOf(':');
		return new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
	}

	/** First IPv4 address of a network interface that is up and not loopback, else "127.0.0.1". */
	static String getLanAddress() throws IOException {
		Enumeration nis = NetworkInterface.getNetworkInterfaces();
		while (nis != null && nis.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) nis.nextElement();
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			Enumeration adrs = ni.getInetAddresses();
			while (adrs.hasMoreElements()) {
				InetAddress adr = (InetAddress) adrs.nextElement();
				if (adr instanceof Inet4Address) {
					return adr.getHostAddress();
				}
			}
		}
		return "127.0.0.1";
	}

	static class Http implements HttpConnection {
		private final HttpURLConnection mCon;

		Http(String url) throws IOException {
			InetSocketAddress server = getServer(new URL(url).getHost());
			// To navbrowser.server as a plain HTTP proxy: the request keeps its URL and Host header.
			mCon = (HttpURLConnection) (server == null ? new URL(url).openConnection()
					: new URL("http" + url.substring(url.indexOf(':'))).openConnection(new Proxy(Proxy.Type.HTTP, server)));
			// A transparently gzipped reply loses its Content-Length, which callers need.
			mCon.setRequestProperty("Accept-Encoding", "identity");
		}

		public void setRequestMethod(String method) throws IOException {
			mCon.setRequestMethod(method);
		}

		public void setRequestProperty(String key, String value) throws IOException {
			mCon.setRequestProperty(key, value);
		}

		/** Sends the request (with what was written to openOutputStream) and reads the status. */
		public int getResponseCode() throws IOException {
			return mCon.getResponseCode();
		}

		/** The Content-Length header, or -1. */
		public long getLength() {
			return mCon.getContentLength();
		}

		public InputStream openInputStream() throws IOException {
			return mCon.getInputStream();
		}

		public OutputStream openOutputStream() throws IOException {
			mCon.setDoOutput(true);
			return mCon.getOutputStream();
		}

		public void close() throws IOException {
			mCon.disconnect();
		}
	}

	static class Tcp implements SocketConnection {
		private final Socket mSocket;

		Tcp(Socket socket) {
			mSocket = socket;
		}

		public String getLocalAddress() throws IOException {
			return mSocket.getLocalAddress().getHostAddress();
		}

		public String getAddress() throws IOException {
			return mSocket.getInetAddress().getHostAddress();
		}

		public InputStream openInputStream() throws IOException {
			return mSocket.getInputStream();
		}

		public OutputStream openOutputStream() throws IOException {
			return mSocket.getOutputStream();
		}

		public void close() throws IOException {
			mSocket.close();
		}
	}

	static class Server implements ServerSocketConnection {
		private final ServerSocket mServer;

		Server(ServerSocket server) {
			mServer = server;
		}

		/** Blocks until a client connects; close() from another thread ends it with an IOException. */
		public StreamConnection acceptAndOpen() throws IOException {
			return new Tcp(mServer.accept());
		}

		/** The device's LAN address (the socket listens on all of them). */
		public String getLocalAddress() throws IOException {
			return getLanAddress();
		}

		public int getLocalPort() throws IOException {
			return mServer.getLocalPort();
		}

		public void close() throws IOException {
			mServer.close();
		}
	}

	static class Udp implements DatagramConnection {
		private final DatagramSocket mSocket;

		Udp(DatagramSocket socket) {
			mSocket = socket;
		}

		/** The largest UDP payload. */
		public int getMaximumLength() throws IOException {
			return 65507;
		}

		public Datagram newDatagram(int size) throws IOException {
			return new Packet(new DatagramPacket(new byte[size], size));
		}

		public void receive(Datagram dgram) throws IOException {
			mSocket.receive(((Packet) dgram).mPacket);
		}

		public void close() throws IOException {
			mSocket.close();
		}
	}

	static class Packet implements Datagram {
		final DatagramPacket mPacket;

		Packet(DatagramPacket packet) {
			mPacket = packet;
		}

		public byte[] getData() {
			return mPacket.getData();
		}

		public int getLength() {
			return mPacket.getLength();
		}

		public void setLength(int len) {
			mPacket.setLength(len);
		}

		public void reset() {
			mPacket.setData(mPacket.getData(), 0, 0);
		}
	}
}

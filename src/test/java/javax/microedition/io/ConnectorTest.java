package javax.microedition.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.io.file.FileConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(J2meTestRunner.class)
public class ConnectorTest {

	@Test
	public void fileUrlGivesFileConnectionAndCommIsRefused() throws Exception {
		assertTrue(Connector.open("file:///no/such/dir/", Connector.READ) instanceof FileConnection);
		try {
			Connector.open("comm:AT5;baudrate=9600");
			fail("comm: is not supported");
		} catch (ConnectionNotFoundException expected) {
		}
	}

	@Test
	public void serverSocketAcceptsClientAndCloseUnblocksAccept() throws Exception {
		final ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:0");
		SocketConnection client = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
		SocketConnection accepted = (SocketConnection) server.acceptAndOpen();
		OutputStream os = client.openOutputStream();
		os.write(42);
		os.flush();
		assertEquals(42, accepted.openInputStream().read());
		client.close();
		accepted.close();

		final Exception[] acceptError = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				try {
					server.acceptAndOpen();
				} catch (Exception e) {
					acceptError[0] = e;
				}
			}
		};
		t.start();
		Thread.sleep(200);
		server.close();
		t.join(5000);
		assertTrue(acceptError[0] instanceof IOException);
	}

	@Test
	public void httpPostSendsBodyAndReportsContentLength() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			byte[] body = ("got " + new String(in.readAllBytes()) + " " + exchange.getRequestHeaders().getFirst("t")).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HttpConnection c = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/x", Connector.READ_WRITE, true);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("t", "2");
			c.openOutputStream().write("hi".getBytes());
			assertEquals(HttpConnection.HTTP_OK, c.getResponseCode());
			int len = (int) c.getLength();
			assertEquals("got hi 2".length(), len);
			byte[] data = new byte[len];
			DataInputStream is = c.openDataInputStream();
			is.readFully(data);
			is.close();
			c.close();
			assertEquals("got hi 2", new String(data));
		} finally {
			server.stop(0);
		}
	}
}

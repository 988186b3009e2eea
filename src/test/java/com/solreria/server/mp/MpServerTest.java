package com.solreria.server.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;

/**
 * The MP relay through MpServer.
 */
public class MpServerTest {

	/* Server under test */
	private MpServer server = new MpServer();

	/* Its loopback port */
	private int port;

	/**
	 * Stop the server.
	 */
	@After
	public void tearDown() {
		server.shutdown();
	}

	/**
	 * With all off the other registered client gets the bytes, the sender and a client beyond maxWorkers don't,
	 * and shutdown closes the registered clients.
	 */
	@Test
	public void relaysToOthersOnlyAndClosesOnShutdown() throws Exception {
		start( 2, false);
		Socket a = connect();
		Socket b = connect();
		Thread.sleep( 300);
		Socket extra = connect();
		Thread.sleep( 300);

		a.getOutputStream().write( "ping".getBytes());
		assertArrayEquals( "ping".getBytes(), read( b, 4));
		assertNothing( a);
		assertNothing( extra);

		server.shutdown();
		assertEquals( -1, b.getInputStream().read());
		assertEquals( -1, a.getInputStream().read());
	}

	/**
	 * With all on the sender gets its own bytes back too.
	 */
	@Test
	public void relaysBackToSenderWithAll() throws Exception {
		start( 2, true);
		Socket a = connect();
		Socket b = connect();
		Thread.sleep( 300);

		a.getOutputStream().write( "echo".getBytes());
		assertArrayEquals( "echo".getBytes(), read( b, 4));
		assertArrayEquals( "echo".getBytes(), read( a, 4));
	}

	/**
	 * Start the server on a free port.
	 */
	private void start( int maxWorkers, boolean all) throws IOException {
		try ( ServerSocket s = new ServerSocket( 0) ) {
			port = s.getLocalPort();
		}
		server.startup( port, maxWorkers, all);
	}

	/**
	 * Connect once the server listens.
	 */
	private Socket connect() throws Exception {
		for ( int i = 0; ; i++ ) {
			try {
				Socket s = new Socket( "localhost", port);
				s.setSoTimeout( 3000);
				return s;
			} catch (IOException e) {
				if ( i == 50 ) throw e;
				Thread.sleep( 100);
			}
		}
	}

	/**
	 * Read exactly len bytes.
	 */
	private static byte[] read( Socket s, int len) throws IOException {
		return s.getInputStream().readNBytes( len);
	}

	/**
	 * Nothing arrives on the socket.
	 */
	private static void assertNothing( Socket s) throws IOException {
		s.setSoTimeout( 300);
		try {
			s.getInputStream().read();
			fail( "bytes were relayed");
		} catch (SocketTimeoutException e) {
			/* Expected */
		}
	}
}

package com.solreria.server.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	 * Stop the server, which must not hang.
	 */
	@After
	public void tearDown() throws Exception {
		Thread stop = new Thread( server::shutdown);
		stop.setDaemon( true);
		stop.start();
		stop.join( 5000);
		assertFalse( "shutdown hangs", stop.isAlive());
	}

	/**
	 * With all off the other registered client gets the bytes and the sender doesn't, a client beyond maxWorkers
	 * is closed, and shutdown closes the registered clients.
	 */
	@Test
	public void relaysToOthersOnlyAndClosesOnShutdown() throws Exception {
		start( 2, false);
		Socket a = connect( port);
		Socket b = connect( port);
		Thread.sleep( 300);
		Socket extra = connect( port);
		Thread.sleep( 300);

		a.getOutputStream().write( "ping".getBytes());
		assertArrayEquals( "ping".getBytes(), read( b, 4));
		assertNothing( a);
		assertEquals( -1, extra.getInputStream().read());

		server.shutdown();
		assertEquals( -1, b.getInputStream().read());
		assertEquals( -1, a.getInputStream().read());
	}

	/**
	 * With all on the sender gets its own bytes back too, and a sender that resets its connection is dropped while
	 * the others go on.
	 */
	@Test
	public void relaysBackToSenderWithAll() throws Exception {
		start( 2, true);
		Socket a = connect( port);
		Socket b = connect( port);
		Thread.sleep( 300);

		a.getOutputStream().write( "echo".getBytes());
		assertArrayEquals( "echo".getBytes(), read( b, 4));
		assertArrayEquals( "echo".getBytes(), read( a, 4));

		a.setSoLinger( true, 0);
		a.getOutputStream().write( "x".getBytes());
		a.close();
		assertArrayEquals( "x".getBytes(), read( b, 1));
		b.getOutputStream().write( "z".getBytes());
		assertArrayEquals( "z".getBytes(), read( b, 1));
	}

	/**
	 * Shutdown ends while two clients keep sending to each other.
	 */
	@Test
	public void shutsDownWhileClientsSend() throws Exception {
		start( 2, false);
		Socket a = connect( port);
		Socket b = connect( port);
		for ( Socket s : new Socket[] { a, b } ) {
			background( () -> { while ( true ) s.getOutputStream().write( new byte[65536]); });
			background( () -> { while ( s.getInputStream().read( new byte[65536]) >= 0 ); });
		}
		Thread.sleep( 300);
	}

	/**
	 * Start the server on a free port.
	 */
	private void start( int maxWorkers, boolean all) throws IOException {
		port = freePort();
		server.startup( port, maxWorkers, all);
	}

	/**
	 * A loopback port that nothing listens on.
	 */
	public static int freePort() throws IOException {
		try ( ServerSocket s = new ServerSocket( 0) ) {
			return s.getLocalPort();
		}
	}

	/**
	 * Connect once the server listens on the port.
	 */
	public static Socket connect( int port) throws Exception {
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
	 * Run a socket loop on a daemon thread until the server closes the socket.
	 */
	private static void background( SocketLoop loop) {
		Thread t = new Thread( () -> {
			try {
				loop.run();
			} catch (IOException e) {
				/* Closed by the server */
			}
		});
		t.setDaemon( true);
		t.start();
	}

	/**
	 * A loop on a socket.
	 */
	private interface SocketLoop {

		/**
		 * Run the loop.
		 */
		void run() throws IOException;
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

package com.solreria.server.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solreria.server.mp.MpServerTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MC handshake through McServer with the shipped descriptors.xml.
 */
public class McServerTest {

	/* Server under test */
	private McServer server = new McServer();

	/* Its loopback port */
	private int port;

	/**
	 * Start the server on a free port.
	 */
	@Before
	public void setUp() throws IOException {
		port = MpServerTest.freePort();
		server.startup( port);
	}

	/**
	 * Stop the server.
	 */
	@After
	public void tearDown() {
		server.shutdown();
	}

	/**
	 * JOIN and OPEN answer the guest's lines, then the auto session's relay passes bytes.
	 */
	@Test
	public void handshakeOpensTheAutoSession() throws Exception {
		Client c = new Client( port);
		c.send( "JOIN lobby");
		String[] ok = c.line().split( " ");
		assertEquals( "OK", ok[0]);
		assertTrue( ok[1].matches( "[0-9a-f-]{36}"));

		String digest = md5( "lobby" + "red-secret" + ok[1]);
		c.send( "OPEN " + digest);
		assertEquals( "OK " + digest, c.line());
		assertEquals( "Host: localhost", c.line());
		assertEquals( "Port: 47301", c.line());
		assertEquals( "Channel: 1", c.line());

		Client a = new Client( 47301);
		Client b = new Client( 47301);
		Thread.sleep( 300);
		a.send( "hello");
		assertEquals( "hello", b.line());
	}

	/**
	 * An unknown session, a line that is no request and a wrong digest are refused.
	 */
	@Test
	public void refusesBadRequests() throws Exception {
		Client c = new Client( port);
		c.send( "JOIN nowhere");
		assertEquals( "ERROR Invalid session", c.line());

		c = new Client( port);
		c.send( "HELLO");
		assertEquals( "ERROR Bad request", c.line());

		c = new Client( port);
		c.send( "JOIN lobby");
		assertTrue( c.line().startsWith( "OK "));
		c.send( "OPEN " + md5( "wrong"));
		assertEquals( "ERROR Invalid key", c.line());
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	private static String md5( String text) throws Exception {
		byte[] d = MessageDigest.getInstance( "MD5").digest( text.getBytes( StandardCharsets.UTF_8));
		return String.format( "%032x", new BigInteger( 1, d));
	}

	/**
	 * A line client, connected once the server listens.
	 */
	private static class Client {

		/* Reader */
		private BufferedReader in;

		/* Writer */
		private PrintWriter out;

		/**
		 * Connect.
		 */
		Client( int port) throws Exception {
			Socket s = MpServerTest.connect( port);
			in = new BufferedReader( new InputStreamReader( s.getInputStream()));
			out = new PrintWriter( s.getOutputStream(), true);
		}

		/**
		 * Send a line.
		 */
		void send( String line) {
			out.print( line + "\n");
			out.flush();
		}

		/**
		 * Read a line.
		 */
		String line() throws IOException {
			return in.readLine();
		}
	}
}

package com.solreria.server;

import static org.junit.Assert.assertArrayEquals;

import com.solreria.server.mp.MpServerTest;

import java.net.Socket;

import org.junit.Test;

/**
 * The start in MP mode through GmaxMCUApplication.
 */
public class GmaxMCUApplicationTest {

	/**
	 * With mp.all set the relay sends the bytes back to the sender too.
	 */
	@Test
	public void mpAllSendsBackToTheSender() throws Exception {
		int port = MpServerTest.freePort();
		System.setProperty( "mp.only", "");
		System.setProperty( "mp.all", "");
		System.setProperty( "mcu.port", String.valueOf( port));
		GmaxMCUApplication.main( new String[0]);

		Socket a = MpServerTest.connect( port);
		Thread.sleep( 300);
		a.getOutputStream().write( "echo".getBytes());
		assertArrayEquals( "echo".getBytes(), a.getInputStream().readNBytes( 4));
	}
}

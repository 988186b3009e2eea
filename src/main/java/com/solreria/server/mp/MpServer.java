package com.solreria.server.mp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/** MP (LAN emulator) server.
 * <p>
 * The server creates the listener entry point which accepts incoming
 * network connections (TCP) and put it into worker thread. This server
 * behaves like LAN repeater/switcher, so UDP packets send by one may 
 * be broadcasted to one/all other clients.
 * </p> 
 */
public class MpServer {
	/** Server logger. */
	private static final Logger LOGGER = Logger.getLogger(MpServer.class);
	
	/** MTU for network interface: write/read these buffer sized chunks of data. */
	public static int MTU = MpUtils.MTU;
	
	static {
		// MTU stays 1500 unless the interface reports a positive value. Every failure is only
		// logged.
		try {
			InetAddress host = InetAddress.getLocalHost();
			// This returns null when no interface has the address; the exception that follows is
			// caught below and 1500 stays.
			NetworkInterface net = NetworkInterface.getByInetAddress(host);
			int mtu = net.getMTU();
			if (mtu > 0) {
				MTU = mtu;
			}
			LOGGER.info("Network MTU=" + MTU);
		} catch (UnknownHostException e) {
			LOGGER.error("Unknown host", e);
		} catch (SocketException e) {
			LOGGER.error("NetworkInterface error", e);
		} catch (Exception e) {
			LOGGER.error("Unexpected error", e);
		}
	}

	/** Listener which accepts connections from clients. */
	private MpListener listener;
	/** Worker thread which invoke listener instance. */
	private Thread worker;

	/** Initialize server. */
	public void startup(int port, int maxWorkers, boolean all) {
		// Returns at once; a failure to open the port shows up only in the log.
		listener = new MpListener(port, maxWorkers, all);
		worker = new Thread(listener);
		worker.start();
	}

	/** Stop and shutdown the server. */
	public void shutdown() {
		// Requires startup first. Closing the socket ends the listen loop, whose cleanup closes
		// all workers; the join then waits for that.
		listener.shutdown();
		waitForWorkerToExit();
	}

	/** Wait for worker thread to finish. */
	private void waitForWorkerToExit() {
		try {
			worker.join();
		} catch (InterruptedException e) {
			LOGGER.error("Shutdown error", e);
		}
	}
}

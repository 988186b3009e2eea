package com.solreria.server.mp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/** MP (LAN emulator) server listener (put it in worker thread).
 * <p>
 * Put entry point of server in worker thread and accept incoming
 * network connections (incoming clients). On each new client
 * create <code>MpWorker</code> instance and place it into workers
 * list of <code>MpManager</code> class.
 * </p>
 */
public class MpListener extends MpManager implements Runnable {
	/** Server logger. */
	private static final Logger LOGGER = Logger.getLogger(MpListener.class);
	
	/** Server socket to accept incoming clients. */
	private ServerSocket serverSocket;

	/** Server port to listen on. */
	private int serverPort;
	/** Maximal number of workers this server can invoke. */
	private int maxWorkers;
	
	/**
	 * The all flag is stored on the MpManager base, where broadcast reads it.
	 */
	public MpListener(int serverPort, int maxWorkers, boolean all) {
		this.serverPort = serverPort;
		this.maxWorkers = maxWorkers;
		this.all = all;
	}

	/** Initialize server instance (create server socket to accept 
	 * incoming clients). */
	private void initializeServer() 
		throws IOException 
	{
		serverSocket = new ServerSocket(serverPort);
		serverSocket.setReuseAddress(true);
		// Each accept waits at most ACCEPT_TIMEOUT ms (15 s), so the closed-state check below runs
		// again while no client connects.
		serverSocket.setSoTimeout(MpUtils.ACCEPT_TIMEOUT);
		
		LOGGER.info("MP listen on " + getUrl());
	}

	/** Get IP address and port which this server listens on. */
	private String getUrl()
		throws IOException
	{
		// The socket listens on every local address; this shows only the local host address, for
		// the log line.
		return InetAddress.getLocalHost().getHostAddress() + ":" +serverPort;
	}

	/** Server entry point. */
	public void run() {
		try {
			initializeServer();

			while (!serverSocket.isClosed()) {
				try {
					Socket clientSocket = serverSocket.accept();
					// A client is registered only while fewer than maxWorkers are connected; other
					// accepted connections are closed.
					if (workers.size() < maxWorkers) {
						// Disabling Nagle sends each relayed packet at once instead of holding it
						// back to merge with later data.
						clientSocket.setTcpNoDelay(true);
						registerWorker(clientSocket);
					} else {
						clientSocket.close();
					}
				} catch (SocketTimeoutException stx) {
					// Accept timed out, check the socket state again
				}
			}
		} catch (IOException e) {
			// Real error happened
			LOGGER.error("Server: ", e);
		} finally {
			// Runs after both shutdown and errors, so every worker is closed and joined before
			// this thread ends.
			unregisterWorkers();
		}
	}

	/** Shutdown the server (worker thread must exit after this). */
	public synchronized void shutdown() {
		// Still null if run has not yet created the socket; then this call does nothing.
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				LOGGER.error("Cannot shutdown the server.", e);
			}
		}
	}
}

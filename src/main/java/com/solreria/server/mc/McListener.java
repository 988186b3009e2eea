package com.solreria.server.mc;

import com.solreria.server.mp.MpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * Client listener.
 */
public class McListener extends McManager implements Runnable {

	/* Logger */
	private static final Logger LOGGER = Logger.getLogger(McListener.class);

	/* Server socket */
	private ServerSocket serverSocket = null;
	
	/* Register server port */
	private int serverPort;
	
	/**
	 * Constructor.
	 * @param serverPort service port
	 */
	public McListener( int serverPort ) {
		this.serverPort = serverPort;
		loadDescriptors();
	}


	/**
	 * Creates the server port listener socket.
	 */
	private void initializeServer() throws IOException {
		serverSocket = new ServerSocket(serverPort);
		serverSocket.setReuseAddress(true);
		serverSocket.setSoTimeout(MpUtils.ACCEPT_TIMEOUT);

		LOGGER.info("MC listen on " + getUrl());
	}

	/**
	 * Get server listener URL.
	 * @return the URL
	 */
	private String getUrl() throws IOException {
		return InetAddress.getLocalHost().getHostAddress() + ":" + serverPort;
	}

	/**
	 * Run the listener.
	 */
	public void run() {
		try {
			initializeServer();
			
			Socket clientSocket = null;
			while (!serverSocket.isClosed()) {
				try {
					clientSocket = serverSocket.accept();
					new McWorker( this, clientSocket);
				} catch (SocketTimeoutException ste) {
					/* Timeout lets the loop re-check the socket state */
				}
			}

		} catch (IOException e) {
			LOGGER.error( "Server: ", e);
		}
	}

	/**
	 * Call for gracefull shutdown.
	 */
	public synchronized void shutdown() {
		/* Release the listener port */
		if ( serverSocket != null ) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				LOGGER.error("Cannot shutdown the server.", e);
			}
		}
	}
}

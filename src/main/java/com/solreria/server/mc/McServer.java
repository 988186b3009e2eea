package com.solreria.server.mc;

import org.apache.log4j.Logger;

/**
 * Server controller.
 */
public class McServer {

	/* Logger */
	private static final Logger LOGGER = Logger.getLogger(McServer.class);

	/* Server listener */
	private McListener listener;

	/* The main server thread */
	private Thread worker;
	
	/**
	 * Startup the server listener.
	 * @param port listener port
	 */
	public void startup(int port) {

		listener = new McListener( port);
		worker = new Thread( listener);

		worker.start();
	}

	/**
	 * Call for gracefull shutdown.
	 */
	public void shutdown() {
		
		listener.shutdown();
		waitForWorkerToExit();
	}

	/**
	 * Wait for worker thread to exit.
	 */
	private void waitForWorkerToExit() {
		
		try {
			worker.join();
		} catch (InterruptedException e) {
			LOGGER.error( "Shutdown error", e);
		}
	}
}

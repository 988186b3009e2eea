package com.solreria.server;

import com.solreria.server.mc.McServer;
import com.solreria.server.mp.MpServer;
import com.solreria.server.mp.MpUtils;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Main server application.
 */
public class GmaxMCUApplication {

	/* Logger */
	private static final Logger LOGGER = Logger.getLogger(GmaxMCUApplication.class);

	/* Default HTTP port */
	private final static int HTTP_PORT = 80;

	/* Listen server port */
	private static int serverPort;

	/* Max number of MP worker threads */
	private static int maxWorkers;

	/* MC is required */
	private static boolean sip;

	/* MP sends packets back to the sender too */
	private static boolean all;

	/* Load configuration */
	static {

		/* Load logging properties */
		URL url = GmaxMCUApplication.class.getResource("/log4j.properties");
		PropertyConfigurator.configure(url);

		/* Read system properties */
		serverPort = getIntProperty("mcu.port", HTTP_PORT);
		maxWorkers = getIntProperty("mp.max.workers", MpUtils.MAX_WORKERS);
		sip = System.getProperty("mp.only") == null;
		all = System.getProperty("mp.all") != null;
	}

	/**
	 * Get integer property.
	 * @param key property key
	 * @param defVal default value
	 * @return property value
	 */
	private static int getIntProperty( String key, int defVal ) {
		int rval = defVal;
		String val = System.getProperty( key);
		if ( val != null ) {
			try {
				rval = Integer.parseInt( val, 10);
			} catch (Exception e) {
				LOGGER.error( "Parse integer", e);
			}
		}
		return rval;
	}

	/**
	 * Let's start!
	 * @param args command line arguments
	 */
	public static void main(String[] args) {

		if ( sip ) {
			LOGGER.info("Sample MCU Server - Copyright (C) 2012 Sample");
			LOGGER.info("Release: 1.0.0");
			new McServer().startup( serverPort);
		} else {
			LOGGER.info("Sample MP Server - Copyright (C) 2012 Sample");
			LOGGER.info("Release: 1.0.0");
			new MpServer().startup( serverPort, maxWorkers, all);
		}
	}
}

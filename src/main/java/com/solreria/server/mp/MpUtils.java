package com.solreria.server.mp;

/** MP utils constants. */
public class MpUtils {
	/** MP server copyright. */
	public static final String COPYRIGHT = 
		"Demo MP Server - Copyright (C) 2012 Example Studio";
	/** MP server version. */
	public static final String VERSION = "1.0.0";

	/** MTU for network interface: write/read these buffer sized chunks of data. */
	public static final int MTU = 1500;
	
	/** Default maximal number of connections allowed is 5. */
	public static final int MAX_WORKERS = 5;

	/** Accept incoming connections default timeout is 15 seconds. */
	public static final int ACCEPT_TIMEOUT = 15000;
	
	/** Sleep time for worker threads is 10 msec at default. */
	public static final int SLEEP = 10;
}

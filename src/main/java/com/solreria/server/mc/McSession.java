package com.solreria.server.mc;

import com.solreria.server.mc.session.SessionDescriptor;
import com.solreria.server.mp.MpServer;

/**
 * Guest session.
 */
public class McSession {

	/* Session descriptor */
	private SessionDescriptor descriptor;

	/* Media server */
	private MpServer server;

	/**
	 * Constructor.
	 * @param d the descriptor
	 */
	public McSession(SessionDescriptor d) {
		this.descriptor = d;
	}

	/**
	 * Get the session descriptor.
	 * @return the descriptor
	 */
	public SessionDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Open the session.
	 */
	public void open() {
		if ( descriptor.isAuto() ) {
			server = new MpServer();
			server.startup( descriptor.getPort(), descriptor.getGuests().getGuest().size(), true);
		}
	}

	/**
	 * Close the session.
	 */
	public void close() {
		if ( descriptor.isAuto() ) {
			if ( server != null ) {
				server.shutdown();
				server = null;
			}
		}
	}
}

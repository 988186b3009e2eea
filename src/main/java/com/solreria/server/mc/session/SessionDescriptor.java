package com.solreria.server.mc.session;

/**
 * The session descriptor.
 */
public class SessionDescriptor {

	/* Session ID */
	private String session;

	/* Media server host */
	private String host;

	/* Media server port */
	private int port;

	/* Start own media server */
	private boolean auto;

	/* Session guests */
	private Guests guests;

	/**
	 * Get the session ID.
	 * @return the ID
	 */
	public String getSession() {
		return session;
	}

	/**
	 * Set the session ID.
	 * @param session the ID
	 */
	public void setSession( String session) {
		this.session = session;
	}

	/**
	 * Get the media server host.
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Set the media server host.
	 * @param host the host
	 */
	public void setHost( String host) {
		this.host = host;
	}

	/**
	 * Get the media server port.
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Set the media server port.
	 * @param port the port
	 */
	public void setPort( int port) {
		this.port = port;
	}

	/**
	 * Is the media server started by the session?
	 * @return the auto flag
	 */
	public boolean isAuto() {
		return auto;
	}

	/**
	 * Set the auto flag.
	 * @param auto the auto flag
	 */
	public void setAuto( boolean auto) {
		this.auto = auto;
	}

	/**
	 * Get the session guests.
	 * @return the guests
	 */
	public Guests getGuests() {
		return guests;
	}

	/**
	 * Set the session guests.
	 * @param guests the guests
	 */
	public void setGuests( Guests guests) {
		this.guests = guests;
	}

	/**
	 * Find guest's descriptor.
	 * @param session session ID
	 * @param uuid GUID
	 * @param md5 MD5 of session+key+uuid
	 * @return the descriptor
	 */
	public Guest findGuest( String session, String uuid, String md5 ) {
		return guests.findGuest( session, uuid, md5);
	}
}

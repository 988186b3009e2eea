package com.solreria.server.mc.session;

/**
 * The guest descriptor.
 */
public class Guest {

	/* Guest's secret key */
	private String key;

	/* Guest's channel */
	private String channel;

	/**
	 * Get the secret key.
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Set the secret key.
	 * @param key the key
	 */
	public void setKey( String key) {
		this.key = key;
	}

	/**
	 * Get the channel.
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * Set the channel.
	 * @param channel the channel
	 */
	public void setChannel( String channel) {
		this.channel = channel;
	}
}

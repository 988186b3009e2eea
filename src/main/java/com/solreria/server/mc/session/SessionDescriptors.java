/*
 * JAXB root element holding the session descriptor list read by McManager; the list is null when
 * the file has no entries or loading failed.
 */
package com.solreria.server.mc.session;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The sessions descriptors.
 */
@XmlRootElement
public class SessionDescriptors {

	/* Sessions list */
	private List<SessionDescriptor> sessionDescriptor;

	public List<SessionDescriptor> getSessionDescriptor() {
		return sessionDescriptor;
	}

	public void setSessionDescriptor( List<SessionDescriptor> sessionDescriptor) {
		this.sessionDescriptor = sessionDescriptor;
	}
}

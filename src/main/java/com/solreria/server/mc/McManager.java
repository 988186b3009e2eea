/*
 * Loads the session descriptors from descriptors.xml in the working directory through JAXB, serves
 * case-insensitive lookups of them by session ID, and keeps a map of sessions that have been
 * opened. The lookup and open methods are synchronized because each client connection calls them
 * from its own thread, and openSession creates and opens a given session ID at most once.
 */
package com.solreria.server.mc;

import com.solreria.server.mc.session.SessionDescriptor;
import com.solreria.server.mc.session.SessionDescriptors;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Worker manager.
 */
public class McManager {

	/* Session descriptors file */
	private static final String DESCRIPTORS_FILE = "descriptors.xml";

	/* Active sessions */
	private Map<String, McSession> activeSessions = new HashMap<String, McSession>();
	
	/* Session descriptors */
	protected SessionDescriptors descriptors;

	/**
	 * Load descriptors.
	 */
	protected void loadDescriptors() {

	    // If unmarshalling fails for any reason, an empty SessionDescriptors is used, so the
	    // server still starts but knows no sessions.
	    try {

	    	File file = new File( DESCRIPTORS_FILE );
	    	JAXBContext jaxbContext = JAXBContext.newInstance(SessionDescriptors.class);
	 
	    	Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	    	this.descriptors = (SessionDescriptors) jaxbUnmarshaller.unmarshal(file);

		} catch (JAXBException e) {
			e.printStackTrace();
			// This fallback leaves the descriptor list null, which is why getSessionDescriptor
			// checks for null; every JOIN then gets an invalid-session reply.
			this.descriptors = new SessionDescriptors();
		}
	}

	/**
	 * Save descriptors (written to the standard output).
	 */
	protected void saveDescriptors() {
		try {

	    	JAXBContext jaxbContext = JAXBContext.newInstance(SessionDescriptors.class);
	 
	    	Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
	        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	        // Output goes to standard output; the descriptors file itself is not rewritten.
	        jaxbMarshaller.marshal(this.descriptors, System.out);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the session descriptor.
	 * @param session session ID
	 * @return the descriptor
	 */
	public synchronized SessionDescriptor getSessionDescriptor( String session ) {
		List<SessionDescriptor> sessions = descriptors.getSessionDescriptor();
		if ( sessions != null ) {
			
			for ( SessionDescriptor sd : sessions ) {
				// Matching ignores case, so "abc" finds a descriptor stored as "ABC"; with
				// duplicate IDs the first in list order wins.
				if ( session.equalsIgnoreCase( sd.getSession()) ) {
					return sd;
				}
			}

		}
		
		return null;
	}

	/**
	 * Open the session.
	 * @param d descriptor
	 */
	public synchronized void openSession( SessionDescriptor d ) {
		String id = d.getSession();
		// Keyed by the descriptor's own ID, so a second guest opening the same session reuses the
		// entry and open() is not called again; entries are never removed here.
		McSession session = activeSessions.get( id);
		if ( session == null ) {
			session = new McSession( d);
			activeSessions.put( id, session);
			session.open();
		}
	}
}

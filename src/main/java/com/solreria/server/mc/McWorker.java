/*
 * Handles one client connection on its own thread with a two-step, line-based protocol. The
 * constructor opens the socket streams and starts the thread, and run drives a step loop. "JOIN
 * <session>" looks the descriptor up through the manager and replies "OK <uuid>" with a fresh
 * uuid. "OPEN <md5>" must then carry the hash of session, guest key and that uuid; a matching
 * guest makes the manager open the session, and the reply gives host, port and channel. A
 * malformed line, an unknown session or key, or end of stream gets an error reply and ends the
 * loop, and the socket is closed on every exit.
 */
package com.solreria.server.mc;

import com.solreria.server.mc.session.Guest;
import com.solreria.server.mc.session.SessionDescriptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Client join the session.
 */
public class McWorker extends Thread {

	/* Logger */
	private static final Logger LOGGER = Logger.getLogger(McWorker.class);

	/* Internal steps */
	private static final int STEP_JOIN = 0;
	private static final int STEP_OPEN = 1;
	/**
	 * Handlers return the next step; QUIT ends the run loop.
	 */
	private static final int STEP_QUIT = 9;
	
	private static final String JOIN_REQUEST = "JOIN";
	private static final String OPEN_REQUEST = "OPEN";
	private static final String SENTENCE_SEPARATOR = " ";
	private static final String LINE_TERMINATION = "\n";

	/* Response headers */
	private static final String HOST_HDR = "Host:";
	private static final String PORT_HDR = "Port:";
	private static final String CHANNEL_HDR = "Channel:";
	
	private static final String OK = "OK ";
	private static final String BAD_REQUEST = "ERROR Bad request";
	private static final String INVALID_SESSION = "ERROR Invalid session";
	private static final String INVALID_USER = "ERROR Invalid key";
	
	/* Current step */
	private int step = STEP_JOIN;
	
	/* Session manager */
	private McManager sessionManager;
	
	/* Current session descriptor */
	private SessionDescriptor sessionDescriptor;

	/* Client connection socket */
	private Socket workerSocket = null;

	/* Current guest UUID */
	private String uuid;
	
	/* Input stream */
	private BufferedReader inp;

	/* Output stream */
	private DataOutputStream out;

	/**
	 * Worker.
	 * @param manager session manager
	 * @param socket the worker socket
	 */
	public McWorker( McManager manager, Socket socket) {
		// Both fields must be set before the thread starts, because run uses them on the new
		// thread.
		this.workerSocket = socket;
		this.sessionManager = manager;
		
		openStreams();
		// The worker starts itself, so McListener only has to construct it.
		this.start();
	}

	/**
	 * Open I/O streams.
	 */
	private void openStreams() {
		try {
			inp = new BufferedReader(new InputStreamReader(workerSocket.getInputStream()));
			out = new DataOutputStream( workerSocket.getOutputStream());
		} catch (IOException e) {
			LOGGER.error("Streams open error", e);
		}
	}

	/**
	 * Let's start!
	 */
	public void run() {
		try {

			/* Worker's loop */
			while ( step != STEP_QUIT ) {

				// Handlers only ever return JOIN, OPEN or QUIT, so no default branch is reached.
				switch ( step ) {
				case STEP_JOIN:
					step = handleJoinRequest();
					break;

				case STEP_OPEN:
					step = handleOpenRequest();
					break;

				}
			}
			
		} catch (IOException e) {
			LOGGER.error("Read error", e);
		} finally {
			// Runs after success, error replies and read failures alike, releasing the connection.
			this.close();
		}
	}

	/**
	 * Handle the join request.
	 * @return next step
	 */
	private int handleJoinRequest() throws IOException {
		int next = STEP_QUIT;
		
		String request = getRequest();
		if ( request != null ) {
			// Splitting on one space means "JOIN s1" gives ["JOIN", "s1"], while "JOIN  s1" with
			// two spaces gives three parts and is rejected.
			String[] cmd = request.split( SENTENCE_SEPARATOR);
			if ( cmd.length == 2 && JOIN_REQUEST.equals( cmd[0].trim())) {
				String id = cmd[1].trim();
				this.sessionDescriptor = sessionManager.getSessionDescriptor( id);
				if ( this.sessionDescriptor == null ) {
					sendResponse( INVALID_SESSION);
				} else {
					// A new uuid per join, which the client must fold into the hash it sends with
					// OPEN.
					this.uuid = McUtils.uuid();
					sendResponse( OK + uuid);
					next = STEP_OPEN;
				}
			} else {
				sendResponse( BAD_REQUEST);
			}
			
		} else {
			// A null line means the client closed its side; a reply is still attempted.
			sendResponse( BAD_REQUEST);
		}

		return next;
	}

	/**
	 * Handle the open request.
	 * @return next step
	 */
	private int handleOpenRequest() throws IOException {
		// After OPEN the worker always quits, whether it succeeded or not.
		int next = STEP_QUIT;
		
		String request = getRequest();
		if ( request != null ) {

			String[] cmd = request.split( SENTENCE_SEPARATOR);
			if ( cmd.length == 2 && OPEN_REQUEST.equals( cmd[0].trim())) {

				String md5 = cmd[1].trim();
				// The guest matches when MD5 of session + key + uuid equals md5; for session "s1",
				// key "k" and uuid "u" the hashed text is "s1ku".
				Guest member = sessionDescriptor.findGuest( sessionDescriptor.getSession(), uuid, md5);
				if ( member == null ) {
					sendResponse( INVALID_USER);

				} else {

					// The session is opened before replying, so for auto sessions the media server
					// is started before the client learns its port.
					sessionManager.openSession( sessionDescriptor);

					/* Send the response */
					sendResponse( makeResponse( member, md5));
				}

			} else {
				sendResponse( BAD_REQUEST);
			}
		
		} else {
			sendResponse( BAD_REQUEST);
		}

		return next;
	}

	/**
	 * Make the response.
	 * @return the response
	 */
	private String makeResponse( Guest m, String md5 ) {

		StringBuilder sb = new StringBuilder();

		// The reply reads "OK <md5>", then "Host: h", "Port: p" and "Channel: c" lines;
		// sendResponse adds one more newline, so a blank line ends it.
		sb.append( OK + md5).append( LINE_TERMINATION);
		sb.append( HOST_HDR).append( SENTENCE_SEPARATOR).append( sessionDescriptor.getHost()).append( LINE_TERMINATION);

		sb.append( PORT_HDR).append( SENTENCE_SEPARATOR).append( sessionDescriptor.getPort()).append( LINE_TERMINATION);
		sb.append( CHANNEL_HDR).append( SENTENCE_SEPARATOR).append( m.getChannel()).append( LINE_TERMINATION);
		
		return sb.toString();
	}

	/**
	 * Get the next input line.
	 * @return line or null
	 * @throws IOException a I/O error
	 */
	private String getRequest() throws IOException {
		return inp.readLine();
	}

	/**
	 * Send the response.
	 * @param resp response line
	 * @throws IOException a I/O error
	 */
	private void sendResponse( String resp ) throws IOException {
		// writeBytes keeps only the low byte of each char, so only ASCII text reaches the client
		// intact.
		out.writeBytes( resp + LINE_TERMINATION);
		out.flush();
	}

	/**
	 * Close the connection.
	 */
	public void close() {
		if ( workerSocket != null ) {
			try {
				workerSocket.close();
			} catch (IOException e) {
				LOGGER.error("Error closing connection.", e);
			}
		}
	}
}

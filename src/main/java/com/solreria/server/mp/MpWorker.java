package com.solreria.server.mp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/** MP (LAN emulator) worker is field/instance who performs the
 * I/O operations with network connection.
 * <p>
 * The listener thread accepts the incoming client connection and 
 * register it within <code>MpManager</code> class, after that worker
 * thread may broadcast UDP packets and write data to each connect worker.
 */
public class MpWorker extends Thread {
	/** Client logger. */
	private static final Logger LOGGER = Logger.getLogger(MpWorker.class);

	/** Workers manager/owner. */
	private MpManager workersManager;

	/** Connection to worker socket. */
	private Socket workerSocket;

	/** Input stream to read MP data from. */
	private InputStream inp;

	/** Output stream to write MP data. */
	private OutputStream out;
	
	/** Reusable buffer to send/receive data from/to network connection. */
	private byte[] buffer;

	/** Create associated client worker thread. */
	public MpWorker(MpManager manager, Socket socket) {
		this.workerSocket = socket;
		this.workersManager = manager;
		// If this fails, inp and out stay null and send returns false.
		openStreams();
	}

	/** Open input/output streams to read and write UDP packets. */
	private void openStreams() {
		try {
			// Size is fixed here, from MpServer.MTU. A read returns at most this many bytes, so
			// larger client writes go out as several chunks.
			this.buffer = new byte[MpServer.MTU];
			this.inp = workerSocket.getInputStream();
			this.out = workerSocket.getOutputStream();
		} catch (IOException e) {
			LOGGER.error("Streams open error", e);
		}
	}

	/** Worker entry point (main loop), poll the socket for available data 
	 * and broadcast incoming data to the workers. */
	public void run() {
		while (!workerSocket.isClosed()) {
			try {
				// Polling available() instead of blocking in read lets the loop check isClosed
				// every SLEEP ms (10) while idle.
				if (inp.available() > 0) {
					int len = inp.read(buffer);
					if (len > 0) {
						// Each send writes the data before returning, so buffer may be reused by
						// the next read.
						workersManager.broadcast(this, buffer, len);
					}
					Thread.yield();
				} else {
					Thread.sleep(MpUtils.SLEEP);
				}
			} catch (InterruptedException e) {
				LOGGER.error("Sleep error", e);
			} catch (IOException e) {
				LOGGER.error("Error reading from socket", e);
				close();
			}
		}
	}

	/** Send UDP packet to worker network client. */
	public boolean send(byte[] buffer, int len) {
		if (out != null) {
			try {
				// Returning false makes broadcast close this worker and drop it from the list.
				out.write(buffer, 0, len);
				out.flush();
				return true;
			} catch (IOException e) {
				// Broken socket connection
				return false; 
			}
		} else {
			// Cannot send data, output stream not opened
			return false;
		}
	}

	/** Close worker. */
	public void close() {
		if (workerSocket != null) {
			try {
				// The run loop ends at its next isClosed check.
				workerSocket.close();
			} catch (IOException e) {
				LOGGER.error("Error closing connection.", e);
			}
		}
	}
}

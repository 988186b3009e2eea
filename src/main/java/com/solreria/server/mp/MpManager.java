package com.solreria.server.mp;

import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/** MP (LAN emulator) workers manager.
 * <p>
 * Manages the list of connected workers who performs the I/O operations 
 * with network. Broadcast UDP packets to all connected workers/clients.
 * </p>
 */
public class MpManager {
	/** Server logger. */
	private static final Logger LOGGER = Logger.getLogger(MpServer.class);
	
	/** Connected workers list. Each worker (incoming client) is served by
	 * its own client thread. */
	protected List<MpWorker> workers;
	
	/** Switch of client to which send UDP packet. */
	protected boolean all;

	/** Initialize server component with an empty workers list. */
	public MpManager() {
		this.workers = new LinkedList<MpWorker>();
	}

	/** Unregister all previously created workers. */
	protected void unregisterWorkers() {
		// The workers are taken from the list under the manager lock but joined outside it, as a
		// worker may be waiting for that lock in broadcast.
		List<MpWorker> registered;
		synchronized (this) {
			registered = new LinkedList<MpWorker>(workers);
			workers.clear();
		}
		for (MpWorker worker : registered) {
			worker.close();
			waitForWorkerToExit(worker);
		}
	}
	
	/** Register new connected client so it can perform I/O operations. */
	protected synchronized void registerWorker(Socket socket) {
		LOGGER.info("New connection " +
			socket.getRemoteSocketAddress().toString());
		
		// Create new worker instance and thread and store it
		MpWorker worker = new MpWorker(this, socket);
		// The worker is listed before its thread starts, so it is in the list before it can
		// broadcast.
		workers.add(worker);
		
		worker.start();
	}
	
	/** Broadcast UDP packet to all registered workers. */
	public synchronized void broadcast(MpWorker source, byte[] buffer, int len) {
		Iterator<MpWorker> iter = workers.iterator();
		while (iter.hasNext()) {
			// Broadcast packet data to all workers (except the source unless all is set)
			MpWorker worker = iter.next();
			// With all set the source also gets its own packet back. A worker whose send fails is
			// closed and dropped.
			if ((all || !worker.equals(source)) && !worker.send(buffer, len)) {
				// Close the worker and remove it from the list; its thread ends at its next isClosed
				// check, so it is not joined here, where it may be this thread or wait for the lock.
				worker.close();
				// Removing through the iterator keeps the loop over the same list valid.
				iter.remove();
			}
		}
	}

	/** Wait for thread to exit. */
	private void waitForWorkerToExit(Thread thread) {
		try {
			thread.join();
		} catch (InterruptedException e) {
			LOGGER.error("Shutdown error", e);
		}
	}
}

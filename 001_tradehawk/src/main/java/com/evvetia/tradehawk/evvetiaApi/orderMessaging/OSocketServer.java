/*
 * Runs a TCP server bound to the loopback address, where each accepted connection is read line by
 * line on its own daemon thread. Subscription command lines edit that connection's set of account
 * keys. Any other line is passed through the server to the ISocketEvents handler given at
 * construction, with an empty subscriber. sendData writes a message only to connected clients
 * whose keys match its account. run blocks in accept, so it needs its own thread.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class OSocketServer implements Runnable, ISocketEvents {

	class Client implements Runnable  {

		public ISocketEvents events = null;
		public boolean done = false;
		public Socket c = null;
		public  PrintStream w = null;
		public BufferedReader r = null;
		public Map<String, String> subscriptions = new TreeMap<String, String>();

		public Client(ISocketEvents e, Socket soc) {
			events = e;
			c = soc;
		}

		public void sendData(String s) {
			try {
				w.println(s);
				w.flush();
			} catch (Exception e) {
			}
		}

		public boolean isConnected() {
			if (!c.isClosed() && c.isConnected() && !c.isInputShutdown()
					&& !c.isOutputShutdown())
				return true;
			return false;
		}

		public void run() {

			try {
				c.setSendBufferSize(1024 * 1024);
				c.setReceiveBufferSize(1024 * 1024);
				w = new PrintStream(c.getOutputStream());
				r = new BufferedReader(new InputStreamReader(
						c.getInputStream()));
				String m = null;
				// done is checked only after readLine returns, so setting it ends the loop only
				// once another line arrives or the stream ends.
				while ((m = r.readLine()) != null && !done) {
					// Commands are matched as substrings anywhere in the line, and UNSUBSCRIBE
					// contains SUBSCRIBE, hence the exclusions. The first comma-separated token is
					// skipped, so "SUBSCRIBE,A1,A2" adds A1 and A2.
					if (m.contains("SUBSCRIBE") && !m.contains("UNSUBSCRIBE")) {
						String[] data = m.split(",");
						for (int i = 1; i < data.length; i++) {
							if (!subscriptions.containsKey(data[i]))
								subscriptions.put(data[i], data[i]);
						}
						continue;
					}
					else if (m.contains("UNSUBSCRIBE") && !m.contains("UNSUBSCRIBEALL")) {
						String[] data = m.split(",");
						for (int i = 1; i < data.length; i++) {
							if (subscriptions.containsKey(data[i]))
								subscriptions.remove(data[i]);
						}
						continue;
					}
					else if (m.contains("UNSUBSCRIBEALL")) {
						subscriptions.clear();
						continue;
					}
					events.onStringData(m, "");
				}
				w.close();
				r.close();
				c.close();
				done = true;
			} catch (IOException e) {
				System.err.println(e.toString());
				done = true;
			}

		}
	}

	public boolean done = false;
	public Vector<Client> clients = new Vector<Client>();
	public int port = 0;
	ISocketEvents events = null;

	public OSocketServer(ISocketEvents e, int p) {
		port = p;
		events = e;
	}

	@Override
	public void onStringData(String s, String subscriber) {
		events.onStringData(s, subscriber);
	}

	public void sendData(String account, String s) {
		// Locks clients so the accept loop cannot add a connection while this loop iterates over
		// them.
		synchronized (clients) {
			for (Client c : clients) {
                if (c != null) {
                    // A client with no keys receives every message; otherwise it needs the account
                    // or "ALL". With keys {A1}, account A1 is sent and B2 is not.
                    if (c.isConnected() && (c.subscriptions.size() == 0 || c.subscriptions.containsKey(account) || c.subscriptions.containsKey("ALL"))) {
                        c.sendData(s);
                    }
                }

			}
		}
	}

	@Override
	public void run() {
		try {
			// A backlog of 0 selects the implementation default.
			ServerSocket listener = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
			while (!done) {
				Socket server = listener.accept();
				Client conn_c = new Client(this, server);
				Thread t = new Thread(conn_c);
				t.setDaemon(true);
				synchronized (clients) {
					clients.add(conn_c);
				}
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException ioe) {
		}
	}


}

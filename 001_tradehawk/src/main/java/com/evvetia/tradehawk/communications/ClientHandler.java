/*
 * Holds a queue and its owning Client; the constructor only stores both references.
 */
package com.evvetia.tradehawk.communications;

import com.evvetia.tradehawk.util.NoLockQueue;

public class ClientHandler {
	private NoLockQueue theQueue = null;
	private Client parent = null;
	
	public ClientHandler (NoLockQueue queue, Client c){
		theQueue = queue;
		parent = c;
	}
}

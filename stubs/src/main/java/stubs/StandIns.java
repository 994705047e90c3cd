/*
 * Starts the stand-ins for the servers the program calls and can't reach here: the broker (REST and stream) and the
 * program's own backend (REST, index market-data socket, ORATS, fundamentals, analytics). Ports are the ones named in
 * 001_tradehawk's tradehawk.properties; the data files are read from stubs/data.
 */
package stubs;

import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.backend.BackendServer;
import stubs.broker.BrokerServer;

public class StandIns {

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data");
		BrokerServer.start(18080, 18081, data);
		BackendServer.start(18090, 18091, data);
		System.out.println("stand-ins: broker on 18080 (stream 18081), backend on 18090 (index socket 18091)");
		Thread.currentThread().join();
	}
}

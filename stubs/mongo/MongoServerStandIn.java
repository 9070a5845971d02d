/*
 * Stand-in for a MongoDB server, for tests and the start on machines without one: the in-memory
 * server of the package de.bwaldvogel:mongo-java-server, listening on 127.0.0.1 at the port of
 * spring.data.mongodb.uri in application.properties.
 */
package mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

public class MongoServerStandIn {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = MongoServerStandIn.class.getResourceAsStream("/application.properties")) {
			properties.load(in);
		}
		int port = URI.create(properties.getProperty("spring.data.mongodb.uri")).getPort();
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", port);
	}
}

/*
 * Runs the REST helpers against a JDK HttpServer started fresh for each test on a free local port.
 * The server logs every request as method, raw query and body joined by spaces, and always answers
 * {"ok":1}. The tests read that log to see what the helpers sent. onErrorDiscovery is then given
 * raw failure texts, and the message built for each is checked.
 */
package com.easy.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.easy.base.entity.ServiceSession;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestTemplate;

public class DiscoveryRestUtilsTest {
	private HttpServer server;
	private String url;
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void onStart() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A missing query is logged as "null" and an empty body as nothing, hence the expected
			// "GET null " later.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
					+ " " + StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			byte[] reply = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/remote";
	}

	@After
	public void onStop() {
		server.stop(0);
	}

	@Test
	public void postSendsBodyAndSessionAndGetReadsReply() {
		ServiceSession session = new ServiceSession();
		session.setEnt_id(7);
		// {session} is a URI template variable filled from the session argument; the spaced body
		// reaches the server compacted to {"a":1}.
		assertEquals("{\"ok\":1}", DiscoveryRestUtils.onHttpPost(new RestTemplate(), url
				+ "?session={session}", session, "{ \"a\" : 1 }", String.class));
		// the session arrives encoded twice, as onURLDecoder expects it
		String[] request = requests.get(0).split(" ");
		assertEquals("POST", request[0]);
		assertEquals("session={'disableContext':false,'ent_id':7}",
				DiscoveryRestUtils.onURLDecoder(request[1], "UTF-8"));
		assertEquals("{\"a\":1}", request[2]);
		assertEquals("{\"ok\":1}", DiscoveryRestUtils.onHttpGet(new RestTemplate(), "", 1000, 1000,
				null, url, null, String.class, null));
		assertEquals("GET null ", requests.get(1));
	}

	@Test
	public void malformedJsonFailsBeforeAnyRequest() {
		try {
			DiscoveryRestUtils.onHttpPost(new RestTemplate(), url, new ServiceSession(), "{bad",
					String.class);
			// fail() throws an AssertionError, which catch (Exception) does not catch, so the test
			// fails if the call returns normally.
			fail();
		} catch (Exception e) {
			assertTrue(requests.isEmpty());
		}
	}

	@Test
	public void errorDiscoveryNamesEachKnownFailure() {
		// Each known failure text yields a message built from a part of it: the client name after
		// "client: ", the URL after "executing POST", or the registry URL together with the host
		// of the request URL. Any other text comes back unchanged.
		assertEquals("未发现可用的svc服务:user-service", DiscoveryRestUtils.onErrorDiscovery("svc", "",
				"com.netflix.client.ClientException: Load balancer does not have available server for client: user-service"));
		assertEquals("执行svc远程POST请求【http://h/x】超时", DiscoveryRestUtils.onErrorDiscovery("svc",
				"", "Read timed out executing POST http://h/x"));
		assertEquals("注册中心【http://eureka/】服务svc【user-service】不可用", DiscoveryRestUtils
				.onErrorDiscovery("svc", "http://user-service/api/x",
						"java.lang.IllegalStateException: No instances available for http://eureka/"));
		assertEquals("other", DiscoveryRestUtils.onErrorDiscovery("svc", "", "other"));
	}
}

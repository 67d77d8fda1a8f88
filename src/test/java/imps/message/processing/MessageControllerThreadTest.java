/*
 * Drives MessageControllerThread directly, with this test as its observer. update and updateError
 * push into queues, and next reads those with a 10 s limit. Requests go either to the server from
 * StubServerTestCase or to recorder, a local HttpServer. Parsed replies arrive as Hashtables that
 * map tag names to Vectors of texts, which first reads. Each test stops its controller, because
 * endSessions asserts that no controller thread remains.
 */
package imps.message.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import imps.StubServerTestCase;
import imps.message.handler.Result;
import imps.request.building.IMPSKeepAliveRequest;
import imps.request.building.IMPSLoginRequest;
import imps.request.building.IMPSRequestBuilder;
import imps.request.building.IMPSServiceRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xmlpull.v1.XmlSerializer;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MessageControllerThreadTest extends StubServerTestCase implements Observer {
	/**
	 * Filled on the controller's thread and drained on the test thread. A blocking queue gives
	 * next a timed wait across the two threads.
	 */
	private final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
	private final LinkedBlockingQueue<Object> errors = new LinkedBlockingQueue<>();

	public void update(Observable o, Object arg) {
		replies.add(arg);
	}

	public void updateError(Observable o, Object arg) {
		errors.add(arg);
	}

	private static Object next(LinkedBlockingQueue<Object> queue) throws InterruptedException {
		Object next = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing reached the observer", next);
		return next;
	}

	private static String first(Hashtable reply, String tag) {
		// A tag that is absent from the reply gives a NullPointerException here rather than an
		// assertion message.
		return (String) ((Vector) reply.get(tag)).elementAt(0);
	}

	/** A request with an empty body */
	private static IMPSRequestBuilder emptyRequest() {
		// Both build methods write nothing. The tests expect the server to answer such a request
		// with 400.
		return new IMPSRequestBuilder() {
			public void buildRequest(XmlSerializer writer) {
			}

			protected void buildRequestBody(XmlSerializer writer) {
			}
		};
	}

	/** A server on a free port that keeps each request's headers, answers the first with a body that is not WBXML, the others with 400 */
	private static HttpServer recorder(final LinkedBlockingQueue<Object> requests) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// An array, so the anonymous handler can update the count. Only the exchange that reads 0
		// is treated as the first.
		final int[] count = { 0 };
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request body is read in full before any response is sent.
				exchange.getRequestBody().readAllBytes();
				boolean first = count[0]++ == 0;
				requests.add(exchange.getRequestHeaders());
				// The first request gets 200 with a one-byte body, the byte 'x' written below,
				// which is the malformed reply. Every later request gets 400 with no body, which
				// is what -1 means here.
				exchange.sendResponseHeaders(first ? 200 : 400, first ? 1 : -1);
				OutputStream body = exchange.getResponseBody();
				if (first) {
					body.write('x');
				}
				body.close();
			}
		});
		server.start();
		return server;
	}

	/** A started controller observed by this test */
	private MessageControllerThread started(String gateway, String msisdn) {
		MessageControllerThread controller = new MessageControllerThread(gateway, msisdn, "test");
		controller.addObserver(this);
		controller.start();
		return controller;
	}

	/** A controller logged in as alice, polling when idle */
	private MessageControllerThread loggedIn() throws Exception {
		MessageControllerThread controller = new MessageControllerThread(url, "600000000", "test");
		controller.setTimeOut(100);
		controller.addObserver(this);
		controller.start();
		IMPSRequestBuilder login = new IMPSLoginRequest("wv:" + ALICE, "alice-pwd", "test", 600, "");
		login.setTransactionID("1");
		controller.send(login);
		// The first reply has to be the login's and carry Code 200, or the helper fails before any
		// test step runs.
		assertEquals("200", first((Hashtable) next(replies), "Code"));
		return controller;
	}

	@Test
	public void repliesReachTheObserverParsed() throws Exception {
		MessageControllerThread controller = loggedIn();
		IMPSRequestBuilder keepAlive = new IMPSKeepAliveRequest("300");
		keepAlive.setTransactionID("2");
		controller.send(keepAlive);
		// The server echoes the TimeToLive it was sent, so the value 300 must survive the round
		// trip and the parsing.
		assertEquals("300", first((Hashtable) next(replies), "KeepAliveTime"));
		IMPSRequestBuilder service = new IMPSServiceRequest();
		service.setTransactionID("3");
		controller.send(service);
		Hashtable functions = (Hashtable) next(replies);
		// The server returns only the features it serves, and IMFeat is one of them while
		// GroupFeat is not. So only the first may appear in the parsed map.
		assertNotNull(functions.get("IMFeat"));
		assertNull(functions.get("GroupFeat"));
		controller.stop();
	}

	/** No session and no timeout: stop() from this thread still ends the idle run loop */
	@Test(timeout = 10000)
	public void httpFailureReachesUpdateErrorAsResult() throws Exception {
		MessageControllerThread controller = started(url, "600000000");
		// This request is sent without logging in first. The server answers 400, and the
		// controller is expected to report that to updateError as a Result.
		controller.send(emptyRequest());
		Result result = (Result) next(errors);
		assertEquals("400", result.getCode());
		// This is the standard HTTP reason phrase for status 400.
		assertEquals("Bad Request", result.getDescription());
		controller.stop();
	}

	@Test
	public void requestsCarryTheConfiguredMsisdn() throws Exception {
		LinkedBlockingQueue<Object> requests = new LinkedBlockingQueue<>();
		HttpServer server = recorder(requests);
		MessageControllerThread controller = started("http://127.0.0.1:" + server.getAddress().getPort() + "/", "611222333");
		try {
			controller.send(emptyRequest());
			Headers headers = (Headers) next(requests);
			// The msisdn passed to the constructor must reach both headers, and the second one
			// carries it after a musermsisdn: prefix.
			assertEquals("611222333", headers.getFirst("MSISDN"));
			assertEquals("musermsisdn:611222333", headers.getFirst("wap-network-info"));
		} finally {
			controller.stop();
			server.stop(0);
		}
	}

	/** A reply that fails to parse reaches updateError, and the requests after it are still sent */
	@Test
	public void aMalformedReplyDoesNotEndTheController() throws Exception {
		LinkedBlockingQueue<Object> requests = new LinkedBlockingQueue<>();
		HttpServer server = recorder(requests);
		MessageControllerThread controller = started("http://127.0.0.1:" + server.getAddress().getPort() + "/", "600000000");
		try {
			controller.send(emptyRequest());
			controller.send(emptyRequest());
			// The order is fixed: first an Exception from the unparsable 'x' body, then a Result
			// for the second request's 400. This shows the controller went on sending after the
			// parse failure.
			assertTrue(next(errors) instanceof Exception);
			assertEquals("400", ((Result) next(errors)).getCode());
		} finally {
			controller.stop();
			server.stop(0);
		}
	}
}

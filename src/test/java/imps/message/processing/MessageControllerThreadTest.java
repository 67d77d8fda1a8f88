package imps.message.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import imps.StubServerTestCase;
import imps.message.handler.Result;
import imps.request.building.IMPSKeepAliveRequest;
import imps.request.building.IMPSLoginRequest;
import imps.request.building.IMPSRequestBuilder;
import imps.request.building.IMPSServiceRequest;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xmlpull.v1.XmlSerializer;

public class MessageControllerThreadTest extends StubServerTestCase implements Observer {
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
		return (String) ((Vector) reply.get(tag)).elementAt(0);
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
		assertEquals("200", first((Hashtable) next(replies), "Code"));
		return controller;
	}

	@Test
	public void repliesReachTheObserverParsed() throws Exception {
		MessageControllerThread controller = loggedIn();
		IMPSRequestBuilder keepAlive = new IMPSKeepAliveRequest("300");
		keepAlive.setTransactionID("2");
		controller.send(keepAlive);
		assertEquals("300", first((Hashtable) next(replies), "KeepAliveTime"));
		IMPSRequestBuilder service = new IMPSServiceRequest();
		service.setTransactionID("3");
		controller.send(service);
		Hashtable functions = (Hashtable) next(replies);
		assertNotNull(functions.get("IMFeat"));
		assertNull(functions.get("GroupFeat"));
		controller.stop();
	}

	/** No session and no timeout: stop() from this thread still ends the idle run loop */
	@Test(timeout = 10000)
	public void httpFailureReachesUpdateErrorAsResult() throws Exception {
		MessageControllerThread controller = new MessageControllerThread(url, "600000000", "test");
		controller.addObserver(this);
		controller.start();
		controller.send(new IMPSRequestBuilder() {
			public void buildRequest(XmlSerializer writer) {
			}

			protected void buildRequestBody(XmlSerializer writer) {
			}
		});
		Result result = (Result) next(errors);
		assertEquals("400", result.getCode());
		assertEquals("Bad Request", result.getDescription());
		controller.stop();
	}
}

package imps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import imps.message.handler.IMPSHandler;
import imps.message.handler.IMPSResponse;
import imps.message.processing.Observable;
import imps.message.processing.Observer;
import imps.stub.ImpsStubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

/** Starts the stand-in server on a free port for each test, and ends every session and controller after it */
public abstract class StubServerTestCase {
	protected static final String ALICE = "alice@imps.test";
	protected static final String BOB = "bob@imps.test";
	protected static final String CAROL = "carol@imps.test";

	private ImpsStubServer server;
	protected String url;
	private final List<Client> clients = new ArrayList<>();

	/** An observer of one IMPSHandler, keeping what it is told */
	protected class Client implements Observer {
		public final IMPSHandler handler;
		public final LinkedBlockingQueue<IMPSResponse> responses = new LinkedBlockingQueue<>();
		/** the types passed over by await */
		public final List<Integer> skipped = new ArrayList<>();
		/**
		 * Set on the handler's notification thread and read by endSessions on the test thread.
		 */
		public volatile boolean closed;
		public String user;

		Client(int pollMillis) {
			handler = new IMPSHandler(url, "600000000", "test", pollMillis);
			handler.addObserver(this);
			clients.add(this);
		}

		public void update(Observable o, Object arg) {
			IMPSResponse response = (IMPSResponse) arg;
			// Uses |= so that once LOGOUT or DISCONNECT has been seen, the client stays closed.
			closed |= response.getResponseType() == IMPSHandler.LOGOUT || response.getResponseType() == IMPSHandler.DISCONNECT;
			responses.add(response);
		}

		/**
		 * Errors are not queued, so await cannot see them. A test waiting for a type that only
		 * comes through updateError times out.
		 */
		public void updateError(Observable o, Object arg) {
		}

		/** Waits some seconds for the next notification of that type and returns its object */
		public Object await(int type) throws InterruptedException {
			// One 10 s deadline covers all skipped notifications. Once it has passed, poll gets a
			// zero or negative wait, returns null at once, and the assertion fails.
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				IMPSResponse response = responses.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				assertNotNull("no notification of type " + type, response);
				if (response.getResponseType() == type) {
					return response.getResponseObject();
				}
				// The types passed over are kept so that a test can check what came before the
				// awaited one. Clear the list first.
				skipped.add(response.getResponseType());
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new ImpsStubServer("stubs/accounts.txt");
		// Port 0 asks for a free port, so tests cannot collide on a fixed one. start returns the
		// port actually bound.
		url = "http://127.0.0.1:" + server.start(0) + "/";
	}

	@After
	public void endSessions() throws Exception {
		try {
			for (Client client : clients) {
				// Clients that are already closed are skipped, since a session that is gone cannot
				// log out.
				if (!client.closed) {
					client.handler.logout();
					client.await(IMPSHandler.LOGOUT);
				}
			}
			assertControllersEnd();
		} finally {
			server.stop();
		}
	}

	protected Client client(int pollMillis) {
		return new Client(pollMillis);
	}

	/** Starts logging the user in, online, with a handler polling after that idle time */
	protected Client startLogin(String user, int pollMillis) throws Exception {
		Client client = client(pollMillis);
		client.user = user;
		client.handler.login(user, user.substring(0, user.indexOf('@')) + "-pwd", "test", IMPSHandler.ONLINE);
		return client;
	}

	/** Logs the user in, polling every 200 ms, and waits for LOGIN */
	protected Client login(String user) throws Exception {
		Client client = startLogin(user, 200);
		client.await(IMPSHandler.LOGIN);
		return client;
	}

	/** Waits some seconds until no controller thread runs */
	protected static void assertControllersEnd() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Checks every 20 ms for up to 5 s, then asserts once more on the final count.
		while (controllerThreads() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("live controller threads", 0, controllerThreads());
	}

	private static int controllerThreads() {
		int count = 0;
		// A thread counts while a MessageControllerThread.run frame is anywhere on its stack.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("imps.message.processing.MessageControllerThread")
					&& frame.getMethodName().equals("run")) {
					count++;
				}
			}
		}
		return count;
	}
}

/*
 * Runs one scripted session. main makes its IMPSHandler calls in order and blocks in waitFor on
 * this object's monitor. Meanwhile the handler delivers notifications to update and updateError,
 * which print them, set the flag for their type in seen and call notifyAll. The flags are never
 * reset, so each wait only tells whether a type has arrived at least once since the program began.
 * describe turns each notification object into text and recurses into Vectors.
 */
import imps.message.handler.Contact;
import imps.message.handler.IMPSHandler;
import imps.message.handler.IMPSResponse;
import imps.message.handler.LoginResponse;
import imps.message.handler.Message;
import imps.message.handler.Result;
import imps.message.processing.Observable;
import imps.message.processing.Observer;

import java.util.Vector;

/**
 * Example of a caller of the library: logs in, adds a contact, sends it a message,
 * prints every notification that arrives for a few poll periods, then logs out.
 * Arguments: gateway URL, user, password, contact, text
 */
public class ImpsExample implements Observer {

	/**
	 * Indexed by the number from getResponseType, in the same way as seen. A type number of 16 or
	 * more would make update throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TYPES = { "LOGIN", "ALIAS", "NEW_MESSAGE", "NOTIF_PRESENCE",
		"ADD_CONTACT", "REMOVE_CONTACT", "BLOCK_CONTACT", "UNBLOCK_CONTACT", "UPDATE_ALIAS",
		"UPDATE_PRESENCE", "BLOCKED_LIST", "CONTACT_INVITATION", "LOGOUT", "DISCONNECT", "ERROR",
		"CONTACTS" };
	/**
	 * Given to the handler as its poll period. main also sleeps three of these (3000 ms) after
	 * sending, so replies can arrive before the logout.
	 */
	private static final int POLL_MILLIS = 1000;

	/**
	 * Written only while holding this object's monitor, by update and updateError, and read by
	 * waitFor under the same lock.
	 */
	private final boolean[] seen = new boolean[TYPES.length];

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: ImpsExample <gateway URL> <user> <password> <contact> <text>");
			System.exit(2);
		}
		ImpsExample example = new ImpsExample();
		IMPSHandler handler = new IMPSHandler(args[0], "600000000", "IMPS example", POLL_MILLIS);
		handler.addObserver(example);
		handler.login(args[1], args[2], "ImpsExample", IMPSHandler.ONLINE);
		// Returns false only when ERROR was flagged before LOGIN, and the program then exits with
		// code 1.
		if (!example.waitFor(IMPSHandler.LOGIN, IMPSHandler.ERROR)) {
			System.exit(1);
		}
		handler.addContact(args[3]);
		handler.sendMessage(args[3], args[4]);
		Thread.sleep(3 * POLL_MILLIS);
		handler.logout();
		// The result is ignored: either LOGOUT or DISCONNECT ends the wait.
		example.waitFor(IMPSHandler.LOGOUT, IMPSHandler.DISCONNECT);
	}

	/** Waits for a notification of that type or of the other; true if the type came */
	private synchronized boolean waitFor(int type, int otherwise) throws InterruptedException {
		// A loop rather than a single wait, because every notification of any type calls
		// notifyAll, and wait can also wake spuriously.
		while (!seen[type] && !seen[otherwise]) {
			wait();
		}
		return seen[type];
	}

	public synchronized void update(Observable o, Object arg) {
		IMPSResponse response = (IMPSResponse) arg;
		System.out.println("== " + TYPES[response.getResponseType()] + describe(response.getResponseObject()));
		// The flag is set before notifyAll and under the same lock, so a woken waitFor sees it.
		seen[response.getResponseType()] = true;
		notifyAll();
	}

	public synchronized void updateError(Observable o, Object arg) {
		System.out.println("== error" + describe(arg));
		// ERROR is flagged whatever arg is, so a waitFor that names ERROR as its other type
		// returns false.
		seen[IMPSHandler.ERROR] = true;
		notifyAll();
	}

	/**
	 * Null gives an empty string and an unmatched object gives its toString. A Vector gives one
	 * line per element, each indented and described by the same rules, so a Vector of two Contacts
	 * yields two lines beginning with a newline and "   contact ".
	 */
	private static String describe(Object object) {
		if (object instanceof Contact) {
			Contact c = (Contact) object;
			return " contact " + c.getUserID() + " alias=" + c.getAlias() + " presence=" + c.getPresence()
				+ " status=" + c.getPresenceStatus() + " group=" + c.getGroup() + " blocked=" + c.isBlocked()
				+ " type=" + c.getType();
		} else if (object instanceof Message) {
			Message m = (Message) object;
			return " from " + m.getSender() + ": " + m.getContent();
		} else if (object instanceof LoginResponse) {
			LoginResponse l = (LoginResponse) object;
			return " alias=" + l.getAlias() + " lists=" + l.getList() + describe(l.getContactList());
		} else if (object instanceof Result) {
			Result r = (Result) object;
			return " code=" + r.getCode() + " description=" + r.getDescription();
		} else if (object instanceof Vector) {
			Vector v = (Vector) object;
			String s = "";
			for (int i = 0; i < v.size(); i++) {
				s += "\n  " + describe(v.elementAt(i));
			}
			return s;
		}
		return object == null ? "" : " " + object;
	}
}

/*
 * A stand-in IMPS server (Wireless Village / OMA CSP 1.2 over HTTP and WBXML), for trying and
 * testing the library: it is not a real IMPS server. It keeps its users, their presence, contact
 * lists, block lists and pending transactions in memory, and serves only the primitives the
 * library sends and handles, on 127.0.0.1.
 */
package imps.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.wv.WV;
import org.xmlpull.v1.XmlPullParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ImpsStubServer {

	/** An element of a WV-CSP message: name, text and children */
	static class N {
		final String name;
		String text;
		final List<N> kids = new ArrayList<>();

		N(String name, String text, N... kids) {
			this.name = name;
			this.text = text;
			this.kids.addAll(Arrays.asList(kids));
		}

		N add(N kid) {
			kids.add(kid);
			return this;
		}

		/** the elements of that name below this one, in document order */
		List<N> all(String name) {
			List<N> found = new ArrayList<>();
			for (N kid : kids) {
				if (kid.name.equals(name)) {
					found.add(kid);
				}
				found.addAll(kid.all(name));
			}
			return found;
		}

		N find(String name) {
			List<N> found = all(name);
			return found.isEmpty() ? null : found.get(0);
		}

		String text(String name) {
			N found = find(name);
			return found == null ? null : found.text;
		}
	}

	/** A transaction the server starts, waiting to be polled */
	record Pending(String transactionID, N primitive) {
	}

	static class User {
		final String id;
		final String password;
		final Map<String, String> presence = new LinkedHashMap<>();
		final Map<String, String> contacts = new LinkedHashMap<>();
		final Set<String> blocked = new LinkedHashSet<>();
		final Map<String, Boolean> answers = new HashMap<>();
		final List<Pending> pending = new ArrayList<>();
		Session session;

		User(String id, String password) {
			this.id = id;
			this.password = password;
		}
	}

	static class Session {
		final String id;
		final User user;
		final Set<String> watched = new HashSet<>();
		final ArrayDeque<Pending> queue = new ArrayDeque<>();
		String clientType;

		Session(String id, User user) {
			this.id = id;
			this.user = user;
		}
	}

	private static final Set<String> SERVED_FEATURES = Set.of("FundamentalFeat", "PresenceFeat", "IMFeat");

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private int counter;
	private HttpServer server;

	/** Reads the accounts: a user ID and its password a line, # starts a comment */
	public ImpsStubServer(String accountsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(accountsFile))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !fields[0].startsWith("#")) {
				users.put(fields[0], new User(fields[0], fields[1]));
			}
		}
	}

	/** Listens on 127.0.0.1 at that port (0: a free one) and returns the port */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::exchange);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: ImpsStubServer <port> <accounts file>");
			System.exit(2);
		}
		int port = new ImpsStubServer(args[1]).start(Integer.parseInt(args[0]));
		System.out.println("IMPS stub server listening on http://127.0.0.1:" + port + "/");
	}

	private void exchange(HttpExchange exchange) throws IOException {
		byte[] body = null;
		int code = 200;
		try {
			N reply = handle(read(exchange.getRequestBody().readAllBytes()));
			if (reply != null) {
				body = write(reply);
			}
		} catch (Exception e) {
			System.err.println("unreadable request: " + e);
			code = 400;
		}
		exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	static N read(byte[] body) throws Exception {
		WbxmlParser parser = WV.createParser();
		parser.setInput(new ByteArrayInputStream(body), "UTF-8");
		ArrayDeque<N> open = new ArrayDeque<>();
		N root = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				N element = new N(parser.getName(), null);
				if (open.isEmpty()) {
					root = element;
				} else {
					open.peek().add(element);
				}
				open.push(element);
			} else if (event == XmlPullParser.END_TAG) {
				open.pop();
			} else if (event == XmlPullParser.TEXT) {
				open.peek().text = parser.getText();
			}
		}
		return root;
	}

	static byte[] write(N message) throws IOException {
		WbxmlSerializer serializer = new WbxmlSerializer();
		String[][] tagTables = {WV.tagTablePage0, WV.tagTablePage1, WV.tagTablePage2, WV.tagTablePage3,
			WV.tagTablePage4, WV.tagTablePage5, WV.tagTablePage6, WV.tagTablePage7, WV.tagTablePage8,
			WV.tagTablePage9, WV.tagTablePageA};
		for (int i = 0; i < tagTables.length; i++) {
			serializer.setTagTable(i, tagTables[i]);
		}
		serializer.setAttrStartTable(0, WV.attrStartTable);
		serializer.setAttrValueTable(0, WV.attrValueTable);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", null);
		write(serializer, message);
		serializer.endDocument();
		return out.toByteArray();
	}

	private static void write(WbxmlSerializer serializer, N element) throws IOException {
		serializer.startTag("", element.name);
		if (element.text != null && !element.text.isEmpty()) {
			serializer.text(element.text);
		}
		for (N kid : element.kids) {
			write(serializer, kid);
		}
		serializer.endTag("", element.name);
	}

	static N n(String name, N... kids) {
		return new N(name, null, kids);
	}

	static N t(String name, String text) {
		return new N(name, text);
	}

	static N result(String code, String description) {
		return n("Result", t("Code", code), t("Description", description));
	}

	static N ok(String primitive) {
		return n(primitive, result("200", "Successful"));
	}

	static N attribute(String name, String value) {
		return n(name, t("Qualifier", "T"), t("PresenceValue", value));
	}

	static String bare(String userID) {
		return userID != null && userID.startsWith("wv:") ? userID.substring(3) : userID;
	}

	static String defaultList(User user) {
		int at = user.id.indexOf('@');
		return "wv:" + user.id.substring(0, at) + "/Mes%2520contacts%2520@" + user.id.substring(at + 1);
	}

	private N answer(Session session, String mode, String transactionID, N primitive) {
		N sessionDescriptor = n("SessionDescriptor", t("SessionType", "Inband"));
		N transactionDescriptor = n("TransactionDescriptor", t("TransactionMode", mode),
			t("TransactionID", transactionID == null ? nextTransactionID() : transactionID));
		if (session != null) {
			sessionDescriptor.add(t("SessionID", session.id));
			if (!session.queue.isEmpty()) {
				transactionDescriptor.add(t("Poll", "T"));
			}
		}
		return n("WV-CSP-Message", n("Session", sessionDescriptor,
			n("Transaction", transactionDescriptor, n("TransactionContent", primitive))));
	}

	/** Answers one request; null for an empty body */
	synchronized N handle(N message) {
		String transactionID = message.text("TransactionID");
		N request = message.find("TransactionContent").kids.get(0);
		String primitive = request.name;
		if (primitive.equals("Status") || primitive.equals("MessageDelivered")) {
			return null;
		}
		if (primitive.equals("Login-Request")) {
			return login(request, transactionID);
		}
		Session session = sessions.get(String.valueOf(message.text("SessionID")));
		if (session == null) {
			return answer(null, "Response", transactionID, n("Status", result("604", "Session expired")));
		}
		if (primitive.equals("Polling-Request")) {
			Pending pending = session.queue.poll();
			if (pending == null) {
				return null;
			}
			if (pending.primitive().name.equals("Disconnect")) {
				sessions.remove(session.id);
			}
			return answer(session, "Request", pending.transactionID(), pending.primitive());
		}
		N reply = primitive(session, request);
		if (reply == null) {
			throw new IllegalArgumentException("unknown primitive " + primitive);
		}
		return answer(session, "Response", transactionID, reply);
	}

	private N login(N request, String transactionID) {
		User user = users.get(bare(request.text("UserID")));
		if (user == null) {
			return answer(null, "Response", transactionID, n("Login-Response", result("531", "Unknown user")));
		}
		if (!user.password.equals(request.text("Password"))) {
			return answer(null, "Response", transactionID, n("Login-Response", result("409", "Invalid password")));
		}
		Session old = user.session;
		if (old != null) {
			old.watched.clear();
			old.queue.clear();
			old.queue.add(new Pending(nextTransactionID(), n("Disconnect", result("601", "Forced logout"))));
		}
		Session session = new Session("S" + (++counter) + "-" + Long.toHexString(System.nanoTime()), user);
		sessions.put(session.id, session);
		user.session = session;
		session.queue.addAll(user.pending);
		user.pending.clear();
		notifyWatchers(user);
		return answer(session, "Response", transactionID, ok("Login-Response").add(t("SessionID", session.id)));
	}

	private N primitive(Session session, N request) {
		User user = session.user;
		switch (request.name) {
		case "ClientCapability-Request":
			session.clientType = request.text("ClientType");
			return n("ClientCapability-Response", request.find("CapabilityList"));
		case "UpdatePresence-Request":
			for (N attribute : request.find("PresenceSubList").kids) {
				if (attribute.text("PresenceValue") != null) {
					user.presence.put(attribute.name, attribute.text("PresenceValue"));
				}
			}
			notifyWatchers(user);
			return ok("Status");
		case "GetPresence-Request":
			N presences = ok("GetPresence-Response");
			for (N userID : request.all("UserID")) {
				User other = users.get(bare(userID.text));
				if (other != null) {
					presences.add(presence(other, user));
				}
			}
			return presences;
		case "GetList-Request":
			return ok("GetList-Response").add(t("DefaultContactList", defaultList(user)));
		case "ListManage-Request":
			return listManage(user, request);
		case "GetBlockedList-Request":
			N entities = n("EntityList");
			for (String blocked : user.blocked) {
				entities.add(t("UserID", "wv:" + blocked));
			}
			return ok("GetBlockedList-Response").add(n("BlockList", t("InUse", "T"), entities));
		case "BlockEntity-Request":
			for (N userID : request.all("UserID")) {
				if (request.find("AddList") != null) {
					user.blocked.add(bare(userID.text));
				} else {
					user.blocked.remove(bare(userID.text));
				}
			}
			notifyWatchers(user);
			return ok("Status");
		case "SubscribePresence-Request":
			return subscribe(session, request);
		case "UnsubscribePresence-Request":
			for (N userID : request.all("UserID")) {
				session.watched.remove(bare(userID.text));
			}
			return ok("Status");
		case "PresenceAuth-User":
			User asker = users.get(bare(request.text("UserID")));
			if (asker == null) {
				return n("Status", result("531", "Unknown user"));
			}
			user.answers.put(asker.id, "T".equals(request.text("Acceptance")));
			if (asker.session != null && asker.session.watched.contains(user.id)) {
				notify(asker.session, user);
			}
			return ok("Status");
		case "SendMessage-Request":
			return sendMessage(user, request);
		case "Logout-Request":
			sessions.remove(session.id);
			session.queue.clear();
			if (user.session == session) {
				user.session = null;
				notifyWatchers(user);
			}
			return ok("Status");
		case "KeepAlive-Request":
			String timeToLive = request.text("TimeToLive");
			return ok("KeepAlive-Response").add(t("KeepAliveTime", timeToLive == null ? "600" : timeToLive));
		case "Service-Request":
			N features = n("WVCSPFeat");
			for (N feature : request.find("WVCSPFeat").kids) {
				if (SERVED_FEATURES.contains(feature.name)) {
					features.add(n(feature.name));
				}
			}
			return ok("Service-Response").add(n("AllFunctions", features));
		default:
			return null;
		}
	}

	private N listManage(User user, N request) {
		if (!defaultList(user).equals(request.text("ContactList"))) {
			return n("ListManage-Response", result("700", "Unknown contact list"));
		}
		for (N nickName : request.all("NickName")) {
			String id = bare(nickName.text("UserID"));
			if (!users.containsKey(id)) {
				return n("ListManage-Response", result("531", "Unknown user"));
			}
			String name = nickName.text("Name");
			user.contacts.put(id, name == null ? id : name);
		}
		N removed = request.find("RemoveNickList");
		if (removed != null) {
			for (N userID : removed.all("UserID")) {
				user.contacts.remove(bare(userID.text));
			}
		}
		N reply = ok("ListManage-Response");
		if ("T".equals(request.text("ReceiveList"))) {
			N nickList = n("NickList");
			for (Map.Entry<String, String> contact : user.contacts.entrySet()) {
				nickList.add(n("NickName", t("Name", contact.getValue()), t("UserID", "wv:" + contact.getKey())));
			}
			reply.add(nickList).add(n("ContactListProperties",
				n("Property", t("Name", "DisplayName"), t("Value", "Mes contacts")),
				n("Property", t("Name", "Default"), t("Value", "T"))));
		}
		return reply;
	}

	private N subscribe(Session session, N request) {
		User user = session.user;
		List<String> ids = new ArrayList<>();
		String contactList = request.text("ContactList");
		if (contactList != null) {
			if (!contactList.equals(defaultList(user))) {
				return n("Status", result("700", "Unknown contact list"));
			}
			ids.addAll(user.contacts.keySet());
		}
		for (N userID : request.all("UserID")) {
			ids.add(bare(userID.text));
		}
		N notification = n("PresenceNotification-Request");
		for (String id : ids) {
			User other = users.get(id);
			if (other == null) {
				continue;
			}
			session.watched.add(id);
			notification.add(presence(other, user));
			if (!other.answers.containsKey(user.id)) {
				deliver(other, n("PresenceAuth-Request", t("UserID", "wv:" + user.id)));
			}
		}
		if (!notification.kids.isEmpty()) {
			session.queue.add(new Pending(nextTransactionID(), notification));
		}
		return ok("Status");
	}

	private N sendMessage(User user, N request) {
		String recipientID = bare(request.find("Recipient").text("UserID"));
		User recipient = users.get(recipientID);
		if (recipient == null) {
			return n("SendMessage-Response", result("531", "Unknown user"));
		}
		String messageID = "M" + (++counter);
		deliver(recipient, n("NewMessage",
			n("MessageInfo", t("MessageID", messageID), t("ContentType", request.text("ContentType")),
				t("ContentSize", request.text("ContentSize")),
				n("Recipient", n("User", t("UserID", "wv:" + recipient.id))),
				n("Sender", n("User", t("UserID", "wv:" + user.id)))),
			t("ContentData", request.text("ContentData"))));
		return ok("SendMessage-Response").add(t("MessageID", messageID));
	}

	/** The presence of a user as the viewer sees it */
	private N presence(User user, User viewer) {
		N subList = n("PresenceSubList");
		boolean visible = user.session != null && (user == viewer
			|| Boolean.TRUE.equals(user.answers.get(viewer.id)) && !user.blocked.contains(viewer.id));
		if (!visible) {
			subList.add(attribute("OnlineStatus", "F"));
		} else {
			for (Map.Entry<String, String> attribute : user.presence.entrySet()) {
				subList.add(attribute(attribute.getKey(), attribute.getValue()));
			}
			if (user.session.clientType != null) {
				subList.add(n("ClientInfo", t("Qualifier", "T"), t("ClientType", user.session.clientType)));
			}
		}
		return n("Presence", t("UserID", "wv:" + user.id), subList);
	}

	private void notify(Session watcher, User user) {
		watcher.queue.add(new Pending(nextTransactionID(), n("PresenceNotification-Request", presence(user, watcher.user))));
	}

	private void notifyWatchers(User user) {
		for (Session watcher : sessions.values()) {
			if (watcher.watched.contains(user.id)) {
				notify(watcher, user);
			}
		}
	}

	/** Queues a transaction for the user's session, or for its next login */
	private void deliver(User user, N primitive) {
		Pending pending = new Pending(nextTransactionID(), primitive);
		if (user.session != null) {
			user.session.queue.add(pending);
		} else {
			user.pending.add(pending);
		}
	}

	private String nextTransactionID() {
		return "srv-" + (++counter);
	}
}

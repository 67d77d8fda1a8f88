/*
 * Exercises IMPSHandler end to end against the server that StubServerTestCase starts for each
 * test. Each test logs users in, calls handler methods and waits through Client.await for the
 * matching notification; await drops other notifications and records their types in skipped. The
 * helpers awaitPresence, befriend and loginAgain chain such waits. befriend needs both clients
 * logged in. loginAgain leaves the old handler closed, so endSessions only logs out the new one.
 */
package imps.message.handler;

import static imps.message.handler.IMPSHandler.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imps.StubServerTestCase;

import java.util.Vector;

import org.junit.Test;

public class IMPSHandlerTest extends StubServerTestCase {

	/** Waits for the next presence notification about that user */
	private Contact awaitPresence(Client client, String user) throws Exception {
		// Loops until a NOTIF_PRESENCE Vector lists that user; notifications about other users are
		// consumed and lost. Each await call has its own ten-second limit, so the test fails only
		// if a gap between notifications runs out.
		while (true) {
			Vector contacts = (Vector) client.await(NOTIF_PRESENCE);
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = (Contact) contacts.elementAt(i);
				if (contact.getUserID().equals(user)) {
					return contact;
				}
			}
		}
	}

	/** The asker adds the answerer, who accepts: the asker then sees it online */
	private void befriend(Client asker, Client answerer) throws Exception {
		asker.handler.addContact(answerer.user);
		answerer.await(CONTACT_INVITATION);
		answerer.handler.respondInvitation(asker.user, true);
		// The loop body is empty on purpose. Presence notifications about the answerer that arrive
		// before the acceptance takes effect are consumed until one shows ONLINE.
		while (awaitPresence(asker, answerer.user).getPresenceStatus() != ONLINE) {
		}
	}

	/** Logs the client's user out, then in again with a new handler, and returns its CONTACTS */
	private LoginResponse loginAgain(Client client) throws Exception {
		client.handler.logout();
		client.await(LOGOUT);
		// The new Client is added to clients, so endSessions logs it out. Only CONTACTS is
		// awaited, so the LOGIN notification that comes after it stays queued.
		return (LoginResponse) startLogin(client.user, 200).await(CONTACTS);
	}

	@Test
	public void loginListsTheContactsThenTheirPresence() throws Exception {
		Client alice = login(ALICE);
		alice.handler.addContact(BOB);
		alice.await(ADD_CONTACT);
		alice.handler.logout();
		alice.await(LOGOUT);

		// A fresh handler logs in, so the contact list has to come from the server and cannot come
		// from state kept by the first handler.
		Client again = startLogin(ALICE, 200);
		// This also checks order. If LOGIN came before CONTACTS, this await would skip it, and the
		// await(LOGIN) below would time out.
		Contact listed = (Contact) ((LoginResponse) again.await(CONTACTS)).getContactList().elementAt(0);
		assertEquals(BOB, listed.getUserID());
		assertEquals("wv:" + BOB, listed.getAlias());
		assertEquals("Mes contacts", listed.getGroup());
		Contact bob = (Contact) ((LoginResponse) again.await(LOGIN)).getContactList().elementAt(0);
		assertEquals(BOB, bob.getUserID());
		// BOB never logs in during this test, so his presence is expected to be "F".
		assertEquals("F", bob.getPresence());
	}

	@Test
	public void failedLoginReportsTheServerCodeAndEndsTheController() throws Exception {
		Client alice = client(200);
		// Set by hand because no session exists after a failed login, so endSessions must not call
		// logout and wait for a LOGOUT that never comes.
		alice.closed = true;
		alice.handler.login(ALICE, "wrong", "test", ONLINE);
		Result result = (Result) alice.await(ERROR);
		assertEquals("409", result.getCode());
		assertEquals("Invalid password", result.getDescription());
		// The failed login must also stop the handler's controller thread, which
		// assertControllersEnd counts by run frames.
		assertControllersEnd();
	}

	@Test
	public void logoutEndsTheController() throws Exception {
		Client alice = login(ALICE);
		alice.handler.logout();
		alice.await(LOGOUT);
		assertControllersEnd();
	}

	@Test
	public void messageReachesTheRecipient() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		alice.handler.sendMessage(BOB, "Hello Bob");
		Message message = (Message) bob.await(NEW_MESSAGE);
		assertEquals(ALICE, message.getSender());
		assertEquals("Hello Bob", message.getContent());
	}

	@Test
	public void messageToAnUnknownUserIsAnError() throws Exception {
		Client alice = login(ALICE);
		alice.handler.sendMessage("nobody@imps.test", "Hello");
		assertEquals("531", ((Result) alice.await(ERROR)).getCode());
	}

	@Test
	public void addedContactIsOfflineAndInvited() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		alice.handler.addContact(BOB);
		Contact added = (Contact) alice.await(ADD_CONTACT);
		assertEquals(BOB, added.getUserID());
		// BOB has not yet answered the invitation, so both the ADD_CONTACT reply and the first
		// presence notification are expected to show him as APPEAR_OFFLINE.
		assertEquals(APPEAR_OFFLINE, added.getPresenceStatus());
		assertEquals(APPEAR_OFFLINE, awaitPresence(alice, BOB).getPresenceStatus());
		assertEquals(ALICE, ((Contact) bob.await(CONTACT_INVITATION)).getUserID());
	}

	@Test
	public void answerToAnInvitationDecidesWhatTheAskerSees() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		Client carol = login(CAROL);
		alice.handler.addContact(BOB);
		// Each awaitPresence consumes the notification caused by the add, so the assertions below
		// read the notifications caused by the answers.
		awaitPresence(alice, BOB);
		alice.handler.addContact(CAROL);
		awaitPresence(alice, CAROL);
		bob.await(CONTACT_INVITATION);
		bob.handler.respondInvitation(ALICE, true);
		assertEquals(ONLINE, awaitPresence(alice, BOB).getPresenceStatus());
		carol.await(CONTACT_INVITATION);
		carol.handler.respondInvitation(ALICE, false);
		assertEquals(APPEAR_OFFLINE, awaitPresence(alice, CAROL).getPresenceStatus());
	}

	@Test
	public void removedContactIsNoLongerWatchedNorListed() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		befriend(alice, bob);
		alice.handler.removeContact(BOB);
		assertEquals(BOB, ((Contact) alice.await(REMOVE_CONTACT)).getUserID());
		// The test relies on the BLOCKED_LIST round trip to make sure the removal has reached the
		// server before BOB changes presence.
		alice.handler.getBlockedList();
		alice.await(BLOCKED_LIST);
		bob.handler.updatePresence(BUSY);
		bob.await(UPDATE_PRESENCE);
		bob.handler.sendMessage(ALICE, "after");
		// Cleared just before waiting, so skipped then holds only what arrived ahead of the
		// message. A NOTIF_PRESENCE among those would mean ALICE still watches BOB.
		alice.skipped.clear();
		alice.await(NEW_MESSAGE);
		assertFalse(alice.skipped.contains(NOTIF_PRESENCE));
		assertTrue(loginAgain(alice).getContactList().isEmpty());
	}

	@Test
	public void watcherSeesEachStatusMappedBack() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		befriend(alice, bob);
		// Each value differs from the one before, so every update is a real change. Each must come
		// back to the watcher as the same constant.
		int[] statuses = { BUSY, APPEAR_OFFLINE, ONLINE };
		for (int i = 0; i < statuses.length; i++) {
			bob.handler.updatePresence(statuses[i]);
			bob.await(UPDATE_PRESENCE);
			assertEquals(statuses[i], awaitPresence(alice, BOB).getPresenceStatus());
		}
	}

	@Test
	public void aliasReachesWatchersAndTheNextLogin() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		befriend(alice, bob);
		bob.handler.updateAlias("Bobby");
		bob.await(UPDATE_ALIAS);
		assertEquals("Bobby", awaitPresence(alice, BOB).getAlias());
		// The alias must also outlive BOB's session, so it is read from the CONTACTS notification
		// of a new login.
		assertEquals("Bobby", loginAgain(bob).getAlias());
	}

	@Test
	public void blockedUserSeesOneOffline() throws Exception {
		Client alice = login(ALICE);
		Client bob = login(BOB);
		// The arguments are reversed here: BOB watches ALICE, so BOB is the one who sees the
		// effect of ALICE's block.
		befriend(bob, alice);
		alice.handler.blockContact(BOB);
		assertEquals(BOB, ((Contact) alice.await(BLOCK_CONTACT)).getUserID());
		assertEquals(APPEAR_OFFLINE, awaitPresence(bob, ALICE).getPresenceStatus());
		alice.handler.unblockContact(BOB);
		assertEquals(BOB, ((Contact) alice.await(UNBLOCK_CONTACT)).getUserID());
		assertEquals(ONLINE, awaitPresence(bob, ALICE).getPresenceStatus());
	}

	@Test
	public void blockedListHoldsTheBlockedUsers() throws Exception {
		Client alice = login(ALICE);
		alice.handler.blockContact(BOB);
		alice.await(BLOCK_CONTACT);
		alice.handler.getBlockedList();
		Vector blocked = (Vector) alice.await(BLOCKED_LIST);
		assertEquals(1, blocked.size());
		// Unlike the contact IDs in the other tests, blocked IDs are expected to keep the "wv:"
		// prefix.
		assertEquals("wv:" + BOB, ((Contact) blocked.elementAt(0)).getUserID());
	}

	@Test
	public void secondLoginDisconnectsTheFirstSession() throws Exception {
		Client first = login(ALICE);
		// The second client is logged out after the test. The first one's DISCONNECT also sets its
		// closed flag, so endSessions skips it.
		login(ALICE);
		Result result = (Result) first.await(DISCONNECT);
		assertEquals("601", result.getCode());
	}

	@Test
	public void pollFetchesWhatTheServerHolds() throws Exception {
		Client alice = login(ALICE);
		// With a 60000 ms poll period, BOB's handler should not poll on its own within await's ten
		// seconds, so the message can only arrive through the poll() call below.
		Client bob = startLogin(BOB, 60000);
		bob.await(LOGIN);
		alice.handler.sendMessage(BOB, "polled");
		// The test relies on this round trip to make sure the message sent above has reached the
		// server before BOB polls.
		alice.handler.getBlockedList();
		alice.await(BLOCKED_LIST);
		bob.handler.poll();
		assertEquals("polled", ((Message) bob.await(NEW_MESSAGE)).getContent());
	}
}

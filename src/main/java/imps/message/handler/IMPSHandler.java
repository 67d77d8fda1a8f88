/*
 * Connects an IMPS session to the application. Public methods build a request object, stamp it
 * with a fresh transaction ID from the MessageControllerThread, store that ID in a field or
 * vector, and send it. Parsed responses come back through update as a Hashtable of Vectors, and
 * the stored IDs or element names decide which branch handles each one. Results reach this class's
 * own observers as IMPSResponse objects tagged with one of the response-type constants. Login is a
 * chain driven by update: capabilities, initial presence and own alias, contact lists, each list's
 * contacts, blocked list, presence subscriptions, then LOGIN. The login flag marks that chain as
 * running and changes how several responses are handled.
 */
package imps.message.handler;

import imps.message.processing.MessageControllerThread;
import imps.message.processing.Observable;
import imps.message.processing.Observer;
import imps.request.building.IMPSAddContactsRequest;
import imps.request.building.IMPSBlockEntityRequest;
import imps.request.building.IMPSClientCapabilityRequest;
import imps.request.building.IMPSContactListRequest;
import imps.request.building.IMPSContactsRequest;
import imps.request.building.IMPSGetBlockedListRequest;
import imps.request.building.IMPSLoginRequest;
import imps.request.building.IMPSLogoutRequest;
import imps.request.building.IMPSMessageDeliveredRequest;
import imps.request.building.IMPSPollingRequest;
import imps.request.building.IMPSPresenceAuthUserRequest;
import imps.request.building.IMPSPresenceRequest;
import imps.request.building.IMPSRemoveContactsRequest;
import imps.request.building.IMPSRequestBuilder;
import imps.request.building.IMPSSendMessageRequest;
import imps.request.building.IMPSStatusRequest;
import imps.request.building.IMPSSubscribePresenceRequest;
import imps.request.building.IMPSUnsubscribePresenceRequest;
import imps.request.building.IMPSUpdatePresenceRequest;
import imps.response.parser.Presence;

import java.util.Hashtable;
import java.util.Vector;

public class IMPSHandler extends Observable implements Observer {
	
	/**
	 * Response types set on IMPSResponse for observers. CONTACTS is sent partway through login,
	 * once every list has been read. LOGIN is sent when login completes.
	 */
	public static final int LOGIN = 0;
	public static final int ALIAS = 1;
	public static final int NEW_MESSAGE = 2;
	public static final int NOTIF_PRESENCE = 3;
	public static final int ADD_CONTACT = 4;
	public static final int REMOVE_CONTACT = 5;
	public static final int BLOCK_CONTACT = 6;
	public static final int UNBLOCK_CONTACT = 7;
	public static final int UPDATE_ALIAS = 8;
	public static final int UPDATE_PRESENCE = 9;
	public static final int BLOCKED_LIST = 10;
	public static final int CONTACT_INVITATION = 11;
	public static final int LOGOUT = 12;
	public static final int DISCONNECT = 13;
	public static final int ERROR = 14;
	public static final int CONTACTS=15;
	
	/**
	 * Presence states accepted by login and updatePresence, and returned by getPresenceStatus,
	 * which gives -1 when no rule matches.
	 */
	public static final int ONLINE = 0;
	public static final int BUSY = 1;
	public static final int AWAY = 2;
	public static final int BE_RIGHT_BACK = 3;
	public static final int IN_A_CALL = 4;
	public static final int OUT_TO_LUNCH = 5;
	public static final int APPEAR_OFFLINE = 6;
	
	private String userID;
	
	
	/**
	 * Contact list IDs of the user. The contact-list response replaces this with its ContactList
	 * vector and then appends the default list ID. Its size is how many contacts responses login
	 * waits for.
	 */
	private Vector list = new Vector();
	private MessageControllerThread messageController;
	/**
	 * Each single-ID field holds only the latest request of its kind, so update matches a response
	 * against the most recent such request.
	 */
	private String loginTransactionID;
	private String logoutTransactionID;
	private String sendTransactionID;
	private String contactListTransactionID;
	private String contactsTransactionID;
	private String aliasTransactionID;
	/**
	 * These vectors collect the ID of every request of that kind. IDs are added but never removed
	 * here, so indexOf keeps matching them.
	 */
	private Vector addContactTransactionID;
	private Vector removeContactTransactionID;
	private Vector updatePresenceTransactionID;
	private Vector updateAliasTransactionID;
	private Vector blockContactTransactionID;
	private Vector unblockContactTransactionID;
	private String getBlockedListTransactionID;
	private String capabilityTransactionID;
	
	/**
	 * Maps a contacts-request transaction ID to the list ID that request asked for.
	 */
	private Hashtable contactListTransactionMap = new Hashtable();
	/**
	 * Maps a "wv:"-prefixed user ID to a shared two-element Vector holding its list ID and that
	 * list's display name.
	 */
	private Hashtable contactListMap;
	/**
	 * Maps the transaction IDs of add, remove, block and unblock requests to the bare contact ID
	 * they concern.
	 */
	private Hashtable contactTransactionMap = new Hashtable();
	
	/**
	 * First counts contacts responses. After being reset to zero, it counts presence notifications
	 * during login.
	 */
	private int listNumber;
	private int initialStatus;
	private String defaultContactList;
	/**
	 * True from login until the LOGIN notification. While true, UPDATE_PRESENCE is suppressed and
	 * an error response ends the session.
	 */
	private boolean login;
	private String userAlias;
	
	private Vector displayableList;
	/**
	 * Number of contact lists whose contacts response held at least one user. Login waits for this
	 * many presence notifications after subscribing.
	 */
	private int fullListNumber;
	/**
	 * Collects the Contact objects built from every presence notification received during login.
	 */
	private Vector loginContactList;
	/**
	 * UserID vector from the blocked-list response, compared against full "wv:" IDs in
	 * buildContactList.
	 */
	private Vector blockedContacts;
	/**
	 * Contacts gathered from all contacts responses and delivered with the CONTACTS notification.
	 */
	private Vector contacts;
	/**
	 * Constructor for IMPSHandler.
	 * @param gwUrl
	 * @param msisdn
	 * @param userAgent
	 * @param pollingFrequency
	 */
	public IMPSHandler(
		String gwUrl,
		String msisdn, 
		String userAgent,
		int pollingFrequency) {
		contactListMap = new Hashtable();
		loginContactList=new Vector();
		addContactTransactionID = new Vector();
		removeContactTransactionID = new Vector();
		blockContactTransactionID = new Vector();
		unblockContactTransactionID = new Vector();
		updateAliasTransactionID = new Vector();
		updatePresenceTransactionID = new Vector();
		contacts=new Vector();

		
		// This handler registers with the controller before the thread starts. pollingFrequency
		// becomes the controller's timeout.
		messageController = new MessageControllerThread(gwUrl, msisdn, userAgent);
		messageController.setTimeOut(pollingFrequency);
		messageController.addObserver(this);
		messageController.start();
		
	}
	
	
	
	/**
	 * logs in the user
	 * @param userID
	 * @param pwd
	 * @param clientID
	 * @param initalStatus - initial status of the user
	 * @throws Exception
	 */
	public void login(String userID, String pwd, String clientID, int initalStatus)throws Exception {
		// Set before sending, so every response in the login chain is handled in login mode.
		login = true;
		this.initialStatus = initalStatus;
		this.userID=userID;
		// Builds the default list ID from the user ID, which must contain "@" or substring throws.
		// For example, "bob@host" gives "wv:bob/Mes%2520contacts%2520@host".
		defaultContactList = 
			"wv:"+
			userID.substring(0,userID.indexOf("@")).concat(	
			"/Mes%2520contacts%2520@".concat(
			userID.substring(userID.indexOf("@")+1)));
		
		IMPSRequestBuilder impsLogin = null;
		impsLogin = new IMPSLoginRequest("wv:"+userID,pwd,clientID,600,"");
		// update recognises the reply by this ID and continues the chain by publishing client
		// capabilities.
		loginTransactionID = Integer.toString(messageController.getTransactionID());
		impsLogin.setTransactionID(loginTransactionID);
		messageController.send(impsLogin);
	}

	
	/**
	 * Logs out the user and ends the user session
	 * @throws InterruptedException
	 */
	public void logout() throws InterruptedException {
		IMPSRequestBuilder impsLogout = null;
			impsLogout = new IMPSLogoutRequest();
			// When a Status response carries this ID, update sends LOGOUT to observers and then
			// stops the controller.
			logoutTransactionID = Integer.toString(messageController.getTransactionID());
			impsLogout.setTransactionID(logoutTransactionID);
			messageController.send(impsLogout);
		
	}

	/**
	 * sends a message
	 * @param contact
	 * @param text
	 * @throws Exception
	 */
	public void sendMessage(String contact, String text)throws Exception {
		IMPSRequestBuilder impsSendMessage = null;
	
			// Only the sender gets the "wv:" prefix; the contact is passed as given. update has no
			// branch keyed on sendTransactionID.
			impsSendMessage = new IMPSSendMessageRequest("wv:"+userID, contact, text);
			sendTransactionID = Integer.toString(messageController.getTransactionID());
			impsSendMessage.setTransactionID(sendTransactionID);
			messageController.send(impsSendMessage);
	
	}

	/**
	 * adds a contact to the user's list
	 * @param contactID
	 * @throws Exception
	 */
	public void addContact(String contactID) throws Exception {
		Vector contacts = new Vector();
		IMPSRequestBuilder impsAddContact = null;
		
			// The same one-element vector is passed twice, and the contact always goes to the
			// default list.
			contacts.addElement("wv:"+contactID);	
			impsAddContact = new IMPSAddContactsRequest(defaultContactList,  contacts,contacts);
			String transactionID = Integer.toString(messageController.getTransactionID());
			addContactTransactionID.addElement(transactionID);
			// Stored so the ListManage-Response can rebuild the Contact and subscribe to its
			// presence.
			contactTransactionMap.put(transactionID, contactID);
			impsAddContact.setTransactionID(transactionID);
			messageController.send(impsAddContact);
	}

	/**
	 * removes a contact from the user's list
	 * @param contactID
	 * @throws Exception
	 */
	public void removeContact(String contactID)throws Exception {
		Vector contacts = new Vector();
		IMPSRequestBuilder impsRemoveContact = null;
		contacts.addElement("wv:" + contactID);
		String contactList;
		// Uses element 0 (the list ID) of the entry recorded during login. Contacts without an
		// entry, such as ones added later, fall back to the default list.
		if (contactListMap.get("wv:" + contactID) != null) {
			contactList = (String) ((Vector) contactListMap.get("wv:" + contactID)).elementAt(0);
		} else {
			contactList = defaultContactList;
		}
		impsRemoveContact = new IMPSRemoveContactsRequest(contactList, contacts);
		String transactionID = Integer.toString(messageController.getTransactionID());
		contactTransactionMap.put(transactionID, contactID);
		impsRemoveContact.setTransactionID(transactionID);
		removeContactTransactionID.addElement(transactionID);
		messageController.send(impsRemoveContact);
	}

	/**
	 * updates the available status of the user
	 * @param presenceStatus
	 * @throws Exception
	 */
	public void updatePresence(int presenceStatus)	 throws Exception{
		// Fields start empty, so only what a status sets is filled. AWAY sends onlineStatus ""
		// with statusText "Away". A value outside the constants sends all three empty.
		String onlineStatus="";
		String userAvailability="";
		String statusText ="";
		if (presenceStatus == ONLINE){
			onlineStatus = "T";
			userAvailability = "Available";
		}
		else if (presenceStatus==BUSY){
			onlineStatus = "T";
			userAvailability = "Discreet";
		}
		else if (presenceStatus==AWAY){
			statusText = "Away";
		
		}
		else if (presenceStatus==BE_RIGHT_BACK){
			statusText = "be-right-back";
		}
		else if (presenceStatus==IN_A_CALL){
			statusText = "on-the-phone";
		}
		else if (presenceStatus==OUT_TO_LUNCH){
			statusText = "out-to-lunch";
		}
		else if (presenceStatus==APPEAR_OFFLINE){
			onlineStatus = "F";
		}

		IMPSRequestBuilder impsUpdate= null;
		impsUpdate =
			new IMPSUpdatePresenceRequest(onlineStatus, userAvailability, statusText, null);
		String transactionID = Integer.toString(messageController.getTransactionID());
		impsUpdate.setTransactionID(transactionID);
		// update reports UPDATE_PRESENCE for this ID only when login is false. The status sent
		// during login is therefore not reported.
		updatePresenceTransactionID.addElement(transactionID);
		messageController.send(impsUpdate);
		
	
	}

	/**
	 * updates the user's alias
	 * @param alias
	 * @throws Exception
	 */
	public void updateAlias(String alias) throws Exception{
		IMPSRequestBuilder impsUpdate = null;
		// Only the alias is set; the other presence fields are null. update reports UPDATE_ALIAS
		// for a Status reply with this ID.
		impsUpdate = new IMPSUpdatePresenceRequest(null, null, null, alias);
		String transactionID = Integer.toString(messageController.getTransactionID());
		impsUpdate.setTransactionID(transactionID);
		messageController.send(impsUpdate);
		updateAliasTransactionID.addElement(transactionID);
	
	}



	/**
	 * blocks a contact from seeing the user's presence status
	 * @param contactID
	 * @throws Exception
	 */
	public void blockContact(String contactID)throws Exception {
		// true blocks the contact; unblockContact passes false. The contact ID is mapped so the
		// Status reply can name it in BLOCK_CONTACT.
		IMPSRequestBuilder impsBlockContact =
			new IMPSBlockEntityRequest("wv:"+ contactID,true);
			
			String transactionID = Integer.toString(messageController.getTransactionID());
			contactTransactionMap.put(transactionID, contactID);
			impsBlockContact.setTransactionID(transactionID);
			messageController.send(impsBlockContact);
			blockContactTransactionID.addElement(transactionID);
		
	}

	/**
	 * unblocks a contact to allow them to see the user's presence status
	 * @param contactID
	 * @throws Exception
	 */
	public void unblockContact(String contactID)throws Exception {
		IMPSRequestBuilder impsUnblockContact = null;
		impsUnblockContact = new IMPSBlockEntityRequest("wv:"+contactID, false);
		String transactionID = Integer.toString(messageController.getTransactionID());
		// Mapped so the Status reply can name the contact in UNBLOCK_CONTACT.
		contactTransactionMap.put(transactionID, contactID);
		impsUnblockContact.setTransactionID(transactionID);
		messageController.send(impsUnblockContact);
		unblockContactTransactionID.addElement(transactionID);
		
	}

	/**
	 * gets the list of users blocked from viewing the user's presence status 
	 * @throws Exception
	 */
	public void getBlockedList()throws Exception {
		IMPSRequestBuilder impsGetBlockedList = null;

			impsGetBlockedList = new IMPSGetBlockedListRequest();
			// Called by the application and also from update once every contacts response is in.
			// The reply branch checks login to choose between continuing login and reporting
			// BLOCKED_LIST.
			getBlockedListTransactionID = Integer.toString(messageController.getTransactionID());
			impsGetBlockedList.setTransactionID(getBlockedListTransactionID);
			messageController.send(impsGetBlockedList);
	
	}

	/**
	 * accept/deny a privacy invitation request
	 * @param userID
	 * @param accept
	 * @throws Exception
	 */
	public void respondInvitation( String userID,boolean accept) throws Exception {
		IMPSRequestBuilder impsPresAuthUser = null;
		String acceptance;
		// Answers a CONTACT_INVITATION with "T" or "F". The transaction ID is not stored, so the
		// reply matches no branch in update.
		if(accept){acceptance ="T";}
				else{acceptance="F";}
	
				impsPresAuthUser = new IMPSPresenceAuthUserRequest("wv:"+userID,acceptance);
				String presAuthUserID = Integer.toString(messageController.getTransactionID());
				impsPresAuthUser.setTransactionID(presAuthUserID);
				messageController.send(impsPresAuthUser);
				
	
	
	}

	public void poll()throws Exception{
		IMPSRequestBuilder impsPolling = null;
		
			impsPolling = new IMPSPollingRequest();
			// Polls carry an empty transaction ID and the session type "Inband". update calls this
			// when a successful response has Poll "T".
			impsPolling.setTransactionID("");
			impsPolling.setSessionType("Inband");
			messageController.send(impsPolling);
		
	}
	
	/**
	 * delegate method of the MessageControllerThread class. Used to pass parsed .imps messages to this
	 * class
	 * @param observable
	 * @param arg
	 */
	public void update(Observable observable, Object arg) {
		
		// One response object per incoming message, filled by whichever branch matches.
		IMPSResponse impsResponse = new IMPSResponse();
		try {
			// Each key is an element name and each value is a Vector of that element's values in
			// order, so a single value is read with elementAt(0).
			Hashtable messagesIn = (Hashtable)arg;	//contains all messages extracted from the incoming imps response
			System.out.println(messagesIn);
			// A disconnect is handled before anything else. It is reported, acknowledged with
			// status 200 under its own transaction ID (or "" if there is none), and then the
			// controller is stopped.
			if (messagesIn.get("Disconnect") != null) {
				Result result = new Result();
				result.setCode((String) ((Vector) messagesIn.get("Code")).elementAt(0));
				result.setDescription((String) ((Vector) messagesIn.get("Description")).elementAt(0));
				impsResponse.setResponseType(DISCONNECT);
				impsResponse.setResponseObject(result);
				setChanged();
				notifyObservers(impsResponse);

				String transactionID = "";
				if (messagesIn.get("TransactionID") != null)
					transactionID = (String) ((Vector) messagesIn.get("TransactionID")).elementAt(0);
				sendStatus(transactionID);
				messageController.stop();
				return;
			}
			
			/*
			 * retrieve common fields first such as status code and status descriptions which will indicate 
			 * whether the request was a success. this aids in handling the response appropriately (eg. error)
			 * */
			
				String transactionID = (String) ((Vector) messagesIn.get("TransactionID")).elementAt(0);	//obtains the transactionID of the 
				//.imps response and reverse maps to the object that made the original request.
					if ((messagesIn.get("Code") != null && Integer.parseInt(
						(String) ((Vector) messagesIn.get("Code")).elementAt(0)) == 200)||(messagesIn.get("Code")==null)) {
									//allows notification responses to go through and handled appropriately
									//code 200 = success
					if (messagesIn.get("Poll")!=null){
						// A success that announces pending data triggers a poll before the
						// response itself is handled.
						if (((Vector)messagesIn.get("Poll")).elementAt(0).equals("T")){
							poll();
						}
					}
				
					// Step two of login: client capabilities are published with fixed values
					// (plain UTF-8 text, BASE64, HTTP bearer).
					if (transactionID.equals(loginTransactionID)) {
					//Login has been successful at this point, now the object attempts to publish client capabilities
					String clientType = "MOBILE_PHONE";
					String initialDeliveryMethod = "P";
					String[] acceptedContentType =
						{ "text/plain; charset=utf-8"};
					String[] acceptedTransferEncoding = { "BASE64" };
					int acceptedContentLength = 400;
					int multiTrans = 1;
					int parserSize = 16384;
					String [] supportedBearer={"HTTP"};
					int serverPollMin=3;
					IMPSRequestBuilder impsCapabilityRequest =
						new IMPSClientCapabilityRequest(
							clientType,
							initialDeliveryMethod,
							acceptedContentType,
							acceptedTransferEncoding,
							acceptedContentLength,
							multiTrans,
							parserSize,
							supportedBearer,
							serverPollMin);
					capabilityTransactionID =
						Integer.toString(messageController.getTransactionID());
					impsCapabilityRequest.setTransactionID(capabilityTransactionID);
					messageController.send(impsCapabilityRequest);
				}
				
				else if (transactionID.equals(capabilityTransactionID)) {
					//capability has been sent, the Object now sends a request
					//for the users presence and an update on (or current) available status.
					updatePresence(initialStatus);
					// Step three of login: after sending the initial status, requests the user's
					// own presence so its reply yields the alias.
					Vector userIDs = new Vector();
					userIDs.addElement("wv:"+ userID);
					IMPSRequestBuilder impsPresence = new IMPSPresenceRequest(userIDs);
					aliasTransactionID = Integer.toString(messageController.getTransactionID());
					impsPresence.setTransactionID(aliasTransactionID);
					messageController.send(impsPresence);
				} else if (transactionID.equals(contactListTransactionID)) {
					//contactlist has been received by the object, it  now request the contact list of each contact list
					//retrieved from the server
					if (messagesIn.get("ContactList") != null) {
						// Takes the server's vector as list. If ContactList is absent, list keeps
						// its earlier contents.
						list = (Vector) messagesIn.get("ContactList");
					}
				if (messagesIn.get("DefaultContactList") != null) {
						// Appended so the default list is also requested in the loop below.
						list.addElement(((Vector) messagesIn.get("DefaultContactList")).elementAt(0));
					}
				
				// Sends one contacts request per list and maps each ID to its list. For example,
				// two lists give two requests, and login waits for two responses.
				for (int i = 0; i < list.size(); i++) {
						IMPSRequestBuilder impsContacts = new IMPSContactsRequest((String) list.elementAt(i));
						contactsTransactionID = Integer.toString(messageController.getTransactionID());
						impsContacts.setTransactionID(contactsTransactionID);
						messageController.send(impsContacts);
						contactListTransactionMap.put(contactsTransactionID, list.elementAt(i));
					}
				} else if (messagesIn.get("ListManage-Response") != null) {
					// Add, remove and contacts responses all arrive as ListManage-Response. The
					// pending-ID vectors tell them apart; anything else is a contacts response.
					if (addContactTransactionID.indexOf(transactionID)!=-1){
						Contact contact = new Contact();
						String contactToAdd = (String)contactTransactionMap.get(transactionID);
						contact.setUserID(contactToAdd);
						contact.setAlias(contactToAdd);
						contact.setPresence("F");
						contact.setPresenceStatus(APPEAR_OFFLINE);
						// The group is the text between "/" and "@" of the default list ID. For
						// "wv:bob/Mes%2520contacts%2520@host" that is "Mes%2520contacts%2520".
						contact.setGroup(defaultContactList.substring(defaultContactList.indexOf("/") +1,defaultContactList.indexOf("@")));
						contact.setBlocked(false);
						contact.setType("OTHER");
						impsResponse.setResponseType(ADD_CONTACT);
						impsResponse.setResponseObject(contact);
						
							Vector usersID = new Vector();
							usersID.addElement("wv:"+contactToAdd);
							// Subscribes with an empty list ID and the new contact's prefixed ID.
							subscribePresence("",usersID);
						
						setChanged();
						notifyObservers(impsResponse);
						
						
					}
					else if (removeContactTransactionID.indexOf(transactionID)!=-1){
						Contact contact = new Contact();
						contact.setUserID((String)contactTransactionMap.get(transactionID));
						impsResponse.setResponseType(REMOVE_CONTACT);
						impsResponse.setResponseObject(contact);
						// Unsubscribes from the removed contact before observers are told.
						unsubscribePresence("wv:"+contactTransactionMap.get(transactionID));
						setChanged();
						notifyObservers(impsResponse);
						
					}
					else{
					// Every contacts response counts toward list.size(), empty ones included. Only
					// lists with users count into fullListNumber.
					listNumber ++;
					Vector users = (Vector) messagesIn.get("UserID");
					if (users != null && users.size() > 0) {
						fullListNumber ++;
						Vector name = (Vector) messagesIn.get("Name");
						int index = 0;
						// indexOf gives -1 for a missing name, so Value index 1 is chosen only
						// when "DisplayName" comes after "Default". For example, Name [Default,
						// DisplayName, ...] gives 1 > 0, picking index 1.
						if (name.indexOf("DisplayName")>name.indexOf("Default")){
							index = 1;
						}
						Vector cl = new Vector();
						String displayList = (String) ((Vector) messagesIn.get("Value")).elementAt(index);
						//0 is for default and 1 if the user has a display name set for the contact list
						cl.addElement(contactListTransactionMap.get(transactionID));
						cl.addElement(displayList);
						displayableList=(Vector)messagesIn.get("Value");
						for (int i = 0; i < users.size(); i++) {
							contactListMap.put(users.elementAt(i), cl);

							Contact contact = new Contact();
							// substring(3) drops the "wv:" prefix. The alias is the Name value at
							// the same position as the user.
							contact.setUserID(((String) users.elementAt(i)).substring(3));
							contact.setAlias((String) name.elementAt(i));
							contact.setGroup(displayList);

							contacts.addElement(contact);
						}
					}
					
					// Once every requested list has answered, observers get CONTACTS and the
					// blocked list is requested. The counter is then reset so it can count
					// presence notifications.
					if (listNumber == list.size()) {
						LoginResponse loginResponse = new LoginResponse();
						loginResponse.setList(displayableList);
						loginResponse.setAlias(userAlias);
						loginResponse.setContactList(contacts);
						
						impsResponse.setResponseType(CONTACTS);
						impsResponse.setResponseObject(loginResponse);

						setChanged();
						notifyObservers(impsResponse);

						getBlockedList();
						listNumber = 0;
					}
					}
				} else if (messagesIn.get("Status") != null) {
					// Status responses are checked in order against pending block, unblock, alias
					// and presence IDs, then the logout ID.
					if (blockContactTransactionID.indexOf(transactionID)!=-1){
						Contact contact = new Contact();
						contact.setUserID((String)contactTransactionMap.get(transactionID));
						impsResponse.setResponseType(BLOCK_CONTACT);
						impsResponse.setResponseObject(contact);
						setChanged();
						notifyObservers(impsResponse);

					}
					else if (unblockContactTransactionID.indexOf(transactionID)!=-1){
						Contact contact = new Contact();
						contact.setUserID((String)contactTransactionMap.get(transactionID));
						impsResponse.setResponseType(UNBLOCK_CONTACT);
						impsResponse.setResponseObject(contact);
						setChanged();
						notifyObservers(impsResponse);
					}
					else if (updateAliasTransactionID.indexOf(transactionID)!=-1){
					
						impsResponse.setResponseType(UPDATE_ALIAS);
						setChanged();
						notifyObservers(impsResponse);
					}
					else if(updatePresenceTransactionID.indexOf(transactionID)!=-1 && !login){
						impsResponse.setResponseType(UPDATE_PRESENCE);
						setChanged();
						notifyObservers(impsResponse);
					}
					else if (transactionID.equals(logoutTransactionID)) {
						impsResponse.setResponseType(LOGOUT);
						setChanged();
						notifyObservers(impsResponse);

						// Logout finishes by stopping the controller after observers are notified.
						messageController.stop();
					}
				} else if (transactionID.equals(getBlockedListTransactionID)) {
					// Stored for buildContactList even when null.
					blockedContacts = (Vector)messagesIn.get("UserID");
					if (login) {
						// Subscribing to each list brings the presence notifications that finish
						// login. With no non-empty list, login finishes here with an empty contact
						// list instead.
						if (fullListNumber > 0) {
							for (int i = 0; i < list.size(); i++) {
								subscribePresence((String)list.elementAt(i), new Vector());
							}
						} else {
							impsResponse.setResponseType(LOGIN);
							
							LoginResponse loginResponse = new LoginResponse();
							loginResponse.setAlias(userAlias);
							loginResponse.setContactList(new Vector());
							loginResponse.setList(displayableList);
							
							impsResponse.setResponseObject(loginResponse);
							setChanged();
							notifyObservers(impsResponse);
							login = false;
						}
					} else{
					// Outside login, blocked IDs are reported as received, without stripping the
					// prefix.
					Vector contacts = new Vector(); 
					if (blockedContacts!=null){
					for (int i = 0; i < blockedContacts.size(); i++) {
						Contact blockedContact = new Contact();
						blockedContact.setUserID((String)blockedContacts.elementAt(i));
						contacts.addElement(blockedContact);
					}
					}
					impsResponse.setResponseType(BLOCKED_LIST);
					impsResponse.setResponseObject(contacts);
					setChanged();
					notifyObservers(impsResponse);
					}
				} else if (transactionID.equals(aliasTransactionID)) {
					// Step four of login: reads the alias from the first Presence entry, then
					// requests the contact lists.
					Vector presence = (Vector) messagesIn.get("Presence");
					userAlias = ((Presence) presence.elementAt(0)).getAlias();
					IMPSRequestBuilder impsContact = new IMPSContactListRequest();
					contactListTransactionID = Integer.toString(messageController.getTransactionID());
					impsContact.setTransactionID(contactListTransactionID);
					messageController.send(impsContact);
				} else if (messagesIn.get("NewMessage") != null) {
					// The sender is the second UserID value, stripped of "wv:".
					String sender = (String) ((Vector) messagesIn.get("UserID")).elementAt(1);
					String content = (String) ((Vector) messagesIn.get("ContentData")).elementAt(0);
					Message newMessage = new Message();
					newMessage.setSender(sender.substring(3));
					newMessage.setContent(content);
					impsResponse.setResponseType(NEW_MESSAGE);
					impsResponse.setResponseObject(newMessage);
					setChanged();
					notifyObservers(impsResponse);
					// Delivery is confirmed with the MessageID after observers are told, reusing
					// the notification's transaction ID.
					IMPSRequestBuilder impsMessageDelivered = new IMPSMessageDeliveredRequest((String)((Vector)messagesIn.get("MessageID")).elementAt(0));
					impsMessageDelivered.setTransactionID(transactionID);
					messageController.send(impsMessageDelivered);
				} else if (messagesIn.get("PresenceNotification-Request") != null) {
					// During login, each notification is acknowledged, counted and added to
					// loginContactList. When the count reaches fullListNumber, LOGIN carries all
					// those contacts and login mode ends. For example, two non-empty lists need
					// two notifications.
					if (login) {
						sendStatus(transactionID);
						listNumber ++;
						Vector presence = (Vector) messagesIn.get("Presence");
						buildContactList(presence, loginContactList);
						if (listNumber == fullListNumber) {
							impsResponse.setResponseType(LOGIN);
							
							LoginResponse loginResponse = new LoginResponse();
							loginResponse.setAlias(userAlias);
							loginResponse.setContactList(loginContactList);
							loginResponse.setList(displayableList);
							
							impsResponse.setResponseObject(loginResponse);
							setChanged();
							notifyObservers(impsResponse);
							login = false;
						}
					} else {
						// Outside login, each notification becomes a fresh contact list for
						// NOTIF_PRESENCE and is acknowledged afterwards.
						Vector presence = (Vector) messagesIn.get("Presence");
						impsResponse.setResponseType(NOTIF_PRESENCE);
						impsResponse.setResponseObject(buildContactList(presence, new Vector()));
						setChanged();
						notifyObservers(impsResponse);
						sendStatus(transactionID);
					}
				} else if (messagesIn.get("PresenceAuth-Request") != null) {
					Contact contact = new Contact();
					// The requesting user, stripped of "wv:", is reported. respondInvitation sends
					// the answer.
					contact.setUserID(((String) ((Vector) messagesIn.get("UserID")).elementAt(0)).substring(3));
					impsResponse.setResponseType(CONTACT_INVITATION);
					impsResponse.setResponseObject(contact);
					setChanged();
					notifyObservers(impsResponse);
				}
			} else {
				
				

				// Reached when Code is present and not 200. A non-numeric Code instead throws in
				// parseInt and ends in the catch below.
				Result result = new Result();
				result.setCode((String) ((Vector) messagesIn.get("Code")).elementAt(0));
				result.setDescription((String) ((Vector) messagesIn.get("Description")).elementAt(0));
				impsResponse.setResponseType(ERROR);
				impsResponse.setResponseObject(result);
				setChanged();
				notifyObservers(impsResponse);
				
				
				// An error during login ends the session. Logout is sent unless the failing
				// transaction is the login itself, and in either case the controller is stopped.
				if (login) {
					if (!transactionID.equals(loginTransactionID)) {
						logout();
					}
					messageController.stop();
				}
			}
		
		} catch (Exception e) {
			// Any failure while reading the message goes to error observers. This covers a missing
			// element, a wrong cast or a failed send.
			e.printStackTrace();
			notifyErrorObservers(e);
		}
	}

	/**
	 * Acknowledges a server-initiated message by echoing its transaction ID with status code 200.
	 */
	private void sendStatus(String transactionID) throws InterruptedException {
		IMPSRequestBuilder impsStatus = null;
		
			impsStatus = new IMPSStatusRequest("200");
			impsStatus.setTransactionID(transactionID);
			messageController.send(impsStatus);
			
		
	}
	
	/**
	 * Appends one Contact per Presence to contactList and returns that same vector. Login passes
	 * one vector to accumulate across calls; notifications pass a new one.
	 */
	private Vector buildContactList(Vector presence, Vector contactList) {
		for (int i=0; i<presence.size(); i++) {
			Presence pres = (Presence) presence.elementAt(i);
			Contact contact = new Contact();
			
			String userID=pres.getUserID();
			contact.setUserID(userID.substring(3));
			String cl;
			// The group is the list display name recorded during login. Users not seen then get
			// the full default list ID.
			if (contactListMap.get(userID)==null) {
				cl=defaultContactList;
			} else {
				cl=(String) ((Vector) contactListMap.get(userID)).elementAt(1);
			}
			contact.setGroup(cl);
			contact.setAlias(pres.getAlias());
			contact.setPresence(pres.getOnlineStatus());
			contact.setType(pres.getClientType());
			contact.setPresenceStatus(getPresenceStatus(pres.getOnlineStatus(), pres.getUserAvailability(), pres.getStatusText()));
			// Blocked is left at the Contact default until the blocked list has been read.
			if (blockedContacts!=null) {
			contact.setBlocked(blockedContacts.contains(userID));
			}
			
			contactList.addElement(contact);
		}
		return contactList;
	}

	/**
	 * Takes either a list ID with an empty user vector to cover a whole list, or an empty list ID
	 * with user IDs. The transaction ID is not stored.
	 */
	private void subscribePresence(String contactList, Vector usersID) throws InterruptedException {
		IMPSRequestBuilder impsSubscribePresence = null;
		
		impsSubscribePresence = new IMPSSubscribePresenceRequest(contactList, usersID);
		String subscribePresID = Integer.toString(messageController.getTransactionID());
		impsSubscribePresence.setTransactionID(subscribePresID);
		messageController.send(impsSubscribePresence);
			
		
	}

	/**
	 * Takes the prefixed user ID. Its reply is not matched in update.
	 */
	private void unsubscribePresence(String userID) throws InterruptedException {
		IMPSRequestBuilder impsUnsubscribePresence = null;
		
		impsUnsubscribePresence = new IMPSUnsubscribePresenceRequest(userID);
		String unsubscribePresID = Integer.toString(messageController.getTransactionID());
		impsUnsubscribePresence.setTransactionID(unsubscribePresID);
		messageController.send(impsUnsubscribePresence);
		
		
	}

	/**
	 * Errors raised by the controller are passed unchanged to this handler's observers.
	 */
	public void updateError(Observable observable, Object error) {
		notifyErrorObservers(error);
	}

	/**
	 * Rules run in order with case-insensitive comparisons. DISCREET with on-the-phone gives
	 * IN_A_CALL before the broader BUSY rule is reached. Because && binds tighter than ||, BUSY
	 * and AWAY also match on status text alone: ("F", null, "Away") gives AWAY, not
	 * APPEAR_OFFLINE. Input matching no rule gives -1.
	 */
	private int getPresenceStatus(String onlineStatus, String userAvailability, String statusText) {
		int status = -1;
		if (equals(onlineStatus, "T") && equals(userAvailability, "AVAILABLE")) {
			status = ONLINE;
		} else if (equals(onlineStatus, "T") && (equals(userAvailability, "NOT_AVAILABLE")||equals(userAvailability, "Not Available")) && (equals(statusText, "be-right-back")||equals(statusText, "be right back"))) {
			status = BE_RIGHT_BACK;
		} else if (equals(onlineStatus, "T") && equals(userAvailability, "DISCREET") && (equals(statusText, "on-the-phone")||equals(statusText, "on the phone"))) {
			status = IN_A_CALL;
		} else if (equals(onlineStatus, "T") && (equals(userAvailability, "NOT_AVAILABLE")||equals(userAvailability, "Not Available")) && (equals(statusText, "out-to-lunch")||equals(statusText, "out to lunch"))) {
			status = OUT_TO_LUNCH;
		} else if (equals(onlineStatus, "T") && equals(userAvailability, "DISCREET") || equals(statusText, "Busy")) {
			status = BUSY;
		} else if (equals(onlineStatus, "T") && (equals(userAvailability, "NOT_AVAILABLE")||equals(userAvailability, "Not Available")) || equals(statusText, "Away")) {
			status = AWAY;
		} else if (equals(onlineStatus, "F")) {
			status = APPEAR_OFFLINE;
		}

		return status;
	}
	
	/**
	 * A case-insensitive match that is false when the first value is null. A null second value
	 * also gives false from equalsIgnoreCase.
	 */
	private boolean equals(String arg1, String arg2) {
		if (arg1!=null && arg1.equalsIgnoreCase(arg2)) {
			return true;
		}

		return false;
	}
}

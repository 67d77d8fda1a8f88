/*
 * Wraps a parser result Hashtable and looks up one user's presence fields by that user's position
 * in the UserID Vector.
 */
package imps.response.parser;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Presence information return by the IMPS parser
 */
public class IMPSPresence {
    
    Hashtable presenceResult;

    public IMPSPresence(Hashtable presenceResult) {
	super();
	this.presenceResult = presenceResult;
    }
    
    public Vector getUserID() {
	return (Vector)presenceResult.get("UserID");
    }
    
    public String getOnlineStatus(String userID) {
	int id=getUserID().indexOf(userID);
	// PresenceValue is read as four entries per user, in the order online status, availability,
	// status text, alias, so the user at index 2 owns entries 8, 9, 10 and 11. An unknown user
	// gives index -1, and elementAt then throws.
	return (String)((Vector)presenceResult.get("PresenceValue")).elementAt(id*4);
    }
    
    public String getClientType(String userID) {
	int id=getUserID().indexOf(userID);
	String clientType="";
	if (presenceResult.get("ClientType")!=null) {
	    // ClientType is read as one entry per user, and the method returns an empty string when
	    // that key is missing.
	    clientType=(String)((Vector)presenceResult.get("ClientType")).elementAt(id);
	}
	return clientType;
    }
    
    public String getUserAvailability(String userID) {
	int id=getUserID().indexOf(userID);
	return (String)((Vector)presenceResult.get("PresenceValue")).elementAt(4*(id)+1);
    }

    public String getStatusText(String userID) {
	int id=getUserID().indexOf(userID);
	return (String)((Vector)presenceResult.get("PresenceValue")).elementAt(4*(id)+2);
    }

    public String getAlias(String userID) {
	int id=getUserID().indexOf(userID);
	return (String)((Vector)presenceResult.get("PresenceValue")).elementAt(4*(id)+3);
    }
}

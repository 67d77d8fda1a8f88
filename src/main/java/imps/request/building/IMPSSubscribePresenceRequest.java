/*
 * Builds a presence subscription request for an optional contact list and a list of user IDs. It
 * asks for online status, client info, alias, status text and availability, with automatic
 * subscription turned on.
 */
package imps.request.building;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

/**
 * Subscribe presence state request 
 */

public class IMPSSubscribePresenceRequest extends IMPSRequestBuilder{

    private String contactList;
    private Vector userID; 

    
    public IMPSSubscribePresenceRequest(String contactList, Vector userID) {
	super();
	this.contactList=contactList;
	this.userID = userID;
	super.setSessionType("Inband");
	super.setTransactionMode("REQUEST");
    }
    
    protected void buildRequestBody(XmlSerializer out) throws IOException{
	String ns="";
	
	out.startTag(ns,"SubscribePresence-Request");
	// The ContactList element is left out when the name is null or empty.
	if (this.contactList != null && !this.contactList.equals("")) {
	    out.startTag(ns,"ContactList");
	    out.text(this.contactList);
	    out.endTag(ns,"ContactList");
	}
	
	// Writes one User element per Vector entry, in order. Each entry is cast to String, so a
	// non-String element throws ClassCastException, and an empty Vector writes no User elements.
	for(int i=0;i<userID.size();i++) {
	    out.startTag(ns,"User");
	    out.startTag(ns,"UserID");
	    out.text((String)userID.elementAt(i));
	    out.endTag(ns,"UserID");
	    out.endTag(ns,"User");
	}
	
	// The namespace is written as a literal xmlns attribute with an empty namespace argument. The
	// child tags stay empty, so they only name which presence attributes are wanted.
	out.startTag(ns,"PresenceSubList");
	out.attribute(ns,"xmlns", "http://www.openmobilealliance.org/DTD/WV-PA1.2");
	out.startTag(ns,"OnlineStatus");
	out.endTag(ns,"OnlineStatus");
	out.startTag(ns,"ClientInfo");
	out.endTag(ns,"ClientInfo");
	out.startTag(ns,"Alias");
	out.endTag(ns,"Alias");
	out.startTag(ns,"StatusText");
	out.endTag(ns,"StatusText");
	out.startTag(ns,"UserAvailability");
	out.endTag(ns,"UserAvailability");
	out.endTag(ns,"PresenceSubList");
	out.startTag(ns,"AutoSubscribe");
	out.text("T");
	out.endTag(ns,"AutoSubscribe");
	out.endTag(ns,"SubscribePresence-Request");
    }
}

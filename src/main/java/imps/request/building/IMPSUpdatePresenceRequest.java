/*
 * Builds a presence update request. The constructor stores four values, and buildRequestBody
 * writes either an alias change alone or any non-empty mix of online status, availability and
 * status text, each as a qualified PresenceValue.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/*
 * update presence state request 
 */
public class IMPSUpdatePresenceRequest extends IMPSRequestBuilder{

    private String onlineStatus; 
    private String userAvailability; 
    private String statusText;
    private String alias; 

    
    public IMPSUpdatePresenceRequest(String onlineStatus, String userAvailability, String statusText, String alias) {
	super();
	this.onlineStatus=onlineStatus;
	this.userAvailability = userAvailability;
	this.statusText = statusText;
	this.alias=alias;
	super.setSessionType("Inband");
	super.setTransactionMode("REQUEST");
    }
    
    protected void buildRequestBody(XmlSerializer out) throws IOException{
	String ns="";
	
	out.startTag(ns,"UpdatePresence-Request");
	out.startTag(ns,"PresenceSubList");
	out.attribute(ns,"xmlns", "http://www.openmobilealliance.org/DTD/WV-PA1.2");
	// A non-null alias, even an empty one, selects the alias-only branch, and the other three
	// values are then ignored.
	if (alias==null) { 
	    // In this branch all three values must be non-null, because equals is called on each, and
	    // an empty string leaves its element out. For example, onlineStatus "", userAvailability
	    // "X" and statusText "" write only UserAvailability; all three empty gives an empty
	    // PresenceSubList.
	    if (!onlineStatus.equals("")) {
		out.startTag(ns,"OnlineStatus");
		// Every value written carries a Qualifier of T ahead of its PresenceValue.
		out.startTag(ns,"Qualifier");
		out.text("T");
		out.endTag(ns,"Qualifier");
		out.startTag(ns,"PresenceValue");
		out.text(this.onlineStatus);
		out.endTag(ns,"PresenceValue");
		out.endTag(ns,"OnlineStatus");
	    } 
	    if (!userAvailability.equals("")) {
		out.startTag(ns,"UserAvailability");
		out.startTag(ns,"Qualifier");
		out.text("T");
		out.endTag(ns,"Qualifier");
		out.startTag(ns,"PresenceValue");
		out.text(this.userAvailability);
		out.endTag(ns,"PresenceValue");
		out.endTag(ns,"UserAvailability");
	    }
	    if (!statusText.equals("")) {
		out.startTag(ns,"StatusText");
		out.startTag(ns,"Qualifier");
		out.text("T");
		out.endTag(ns,"Qualifier");
		out.startTag(ns,"PresenceValue");
		out.text(this.statusText);
		out.endTag(ns,"PresenceValue");
		out.endTag(ns,"StatusText");
	    }
	} else {
	    out.startTag(ns,"Alias");
	    out.startTag(ns,"Qualifier");
	    out.text("T");
	    out.endTag(ns,"Qualifier");
	    out.startTag(ns,"PresenceValue");
	    out.text(this.alias);
	    out.endTag(ns,"PresenceValue");
	    out.endTag(ns,"Alias");
	}
	out.endTag(ns,"PresenceSubList");
	out.endTag(ns,"UpdatePresence-Request");
    }
}

/*
 * Builds a request that ends the presence subscription for the one user ID given at construction,
 * written inside User and UserID elements under an inband REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/*
 * unsubscribe presence state request 
 */
public class IMPSUnsubscribePresenceRequest extends IMPSRequestBuilder{
    
    private String userID;

    
    public IMPSUnsubscribePresenceRequest(String userID) {
	super();
	this.userID = userID;
	super.setSessionType("Inband");
	super.setTransactionMode("REQUEST");
    }
    
    protected void buildRequestBody(XmlSerializer out) throws IOException{
	String ns="";
	
	out.startTag(ns,"UnsubscribePresence-Request");
	
	out.startTag(ns,"User");
	out.startTag(ns,"UserID");
	out.text(this.userID);
	out.endTag(ns,"UserID");
	out.endTag(ns,"User");
	
	out.endTag(ns,"UnsubscribePresence-Request");
    }
}

/*
 * Writes a GetPresence-Request body with one User/UserID element per entry of the user vector,
 * followed by the same PresenceSubList of empty attribute elements that the authorization builder
 * uses. The session type is Inband and the mode is REQUEST.
 */
package imps.request.building;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class IMPSPresenceRequest extends IMPSRequestBuilder{

	private Vector userList;
	
	public IMPSPresenceRequest(Vector userList) {
		this.userList = userList;
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//GetPresence REQUEST
		writer.startTag(ns, "GetPresence-Request");
			//User
			for(int i=0; i<userList.size(); i++){
				writer.startTag(ns, "User");
					//UserID
					writer.startTag(ns, "UserID");
						writer.text((String)userList.elementAt(i));
					writer.endTag(ns, "UserID");
				writer.endTag(ns, "User");
			}
			//PresenceSubList
			writer.startTag(ns, "PresenceSubList");
			// This must directly follow the PresenceSubList start tag, before its children, for
			// the serializer to accept it.
			writer.attribute(ns, "xmlns", "http://www.openmobilealliance.org/DTD/WV-PA1.2");
				writer.startTag(ns, "OnlineStatus");
				writer.endTag(ns, "OnlineStatus");
				writer.startTag(ns, "ClientInfo");
				writer.endTag(ns, "ClientInfo");
				writer.startTag(ns, "UserAvailability");
				writer.endTag(ns, "UserAvailability");
				writer.startTag(ns, "StatusText");
				writer.endTag(ns, "StatusText");
				writer.startTag(ns, "Alias");
				writer.endTag(ns, "Alias");
			writer.endTag(ns, "PresenceSubList");
		writer.endTag(ns, "GetPresence-Request");
	}
		
}

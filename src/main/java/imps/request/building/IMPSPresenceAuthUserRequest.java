/*
 * Writes a PresenceAuth-User body that gives a user ID, an acceptance value and a PresenceSubList
 * of empty elements naming the presence attributes. The constructor fixes the session type to
 * Inband and the mode to REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSPresenceAuthUserRequest extends IMPSRequestBuilder{

	private String userIDtoAdd;
	private String accept;
	
	public IMPSPresenceAuthUserRequest(String userIDtoAdd, String accept) {
		this.userIDtoAdd = userIDtoAdd;
		this.accept = accept;
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//PresenceAuthUser REQUEST
		writer.startTag(ns, "PresenceAuth-User");
			//UserID
			writer.startTag(ns, "UserID");
				writer.text(userIDtoAdd);
			writer.endTag(ns, "UserID");
			//Acceptance
			writer.startTag(ns, "Acceptance");
				// accept is written verbatim, so the caller supplies the exact text the element
				// should carry.
				writer.text(accept);
			writer.endTag(ns, "Acceptance");
			//PresenceSubList
			writer.startTag(ns, "PresenceSubList");
			// The attribute call must come right after startTag and before any child tag, because
			// XmlSerializer only accepts attributes on a start tag that is still open.
			writer.attribute(ns, "xmlns", "http://www.openmobilealliance.org/DTD/WV-PA1.2");
				// Each presence attribute is written as an empty element that only names the
				// attribute.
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
		writer.endTag(ns, "PresenceAuth-User");
	}
		
}

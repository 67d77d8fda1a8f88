/*
 * Writes a Login-Request body with the user ID, the client ID wrapped in ClientID/URL, the
 * password, the time to live and the session cookie, in that order. The constructor sets the
 * session type to Outband, which no other builder shown here uses, and the mode to REQUEST. The
 * base class's setSessionID can still supply the SessionID text, which is written as empty while
 * it is null.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSLoginRequest extends IMPSRequestBuilder {

	private String userId;
	private String pwd;
	private String clientID;
	private int timeToLive;
	private String sessionCookie;
	
	public IMPSLoginRequest(String userId, String pwd, String clientID, int timeToLive, String sessionCookie) {
		this.userId = userId;
		this.pwd = pwd;
		this.clientID = clientID;
		this.timeToLive = timeToLive;
		this.sessionCookie = sessionCookie;
		this.setSessionType("Outband");
		this.setTransactionMode("REQUEST");
	}
	
	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//Login REQUEST
		writer.startTag(ns, "Login-Request");
			//UserID
			writer.startTag(ns, "UserID");
				writer.text(userId);
			writer.endTag(ns, "UserID");
			//ClientID
			writer.startTag(ns, "ClientID");
				//URL
				writer.startTag(ns, "URL");
					// The clientID value goes inside a nested URL element, not directly into
					// ClientID.
					writer.text(clientID);
				writer.endTag(ns, "URL");
			writer.endTag(ns, "ClientID");
			//Password
			writer.startTag(ns, "Password");
				writer.text(pwd);
			writer.endTag(ns, "Password");
			//TimeToLive
			writer.startTag(ns, "TimeToLive");
				// The int is written in decimal. For example, 3600 becomes "3600".
				writer.text(Integer.toString(timeToLive));
			writer.endTag(ns, "TimeToLive");
			//SessionCookie
			writer.startTag(ns, "SessionCookie");
				writer.text(sessionCookie);
			writer.endTag(ns, "SessionCookie");
		writer.endTag(ns, "Login-Request");
	}

}

/*
 * Writes an empty Logout-Request body, sent as an Inband REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSLogoutRequest extends IMPSRequestBuilder {

	public IMPSLogoutRequest() {
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}
	
	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//Logout REQUEST
		writer.startTag(ns, "Logout-Request");
		writer.endTag(ns, "Logout-Request");
	}

}

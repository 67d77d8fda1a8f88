/*
 * Writes an empty Polling-Request body, sent as an Inband REQUEST with no parameters.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSPollingRequest extends IMPSRequestBuilder{

	
	public IMPSPollingRequest() {
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}
	
	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//Polling REQUEST
		writer.startTag(ns, "Polling-Request");
		writer.endTag(ns, "Polling-Request");
	}

	
}

/*
 * Writes an empty GetBlockedList-Request body, sent as an Inband REQUEST with no parameters.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSGetBlockedListRequest extends IMPSRequestBuilder {

	public IMPSGetBlockedListRequest() {
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//GetBlockedList REQUEST
		writer.startTag(ns, "GetBlockedList-Request");
		writer.endTag(ns, "GetBlockedList-Request");
	}

}

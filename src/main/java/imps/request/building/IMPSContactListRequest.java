/*
 * Writes an empty GetList-Request body, an Inband REQUEST with no parameters.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSContactListRequest extends IMPSRequestBuilder {

	public IMPSContactListRequest() {
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}
	
	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//GetList REQUEST
		writer.startTag(ns, "GetList-Request");
		writer.endTag(ns, "GetList-Request");
	}
}

/*
 * Writes a KeepAlive-Request body holding one TimeToLive element, sent as an Inband REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSKeepAliveRequest extends IMPSRequestBuilder{

	/**
	 * Stored as a String and written verbatim, whereas the login builder takes an int and converts
	 * it.
	 */
	private String timeToLive;
	
	public IMPSKeepAliveRequest(String timeToLive) {
		this.timeToLive = timeToLive;
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//KeepAlive REQUEST
		writer.startTag(ns, "KeepAlive-Request");
			writer.startTag(ns, "TimeToLive");
				writer.text(timeToLive);
			writer.endTag(ns, "TimeToLive");
		writer.endTag(ns, "KeepAlive-Request");
	}

	
}

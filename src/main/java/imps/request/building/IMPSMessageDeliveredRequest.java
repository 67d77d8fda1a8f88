/*
 * Writes a MessageDelivered body that echoes one MessageID. It is the only builder shown here
 * whose constructor sets the transaction mode to RESPONSE instead of REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSMessageDeliveredRequest extends IMPSRequestBuilder{

	private String messageID;
		
	public IMPSMessageDeliveredRequest(String messageID) {
		this.messageID = messageID;
		this.setSessionType("Inband");
		this.setTransactionMode("RESPONSE");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//MessageDelivered
		writer.startTag(ns, "MessageDelivered");
			writer.startTag(ns, "MessageID");
				writer.text(messageID);
			writer.endTag(ns, "MessageID");
		writer.endTag(ns, "MessageDelivered");	
	}

}

/*
 * Writes a ListManage-Request body that names one contact list and carries ReceiveList "T", with
 * no add or remove lists. The session type is Inband and the mode is REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSContactsRequest extends IMPSRequestBuilder{

	private String contactList;
	
	public IMPSContactsRequest(String contactList) {
		this.contactList = contactList;
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//ListManage REQUEST
		writer.startTag(ns, "ListManage-Request");
			//ContactList
			writer.startTag(ns, "ContactList");
				writer.text(contactList);
			writer.endTag(ns, "ContactList");
			//ReceiveList
			writer.startTag(ns, "ReceiveList");
				// The add and remove builders write "F" here, while this builder writes "T".
				writer.text("T");
			writer.endTag(ns, "ReceiveList");
		writer.endTag(ns, "ListManage-Request");
	}

}

/*
 * Writes a ListManage-Request body that names a contact list and lists bare UserID elements under
 * RemoveNickList, followed by ReceiveList "F". The session type is Inband and the mode is REQUEST.
 */
package imps.request.building;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class IMPSRemoveContactsRequest extends IMPSRequestBuilder{

	private String contactList;
	private Vector contactsID;
	
	public IMPSRemoveContactsRequest(String contactList, Vector contactsID) {
		this.contactList = contactList;
		this.contactsID = contactsID;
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
			//RemoveNickList
			writer.startTag(ns, "RemoveNickList");
				// Unlike the add builder, only IDs are needed here, one UserID element per vector
				// entry. An empty vector leaves RemoveNickList with no children.
				for(int i=0; i<contactsID.size(); i++){
					writer.startTag(ns, "UserID");
						writer.text((String)contactsID.elementAt(i));
					writer.endTag(ns, "UserID");
				}
			writer.endTag(ns, "RemoveNickList");
			//ReceiveList
			writer.startTag(ns, "ReceiveList");
				writer.text("F");
			writer.endTag(ns, "ReceiveList");
		writer.endTag(ns, "ListManage-Request");
	}

}

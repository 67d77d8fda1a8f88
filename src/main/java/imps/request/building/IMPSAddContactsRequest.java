/*
 * Writes a ListManage-Request body that names a contact list and lists Name/UserID pairs under
 * AddNickList, followed by a fixed ReceiveList value. The constructor stores its inputs and fixes
 * the session type to Inband and the mode to REQUEST. IMPSRequestBuilder.buildRequest later calls
 * buildRequestBody to place this body inside the message envelope.
 */
package imps.request.building;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class IMPSAddContactsRequest extends IMPSRequestBuilder{
	private String contactList;
	private Vector contactsName;
	private Vector contactsID;
	
	public IMPSAddContactsRequest(String contactList, Vector contactsName, Vector contactsID) {
		this.contactList = contactList;
		this.contactsName = contactsName;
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
			//AddNickList
			writer.startTag(ns, "AddNickList");
				// contactsID sets the loop count and contactsName is read at the same index, so
				// names must have at least as many entries as IDs. Both vectors must hold Strings,
				// or the casts throw.
				for(int i=0; i<contactsID.size(); i++){
					writer.startTag(ns, "NickName");
						//Name
						writer.startTag(ns, "Name");
							writer.text((String)contactsName.elementAt(i));
						writer.endTag(ns, "Name");
						//UserID
						writer.startTag(ns, "UserID");
							writer.text((String)contactsID.elementAt(i));
						writer.endTag(ns, "UserID");
					writer.endTag(ns, "NickName");
				}
			writer.endTag(ns, "AddNickList");
			//ReceiveList
			writer.startTag(ns, "ReceiveList");
				writer.text("F");
			writer.endTag(ns, "ReceiveList");
		writer.endTag(ns, "ListManage-Request");
	}

}

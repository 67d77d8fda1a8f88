/*
 * Writes the body of a BlockEntity request that switches the block list on and either adds one
 * user ID to it or removes one from it, depending on the block flag. The constructor fixes the
 * session type as Inband and the transaction mode as REQUEST.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSBlockEntityRequest extends IMPSRequestBuilder {

	private String userId;
	private boolean block;
	
	public IMPSBlockEntityRequest(String userId, boolean block) {
		this.userId = userId;
		this.block = block;
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}
	
	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		// Every element is written in the empty namespace.
		String ns = "";
		//BlockEntity REQUEST
		writer.startTag(ns, "BlockEntity-Request");
			//BlockList
			writer.startTag(ns, "BlockList");
				//InUse
				writer.startTag(ns, "InUse");
					// InUse is set to T in both cases, so the list is marked active whether adding
					// or removing.
					writer.text("T");
				writer.endTag(ns, "InUse");
				//AddList
				if(block){
					//AddList
					writer.startTag(ns, "AddList");
						// A true flag puts the user in AddList and a false one in RemoveList, so
						// exactly one list is sent.
						writer.startTag(ns, "UserID");
							writer.text(userId);
						writer.endTag(ns, "UserID");
					writer.endTag(ns, "AddList");
				}
				//RemoveList
				else{
					//RemoveList
					writer.startTag(ns, "RemoveList");
						writer.startTag(ns, "UserID");
							writer.text(userId);
						writer.endTag(ns, "UserID");
					writer.endTag(ns, "RemoveList");
				}
			writer.endTag(ns, "BlockList");
		writer.endTag(ns, "BlockEntity-Request");
	}

}

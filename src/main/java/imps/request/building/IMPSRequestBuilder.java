/*
 * Base for every request builder: buildRequest writes the full document, with the Session and
 * SessionDescriptor, then the TransactionDescriptor, then TransactionContent, and calls the
 * subclass's buildRequestBody inside TransactionContent. Subclass constructors set the session
 * type and mode. Callers set the transaction and session IDs through the setters before calling
 * buildRequest, which reads all four fields at that moment.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class IMPSRequestBuilder {
	private String sessionType;
	private String transactionMode;
	private String sessionID;
	private String transactionID;
	
	public void buildRequest(XmlSerializer writer) throws IllegalArgumentException, IllegalStateException, IOException {
		String ns = "";
		// The true flag declares the document standalone in the XML declaration.
		writer.startDocument("UTF-8",new Boolean(true));
		//WV-CSP-Message
		writer.startTag(ns, "WV-CSP-Message");
		writer.attribute(ns,"xmlns=http://www.openmobilealliance.org/DTD/WV-CSP","1.2");
			//Session
			writer.startTag(ns, "Session");
				//SessionDescriptor
				writer.startTag(ns, "SessionDescriptor");
					//SessionType
					writer.startTag(ns, "SessionType");
						writer.text(sessionType);
					writer.endTag(ns, "SessionType");
					//SessionID
					writer.startTag(ns, "SessionID");
						// A null sessionID is written as empty text, so builders sent before a
						// session exists still produce a SessionID element.
						writer.text((sessionID == null ? "" : sessionID));
					writer.endTag(ns, "SessionID");
				writer.endTag(ns, "SessionDescriptor");
					//Transaction
					writer.startTag(ns, "Transaction");
						//TransactionDescriptor
						writer.startTag(ns, "TransactionDescriptor");
							//TransactionMode
							writer.startTag(ns, "TransactionMode");
								writer.text(transactionMode);
							writer.endTag(ns, "TransactionMode");
							//TransactionID
							writer.startTag(ns, "TransactionID");
								// transactionID has no null substitution, unlike sessionID, so
								// setTransactionID should be called before buildRequest.
								writer.text(transactionID);
							writer.endTag(ns, "TransactionID");
						writer.endTag(ns, "TransactionDescriptor");
						//TransactionContent
						writer.startTag(ns, "TransactionContent");
						writer.attribute(ns, "xmlns=http://www.openmobilealliance.org/DTD/WV-TRC", "1.2");
							// The subclass body is written after the TransactionContent attribute,
							// so any attribute must be set before this call. The body must close
							// every tag it opens, or the endTag calls below will not match.
							buildRequestBody(writer);
						writer.endTag(ns, "TransactionContent");
					writer.endTag(ns, "Transaction");
			writer.endTag(ns, "Session");
		writer.endTag(ns, "WV-CSP-Message");
		writer.endDocument();
	}

	/**
	 * Each implementation writes its own element tree into the open TransactionContent element,
	 * using the same writer.
	 */
	protected abstract void buildRequestBody(XmlSerializer writer) throws IOException;

	public void setTransactionID(String transactionID){
		this.transactionID = transactionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}
	
	public void setTransactionMode(String transactionMode){
		this.transactionMode = transactionMode;
	}
}

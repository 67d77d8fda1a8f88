/*
 * Writes a ClientCapability-Request body, a CapabilityList of the client's stated limits and
 * supported options, for the envelope built by IMPSRequestBuilder. The constructor turns the
 * numeric limits into decimal strings once and fixes the session type to Inband and the mode to
 * REQUEST. buildRequestBody then writes single-value elements and, for each array, repeats one
 * element per entry. Element order comes from the method body and differs from the order of the
 * constructor parameters: SupportedBearer falls between AcceptedContentLength and MultiTrans.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IMPSClientCapabilityRequest extends IMPSRequestBuilder{

	private String clientType;
	private String initialDeliveryMethod;
	/**
	 * The three String[] fields are written as repeated elements with one tag per entry, so their
	 * length sets how many tags appear.
	 */
	private String[] acceptedContentType;
	private String[] acceptedTransferEncoding;
	private String acceptedContentLength;
	private String multiTrans;
	private String parserSize;
	private String[] supportedBearer;
	private String serverPollMin;	
	
	public IMPSClientCapabilityRequest(String clientType,
			String initialDeliveryMethod, String[] acceptedContentType,
			String[] acceptedTransferEncoding, int acceptedContentLength,
			int multiTrans, int parserSize, String[] supportedBearer,
			int serverPollMin) {
		this.clientType = clientType;
		this.initialDeliveryMethod = initialDeliveryMethod;
		this.acceptedContentType = acceptedContentType;
		this.acceptedTransferEncoding = acceptedTransferEncoding;
		// Integer.toString keeps the decimal form as given. For example, 65536 becomes "65536",
		// and a negative value keeps its minus sign.
		this.acceptedContentLength = Integer.toString(acceptedContentLength);
		this.multiTrans = Integer.toString(multiTrans);
		this.parserSize = Integer.toString(parserSize);
		this.supportedBearer = supportedBearer;
		this.serverPollMin = Integer.toString(serverPollMin);
		this.setSessionType("Inband");
		this.setTransactionMode("REQUEST");
	}

	protected void buildRequestBody(XmlSerializer writer) throws IOException {
		String ns = "";
		//ClientCapability REQUEST
		writer.startTag(ns, "ClientCapability-Request");
			//CapabilityList
			writer.startTag(ns, "CapabilityList");
				//ClientType
				writer.startTag(ns, "ClientType");
					writer.text(clientType);
				writer.endTag(ns, "ClientType");
				//InitialDeliveryMethod
				writer.startTag(ns, "InitialDeliveryMethod");
					writer.text(initialDeliveryMethod);
				writer.endTag(ns, "InitialDeliveryMethod");
				//AcceptedContentType
				for(int i=0; i<acceptedContentType.length; i++){
					writer.startTag(ns, "AcceptedContentType");
						writer.text(acceptedContentType[i]);
					writer.endTag(ns, "AcceptedContentType");
				}
				//AcceptedTransferEncoding
				for(int i=0; i<acceptedTransferEncoding.length; i++){
					writer.startTag(ns, "AcceptedTransferEncoding");
						writer.text(acceptedTransferEncoding[i]);
					writer.endTag(ns, "AcceptedTransferEncoding");
				}
				//AcceptedContentLength
				writer.startTag(ns, "AcceptedContentLength");
					writer.text(acceptedContentLength);
				writer.endTag(ns, "AcceptedContentLength");
				//SupportedBearer
				for(int i=0; i<supportedBearer.length; i++){
					writer.startTag(ns, "SupportedBearer");
						writer.text(supportedBearer[i]);
					writer.endTag(ns, "SupportedBearer");
				}
				//MultiTrans
				writer.startTag(ns, "MultiTrans");
					writer.text(multiTrans);
				writer.endTag(ns, "MultiTrans");
				//ParserSize
				writer.startTag(ns, "ParserSize");
					writer.text(parserSize);
				writer.endTag(ns, "ParserSize");
				//ServerPollMin
				writer.startTag(ns, "ServerPollMin");
					writer.text(serverPollMin);
				writer.endTag(ns, "ServerPollMin");
			writer.endTag(ns, "CapabilityList");
		writer.endTag(ns, "ClientCapability-Request");
	}

}

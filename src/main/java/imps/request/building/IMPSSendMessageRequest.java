/*
 * Builds the XML body of a send-message request. The constructor stores the sender, recipient and
 * text, and marks the request as an inband REQUEST. buildRequestBody then writes fixed delivery,
 * content-type, encoding and validity settings around those three values.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Send message request
 */

public class IMPSSendMessageRequest extends IMPSRequestBuilder{

    private String userId;
    private String recipientId;
    private String message;

    public IMPSSendMessageRequest(String userId, String recipientId,String message) {
	super();
	this.userId=userId;
	this.recipientId=recipientId;
	this.message=message;
	super.setSessionType("Inband");
	super.setTransactionMode("REQUEST");
    }

    protected void buildRequestBody(XmlSerializer out) throws IOException{
	String ns="";
	
	out.startTag(ns,"SendMessage-Request");
	out.startTag(ns,"DeliveryReport");
	out.text("F");
	out.endTag(ns,"DeliveryReport");
	out.startTag(ns,"MessageInfo");
	
	out.startTag(ns,"ContentType");
	out.text("text/plain");
	out.endTag(ns,"ContentType");

	out.startTag(ns,"ContentEncoding");
	out.text("None");
	out.endTag(ns,"ContentEncoding");

	// ContentSize is the message's Java char count, not its encoded byte length, so "hello" gives
	// 5, and each character outside the basic plane counts as two.
	out.startTag(ns,"ContentSize");
	out.text(Integer.toString(message.length()));
	out.endTag(ns,"ContentSize");

	// Recipient is written before Sender, each wrapping its ID in User and UserID elements; the
	// message text itself goes in ContentData only after MessageInfo closes.
	out.startTag(ns,"Recipient");
	out.startTag(ns,"User");
	out.startTag(ns,"UserID");
	out.text(recipientId);
	out.endTag(ns,"UserID");
	out.endTag(ns,"User");
	out.endTag(ns,"Recipient");

	out.startTag(ns,"Sender");
	out.startTag(ns,"User");
	out.startTag(ns,"UserID");
	out.text(userId);
	out.endTag(ns,"UserID");
	out.endTag(ns,"User");
	out.endTag(ns,"Sender");

	out.startTag(ns,"Validity");
	out.text("600");
	out.endTag(ns,"Validity");

	out.endTag(ns,"MessageInfo");
	out.startTag(ns,"ContentData");
	out.text(message);
	out.endTag(ns,"ContentData");

	out.endTag(ns,"SendMessage-Request");

    }
}

/*
 * Builds a Status reply that carries a single result code; unlike the request builders beside it,
 * it sets the transaction mode to RESPONSE.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/*
 * Status request builder
 */

public class IMPSStatusRequest extends IMPSRequestBuilder{

    private String code;

    public IMPSStatusRequest(String code) {
	super();
	this.code = code;
	super.setSessionType("Inband");
	super.setTransactionMode("RESPONSE");
    }

    protected void buildRequestBody(XmlSerializer out) throws IOException{
	String ns="";
	out.startTag(ns,"Status");
	out.startTag(ns,"Result");
	out.startTag(ns,"Code");
	// The code string is written unchanged as the element text.
	out.text(code);
	out.endTag(ns,"Code");
	out.endTag(ns,"Result");
	out.endTag(ns,"Status");
    }
}

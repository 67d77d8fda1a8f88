/*
 * Writes the body of an IMPS Service-Request through an XmlSerializer. The constructor sets the
 * inherited session type to Inband and the transaction mode to REQUEST. The body is the same fixed
 * XML every time: four empty feature groups, then an AllFunctionsRequest element.
 */
package imps.request.building;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/*
 * Service Request
 */

public class IMPSServiceRequest extends IMPSRequestBuilder{

    private String clientType;
    private String initialDeliveryMethod;
    private String [] acceptedContentType;
    private String [] acceptedTransferEncoding;
    private String acceptedContentLength;
    private String multiTrans;
    private String parserSize;
    private String [] supportedBearer;



    public IMPSServiceRequest() {
	super();
	// These inherited settings are fixed when the object is created; buildRequestBody reads none
	// of this class's fields.
	super.setSessionType("Inband");
	super.setTransactionMode("REQUEST");
    }
    
    protected void buildRequestBody(XmlSerializer out) throws IOException{
	// An empty namespace string is passed to every tag, so the elements are written with no
	// namespace URI.
	String ns="";
	
	out.startTag(ns,"Service-Request");
	out.startTag(ns,"Functions");
	out.startTag(ns,"WVCSPFeat");
	// Each feature group is written as an empty start/end pair, so the request names the group
	// without listing its individual features.
	out.startTag(ns,"FundamentalFeat");
	out.endTag(ns,"FundamentalFeat");
	out.startTag(ns,"PresenceFeat");
	out.endTag(ns,"PresenceFeat");
	out.startTag(ns,"IMFeat");
	out.endTag(ns,"IMFeat");
	out.startTag(ns,"GroupFeat");
	out.endTag(ns,"GroupFeat");
	out.endTag(ns,"WVCSPFeat");
	out.endTag(ns,"Functions");
	
	out.startTag(ns,"AllFunctionsRequest");
	// The element carries the single text value T as its only content.
	out.text("T");
	out.endTag(ns,"AllFunctionsRequest");
	
	out.endTag(ns,"Service-Request");
    }
}

package imps.message.handler;

/**
 * Notification passed to the observers of IMPSHandler: one of the IMPSHandler
 * response types and the object it carries
 */
public class IMPSResponse {
	private int responseType;
	private Object responseObject;

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public Object getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}
}

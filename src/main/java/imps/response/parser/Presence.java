/*
 * Holds one user's presence fields as strings. Each field starts as an empty string and is
 * replaced through its setter, with no checking or normalising.
 */
package imps.response.parser;

public class Presence {

    private String userID = "";
    private String alias = "";
    private String onlineStatus = "";
    private String userAvailability = "";
    private String clientType = "";
    private String statusText = "";
    
    public String getUserID() {
	return userID;
    }
    
    public void setUserID(String userID) {
	this.userID = userID;
    }

    public String getAlias() {
	return alias;
    }
    
    public void setAlias(String alias) {
	this.alias = alias;
    }

    public String getOnlineStatus() {
	return onlineStatus;
    }
    
    public void setOnlineStatus(String onlineStatus) {
	this.onlineStatus = onlineStatus;
    }

    public String getUserAvailability() {
	return userAvailability;
    }
    
    public void setUserAvailability(String userAvailability) {
	this.userAvailability = userAvailability;
    }

    public String getClientType() {
	return clientType;
    }
    
    public void setClientType(String clientType) {
	this.clientType = clientType;
    }

    public String getStatusText() {
	return statusText;
    }
    
    public void setStatusText(String statusText) {
	this.statusText = statusText;
    }
    
    /**
     * Joins user ID, alias, online status, availability and status text with a comma and space,
     * leaving clientType out. A default object prints as ", , , , " and a field set to null prints
     * as null.
     */
    public String toString() {
	return new StringBuffer(String.valueOf(this.userID)).append(", ").append(this.alias).append(
		", ").append(this.onlineStatus).append(
		", ").append(this.userAvailability).append(
		", ").append(this.statusText).toString();
    }
}

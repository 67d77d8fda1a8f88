/*
 * Holds one contact's state as plain mutable fields, read and written through paired getters and
 * setters: an identifier, alias, presence text and numeric status, group, blocked flag and type.
 * Setters store values unchecked, so nulls are accepted.
 */
package imps.message.handler;

/**
 * Contact of the user with its presence
 */
public class Contact {
	private String userID;
	private String alias;
	private String presence;
	/**
	 * Starts at -1 rather than 0, so a contact whose status was never set reads -1 from
	 * getPresenceStatus.
	 */
	private int presenceStatus = -1;
	private String group;
	private boolean blocked;
	private String type;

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

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public int getPresenceStatus() {
		return presenceStatus;
	}

	public void setPresenceStatus(int presenceStatus) {
		this.presenceStatus = presenceStatus;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

package imps.message.handler;

import java.util.Vector;

/**
 * Contact lists, contacts and alias of the user, sent on login
 */
public class LoginResponse {
	private Vector list;
	private String alias;
	private Vector contactList;

	public Vector getList() {
		return list;
	}

	public void setList(Vector list) {
		this.list = list;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Vector getContactList() {
		return contactList;
	}

	public void setContactList(Vector contactList) {
		this.contactList = contactList;
	}
}

/*
 * Carries one instant message as a sender and its content, both mutable strings that stay null
 * until set.
 */
package imps.message.handler;

/**
 * Instant message received from a contact
 */
public class Message {
	private String sender;
	private String content;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

package com.dalrotix;

/**
 * Holds one message's date, content and id. The constructor sets every field, and each setter
 * replaces its field with the value given.
 */
public class SearchResults {
	private String messageDate = "";
	private String MessageContent= "";
	private String messageId;
	
	public SearchResults (String messageDate, String MessageContent, String messageId) {

		this.messageDate = messageDate;
		this.MessageContent = MessageContent;
		this.messageId = messageId;
	}
	public void setMessageId(String messageName) {
		this.messageId = messageName;
	}
	public String getMessageId() {
		return this.messageId;
	}
	public void setMessageDate(String messageName) {
		this.messageDate = messageName;
	}
	public String getMessageDate() {
		return this.messageDate;
	}
	
	public void setMessageContent(String messageName) {
		this.MessageContent = messageName;
	}
	public String getMessageContent() {
		return this.MessageContent;
	}

}

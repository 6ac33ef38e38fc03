/*
 * Holds one message's date, content and id as strings; the constructor sets all three together,
 * and each one can then be read or replaced on its own through a getter and setter.
 */
package com.dalrotix;

public class SearchResults {
	/**
	 * The empty-string defaults never last past construction, because the only constructor assigns
	 * all three fields, so a null argument leaves its field null.
	 */
	private String messageDate = "";
	private String messageContent= "";
	private String messageId;
	
	public SearchResults (String messageDate, String messageContent, String messageId) {

		this.messageDate = messageDate;
		this.messageContent = messageContent;
		this.messageId = messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getMessageId() {
		return this.messageId;
	}
	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
	public String getMessageDate() {
		return this.messageDate;
	}
	
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageContent() {
		return this.messageContent;
	}

}

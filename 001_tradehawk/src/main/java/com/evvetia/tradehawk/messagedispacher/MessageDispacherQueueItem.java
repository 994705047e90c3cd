package com.evvetia.tradehawk.messagedispacher;

/**
 * One queued message: its type and a String payload (JSON, a key, "a:b:c" or an index), or null.
 */
public class MessageDispacherQueueItem {
	private MessageDispacherMessageType msg;
	private String data;

	/**
	 * The no-argument constructor with the setters lets the item be built empty and filled later.
	 */
	public MessageDispacherQueueItem() {
	}

	public MessageDispacherQueueItem(MessageDispacherMessageType msg, String data) {
		this.msg = msg;
		this.data = data;
	}

	public MessageDispacherMessageType getMsg() {
		return msg;
	}

	public void setMsg(MessageDispacherMessageType msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// A null type or payload prints as "null", for example "MSG_X:null".
		return msg + ":" + data;
	}
}

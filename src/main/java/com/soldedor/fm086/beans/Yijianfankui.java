/*
 * Holds one feedback message: an int FeedBackID, a FeedBackTime, the Speaker, a MessageType, an
 * IsReply flag, and an AudioPath with an int duration.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Yijianfankui implements Serializable{

	private static final long serialVersionUID = -5934600135749877249L;

	private int FeedBackID;
	private String FeedBackTime;
	private String	Speaker;
	private String MessageType;
	/**
	 * An int flag, 0 when unset.
	 */
	private int IsReply;
	private String AudioPath;
	/**
	 * Stored beside AudioPath but set separately; nothing here ties the two together.
	 */
	private int duration;

	/**
	 * Being static, it is not listed as a bean property by introspection; it only returns the
	 * serialVersionUID constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getAudioPath() {
		return AudioPath;
	}

	public int getDuration() {
		return duration;
	}

	public int getFeedBackID() {
		return FeedBackID;
	}

	public String getFeedBackTime() {
		return FeedBackTime;
	}

	public int getIsReply() {
		return IsReply;
	}

	public String getMessageType() {
		return MessageType;
	}

	public String getSpeaker() {
		return Speaker;
	}

	public void setAudioPath(String audioPath) {
		AudioPath = audioPath;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFeedBackID(int feedBackID) {
		FeedBackID = feedBackID;
	}

	public void setFeedBackTime(String feedBackTime) {
		FeedBackTime = feedBackTime;
	}

	public void setIsReply(int isReply) {
		IsReply = isReply;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public void setSpeaker(String speaker) {
		Speaker = speaker;
	}
	
}

/*
 * Holds a channel's id, name, info text, images value and live id as strings, each with a plain
 * getter and setter. No value is checked or derived, so any field may stay null until set.
 */
package com.cyvelix.lntv.model;

public class Channel {
	private String channelID;
	private String channelName;
	private String channelInfo;
	private String channelImages;
	private String liveID;
	public String getChannelID() {
		return channelID;
	}
	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getChannelInfo() {
		return channelInfo;
	}
	public void setChannelInfo(String channelInfo) {
		this.channelInfo = channelInfo;
	}
	public String getChannelImages() {
		return channelImages;
	}
	public void setChannelImages(String channelImages) {
		this.channelImages = channelImages;
	}
	public String getLiveID() {
		return liveID;
	}
	public void setLiveID(String liveID) {
		this.liveID = liveID;
	}
}

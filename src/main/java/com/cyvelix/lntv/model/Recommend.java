/*
 * Groups a list of Channel entries and a list of Video entries, each with a plain getter and
 * setter.
 */
package com.cyvelix.lntv.model;

import java.util.List;

public class Recommend {
	private List<Channel> channel;
	private List<Video> video;
	public List<Channel> getChannel() {
		return channel;
	}
	public void setChannel(List<Channel> channel) {
		this.channel = channel;
	}
	public List<Video> getVideo() {
		return video;
	}
	public void setVideo(List<Video> video) {
		this.video = video;
	}
}

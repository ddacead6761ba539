/*
 * Data holder for one video's details: title, length, play address, description and vodType, with
 * getters and setters that only store and return. vodType is the only camel-case field, so a
 * field-based mapper expects its key in exactly that case.
 */
package com.cyvelix.lntv.model;

public class VideoInfo {

	private String title;
	private String videotime;
	private String playurl;
	private String description;
	private String vodType;

	public String getVodType() {
		return vodType;
	}

	public void setVodType(String vodType) {
		this.vodType = vodType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideotime() {
		return videotime;
	}

	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}

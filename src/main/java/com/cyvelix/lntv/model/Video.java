/*
 * Holds a video's id, name, info text, images value and column code as strings, each with a plain
 * getter and setter. No value is checked, so an unset field reads as null.
 */
package com.cyvelix.lntv.model;

public class Video {
	private String videoID;
	private String videoName;
	private String videoInfo;
	private String videoImages;
	private String columCode;
	public String getVideoID() {
		return videoID;
	}
	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoInfo() {
		return videoInfo;
	}
	public void setVideoInfo(String videoInfo) {
		this.videoInfo = videoInfo;
	}
	public String getVideoImages() {
		return videoImages;
	}
	public void setVideoImages(String videoImages) {
		this.videoImages = videoImages;
	}
	public String getColumCode() {
		return columCode;
	}
	public void setColumCode(String columCode) {
		this.columCode = columCode;
	}
}

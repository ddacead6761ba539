/*
 * Data holder for one entry in a video list: name, length, play address, id and image address, all
 * strings, each with a getter and setter that only store and return the value; unset fields stay
 * null.
 */
package com.cyvelix.lntv.model;

public class VideoSecond {
	private String videoname;
	private String videotime;
	private String playurl;
	private String videoid;
	private String imgurl;
	public String getVideoname() {
		return videoname;
	}
	public void setVideoname(String videoname) {
		this.videoname = videoname;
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
	public String getVideoid() {
		return videoid;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

}

/*
 * Data holder for one related video: id, name, play length, column code and play address, all
 * strings, each with a plain getter and setter. A field-based JSON mapper such as Gson fills them
 * by these lower-case names.
 */
package com.cyvelix.lntv.model;

public class VideoCorrelation {
	/**
	 * There are no defaults, so unset fields stay null.
	 */
	private String mediaid;
	private String medianame;
	private String mediatime;
	private String pcolumncode;
	private String playurl;
	public String getMedianame() {
		return medianame;
	}
	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}
	public String getPcolumncode() {
		return pcolumncode;
	}
	public void setPcolumncode(String pcolumncode) {
		this.pcolumncode = pcolumncode;
	}
	public String getPlayurl() {
		return playurl;
	}
	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}
	public String getMediatime() {
		return mediatime;
	}
	public void setMediatime(String mediatime) {
		this.mediatime = mediatime;
	}
	public String getMediaid() {
		return mediaid;
	}
	public void setMediaid(String mediaid) {
		this.mediaid = mediaid;
	}
	
}

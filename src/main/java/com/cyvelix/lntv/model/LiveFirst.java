/*
 * Plain data holder for eight lower-case string properties, readable and writable through getters
 * and setters that do nothing else. A field-based JSON mapper such as Gson matches keys to these
 * names exactly, so renaming a field changes which key fills it.
 */
package com.cyvelix.lntv.model;

public class LiveFirst {
	/**
	 * Nothing here checks or converts values: every field, progress included, stays text and is
	 * null until set.
	 */
	private String channelname;
	private String belivename;
	private String channelcode;
	private String id;
	private String guid;
	private String livestream;
	private String progress;
	private String imgurl;
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getChannelname() {
		return channelname;
	}
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}
	public String getBelivename() {
		return belivename;
	}
	public void setBelivename(String belivename) {
		this.belivename = belivename;
	}
	public String getChannelcode() {
		return channelcode;
	}
	public void setChannelcode(String channelcode) {
		this.channelcode = channelcode;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getLivestream() {
		return livestream;
	}
	public void setLivestream(String livestream) {
		this.livestream = livestream;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
}

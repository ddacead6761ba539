/*
 * Holds an update check's answer as three strings: whether an update is needed, a message and a
 * download address, each with a getter and a setter.
 */
package com.cyvelix.lntv.utils;

public class Update {
	private String needUpdate;
	private String message;
	private String downloadurl;
	public String getNeedUpdate() {
		return needUpdate;
	}
	public void setNeedUpdate(String needUpdate) {
		this.needUpdate = needUpdate;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
}

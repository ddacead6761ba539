/*
 * Holds one program's start time, play mark, play URL, id and name as strings, each with a plain
 * getter and setter. Nothing is parsed or checked here; the start time stays a string.
 */
package com.cyvelix.lntv.model;

public class LivePrograme {
	private String starttime;
	private String playmark;
	private String playurl;
	private String programid;
	private String programname;
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getPlaymark() {
		return playmark;
	}
	public void setPlaymark(String playmark) {
		this.playmark = playmark;
	}
	public String getPlayurl() {
		return playurl;
	}
	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}
	public String getProgramid() {
		return programid;
	}
	public void setProgramid(String programid) {
		this.programid = programid;
	}
	public String getProgramname() {
		return programname;
	}
	public void setProgramname(String programname) {
		this.programname = programname;
	}
}

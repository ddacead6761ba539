/*
 * Plain holder for one channel news entry: eight String fields, each with a getter and a setter,
 * and no validation or other logic.
 */
package com.cyvelix.lntv.news;

public class NewsData {
    private String channel_id ;
    /**
     * Priority and release date are kept as text; nothing here parses or compares them.
     */
    private String priority;
    private String channel_name ;
    /**
     * Identifiers are plain text and no format is checked.
     */
    private	String content_id ; 
    private	String title ; 
    private String short_title; 
    private String release_date ; 
    /**
     * Unset fields stay null, and the setters accept any value, including null.
     */
    private String title_img ;
    
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
	public String getContent_id() {
		return content_id;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShort_title() {
		return short_title;
	}
	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}
	public String getRelease_date() {
		return release_date;
	}
	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}
	public String getTitle_img() {
		return title_img;
	}
	public void setTitle_img(String title_img) {
		this.title_img = title_img;
	}
}

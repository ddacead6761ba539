/*
 * Holds one news item's title, content id, type, description, URL and image as strings, each with
 * a plain getter and setter. The underscore field names and their accessors appear exactly as
 * written, so code that fills or reads them by name must use those spellings. Nothing is
 * validated, so any field stays null until set.
 */
package com.cyvelix.lntv.news;

public class NewsItemData {
	private String title;
	private String content_id;
	private String content_type;
	private String description;
	private String content_url;
	private String content_img;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent_id() {
		return content_id;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public String getContent_type() {
		return content_type;
	}
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getContent_url() {
		return content_url;
	}
	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}
	public String getContent_img() {
		return content_img;
	}
	public void setContent_img(String content_img) {
		this.content_img = content_img;
	}
}

/*
 * Holds a column's image URL, name and code as strings, each with a plain getter and setter.
 */
package com.cyvelix.lntv.model;

public class VideoFirst {
	private String imgurl;
	private String columnname;
	private String columncode;
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getColumnname() {
		return columnname;
	}
	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}
	public String getColumncode() {
		return columncode;
	}
	public void setColumncode(String columncode) {
		this.columncode = columncode;
	}
}

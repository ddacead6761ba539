/*
 * Holds one banner entry's category name, id and type as strings, each with a plain getter and
 * setter and no checks.
 */
package com.cyvelix.lntv.model;

public class BannerContent {
	private String categoryName;
	private String categoryID;
	private String categoryType;
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	public String getCategoryType() {
		return categoryType;
	}
	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}
}

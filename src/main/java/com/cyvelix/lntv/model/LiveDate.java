/*
 * Holds a day and a date string, each with a plain getter and setter.
 */
package com.cyvelix.lntv.model;

public class LiveDate {
	private String day;
	private String date;
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}

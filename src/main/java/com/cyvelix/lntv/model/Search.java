/*
 * Holds one page of search results as six int counters plus the list of SearchContent entries in
 * info. The list accessors are named getInfor and setInfor while the field is info, so a
 * field-based mapper fills the list from the key "info" whatever the accessors are called.
 */
package com.cyvelix.lntv.model;

import java.util.List;

public class Search {
	/**
	 * The int counters default to 0 when unset, while the list defaults to null.
	 */
	private int pages;
	private int vodsize;
	private int allsize;
	private int currentpage;
	private int padsize;
	private int livesize;
	private List<SearchContent> info;

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getVodsize() {
		return vodsize;
	}

	public void setVodsize(int vodsize) {
		this.vodsize = vodsize;
	}

	public int getAllsize() {
		return allsize;
	}

	public void setAllsize(int allsize) {
		this.allsize = allsize;
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getPadsize() {
		return padsize;
	}

	public void setPadsize(int padsize) {
		this.padsize = padsize;
	}

	public int getLivesize() {
		return livesize;
	}

	public void setLivesize(int livesize) {
		this.livesize = livesize;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it show up here.
	 */
	public List<SearchContent> getInfor() {
		return info;
	}

	public void setInfor(List<SearchContent> infor) {
		this.info = infor;
	}
}

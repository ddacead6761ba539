/*
 * Holds a banner's id, its name and its list of BannerContent entries, each with a plain getter
 * and setter and no other logic.
 */
package com.cyvelix.lntv.model;

import java.util.List;

public class Banner {
	private String bannerID;
	private String bannerName;
	private List<BannerContent> bannerContent;
	public String getBannerID() {
		return bannerID;
	}
	public void setBannerID(String bannerID) {
		this.bannerID = bannerID;
	}
	public String getBannerName() {
		return bannerName;
	}
	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}
	public List<BannerContent> getBannerContent() {
		return bannerContent;
	}
	public void setBannerContent(List<BannerContent> bannerContent) {
		this.bannerContent = bannerContent;
	}
}

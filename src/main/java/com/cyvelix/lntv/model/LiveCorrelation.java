/*
 * Plain data holder for six upper-case string properties, each with a getter and setter that only
 * read or write its field. A field-based JSON mapper such as Gson matches keys to these field
 * names exactly, case included, so renaming a field changes which key fills it.
 */
package com.cyvelix.lntv.model;

public class LiveCorrelation {
	/**
	 * There are no defaults, so any property left unset stays null.
	 */
	private String TIME;
	private String GUID;
	private String PCOLUMNCODE;
	private String IMGURL;
	private String MEDIATIME;
	private String LONGTITLE;
	public String getTIME() {
		return TIME;
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	public String getPCOLUMNCODE() {
		return PCOLUMNCODE;
	}
	public void setPCOLUMNCODE(String pCOLUMNCODE) {
		PCOLUMNCODE = pCOLUMNCODE;
	}
	public String getIMGURL() {
		return IMGURL;
	}
	public void setIMGURL(String iMGURL) {
		IMGURL = iMGURL;
	}
	public String getMEDIATIME() {
		return MEDIATIME;
	}
	public void setMEDIATIME(String mEDIATIME) {
		MEDIATIME = mEDIATIME;
	}
	public String getLONGTITLE() {
		return LONGTITLE;
	}
	public void setLONGTITLE(String lONGTITLE) {
		LONGTITLE = lONGTITLE;
	}
}

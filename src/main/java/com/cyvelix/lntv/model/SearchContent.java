/*
 * Holds one search result in fourteen upper-case string fields, each with a getter and setter that
 * only read or write it. For a field-based JSON mapper such as Gson, the field names double as the
 * keys, so keeping their upper case and underscores decides which keys fill them. Nothing here
 * checks that any field is set or tells one kind of result from another.
 */
package com.cyvelix.lntv.model;

/**
 * 搜索内容
 * 
 */
public class SearchContent {
	/**
	 * Every field is a String and starts as null, so a key missing from the source leaves it null;
	 * even the play length in MEDIATIME is kept as text, not parsed.
	 */
	private String LIVEID;
	private String NAME;
	private String GUID;
	private String WORD;
	// 网页地址
	private String CONTENT_URL;
	// 检索到的视屏名称
	private String TITLE;
	// 视屏图片的连接地址
	private String TITLE_IMG;
	// 视屏的id
	private String MEDIAID;
	// 视屏的类别编码
	private String PCOLUMNCODE;
	// 视频的名称
	private String MEDIANAME;
	// 视屏的封面地址
	private String IMGURL;
	// 视频的播放时长
	private String MEDIATIME;
	/**
	 * PCHANNELNAME and TYPE accept any text; no fixed set of values is enforced here.
	 */
	private String PCHANNELNAME;
	private String TYPE;

	public String getLIVEID() {
		return LIVEID;
	}

	public void setLIVEID(String lIVEID) {
		LIVEID = lIVEID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String gUID) {
		GUID = gUID;
	}

	public String getWORD() {
		return WORD;
	}

	public void setWORD(String wORD) {
		WORD = wORD;
	}

	/**
	 * Accessor names keep the field's underscores, as in getCONTENT_URL.
	 */
	public String getCONTENT_URL() {
		return CONTENT_URL;
	}

	public void setCONTENT_URL(String cONTENT_URL) {
		CONTENT_URL = cONTENT_URL;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getTITLE_IMG() {
		return TITLE_IMG;
	}

	public void setTITLE_IMG(String tITLE_IMG) {
		TITLE_IMG = tITLE_IMG;
	}

	public String getMEDIAID() {
		return MEDIAID;
	}

	public void setMEDIAID(String mEDIAID) {
		MEDIAID = mEDIAID;
	}

	public String getPCOLUMNCODE() {
		return PCOLUMNCODE;
	}

	public void setPCOLUMNCODE(String pCOLUMNCODE) {
		PCOLUMNCODE = pCOLUMNCODE;
	}

	public String getMEDIANAME() {
		return MEDIANAME;
	}

	public void setMEDIANAME(String mEDIANAME) {
		MEDIANAME = mEDIANAME;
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

	public String getPCHANNELNAME() {
		return PCHANNELNAME;
	}

	public void setPCHANNELNAME(String pCHANNELNAME) {
		PCHANNELNAME = pCHANNELNAME;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
}

/*
 * Holds the server endpoint addresses, each built by appending a path to BASE_URL, along with
 * small helpers that fill placeholders of the form #name# using String.replace. Templates that
 * hold placeholders must go through the matching helper before use, while the rest carry no
 * placeholder. CHECK_UPDATE embeds VERSION when the class loads, so changing VERSION changes the
 * currentNo value it sends.
 */
package com.cyvelix.lntv.http;

/**
 * Every member is static and is used as AppConst.NAME without an instance.
 */
public class AppConst {	
	// 版本号
	public static final String VERSION="3.1.0";
	// 基本地址
	public static final String BASE_URL = "http://api.videoapp.example/portal/";
	// 搜索地址
	public static final String SEARCH_URL = BASE_URL
			+ "vodinterface_searchVideo.do";
	// 热词地址
	public static final String SEARCH_HOT_WORD = BASE_URL
			+ "vodinterface_hotWord.do";
	// 检查更新地址
	public static final String CHECK_UPDATE = BASE_URL
			+ "version_getVersionInfo.do?currentNo=" + VERSION + "&operationType=a";
	// 直播地址
	public static final String LIVE_DATE_URL = BASE_URL
			+ "liveinterface_liveDate.do";
	// 直播节目表
	public static final String LIVE_PROGRAME_URL = BASE_URL
			+ "liveinterface_liveprogram.do?date=#date#&liveid=#liveid#";
	// 直播一级分类地址
	public static final String LIVE_FIRST_URL = BASE_URL
			+ "liveinterface_liveFirstList.do?categoryID=#categoryID#";
	// 直播二级
	public static final String LIVE_RECOMMEND_URL = BASE_URL
			+ "liveinterface_liverecommed.do?guid=#guid#";
	// 直播播放地址
	public static final String LIVE_PLAY_URL = BASE_URL
			+ "liveinterface_searchPlayUrlByGuid.do?guid=#guid#";
	// 点播一级地址
	public static final String VIDEO_FIRST_URL = BASE_URL
			+ "vodinterface_searchVodFirstList.do";
	// 点播信息地址
	public static final String VIDEO_INFO_URL = BASE_URL
			+ "vodinterface_searchVodByGuid.do?mediaid=#mediaid#";
	// 点播二级
	public static final String VIDEO_SECOND_URL = BASE_URL
			+ "vodinterface_search.do?columcode=#columcode#&startpage=#page#&counts=30";
	//点播推荐
	public static final String VIDEO_RECOMMEND_URL = BASE_URL
			+ "vodinterface_vodrecommed.do?columcode=#columcode#&mediaid=#mediaid#";
	//主页推荐轮播图
	public static final String MAIN_BANNER_URL = BASE_URL
			+ "indexinterface_getBannerInfo.do";
	//主页推荐信息
	public static final String MAIN_RECOMMEND_URL = BASE_URL
			+ "indexinterface_getRecommendInfo.do";
	//广告视屏地址
	public static final String AD_VIDEO_URL = BASE_URL
			+ "vodinterface_searchForFilmAllType.do";
	//用户反馈地址
	public static final String USER_FEEDBACK = BASE_URL
			+ "useroperation_saveUserFeedback.do?";
	
	/**
	 * 获取直播节目表
	 * @param date
	 * @param liveid
	 * @return
	 */
	public static final String getLivePrograme(String date,String liveid){
		// replace swaps every literal occurrence, not a pattern, and inserts values without URL
		// encoding: date "d1" and liveid "7" give "...liveprogram.do?date=d1&liveid=7".
		String newUrl=LIVE_PROGRAME_URL.replace("#date#", date).replace("#liveid#", liveid);
		return newUrl;
	}
	/**
	 * 获取视屏信息
	 * @param mediaid
	 * @return
	 */
	public static final String getVideoInfoByMediaid(String mediaid){
		// mediaid "42" turns "...?mediaid=#mediaid#" into "...?mediaid=42".
		String newUrl=VIDEO_INFO_URL.replace("#mediaid#", mediaid);
		return newUrl;
	}
	
	/**
	 * 点播推荐
	 * @param columcode
	 * @param mediaid
	 * @return
	 */
	public static final String getVideoRecommend(String columcode,String mediaid){
		// columcode "c1" and mediaid "42" give "...vodrecommed.do?columcode=c1&mediaid=42".
		String newUrl=VIDEO_RECOMMEND_URL.replace("#columcode#", columcode).replace("#mediaid#",mediaid);
		return newUrl;
	}
	
	/**
	 * 直播二级
	 * @param url
	 * @return
	 */
	public static final String getLiveByGuid(String url,String guid){
		// The template is a parameter, so this works for any URL holding #guid#, such as
		// LIVE_RECOMMEND_URL or LIVE_PLAY_URL; a URL without it is returned unchanged.
		String newUrl=url.replace("#guid#", guid);
		return newUrl;
	}
	/**
	 * 直播一级
	 * @param url
	 * @param categoryID
	 * @return
	 */
	public static final String getLiveByCategoryID(String url,String categoryID){
		// Same pattern for #categoryID#, which LIVE_FIRST_URL carries.
		String newUrl=url.replace("#categoryID#", categoryID);
		return newUrl;
	}
	
	/**
	 * 点播二级
	 * @param url
	 * @param columcode
	 * @param page
	 * @return
	 */
	public static final String getVideoByColumcode(String url,String columcode,String page){
		// With VIDEO_SECOND_URL, columcode "c1" and page "2" give
		// "...search.do?columcode=c1&startpage=2&counts=30", with counts fixed at 30 by the
		// template.
		String newUrl = url.replace("#columcode#", columcode).replace("#page#", page);
		return newUrl;
	}
}

/*
 * Loads the channel list and per-channel item lists over Volley, parses them with Gson, and keeps
 * the last raw JSON of each in ACache so that an unchanged response can be spotted by string
 * comparison. getNewsData feeds initData, which diffs the new channel list against dataList by
 * image URL. It reports each changed position to the NewsDataChangeLisener and result codes to the
 * NewsDataLoadedLisener. Item lists go into newsItemlist: getNewsItemDataFirst and
 * getNewsItemDataCache replace it, and getNewsItemDataMore appends to it. Both lists are handed
 * out live through the getters, and the next/previous lookups walk dataList by channel id.
 */
package com.cyvelix.lntv.news;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvelix.lntv.application.MyApp;

import java.util.ArrayList;
import java.util.List;

public class NewsManger {

	private String news_uri = "http://app.news.example/lnnews/channelinterface_searchJcchannelList.do";
	/**
	 * Last channel list parsed from the server or the cache; initData compares it with dataList,
	 * the copy handed out by getDataList.
	 */
	private List<NewsData> list = new ArrayList<NewsData>();
	private List<NewsItemData> newsItemlist = new ArrayList<NewsItemData>();
	private Gson gson = new Gson();
	private List<NewsData> dataList = new ArrayList<NewsData>();
	private NewsData headData;
	private NewsDataChangeLisener newsDataChangeListener;
	private NewsDataLoadedLisener newsDataLoadedLisener;
	private ConnectionChangeListener connectionChangeListener;
	private ACache mCache;
	public static final String KEY_NEWS_DATA = "news_data";
	public static final String KEY_NEWS_ITEM_DATA = "news_item_data";
	/**
	 * Result codes handed to newsDataLoaden: SUCCESS after a load, FAILD on a network error,
	 * LOADING_END when the channel response equals the cached body.
	 */
	public static final int SUCCESS = 200;
	public static final int FAILD = 201;
	public static final int SUCCESS_END =202;
	public static final int LOADING_END =203;
	/**
	 * Built when the class is first used; the constructor reads MyApp's context, so the
	 * application object must exist by then.
	 */
	private static NewsManger instance = new NewsManger();

	private NewsManger() {

		mCache = ACache.get(MyApp.getInstance().getApplicationContext());
	}

	public static NewsManger getInstance() {

		return instance;
	}

	public void getNewsData() {
		System.out.println("getNewsData");
		RequestQueue mQueue = MyApp.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, news_uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("onResponse");
						String data = mCache.getAsString(KEY_NEWS_DATA);
						// This is an exact string match with the cached body; any difference, even
						// in order or spacing, counts as new data.
						if (response.equals(data)) {
							System.out.println("onResponse no  new data !");
							if (newsDataLoadedLisener != null)
								newsDataLoadedLisener
										.newsDataLoaden(LOADING_END);
						} else {
							list = gson.fromJson(response,
									new TypeToken<List<NewsData>>() {
									}.getType());

							initData(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("onErrorResponse" + error.toString());
						if (newsDataLoadedLisener != null)
							newsDataLoadedLisener
									.newsDataLoaden(FAILD);
						return;
					}
				});
		mQueue.add(stringRequest);
	}

	public List<NewsData> getNewsDataCache() {
		String data = mCache.getAsString(KEY_NEWS_DATA);
		// Fills dataList from the cache, so a later getNewsData diffs against it; returns null
		// when nothing is cached yet.
		if (data != null) {
			System.out.println("数据不为空");
			list = gson.fromJson(data, new TypeToken<List<NewsData>>() {
			}.getType());
			dataList.clear();
			dataList.addAll(list);
			return list;
		}
		return null;
	}

	public boolean getNewsItemDataCache(String id) {
		String data = mCache.getAsString(KEY_NEWS_ITEM_DATA+id);
		if (data != null) {
			System.out.println("数据不为空");
			// A null id keeps ShowData from writing the same body back to the cache.
			ShowData(data,null);
			return true;
		}
		return false;
	}

	public void getNewsItemDataFirst(String uri,
			final NewsDataLoadedLisener listener,final String id) {
		System.out.println("getNewsItemData uri:" + uri);
		RequestQueue mQueue = MyApp.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("onResponse");
						String data =mCache.getAsString(KEY_NEWS_ITEM_DATA+id);
						// An unchanged body is not cached again, but the items are still put in
						// place and the listener is told, as callers wait for a result.
						if (response.equals(data)) {
							System.out.println("ItemData onResponse no  new data !");
							ShowData(response,null);
						} else {
							ShowData(response,id);
						}
						if (listener != null)
							listener.newsDataLoaden(SUCCESS);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("Response.ErrorListener()");
						if (listener != null)
							listener.newsDataLoaden(FAILD);
						return;
					}
				});
		mQueue.add(stringRequest);
	}

	public void getNewsItemDataMore(String uri,
			final NewsDataLoadedLisener listener, final String id) {
		System.out.println("getNewsItemDataMore uri:" + uri);
		RequestQueue mQueue = MyApp.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("onResponse");
                        // Appends a further page; it is not cached, so getNewsItemDataCache gives
                        // back only the first page.
                        newsItemlist.addAll(gson.fromJson(response,
                                new TypeToken<List<NewsItemData>>() {
                                }.getType()));

						if (listener != null)
							listener.newsDataLoaden(SUCCESS);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (listener != null)
							listener.newsDataLoaden(FAILD);
						return;
					}
				});
		mQueue.add(stringRequest);
	}

	private void ShowData(String data,String id) {
		System.out.println("data:" + data);
		if(id!=null)
		{
			mCache.put(KEY_NEWS_ITEM_DATA+id, data);
		}
        // clear and addAll keep the object that getNewsItemlist handed out, so holders of it see
        // the new items.
        newsItemlist.clear();
		newsItemlist.addAll(gson.fromJson(data,
				new TypeToken<List<NewsItemData>>() {
				}.getType()));
	}

	public String[] getNextTitleAndChannelId(int currentChannelId) {
		System.out.println("currentChannelId:" + currentChannelId);
		// Finds the entry with the given id and returns the next entry's name and id: with ids 5,
		// 7, 9, current 7 gives the name of 9 and "9". An id that is not found gives null.
		for (int i = 0; i < dataList.size(); i++) {
			NewsData data = dataList.get(i);
			// A channel id that is not a number throws NumberFormatException.
			int id = Integer.valueOf(data.getChannel_id());
			System.out.println("id:" + id);
			if (id == currentChannelId) {
				// The last channel has no next one, so the search goes on and usually returns null.
				if (i == dataList.size() - 1)
					continue;
				String[] result = { dataList.get(i + 1).getChannel_name(),
						dataList.get(i + 1).getChannel_id() };
				System.out.println("nextChannelId:" + result[1]);
				return result;
			}
		}
		return null;
	}

	public String[] getPreviousTitleAndChannelId(int currentChannelId) {
		System.out.println("currentChannelId:" + currentChannelId);
		for (int i = 0; i < dataList.size(); i++) {
			NewsData data = dataList.get(i);
			int id = Integer.valueOf(data.getChannel_id());
			System.out.println("id:" + id);
			if (id == currentChannelId) {
				// The first channel has no previous one: with ids 5, 7, 9, current 5 gives null.
				if (i == 0)
					continue;
				String[] result = { dataList.get(i - 1).getChannel_name(),
						dataList.get(i - 1).getChannel_id() };
				System.out.println("PreviousChannelId:" + result[1]);
				return result;
			}
		}
		return null;
	}

	private void initData(String data) {
		// An empty parsed list stops here: no listener hears anything, and dataList and the cache
		// keep their old contents.
		if (list.size() < 1)
			return;
		System.out.println("data:" + data);
		// A non-empty dataList means an earlier load or getNewsDataCache filled it, so this is a
		// diff rather than a first load.
		if (dataList.size() != 0) {
			// 有缓存
			List<Integer> idList = new ArrayList<Integer>();
			System.out.println("之后加载，数据有变化！");
			// Compares by position over the entries both lists have. A null title_img in dataList
			// throws.
			for (int i = 0; i < dataList.size() && i < list.size(); i++) {
				if (!dataList.get(i).getTitle_img()
						.equalsIgnoreCase(list.get(i).getTitle_img())) {
					System.out.println("数据变化 " + dataList.get(i).getTitle_img()
							+ " : " + list.get(i).getTitle_img());
					idList.add(i);
				}
			}
			System.out.println("idList.size() > 0:" + (idList.size() > 0));
			// Example: a cached list of 3 and a new list of 4 whose entry 1 has a new image give
			// idList [1]; entry 3 is new and not compared. The loaded listener gets SUCCESS, card
			// 1 is updated, and SUCCESS comes again below, so the listener hears SUCCESS twice
			// when something changed.
			if (idList.size() > 0) {
				if (newsDataLoadedLisener != null)
					// 通知新增或更新的数据
					newsDataLoadedLisener
							.newsDataLoaden(SUCCESS);
				for (int i = 0; i < idList.size(); i++) {
					int id = idList.get(i);
					// This is called with no null check, so a change listener must be set before a
					// changed list arrives.
					newsDataChangeListener.notifyDataByIndex(id, list.get(id));
				}
			}
			// clear and addAll keep the object that getDataList returned.
			dataList.clear();
			dataList.addAll(list);
			mCache.put(KEY_NEWS_DATA, data);// 缓存最新数据
			// The listener reads getDataList(), so it is told once the new list is in place.
			if (newsDataLoadedLisener != null)
				newsDataLoadedLisener
						.newsDataLoaden(SUCCESS);
		} else {
			System.out.println("首次加载，或登录加载的缓存");
			// 无缓存
			dataList.addAll(list);
			mCache.put(KEY_NEWS_DATA, data);// 缓存最新数据
			if (newsDataLoadedLisener != null)
				newsDataLoadedLisener
						.newsDataLoaden(SUCCESS);
		}
	}

	public NewsDataLoadedLisener getNewsDataLoadedLisener() {
		return newsDataLoadedLisener;
	}

	public void setNewsDataLoadedLisener(
			NewsDataLoadedLisener newsDataLoadedLisener) {
		this.newsDataLoadedLisener = newsDataLoadedLisener;
	}

	public NewsDataChangeLisener getNewsDataChangeListener() {
		return newsDataChangeListener;
	}

	public void setNewsDataChangeListener(
			NewsDataChangeLisener newsDataChangeListener) {
		this.newsDataChangeListener = newsDataChangeListener;
	}

	public NewsData getHeadData() {
		return headData;
	}

	public void setHeadData(NewsData headData) {
		this.headData = headData;
	}

	public List<NewsData> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the list object; later loads fill the new one.
	 */
	public void setDataList(List<NewsData> dataList) {
		this.dataList = dataList;
	}

	public List<NewsItemData> getNewsItemlist() {
		return newsItemlist;
	}

	public void setNewsItemlist(List<NewsItemData> newsItemlist) {
		this.newsItemlist = newsItemlist;
	}

	public ACache getmCache() {
		return mCache;
	}

	public void setmCache(ACache mCache) {
		this.mCache = mCache;
	}

	public interface NewsDataLoadedLisener {
		public void newsDataLoaden(int result);
	}

	public interface NewsDataChangeLisener {
		public void notifyDataByIndex(int index, NewsData data);
	}
	// 监听网络状态
	public interface ConnectionChangeListener {
		public void connectionChange(boolean isConnection);
	}


	public ConnectionChangeListener getConnectionChangeListener() {
		return connectionChangeListener;
	}

	public void setConnectionChangeListener(
			ConnectionChangeListener connectionChangeListener) {
		this.connectionChangeListener = connectionChangeListener;
	}
}

/*
 * Search screen that switches between a history view, with saved past queries and hot words from
 * the server, and a result view with four category tabs. Tapping a hot word or a history entry
 * only fills the edit box. onSearchButtonSelected saves the query to history, shows the result
 * view, asks the server for per-category counts to label the tabs, and shows the all-results
 * fragment. Each tab creates its fragment once and then swaps it in by hiding the previous one in
 * a single transaction. Back from the results returns to the history view.
 */
package com.cyvelix.lntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.fragment.SearchAllFragment;
import com.cyvelix.lntv.fragment.SearchLiveFragment;
import com.cyvelix.lntv.fragment.SearchNewsFragment;
import com.cyvelix.lntv.fragment.SearchVideoFragment;
import com.cyvelix.lntv.model.Search;
import com.cyvelix.lntv.model.SearchContent;
import com.cyvelix.lntv.utils.SettingHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The fragment shown now, hidden by the next addFragmentToStack call.
	 */
	private Fragment lastshowFragment;
	/**
	 * The transaction is shared: each tab handler opens it, and addFragmentToStack finishes and
	 * commits it.
	 */
	private FragmentTransaction fTransaction;
	private SearchAllFragment allFragment;
	private SearchLiveFragment liveFragment;
	private SearchVideoFragment videoFragment;
	private SearchNewsFragment newsFragment;

	private EditText searchEdit;
	private Button allBtn, liveBtn, videoBtn, newsBtn;

	private LinearLayout historyLayout, resultLayout;

	private SearchHistoryListAdapter historyAdapter;
	private SearchHotWordListAdapter hotwordAdapter;
	private GridView hotwordGridView, historyGridView;

	/**
	 * The last submitted query, held in a static field so it can be read without a reference to
	 * this activity.
	 */
	public static String keyword;
	private List<String> historyList;
	private List<SearchContent> hotwordList;

	/**
	 * Request keys and values; getTopNum sends SEARCH_STR, START_PAGE, COUNTS and MARK.
	 */
	public static final String KEYWORD = "keyword", // 搜索关键字段
			MARK = "mark", SEARCH_STR = "searchStr", START_PAGE = "startpage",
			COUNTS = "counts", GUID = "guid", ALL = "all", LIVE = "live",
			VOD = "vod", PAD = "pad", TITLE = "title", COLUMCODE = "columcode",
			VIDEONAME = "videoname", LIVEID = "liveid", MEDIAID = "mediaid",
			URI = "uri";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		searchEdit = (EditText) findViewById(R.id.search_edit_text);
		allBtn = (Button) findViewById(R.id.search_all_btn);
		// Marks the all tab at start, using a different drawable from the main_nav_foucs set on a
		// selected tab.
		allBtn.setBackgroundResource(R.drawable.main_focused);

		liveBtn = (Button) findViewById(R.id.search_live_btn);

		videoBtn = (Button) findViewById(R.id.search_video_btn);

		newsBtn = (Button) findViewById(R.id.search_news_btn);

		historyLayout = (LinearLayout) findViewById(R.id.search_layout_history);
		resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);

		// The list starts empty before the adapter is attached, because getCount reads it right
		// away.
		hotwordList = new ArrayList<SearchContent>();
		hotwordGridView = (GridView) findViewById(R.id.search_hot_word_grid);
		hotwordAdapter = new SearchHotWordListAdapter(this);
		hotwordGridView.setAdapter(hotwordAdapter);
		hotwordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				searchEdit.setText(hotwordList.get(position).getWORD());
			}
		});

		historyGridView = (GridView) findViewById(R.id.search_hisotry_grid);
		historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				searchEdit.setText(historyList.get(position));
			}
		});
		historyAdapter = new SearchHistoryListAdapter(this);
		historyGridView.setAdapter(historyAdapter);

		// Both adapters read the outer list fields on every call and hold no copy, so reassigning
		// a field and calling notifyDataSetChanged changes what the grid shows.
		historyList = new ArrayList<String>();
		historyList = SettingHelper.getInstance(this).getHotWord();
		// History is saved oldest first, so reversing puts the latest search first on screen.
		Collections.reverse(historyList);
		historyAdapter.notifyDataSetChanged();

		this.findViewById(R.id.clearHistory).setOnClickListener(this);

		// The request is asynchronous; the hot word grid stays empty until onSuccess fills it.
		getHotword();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clearHistory) {
			SettingHelper.getInstance(this).clearHotWord();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
		}

	}

	public void onSearchButtonSelected(View view) {
		// This reloads the saved order, oldest first, so removing index 0 below drops the oldest
		// entry.
		historyList = SettingHelper.getInstance(this).getHotWord();

		keyword = searchEdit.getText().toString();
		if (keyword.length() == 0) {
			Toast.makeText(this, "请输入想搜索的内容", Toast.LENGTH_SHORT).show();
		} else {
			// This caps the history at eight. For example, with eight saved entries and a new
			// word, the oldest is dropped and the word is appended, still eight. A repeated word
			// is moved to the end rather than stored twice.
			if (historyList.size() == 8) {
				historyList.remove(0);
			}
			if (historyList.contains(keyword)) {
				historyList.remove(keyword);
			}
			// A query of only spaces passes the empty check and still runs the search, but it is
			// not saved.
			if (keyword.trim().length() > 0) {
				historyList.add(keyword);
				SettingHelper.getInstance(this).setHotWord(historyList);
			}

			historyLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			// The counts arrive later through a callback, so the tab labels update after the
			// results view is shown.
			getTopNum();
			onAllBtnSelected(view);
		}
	}

	private void cleanBtnBackground() {
		allBtn.setBackgroundResource(R.drawable.main_nav_normal_bg);
		liveBtn.setBackgroundResource(R.drawable.main_nav_normal_bg);
		videoBtn.setBackgroundResource(R.drawable.main_nav_normal_bg);
		newsBtn.setBackgroundResource(R.drawable.main_nav_normal_bg);
	}

	public void onAllBtnSelected(View view) {
		cleanBtnBackground();
		allBtn.setBackgroundResource(R.drawable.main_nav_foucs);
		// Each selection opens a new transaction. The fragment is added to the container only the
		// first time and reused after that, and showMessage(1) is called on every selection.
		fTransaction = getSupportFragmentManager().beginTransaction();
		if (allFragment == null) {
			allFragment = new SearchAllFragment();
			fTransaction.add(R.id.search_framelayout, allFragment);
		}
		allFragment.showMessage(1);
		addFragmentToStack(allFragment);
	}

	public void onLiveBtnSelected(View view) {
		cleanBtnBackground();
		liveBtn.setBackgroundResource(R.drawable.main_nav_foucs);
		fTransaction = getSupportFragmentManager().beginTransaction();
		if (liveFragment == null) {
			liveFragment = new SearchLiveFragment();
			fTransaction.add(R.id.search_framelayout, liveFragment);
		}
		liveFragment.showMessage(1);
		addFragmentToStack(liveFragment);
	}

	public void onVodeBtnSelected(View view) {
		cleanBtnBackground();
		videoBtn.setBackgroundResource(R.drawable.main_nav_foucs);
		fTransaction = getSupportFragmentManager().beginTransaction();
		if (videoFragment == null) {
			videoFragment = new SearchVideoFragment();
			fTransaction.add(R.id.search_framelayout, videoFragment);
		}
		videoFragment.showMessage(1);
		addFragmentToStack(videoFragment);
	}

	public void onPadBtnSelected(View view) {
		cleanBtnBackground();
		newsBtn.setBackgroundResource(R.drawable.main_nav_foucs);
		fTransaction = getSupportFragmentManager().beginTransaction();
		if (newsFragment == null) {
			newsFragment = new SearchNewsFragment();
			fTransaction.add(R.id.search_framelayout, newsFragment);
		}
		newsFragment.showMessage(1);
		addFragmentToStack(newsFragment);
	}

	/**
	 * A single commit hides the previous fragment and shows the chosen one, so only one result
	 * fragment is visible at a time.
	 */
	private void addFragmentToStack(Fragment fragment) {
		if (lastshowFragment != null)
			fTransaction.hide(lastshowFragment);

		fTransaction.show(fragment);
		lastshowFragment = fragment;
		fTransaction.commit();
	}

	public interface MyListener {
		public void showMessage(int db_type);

	}

	// 添加对back键的控制
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.w("返回键按钮按下", "+1 !");
		// Back is taken over only while the results are showing. It restores the history view and
		// reloads the history, newest first; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& historyLayout.getVisibility() == View.GONE) {

			historyLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			historyList = SettingHelper.getInstance(this).getHotWord();
			Collections.reverse(historyList);

			historyAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends a GET with no parameters. A JSON array parsed as SearchContent items replaces
	 * hotwordList. On failure it only logs, and the grid keeps its current words.
	 */
	private void getHotword() {
		// 实例化一个HttpUtils对象
		HttpUtils http = new HttpUtils();
		// 调用HTTP中的send方法
		// 参数一：发送请求的方法
		// 参数二：请求的url地址
		// 参数三：请求参数
		http.send(HttpRequest.HttpMethod.GET,
				"http://api.mediaportal.example/portal/vodinterface_hotWord.do", null,

				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.w("SearchActivity", "onLoading");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<SearchContent>>() {
						}.getType();

						List<SearchContent> list = gson.fromJson(
								responseInfo.result, type);
						// The adapter reads this field, so this assignment followed by
						// notifyDataSetChanged is what refreshes the grid.
						hotwordList = list;
						hotwordAdapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.w("SearchActivity", "onFailure");

					}
				});
	}

	/**
	 * getItem and getItemId return placeholders, and the click listener indexes hotwordList
	 * directly by position.
	 */
	class SearchHotWordListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SearchHotWordListAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return hotwordList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated only when none can be recycled, and the holder is cached in
			// the view tag to avoid repeated lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_history, null);
				holder = new ViewHolder();

				holder.titleText = (TextView) convertView
						.findViewById(R.id.title_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (hotwordList.get(position).getWORD() != null) {
				holder.titleText.setText(hotwordList.get(position).getWORD());
			}

			return convertView;
		}

	}

	/**
	 * Posts the keyword with page 1, 30 per page and mark all. Only the four totals in the parsed
	 * Search response are used, to label the tabs; for example an all total of 12 labels the first
	 * button 全部(12).
	 */
	private void getTopNum() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter(SEARCH_STR, keyword);
		params.addQueryStringParameter(SearchActivity.START_PAGE, "1");
		params.addQueryStringParameter(SearchActivity.COUNTS, "30");
		params.addQueryStringParameter(SearchActivity.MARK, "all");

		// 实例化一个HttpUtils对象
		HttpUtils http = new HttpUtils();
		// 调用HTTP中的send方法
		// 参数一：发送请求的方法
		// 参数二：请求的url地址
		// 参数三：请求参数
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://api.mediaportal.example/portal/vodinterface_searchVideo.do",
				params,

				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.w("SearchActivity", "onLoading");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						Type type = new TypeToken<Search>() {
						}.getType();

						Search search = gson.fromJson(responseInfo.result, type);
						allBtn.setText("全部(" + search.getAllsize() + ")");
						liveBtn.setText("直播(" + search.getLivesize() + ")");
						videoBtn.setText("视频(" + search.getVodsize() + ")");
						newsBtn.setText("新闻(" + search.getPadsize() + ")");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.w("SearchActivity", "onFailure");

					}
				});
	}

	/**
	 * The constructor loads the saved history into the outer field in stored order, oldest first.
	 */
	class SearchHistoryListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SearchHistoryListAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);

			historyList = SettingHelper.getInstance(SearchActivity.this)
					.getHotWord();
		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_history, null);
				holder = new ViewHolder();

				holder.titleText = (TextView) convertView
						.findViewById(R.id.title_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (historyList.get(position) != null) {
				holder.titleText.setText(historyList.get(position));
			}

			return convertView;
		}

	}

	/**
	 * Both adapters share this holder because both inflate the same search_history row layout.
	 */
	public final class ViewHolder {

		public TextView titleText;

	}

	public String getKeyword() {
		return keyword;
	}

}

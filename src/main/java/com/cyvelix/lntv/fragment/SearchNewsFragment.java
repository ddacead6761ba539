/*
 * Shows paged search results for the keyword held in SearchActivity.keyword as a pull-up list,
 * fetching each page by POST and parsing the JSON reply into a Search with Gson. onResume and
 * showMessage both reload page 1, and that reply replaces the list. Each pull-up asks for the next
 * page while page has not passed total, and those rows are appended. The fragment and its inner
 * adapter share one list, so each change to it is followed by notifyDataSetChanged. Tapping a row
 * opens UrlActivity with that item's content URL and title.
 */
package com.cyvelix.lntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.SearchActivity;
import com.cyvelix.lntv.model.Search;
import com.cyvelix.lntv.model.SearchContent;
import com.cyvelix.lntv.news.UrlActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchNewsFragment extends Fragment implements SearchActivity.MyListener {
	private PullToRefreshListView newsListView;
	private SearchNewsListAdapter adater;
	/**
	 * Next page to request; it starts at 1 and, after each successful load, is set to the server's
	 * current page plus one.
	 */
	private int page = 1;
	/**
	 * Page count reported by the server; starting at 1 lets the first pull-up through before any
	 * reply has arrived.
	 */
	private int total = 1;
	/**
	 * Result rows, created in onCreateView and read directly by the adapter; page 1 replaces its
	 * contents, and later pages append.
	 */
	private List<SearchContent> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_news, null);
		list = new ArrayList<SearchContent>();
		newsListView = (PullToRefreshListView) view
				.findViewById(R.id.search_list_news);
		newsListView.setBackgroundResource(R.drawable.search_pull_bg);
		// Only pulling up from the bottom triggers a refresh, which this fragment uses to load
		// more rows rather than to reload.
		newsListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		newsListView.getLoadingLayoutProxy().setReleaseLabel("松开加载更多...");
		adater = new SearchNewsListAdapter(getActivity());
		newsListView.getRefreshableView().setAdapter(adater);
		
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), UrlActivity.class);
				// The clicked position is shifted down by one before indexing the list, so
				// position 1 opens list item 0.
				intent.putExtra("uri", list.get(position -1).getCONTENT_URL());
				intent.putExtra("title", list.get(position -1).getTITLE());
				getActivity().startActivity(intent);
			}
		});
		
		
		setPullListener();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment fetches page 1 again, which clears and refills the list.
		getInforList(1);
	}

	/**
	 * 设置上拉加载更多
	 */
	private void setPullListener() {
		newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Worked example: after a reply with currentpage 2 and pages 3, page is 3 and
				// total is 3, so this pull loads page 3; that reply leaves page at 4, and later
				// pulls only close the indicator.
				if (page <= total) {
					getInforList(page);
				} else {
					newsListView.setRefreshing(false);
					newsListView.onRefreshComplete();
				}

			}

		});
	}
	/**
	 * 加载数据
	 * @param pageNo
	 */
	private void getInforList(final int pageNo) {
		// With no keyword nothing is sent, and the list keeps whatever rows it already has.
		if(SearchActivity.keyword == null || SearchActivity.keyword.equals("")){
			
		}
		else{
			RequestParams params =  new RequestParams();
			params.addQueryStringParameter("searchStr", SearchActivity.keyword);
			// Pages are numbered from 1, and each request asks for 30 items through counts.
			params.addQueryStringParameter("startpage", pageNo+"");
			params.addQueryStringParameter("counts", "30");
			params.addQueryStringParameter("mark", "pad");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,"http://media.example/portal/vodinterface_searchVideo.do", params,new RequestCallBack<String>(){
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					Log.w("SearchActivity", "onLoading");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.w("SearchActivity", responseInfo.result);
					Gson gson = new Gson();
					Type type = new TypeToken<Search>(){}.getType();
					Search search  = gson.fromJson(responseInfo.result, type);
					adater.notifyDataSetChanged();
					// page takes the page number from the reply, not pageNo, and is advanced by
					// one at the end of this method.
					page = search.getCurrentpage();
					total = search.getPages();
					// A page-1 reply replaces the list, so reloading on resume or through
					// showMessage does not pile up duplicates.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(search.getInfor());
					adater.notifyDataSetChanged();
					newsListView.onRefreshComplete();
					page++;
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.w("SearchActivity", "onFailure");
					// page and total stay as they were, so the next pull-up asks for the same page
					// again.
					newsListView.onRefreshComplete();
					Toast.makeText(newsListView.getContext(), "网络错误!", Toast.LENGTH_SHORT).show();
				}
			});
		} 
	}
	/**
	 * 重载接口,传值回来,刷新当前页面
	 */
	public void showMessage(int index){
		// Called through SearchActivity.MyListener; whatever index is passed, the search restarts
		// from page 1 with the activity's current keyword.
		getInforList(1);
	}
	/**
	 * Adapter over the fragment's list field, with no copy, so its count follows that list
	 * directly.
	 */
	class SearchNewsListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private BitmapUtils utils;
		private BitmapDisplayConfig config;

		/**
		 * Row images are loaded through the BitmapUtils built here from the given context.
		 */
		public SearchNewsListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			utils = new BitmapUtils(context);
			config = new BitmapDisplayConfig();
			config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.search_loadingimage));
			config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.search_loadingimage));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; its child views are
			// found once and kept in a ViewHolder set as the row's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_list_news, null);
				holder = new ViewHolder();
				holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
				holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
				holder.imageHead = (ImageView) convertView.findViewById(R.id.search_list_live_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so a null title or image clears the previous row's.
			if(list.get(position).getTITLE() != null)
				holder.titleText.setText(list.get(position).getTITLE());
			else
				holder.titleText.setText("");
			// The type label is hidden on every row, including recycled ones.
			holder.typeText.setVisibility(View.GONE);
			if(list.get(position).getTITLE_IMG() != null)
				utils.display(holder.imageHead, list.get(position).getTITLE_IMG());
			else
				holder.imageHead.setImageDrawable(null);
			return convertView;
		}
		public final class ViewHolder {
			public TextView typeText;
			public TextView titleText;
			public ImageView imageHead;
		}
		
	}
}

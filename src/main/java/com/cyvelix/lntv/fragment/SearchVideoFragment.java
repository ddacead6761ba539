/*
 * Lists search results as a pull-up grid of videos for the keyword in SearchActivity.keyword,
 * requesting one page at a time by POST and turning the JSON reply into a Search with Gson. Page 1
 * is loaded on every resume and whenever SearchActivity calls showMessage, and it replaces the
 * grid's rows. Each pull-up fetches the next page, appended, until page passes total. The grid's
 * adapter reads the fragment's list field directly. Tapping a cell starts VideoFinalActivity with
 * that video's media id, name and column code.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.cyvelix.lntv.activity.VideoFinalActivity;
import com.cyvelix.lntv.model.Search;
import com.cyvelix.lntv.model.SearchContent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchVideoFragment extends Fragment implements SearchActivity.MyListener {
	private PullToRefreshGridView videoGridView;
	private SearchVideoListAdapter adater;
	/**
	 * Page to fetch on the next pull-up; after a successful reply it becomes the server's current
	 * page plus one.
	 */
	private int page = 1;
	/**
	 * Server-reported number of pages; the initial 1 means a pull-up is allowed before the first
	 * reply.
	 */
	private int total = 1;
	private List<SearchContent> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_video, null);
		list = new ArrayList<SearchContent>();
		videoGridView = (PullToRefreshGridView) view
				.findViewById(R.id.search_grid_video);
		videoGridView.setBackgroundResource(R.drawable.search_pull_bg);
		// The grid refreshes only from a pull at its bottom, used here to fetch more results.
		videoGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		videoGridView.getLoadingLayoutProxy().setReleaseLabel("松开加载更多...");
		adater = new SearchVideoListAdapter(getActivity());
		videoGridView.getRefreshableView().setAdapter(adater);
		
		videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(getActivity(), VideoFinalActivity.class);
				// The grid position indexes the list as is, so cell 0 opens list item 0.
				intent.putExtra("mediaid", list.get(position).getMEDIAID());
				intent.putExtra("videoname", list.get(position).getMEDIANAME());
				intent.putExtra("columcode", list.get(position).getPCOLUMNCODE());
				getActivity().startActivity(intent);
			}
		});
		
		setPullListener();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume restarts from page 1, replacing the rows already shown.
		getInforList(1);
	}

	/**
	 * 设置上拉加载更多
	 */
	private void setPullListener() {
		videoGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Example: a reply with currentpage 4 and pages 4 leaves page at 5 and total at 4,
				// so this test fails and the pull only closes its indicator.
				if (page <= total) {
					getInforList(page);
				} else {
					videoGridView.setRefreshing(false);
					videoGridView.onRefreshComplete();
				}

			}

		});
	}

	/**
	 * Sends the request with whatever SearchActivity.keyword holds as searchStr, asking for 30
	 * items per page with mark set to vod.
	 */
	private void getInforList(final int pageNo) {
		RequestParams params =  new RequestParams();
		params.addQueryStringParameter("searchStr", SearchActivity.keyword);
		params.addQueryStringParameter("startpage", pageNo+"");
		params.addQueryStringParameter("counts", "30");
		params.addQueryStringParameter("mark", "vod");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://media.example/portal/vodinterface_searchVideo.do", params,new RequestCallBack<String>(){
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.w("SearchActivity", "onLoading");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w("SearchActivity", responseInfo.result);
				Gson gson = new Gson();
				Type type = new TypeToken<Search>(){}.getType();
				Search search  = gson.fromJson(responseInfo.result, type);
				adater.notifyDataSetChanged();
				// Uses the page number from the reply rather than pageNo; the increment at the end
				// makes it point at the following page.
				page = search.getCurrentpage();
				total = search.getPages();
				// Only a page-1 reply clears the list, so a reload never stacks duplicates, while
				// later pages add to the end.
				if (pageNo == 1) {
					list.clear();
				}
				list.addAll(search.getInfor());
				adater.notifyDataSetChanged();
				videoGridView.onRefreshComplete();
				page++;
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w("SearchActivity", "onFailure");
				// On failure the rows, page and total are left unchanged and only the indicator is
				// closed, so pulling again retries the same page.
				videoGridView.onRefreshComplete();
				Toast.makeText(videoGridView.getContext(), "网络错误!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 重载接口,传值回来,刷新当前页面
	 */
	public void showMessage(int index){
		// Reached through SearchActivity.MyListener; any index restarts the search at page 1 using
		// the activity's current keyword.
		getInforList(1);
	}
	
	/**
	 * Grid adapter reading the fragment's list field, so its count changes as soon as that list
	 * does.
	 */
	class SearchVideoListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private BitmapUtils utils;
		private BitmapDisplayConfig config;

		public SearchVideoListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Cell images are loaded through this BitmapUtils.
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
			// Cells are inflated only when no recycled view is given; the looked-up child views
			// travel with the cell as its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_grid_video, null);
				holder = new ViewHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
				holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
				holder.imageHead = (ImageView) convertView.findViewById(R.id.search_list_live_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled cell shows nothing of its previous item where this one has no value.
			if(list.get(position).getMEDIANAME() != null)
				holder.titleText.setText(list.get(position).getMEDIANAME());
			else
				holder.titleText.setText("");
			if(list.get(position).getMEDIATIME() != null)
				holder.timeText.setText(list.get(position).getMEDIATIME());
			else
				holder.timeText.setText("");
			if(list.get(position).getIMGURL() != null)
				utils.display(holder.imageHead, list.get(position).getIMGURL());
			else
				holder.imageHead.setImageDrawable(null);
			return convertView;
		}
		/**
		 * Caches a cell's time, title and image views so findViewById runs once per inflated cell.
		 */
		public final class ViewHolder {
			public TextView timeText;
			public TextView titleText;
			public ImageView imageHead;
		}
		
	}
}

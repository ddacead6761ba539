/*
 * Shows news channels in a NewsFlipView that is added to the fragment's layout, with data supplied
 * by NewsManger. onCreateView registers the fragment as the manager's loaded, change and
 * connection listener and builds the views. onActivityCreated draws any cached list after one
 * second, and onResume asks the manager for fresh data after 1.2 seconds. Results arrive through
 * newsDataLoaden, which copies the manager's list into newsDataList and redraws it, or shows the
 * failure view when nothing is on screen. Tapping a channel opens NewsActivity for that channel.
 */
package com.cyvelix.lntv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvelix.lntv.R;
import com.cyvelix.lntv.news.NetworkStateUtil;
import com.cyvelix.lntv.news.NewsActivity;
import com.cyvelix.lntv.news.NewsData;
import com.cyvelix.lntv.news.NewsFlipView;
import com.cyvelix.lntv.news.NewsManger;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements NewsManger.NewsDataLoadedLisener,NewsManger.NewsDataChangeLisener,NewsManger.ConnectionChangeListener {

	/**
	 * Copy of the list currently drawn; its size decides in newsDataLoaden whether a failed load
	 * shows the failure view.
	 */
	private List<NewsData> newsDataList=new ArrayList<NewsData>();
	private NewsManger manger;
	private RelativeLayout imageLoading;
	private RelativeLayout imageLoadFaild;
	private ImageView  imageNoNetwork;
	private NewsFlipView newsView;
	private RelativeLayout mLayout;
	/**
	 * Becomes true once data has been shown, from the cache or a load; onResume reads it to show
	 * or hide the flip view's bars before reloading.
	 */
	private boolean hasCache=false;
	private Context mContext;
	private Activity activity;
	
	
	Handler handler=new Handler();
	
	/**
	 * Tapping the failure view retries the load through getData.
	 */
	private  View.OnClickListener faildClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		manger=NewsManger.getInstance();
		System.out.println("onCreateView");
		manger.setNewsDataLoadedLisener(this);
		manger.setNewsDataChangeListener(this);
		manger.setConnectionChangeListener(this);
		View view = inflater.inflate(R.layout.view_listview_xw, null);
		initView(view);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("刷新数据...");
		// The 1200 ms delay is longer than the 1000 ms cache draw posted in onActivityCreated, so
		// on first display the cached list is drawn before the reload is requested.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (hasCache) {
					newsView.showAllBar();
				}else {
					newsView.gonAllBar();
				}
				manger.getNewsData();
			}
		}, 1200);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initView(View view){
		mLayout = (RelativeLayout) view.findViewById(R.id.layout_xw);
		// The flip view is built in code and set here, before onActivityCreated draws into it and
		// attaches the click listener.
		newsView = new NewsFlipView(getActivity());
		mLayout.addView(newsView);
		imageLoading=(RelativeLayout)view.findViewById(R.id.image_loading);
		imageLoadFaild=(RelativeLayout)view.findViewById(R.id.image_news_loadfiald);
		imageNoNetwork=(ImageView)view.findViewById(R.id.image_no_newwork);
		imageLoadFaild.setOnClickListener(faildClickListener);
		// The no-network image is only set at creation; connectionChange keeps it current
		// afterwards.
		if (!NetworkStateUtil.isConnected(getActivity())) {
			imageNoNetwork.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext=getActivity();
		activity=getActivity();
		// manger was assigned in onCreateView, which runs before this callback, so it is set here.
		List<NewsData> list=manger.getNewsDataCache();
		if (null!=list&&list.size()>0) {
			System.out.println("有缓存。。。");
			hasCache=true;
			newsDataList.clear();
			newsDataList.addAll(list);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imageLoading.setVisibility(View.GONE);
					newsView.drawView(newsDataList);
					newsView.showAllBar();
				}
			}, 1000);
		}
		// The flip view hands clicks to cellItemClickListener, which reads the channel from the
		// clicked view's tag.
		newsView.setItemOnClickListener(cellItemClickListener);
	}
	
	private View.OnClickListener cellItemClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
				// The clicked view's tag must hold a NewsData, or the cast fails.
				NewsData newsData=(NewsData) view.getTag();	
				Intent intent=new Intent();
				intent.setClass(mContext, NewsActivity.class);
				intent.putExtra("title", newsData.getChannel_name());
				intent.putExtra("channel_id", newsData.getChannel_id());
				startActivity(intent);
				// overridePendingTransition has to follow startActivity to apply to that
				// transition.
				activity.overridePendingTransition(R.anim.left_in, R.anim.main_out);
				System.out.println("3432424");
		 }
	};
	
	/**
	 * Shows the loading view, clears any failure view and requests data again; the result comes
	 * back through newsDataLoaden.
	 */
	private void getData(){
		imageLoading.setVisibility(View.VISIBLE);
		imageLoadFaild.setVisibility(View.GONE);
		manger.getNewsData();
	}


	@Override
	public void newsDataLoaden(int type) {
		System.out.println("newsDataLoaden type:"+type);
		// A failure shows the failure view only when nothing is drawn, so older content stays
		// visible; SUCCESS_END and LOADING_END only hide the bars, and any other type counts as
		// new data.
		if (type==NewsManger.FAILD) {
			if (newsDataList.size()<=0) {
				imageLoadFaild.setVisibility(View.VISIBLE);
			}
		}else if (type==NewsManger.SUCCESS_END) {
			newsView.gonAllBar();
		}else if (type==NewsManger.LOADING_END) {
			newsView.gonAllBar();
		}else {
			hasCache=true;
			imageLoading.setVisibility(View.GONE);
			newsDataList.clear();
			newsDataList.addAll(manger.getDataList());
			System.out.println("newsDataList.size():"+newsDataList.size());
			// With an empty list the loading view is still hidden but nothing is drawn.
			if (newsDataList.size()!=0) {
				newsView.drawView(newsDataList);
				newsView.gonAllBar();
			}
		}
	}


	@Override
	public void notifyDataByIndex(int index, NewsData newsData) {
		// Changes can arrive before onCreateView has built the flip view, so a null view skips
		// them.
		if (newsView!=null) {
			newsView.notifyDataByIndex(index, newsData);
		}
	}


	@Override
	public void connectionChange(boolean isConnection) {
		System.out.println(" connectionChange :"+isConnection);
		if (isConnection) {
			imageNoNetwork.setVisibility(View.GONE);
		}else {
			imageNoNetwork.setVisibility(View.VISIBLE);
		}
	}
		
}

/*
 * Lists news channels in a PullToRefreshListView whose pull gesture is turned off, fed by
 * NewsManger. The first item fills a header view, including an image loaded with Universal Image
 * Loader. The remaining items are split into two lists for NewsListViewAdapter. onCreateView
 * registers the fragment as the manager's listeners and inflates the layout and header.
 * onActivityCreated builds the list from any cache, onResume requests fresh data after 1.2
 * seconds, and newsDataLoaden rebuilds the list when data arrives. Taps on the header image or on
 * adapter cells open NewsActivity with the tapped item's channel name and id.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.news.NetworkStateUtil;
import com.cyvelix.lntv.news.NewsActivity;
import com.cyvelix.lntv.news.NewsData;
import com.cyvelix.lntv.news.NewsListViewAdapter;
import com.cyvelix.lntv.news.NewsManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻 标签栏页面
 */
public class NewsFragment2 extends Fragment implements NewsManger.NewsDataLoadedLisener,NewsManger.NewsDataChangeLisener,NewsManger.ConnectionChangeListener {

	private PullToRefreshListView newsGridView;
	
	private List<NewsData> newsDataList=new ArrayList<NewsData>();
	private NewsManger manger;
	private NewsListViewAdapter newsGridViewAdapter;
	/**
	 * Inflated in onCreateView before initView adds it to the list; initListView fills its title,
	 * text and image from the first item.
	 */
	private View headerView; 
	
	/**
	 * Loading, failure and no-network views share the visibility rules of getData, newsDataLoaden
	 * and connectionChange.
	 */
	private RelativeLayout imageLoading;
	private RelativeLayout imageLoadFaild;
	private ImageView  imageNoNetwork;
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
		View view = inflater.inflate(R.layout.fragment_news, null);
		headerView = inflater.inflate(R.layout.news_header, null);
		initView(view);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("刷新数据...");
		// The reload is requested 1.2 seconds after each resume, whether or not a cache was drawn.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				manger.getNewsData();
			}
		}, 1200);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext=getActivity();
		activity=getActivity();
		// A non-empty cache is drawn at once, so there is content before the network load
		// finishes; the loading view is hidden after 1 s.
		List<NewsData> list=manger.getNewsDataCache();
		if (null!=list&&list.size()>0) {
			System.out.println("有缓存。。。");
			hasCache=true;
			newsDataList.clear();
			newsDataList.addAll(list);
			initListView();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imageLoading.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}
	
	
	private void initView(View view){
		imageLoading=(RelativeLayout)view.findViewById(R.id.image_loading);
		imageLoadFaild=(RelativeLayout)view.findViewById(R.id.image_news_loadfiald);
		imageNoNetwork=(ImageView)view.findViewById(R.id.image_no_newwork);
		imageLoadFaild.setOnClickListener(faildClickListener);
		if (!NetworkStateUtil.isConnected(getActivity())) {
			imageNoNetwork.setVisibility(View.VISIBLE);
		}
		newsGridView=(PullToRefreshListView)view.findViewById(R.id.news_gridview);
		// DISABLED turns off the pull-to-refresh gesture, so the list only scrolls.
		newsGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		// ListView requires header views to be added before setAdapter on older Android releases;
		// initListView sets the adapter later.
		newsGridView.getRefreshableView().addHeaderView(headerView);
	}
	
	private View.OnClickListener cellItemClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
				// The tag must hold a NewsData; the header image gets it in initListView, and the
				// adapter cells get theirs from the adapter.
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
		// A failure shows the failure view only while nothing is listed; every other result type
		// replaces newsDataList with the manager's list and rebuilds the list when it is
		// non-empty.
		if (type==NewsManger.FAILD) {
			if (newsDataList.size()<=0) {
				imageLoadFaild.setVisibility(View.VISIBLE);
			}
		}else {
			hasCache=true;
			imageLoading.setVisibility(View.GONE);
			newsDataList.clear();
			newsDataList.addAll(manger.getDataList());
			System.out.println("newsDataList.size():"+newsDataList.size());
			if (newsDataList.size()!=0) {
				initListView();
			}
		}
	}
	
	/**
	 * Example: for six items, index 0 fills the header, odd indices 1, 3 and 5 go to list1, and
	 * even indices 2 and 4 go to list2.
	 */
	private void initListView(){
		List<NewsData> list1=new ArrayList<NewsData>();
		List<NewsData> list2=new ArrayList<NewsData>();
		// the first item goes to the header; the rest are split between two columns
		for (int i = 1; i < newsDataList.size(); i++) {
			if (i==0 || i%2==0) {
				list2.add(newsDataList.get(i));
			}else{
				list1.add(newsDataList.get(i));
			}
		}
		System.out.println("new list size:"+newsDataList.size());
		if (newsDataList.size()>0) {
			TextView title1=(TextView)headerView.findViewById(R.id.news_name1);
			TextView data1=(TextView)headerView.findViewById(R.id.news_title1);
			ImageView img1=(ImageView)headerView.findViewById(R.id.news_img1);
			NewsData news=newsDataList.get(0);
			title1.setText(news.getChannel_name());
			data1.setText(news.getTitle());
			// Alpha runs from 0 to 255, so 100 leaves the title background about 39% opaque over
			// the image.
			data1.getBackground().setAlpha(100);
			// The tag lets cellItemClickListener recover this item when the image is tapped.
			img1.setTag(news);
			img1.setOnClickListener(cellItemClickListener);
			// The loading drawable stands in while loading, for an empty URI and on failure;
			// images are cached in memory and on disc.
			DisplayImageOptions options=new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loading)
			.showImageForEmptyUri(R.drawable.loading)
			.showImageOnFail(R.drawable.loading)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader.getInstance().displayImage(news.getTitle_img(), img1, options);
		}
		// A new adapter is built on every call and replaces the previous one, so each load redraws
		// the whole list.
		newsGridViewAdapter=new NewsListViewAdapter(getActivity(), list1,list2);
		newsGridViewAdapter.setLayoutClickListener(cellItemClickListener);
		newsGridView.setAdapter(newsGridViewAdapter);
	}


	@Override
	public void notifyDataByIndex(int index, NewsData newsData) {
	}


	@Override
	public void connectionChange(boolean isConnection) {
		System.out.println(" connectionChange :"+isConnection);
		// Keeps the no-network image in step with connection changes after the check made in
		// initView.
		if (isConnection) {
			imageNoNetwork.setVisibility(View.GONE);
		}else {
			imageNoNetwork.setVisibility(View.VISIBLE);
		}
	}
	
}

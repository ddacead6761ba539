/*
 * Shows a pull-to-refresh grid of videos for one column, whose code and title arrive as intent
 * extras. onCreate wires the grid, its adapter and the shared list, then requests the first page.
 * getVideoData fetches a page over HTTP GET, parses the JSON into VideoSecond objects, appends one
 * map per video to the list and advances page. A pull-down resets page and clears the list before
 * fetching, while a pull-up fetches the next page. Tapping a cell passes the video id, name and
 * column code to VideoFinalActivity.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.adapter.VideoSecondGridViewAdapter;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.VideoSecond;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSecondActivity extends Activity {
	// grrdview展示列表
	private PullToRefreshGridView gridView;
	// 栏目列表页适配器

	private VideoSecondGridViewAdapter adapter;
	// 存储数据的list，是一个hashmap的列表，每个listItem是一个hashmap
	private List<HashMap<String, Object>> list;

	// 返回界面的ImageView
	private ImageView backImageView;
	/**
	 * Column code read from the launching intent; it is sent with every page request and passed on
	 * to VideoFinalActivity.
	 */
	private String columcode;
	// 页码
	private int page = 1;
	// 标题
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_second);

		gridView = (PullToRefreshGridView) findViewById(R.id.video_second_gridview);
		// BOTH enables pull-down at the top and pull-up at the bottom; onRefresh tells the two
		// apart by the current mode.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		list =new ArrayList<HashMap<String,Object>>(); 	
		// The list is handed to the adapter here. getVideoData later adds to this same list object
		// and calls notifyDataSetChanged, so no new adapter is created per page.
		adapter = new VideoSecondGridViewAdapter(VideoSecondActivity.this,list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly. A missing videoid or videoname leaves that extra
				// out, while columcode is always put, even when it is null.
				Intent intent = new Intent();
				intent.setClass(VideoSecondActivity.this,VideoFinalActivity.class);
				//将视频id，视频名称，栏目code，传递到VideoFinalActivity中
				if(list.get(position).get("videoid")!=null){
					intent.putExtra("mediaid",list.get(position).get("videoid").toString());
				}
				if(list.get(position).get("videoname")!=null){
					intent.putExtra("videoname",list.get(position).get("videoname").toString());
				}		
				intent.putExtra("columcode", columcode);
				startActivity(intent);
				
			}
		});
		
		titleTextView = (TextView) findViewById(R.id.video_second_title_textview);
		String title=getIntent().getStringExtra("name");
		titleTextView.setText(title);
		// columcode must be read before getVideoData, since the request is built from it.
		columcode = getIntent().getStringExtra("columcode");
		// First load, with page still at 1.
		getVideoData();
		
		//返回按钮
		backImageView = (ImageView) findViewById(R.id.video_second_back_imageview);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull from the start (the header end) means pull-down: reset page to 1 and clear the
				// list so results are not appended twice.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 下拉刷新
					// 从第一页开始请求
					page = 1;
					// 清空数据集
					list.clear();
					// 请求数据
					getVideoData();
				} else {//上拉加载下一页
					// page was already advanced by the previous successful load, so this fetches
					// the following page.
					getVideoData();
				}

			}
		});
	}

	private void getVideoData() {

		// A new HttpUtils is created for each request; results come back through the callback
		// below.
		final HttpUtils http = new HttpUtils();

		// The request address is built from this template together with columcode and the current
		// page as text.
		http.send(
				HttpRequest.HttpMethod.GET,
				AppConst.getVideoByColumcode(
						"http://media.example/vod/vodinterface_search.do?columcode=#columcode#&startpage=#page#&counts=30",
						columcode, String.valueOf(page)),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						// The response body must be a JSON array of VideoSecond objects.
						List<VideoSecond> videoList = gson
								.fromJson(
										responseInfo.result,
										new TypeToken<List<VideoSecond>>() {
										}.getType());
						// Each video becomes a map with the keys image, videoname, videoid,
						// playurl and videotime. The click handler above reads videoid and
						// videoname.
						for (int i = 0; i < videoList.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("image", videoList.get(i).getImgurl());
							map.put("videoname", videoList.get(i).getVideoname());
							map.put("videoid", videoList.get(i).getVideoid());
							map.put("playurl",videoList.get(i).getPlayurl());
							map.put("videotime", videoList.get(i)
									.getVideotime());
							list.add(map);
						}
						adapter.notifyDataSetChanged();
						// Ends the pull indicator in either direction; without it the header or
						// footer keeps spinning.
						gridView.onRefreshComplete();
						// page only advances on success, so a failed pull-up asks for the same
						// page again. For example, after the first load page is 2, and a pull-up
						// requests page 2 and leaves page at 3.
						page++;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A pull-down has already cleared the list; the grid shows that, and the
						// refresh ends.
						adapter.notifyDataSetChanged();
						gridView.onRefreshComplete();
						// Toast shown on failure of any request.
						Toast.makeText(VideoSecondActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
					}
				});

	}
	
}

/*
 * Fills a list of recommended videos for the video named by the mediaid and columcode arguments.
 * onCreateView reads those arguments and starts a GET to AppConst.getVideoRecommend. Gson parses
 * the reply into VideoCorrelation items, and each is copied into a string-keyed map appended to
 * correlationList, which the adapter holds by reference. Every row is a button titled with the
 * video name; pressing it starts VideoFinalActivity for that video and finishes the current
 * activity. The host hands in its title view, video view, fragment transaction and info button
 * through the setters.
 */
package com.cyvelix.lntv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.VideoFinalActivity;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.VideoCorrelation;
import com.cyvelix.lntv.model.VideoInfo;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoFinalCorrelationFragment extends Fragment {
	private ListView correlationListView ;
	/**
	 * Rows as maps keyed TIME, GUID, PCOLUMNCODE and LONGTITLE; the adapter shares this same list.
	 */
	private List<HashMap<String, Object>> correlationList;
	private VideoFinalCorrelationAdapter adapter;
	private TextView titleTextView;
    private VideoView mVideoView;
	private String playUrl;
	private Button videoFinalInfoBtn;
	/**
	 * Identifiers of the current video, taken from the fragment arguments in onCreateView.
	 */
	private String mediaid = "";
	private String columcode = "";
    private String videoType = "";
    private String videoTitle = "";
    private String videoTime = "";
    private String videoDesc = "";
    private FragmentTransaction ft;
    private VideoInfoFragment infoFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing container with false gives the layout its parent's layout params without
		// attaching it; the fragment manager adds the view itself.
		View view = inflater.inflate(R.layout.fragment_live_final_correlation, container,false);
		correlationListView = (ListView) view.findViewById(R.id.live_final_correlation_listview);
		correlationList = new ArrayList<HashMap<String,Object>>();	
		adapter = new VideoFinalCorrelationAdapter(getActivity(), getActivity(), correlationList);
		correlationListView.setAdapter(adapter);
		// The fragment must be created with arguments holding mediaid and columcode;
		// getArguments() returns null when none were set, and the next line would then throw.
		Bundle bundle = getArguments();
		mediaid = bundle.getString("mediaid");
		columcode = bundle.getString("columcode");
		// The recommendation request starts each time the view is created, and rows appear only
		// once its reply arrives.
		getCorrelationData(columcode,mediaid);
		return view;
	}
	/**
	 * 获取相关推荐视频列表
	 * @param columnCode
	 */
	private void getCorrelationData(String columnCode,String mediaid) {
		HttpUtils  http = new HttpUtils();	
		// The recommendation URL is built from both the column code and the media id.
		http.send(HttpRequest.HttpMethod.GET, AppConst.getVideoRecommend(columnCode, mediaid), new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				List<VideoCorrelation> list =  gson.fromJson(responseInfo.result, new TypeToken<List<VideoCorrelation>>() {
				}.getType());
				// Each recommended item becomes one map, appended after any rows already present,
				// since the list is never cleared here.
				for(int i=0;i<list.size();i++){
					HashMap<String, Object> map = new HashMap<String,Object>();
					map.put("TIME", list.get(i).getMediatime());
					map.put("GUID", list.get(i).getMediaid());
					map.put("PCOLUMNCODE", list.get(i).getPcolumncode());
					map.put("LONGTITLE", list.get(i).getMedianame());
					correlationList.add(map);
				}
				// One notify after the loop redraws the list once for the whole batch.
				adapter.notifyDataSetChanged();
			}

			// A failed request leaves the list as it is, empty on first load, and shows no
			// message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}			
		});
	}
	/**
	 * 接收父容器的对象
	 * @param titleTextView
	 */
	public void setTitleTextView(TextView titleTextView){
		this.titleTextView = titleTextView;
	}
	public void setVideoView(VideoView videoView){
		this.mVideoView = videoView;
	}
	public void setFragmentTransaction(FragmentTransaction ft){
		this.ft = ft;
	}
	public void setInfoButton(Button infoBtn){
		this.videoFinalInfoBtn = infoBtn;
	}
	/**
	 * 根据媒体id获取视频信息并切换播放地址
	 */
	private void getPlayurl(String columcode, String mediaid) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, AppConst.getVideoInfoByMediaid(mediaid), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				VideoInfo info = gson.fromJson(responseInfo.result, new TypeToken<VideoInfo>() {
				}.getType());
				videoType = info.getVodType();
				videoTitle = info.getTitle();
				videoTime = info.getVideotime();
				videoDesc = info.getDescription();
				playUrl = info.getPlayurl();
				if (playUrl != null) {
					mVideoView.pause();
					if (playUrl.startsWith("http:")) {
						mVideoView.setVideoURI(Uri.parse(playUrl));
					} else {
						mVideoView.setVideoPath(playUrl);
					}
				}
				videoFinalInfoBtn.performClick();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 * Adapter over the list passed in, which is correlationList itself, so rows added by
	 * getCorrelationData show after notifyDataSetChanged.
	 */
	public class VideoFinalCorrelationAdapter extends BaseAdapter{
		private List<HashMap<String, Object>> list;
	    private Context context;
	    private LayoutInflater mInflater;
	    private Activity activity;
	    private int selectedPosition = 0;

		
		public VideoFinalCorrelationAdapter(Activity activity,Context context, List<HashMap<String, Object>> list) {
			this.list = list;
			this.context = context;
			this.activity = activity;
			// The inflater comes from the given context's system service; activity is kept
			// separately so a row click can finish it.
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int index, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				// A row is inflated only when nothing is recycled; its button is found once and
				// stored as the view's tag.
				convertView = mInflater.inflate(
						R.layout.video_correlation_listview_item, null);
				holder = new GridHolder();
				holder.button = (Button) convertView.findViewById(R.id.video_correlation_item_btn);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			//点击推荐视频跳转到视频播放页面
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				// A fresh listener is set on each call with the row's own index captured, so a
				// recycled button opens the item it now shows.
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoFinalActivity.class);
					// toString throws if the map lacks the key or holds null, so every row must
					// carry GUID and PCOLUMNCODE; a missing LONGTITLE goes as no name.
					intent.putExtra("mediaid", list.get(index).get("GUID").toString());
					intent.putExtra("columcode", list.get(index).get("PCOLUMNCODE").toString());
					intent.putExtra("videoname", (String) list.get(index).get("LONGTITLE"));
					context.startActivity(intent);
					// Finishing the current activity means Back from the newly started
					// VideoFinalActivity does not return to this one.
					activity.finish();
				}
			});
			
			// Maps added by getCorrelationData are never null; a null LONGTITLE reaches setText as
			// null, which a TextView shows as empty.
			if (list.get(index) != null) {
				holder.button.setText((String) list.get(index).get("LONGTITLE"));
			}
			return convertView;
		}
		/**
		 * 持有类
		 * 
		 */
		private class GridHolder {
			/**
			 * The row's only view, kept so a recycled row skips findViewById.
			 */
			Button button;
		}
	}
}

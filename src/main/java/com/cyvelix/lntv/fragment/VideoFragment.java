/*
 * Shows the on-demand category grid. On view creation it builds an empty list of maps that the
 * grid adapter shares, registers itself as the HttpManager callback and requests the category list
 * under the key "cache_video". When the answer arrives, the JSON is parsed into VideoFirst
 * objects, copied into the shared list as maps with the keys "image", "name" and "columncode", and
 * the adapter is told to redraw. Pulling down repeats the request with the refresh flag set.
 * Tapping a cell opens VideoSecondActivity with that cell's code and name.
 */
package com.cyvelix.lntv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.VideoSecondActivity;
import com.cyvelix.lntv.adapter.ClassifyGridViewAdapter;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.VideoFirst;
import com.cyvelix.lntv.utils.HttpManager;
import com.cyvelix.lntv.utils.HttpManager.OnHttpCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点播
 * 
 */
public class VideoFragment extends Fragment implements OnHttpCallBackListener{
	/**
	 * One manager per fragment; its callback is pointed at this fragment in onCreateView before
	 * the first request is sent, so the first answer has somewhere to go.
	 */
	private HttpManager manager=new HttpManager();
	private PullToRefreshGridView classifyGridView;
	/**
	 * The adapter holds this same list instance, so the list is cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<HashMap<String, Object>> list;
	private ClassifyGridViewAdapter classifyGridViewAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		list=new ArrayList<HashMap<String,Object>>();
		classifyGridView = (PullToRefreshGridView) view.findViewById(R.id.video_classify_gridview);
		// Only pull-down refresh is enabled, so there is no pull-up loading of further items.
		classifyGridView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		//列表适配器
		classifyGridViewAdapter=new ClassifyGridViewAdapter(getActivity(),list);
		classifyGridView.setAdapter(classifyGridViewAdapter);
		classifyGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(getActivity(),VideoSecondActivity.class);
				// arg2 is the tapped position, used directly as an index into list; the extra is
				// named "columcode" while the map key it reads is "columncode".
				intent.putExtra("columcode", list.get(arg2).get("columncode").toString());
				intent.putExtra("name", list.get(arg2).get("name").toString());
				startActivity(intent);
			}
		});
		classifyGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull passes true, while the first load in onCreateView passes false.
				getClassifyData(true);
			}
		});	
		// 设置请求回调
		manager.setOnHttpCallBackListener(this);
		// 获取点播分类
		getClassifyData(false);
		return view;
	}
	/**
	 * 获取分类
	 */
	private void getClassifyData(boolean isRefresh) {
		// "cache_video" comes back as the key argument of onHttpCallBack, which ignores it because
		// this is the only request the fragment sends.
		manager.get("cache_video", AppConst.VIDEO_FIRST_URL, isRefresh);
	}

	@Override
	public void onHttpCallBack(String key, boolean isSuccess, String result) {
		if(isSuccess){
			Gson gson=new Gson();
			//加载分类信息
			List<VideoFirst> videoList=gson.fromJson(result, new TypeToken<List<VideoFirst>>(){}.getType());
			// Clearing first makes a refresh replace the categories rather than append to them: 8
			// old entries and a reply of 6 leave 6.
			list.clear();
			for (int i = 0; i < videoList.size(); i++) {
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("image", videoList.get(i).getImgurl());
				map.put("name", videoList.get(i).getColumnname());
				map.put("columncode", videoList.get(i).getColumncode());
				list.add(map);
			}
			classifyGridViewAdapter.notifyDataSetChanged();
			classifyGridView.onRefreshComplete();
		}else{
			// The answer may come after the screen was closed, when there is no activity to toast on.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "网络错误!", Toast.LENGTH_SHORT).show();
			}
			// The indicator is closed on failure too, so a failed pull does not stay in the
			// refreshing state.
			classifyGridView.onRefreshComplete();
		}
	}
}

/*
 * Lists items related to a live entry. It reads guid from the fragment arguments and fetches a
 * JSON array for it with an xUtils GET. Each element becomes a map of six uppercase fields, the
 * maps are appended to the list the adapter was built with, and the adapter is asked to redraw. A
 * failed request shows a network-error toast only while the fragment still has an activity.
 */
package com.cyvelix.lntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.adapter.LiveFinalCorrelationAdapter;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.LiveCorrelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播-->关联类
 */
public class LiveFinalCorrelationFragment extends Fragment{
	
	private ListView correlationListView;
	/**
	 * Created empty in onCreateView and handed to the adapter; rows are only appended and never
	 * cleared, so each successful response adds to what is shown.
	 */
	private List<HashMap<String, Object>> correlationList;
	private LiveFinalCorrelationAdapter adapter;
	private String guid="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_live_final_correlation,container,false);
		correlationListView=(ListView) view.findViewById(R.id.live_final_correlation_listview);
		
		correlationList=new ArrayList<HashMap<String,Object>>();
		adapter=new LiveFinalCorrelationAdapter(getActivity(),getActivity(),correlationList);
		correlationListView.setAdapter(adapter);
		
		// Requires an arguments bundle; a missing guid key yields null, which is then passed on to
		// the URL builder.
		guid=getArguments().getString("guid");
		
		getCorrelationData(guid);
		
		return view;
	}
	
	private void getCorrelationData(String guid){
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				AppConst.getLiveByGuid("http://app.tvstation.example/tvapp/liveinterface_liverecommed.do?guid=#guid#", guid),
			    new RequestCallBack<String>(){

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	Gson gson=new Gson();
			        	// Gson yields null for an empty body, which adds no rows.
			        	List<LiveCorrelation> list=gson.fromJson(responseInfo.result,new TypeToken<List<LiveCorrelation>>(){}.getType());
			        	for (int i = 0; list != null && i < list.size(); i++) {
			        		// Keys match the model getters in upper case, e.g. getLONGTITLE is
			        		// stored under LONGTITLE.
			        		HashMap<String,Object> map=new HashMap<String, Object>();
							map.put("TIME", list.get(i).getTIME());
							map.put("GUID", list.get(i).getGUID());
							map.put("PCOLUMNCODE", list.get(i).getPCOLUMNCODE());
							map.put("IMGURL", list.get(i).getIMGURL());
							map.put("MEDIATIME", list.get(i).getMEDIATIME());
							map.put("LONGTITLE", list.get(i).getLONGTITLE());
							correlationList.add(map);
						}
			        	adapter.notifyDataSetChanged();
			        }

			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	if (getActivity() != null) {
			        		Toast.makeText(getActivity(), "网络错误!", Toast.LENGTH_SHORT).show();
			        	}
			        }
			});
	}

}

/*
 * Sends asynchronous GET requests through xUtils' HttpUtils and reports each result to a single
 * listener along with the caller's key. A successful body is stored in ACache under that key. On
 * failure, the last cached body is delivered as a success if one exists; otherwise the error
 * message is delivered with success false. The listener must be set before the response arrives,
 * because setCallBack drops results when none is registered.
 */
package com.cyvelix.lntv.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.application.MyApp;
import com.cyvelix.lntv.news.ACache;

public class HttpManager{
	//缓存Key值
	public static final String KEY_VIDEO = "cache_video";
	public static final String KEY_BANNERINFO = "cache_bannerInfo";
	public static final String KEY_RECOMMENDINFO = "cache_RecommendInfo";
	/**
	 * A format pattern; callers fill %s with String.format to get a separate key per channel.
	 */
	public static final String KEY_CHANNEL = "cache_channel_%s";

	private OnHttpCallBackListener mListener;
	private ACache mCache;

	public HttpManager() {
		mCache =ACache.get(MyApp.getInstance().getApplicationContext());
	}
	/**
	 * key names both the cache entry and the callback, and a cached body is delivered only after a
	 * request has failed.
	 */
	public void get(final String key,String url,boolean flush){
		HttpUtils http = new HttpUtils();  
		http.send(HttpRequest.HttpMethod.GET, 
				url,
                new RequestCallBack<String>() {
            @Override  
            public void onStart() {
				super.onStart();
			}
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stored before the callback so that a later failed request for the same key can
				// fall back to this body.
				mCache.put(key,responseInfo.result);
				setCallBack(key,true,responseInfo.result);
            }
            @Override  
            public void onFailure(HttpException error, String msg) {
                // 请求失败时优先使用缓存数据
                String result = mCache.getAsString(key);
                if(result != null){
                    setCallBack(key,true,result);
                }else{
                    setCallBack(key,false, msg);
                }
            }
        });
	}
	
	private void setCallBack(String key,boolean success,String result){
		// Results are neither delivered nor logged while no listener is set.
		if(mListener != null){
			mListener.onHttpCallBack(key, success, result);
			System.out.println("key:"+key+"---success:"+success+"-----result:"+result);
		}
	}
	
	/**
	 * When one listener serves several requests, callers tell the responses apart by key.
	 */
	public interface OnHttpCallBackListener{
		public void onHttpCallBack(String key,boolean success,String result);
	}
	public void setOnHttpCallBackListener(OnHttpCallBackListener listener){
		mListener = listener;
	}
}

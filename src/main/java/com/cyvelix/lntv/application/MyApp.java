/*
 * Application subclass, created before any other app component: it keeps itself in a static field,
 * registers one connectivity receiver for the whole app, and creates the Volley request queue that
 * getRequestQueue hands out.
 */
package com.cyvelix.lntv.application;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyvelix.lntv.broadcast.NetworkBroadcastReceiver;

public class MyApp extends Application{

	private RequestQueue mQueue;  
	private static MyApp instance;  
    /**
     * Returns null until onCreate has assigned instance.
     */
    public static MyApp getInstance(){  
        return instance;  
    }  
    @Override  
    public void onCreate() {  
    	//注册网络监听广播
    	super.onCreate();
    	instance=this;
     	NetworkBroadcastReceiver recevier=new NetworkBroadcastReceiver();
    	IntentFilter filter=new IntentFilter();
    	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	registerReceiver(recevier, filter);
        mQueue = Volley.newRequestQueue(this);   
    }
    public RequestQueue getRequestQueue(){
    	return mQueue;
    }

}

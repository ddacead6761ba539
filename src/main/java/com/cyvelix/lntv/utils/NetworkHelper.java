/*
 * Keeps network flags and switches for the whole process in the private "NetworkConfig"
 * SharedPreferences file. getInstance builds a single instance lazily with double-checked locking;
 * the Context passed on the first call is the one kept, and later contexts are ignored. Each
 * setter writes its boolean through one shared editor and commits at once, and each getter returns
 * false for a key that was never written.
 */
package com.cyvelix.lntv.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class NetworkHelper {
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	/**
	 * volatile makes the fully built instance visible to threads that read the field outside the
	 * synchronized block.
	 */
	private static volatile NetworkHelper helper;
	
	private NetworkHelper(Context context){
		setting = context.getSharedPreferences("NetworkConfig", Context.MODE_PRIVATE);
		editor = setting.edit();
	}
	
	public static NetworkHelper getInstance(Context context){
		if(helper == null){
			synchronized (NetworkHelper.class) {
				if(helper == null){
					helper = new NetworkHelper(context);
				}
			}
		}
		return helper;
	}
	
	/**
	 * 是否wifi 已连接
	 */
	public boolean getNetWiFi(){
		return setting.getBoolean("netWiFi", false);
	}
	
	public void setNetWiFi(boolean netWiFi){
		editor.putBoolean("netWiFi", netWiFi);
		// commit() writes synchronously on the calling thread before returning.
		editor.commit();
	}
	
	/**
	 * 是否移动网络连接
	 */
	public boolean getNetMobile(){
		return setting.getBoolean("netMobile", false);
	}
	
	public void setNetMobile(boolean netMobile){
		editor.putBoolean("netMobile", netMobile);
		editor.commit();
	}
	
	public boolean getNetConnected(){
		return setting.getBoolean("netConnected", false);
	}
	
	public void setNetConnected(boolean netConnected){
		editor.putBoolean("netConnected", netConnected);
		editor.commit();
	}
	
	/**
	 * The switch values are stored separately from the connection-state flags above, and nothing
	 * here keeps the two in step.
	 */
	public boolean get3GSwitch(){
		return setting.getBoolean("switch3G", false);
	}
	
	public void set3GSwitch(boolean flag){
		editor.putBoolean("switch3G", flag);
		editor.commit();
	}
	
	public boolean getWifiSwitch(){
		return setting.getBoolean("switchWiFi", false);
	}
	
	public void setWifiSwitch(boolean flag){
		editor.putBoolean("switchWiFi", flag);
		editor.commit();
	}
}

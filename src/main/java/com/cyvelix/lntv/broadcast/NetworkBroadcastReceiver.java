/*
 * Updates connectivity state on each connectivity broadcast. It reads the wifi and mobile states,
 * records each one plus an overall connected flag in NetworkHelper, and passes that overall flag
 * to the news connection listener when one is set. netStatus is a field, so its value carries from
 * one broadcast to the next on the same receiver instance, and it decides whether the 2G/3G toast
 * is shown.
 */
package com.cyvelix.lntv.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.cyvelix.lntv.news.NewsManger;
import com.cyvelix.lntv.utils.NetworkHelper;

/**
 *监听网络信息
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver{
	/**
	 * Reset to false at the start of each broadcast and set by either connected network; this is
	 * the value handed to the listener.
	 */
	public boolean netConnectd;
	//网络状态 0:无网络 1:wifi   2：移动网络
	int netStatus=0;
	@Override
	public void onReceive(Context context, Intent arg1) {
		netConnectd=false;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           
		//获取wifi的状态
		NetworkInfo.State state = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkHelper.getInstance(context).setNetWiFi(NetworkInfo.State.CONNECTED == state);
        if (NetworkInfo.State.CONNECTED == state) {
        	netConnectd=true;
        	Log.w("网络监测", "wifi");
        	NetworkHelper.getInstance(context).setNetConnected(true);
        	netStatus=1;
        }
        //获取移动网络(3g/2g)的连接状态
        // A device without a mobile radio (tablet, TV box) has no mobile network info.
        NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        state = mobile == null ? NetworkInfo.State.UNKNOWN : mobile.getState();
        NetworkHelper.getInstance(context).setNetMobile(NetworkInfo.State.CONNECTED == state);
        if (NetworkInfo.State.CONNECTED == state) {
        	netConnectd=true;
        	Log.w("网络监测", "3g");
        	NetworkHelper.getInstance(context).setNetConnected(true);
        	// The toast appears only when the 3G switch is on. netStatus still holds the previous
        	// broadcast's value unless wifi set it to 1 just above. For example, mobile-only twice
        	// in a row finds 2 and stays silent, while wifi plus mobile finds 1 and shows it.
        	if (NetworkHelper.getInstance(context).get3GSwitch()) {
				switch (netStatus) {
				case 0:
					this.showTip(context, "正在使用2G/3G模式");
					break;
				case 1:
					this.showTip(context, "正在使用2G/3G模式");
					break;
				case 2:
					break;
				default:
					this.showTip(context, "正在使用2G/3G模式");
					break;
				}
			}
        	netStatus=2;
        } 
        // Neither network is connected: the phone is offline (each network's flag is stored above).
        if(netConnectd==false){
        	Log.w("网络监测", "无");
        	NetworkHelper.getInstance(context).setNetConnected(false);
        	netStatus=1;
        }
        // 通知新闻页网络变化
        NewsManger.ConnectionChangeListener listener = NewsManger.getInstance().getConnectionChangeListener();
        // No listener may be registered, e.g. while no news page has set one, so the notification
        // is skipped then.
        if (listener != null) {
        	listener.connectionChange(netConnectd);
        }
	}
	
	private void showTip(Context context,String info){
		Toast.makeText(context, info, Toast.LENGTH_LONG).show(); 
	}
}

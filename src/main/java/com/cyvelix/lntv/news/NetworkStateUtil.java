/*
 * Static checks of the device's network state through the system connectivity and Wi-Fi services;
 * each call reads the current state and keeps nothing.
 */
package com.cyvelix.lntv.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkStateUtil {

    /**
     * 判断网络是否连接
     */
    public static boolean isConnected(Context context) {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfos = cm.getAllNetworkInfo();
        // The result is true as soon as any reported network is connected; a null array counts as
        // not connected.
        if (netInfos != null) {
            for (NetworkInfo ni : netInfos) {
                if (ni.isConnected()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 判断wifi是否连接
     */
    public static boolean isWlan(Context context) {
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Wi-Fi counts as connected only when it is enabled and holds a non-zero address; missing
        // connection info is treated as address 0.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();

        return mWifiManager.isWifiEnabled() && ipAddress != 0;
    }
}

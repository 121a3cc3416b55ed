/*
 * Reports Wi-Fi only when an active network exists, is connected and has type TYPE_WIFI; no active
 * network gives false. CtGlobalDataCenter.applicationContext must be set first, or the lookup
 * throws NullPointerException.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class NetUtils {

    /**
     * 当前网络是否为已连接的Wi-Fi
     */
    public static boolean hasWifiNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CtGlobalDataCenter.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

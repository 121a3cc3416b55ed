/*
 * Process-wide context slot; null until the app assigns it, read by NetUtils.
 */
package com.uc108.gamecenter.commondata;

import android.content.Context;

/**
 * 应用的全局数据，由应用启动时设置
 */
public class CtGlobalDataCenter {
    public static Context applicationContext;
}

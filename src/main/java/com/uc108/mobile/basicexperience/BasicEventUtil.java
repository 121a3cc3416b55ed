/*
 * onEvent writes one log line per event under tag BasicEvent. A group's first event stores the
 * elapsed-realtime clock in startTimes, and later events with withWasteTime append the time since
 * then. For example, a start at 1000 ms and an event at 1250 ms give wasteTime=250. A group that
 * was never started gets no wasteTime.
 */
package com.uc108.mobile.basicexperience;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录埋点：写入Android日志，代替统计服务
 */
public class BasicEventUtil {
    private static final String TAG = "BasicEvent";

    //第一次进app时由应用设置
    public static boolean isFirstStart;

    //各父点位计时开始的时间
    private static final Map<Integer, Long> startTimes = new HashMap<Integer, Long>();

    public static void onEvent(EventType eventType) {
        long now = SystemClock.elapsedRealtime();
        if (eventType.isFirstEvent) {
            startTimes.put(eventType.fatherEvent, now);
        }
        String record = "event=" + eventType.getEvent() + " father=" + eventType.getFatherEventData();
        Long startTime = startTimes.get(eventType.fatherEvent);
        if (eventType.withWasteTime && startTime != null) {
            record += " wasteTime=" + (now - startTime);
        }
        Log.i(TAG, record);
    }
}

/*
 * Watches quota use and posts over-limit notifications. onLiuliangChange records whether the
 * idle-time period is active, and keeps it only when the "liuliang_night" setting is 2.
 * onDiaryChange reads that flag, takes quota and usage for the matching bucket from Record's
 * stored values, and picks one of three notices. Each notice method keeps its own timestamp, so it
 * fires at most once per 12 hours. Each posts under its own tag and id, so the three can be shown
 * side by side.
 */
package com.melmevo.liuliang.liuliang;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.melmevo.function.message.XLog;
import com.melmevo.function.setting.XSetting;
import com.melmevo.liulianglib.R;

import java.util.Map;

public class Notice implements

Diary.OnDiaryChangeListener,
Extract.OnLiuliangChangeListener

{
    /**
     * Used for settings lookups, reading Record's preferences and getting the notification
     * service.
     */
    Context context;

    public Notice(Context context) {
        this.context = context;
    }
    
    /**
     * Compares today's mobile usage with an even share of what is left this month, or warns once
     * the quota is exceeded. When remaining is exactly 0, no notice is posted.
     */
    @Override
    public void onDiaryChange(long liuliang_all, long liuliang_gprs) {
        
        XLog.xLog("判断是否闲时");
        XLog.xLog("isNight : " + isNight);
        long userSet;
        long userUsed;
        // The setting is checked again here, so switching idle mode off after isNight was set
        // stops night checks at once.
        if (isNight) {
            // 判断闲时提醒
            if (XSetting.xget_int(context, "liuliang_night") != 2)
                return;
            userSet = Record.getUserSet_Night(context);
            userUsed = Record.getUsedNight(context);
        } else {
            userSet = Record.getUserSet_Day(context);
            userUsed = Record.getUsedDay(context);
        }
        Time thisTime = new Time();
        thisTime.setToNow();
        int thisDay = thisTime.monthDay;
        // monthDay is 1-based and getActualMaximum gives the length of the current month, e.g. 30
        // for a 30-day month.
        int maxDay = thisTime.getActualMaximum(Time.MONTH_DAY);

        // Used amounts include the revise offset, so a quota of 3000 with used 3500 gives
        // remaining -500 and an exhausted-quota notice.
        long remaining = userSet - userUsed;
        XLog.xLog("总流量" + userSet);
        XLog.xLog("已用流量" + userUsed);
        if (remaining > 0) {
            // On the last day of the month day_leave is 0, so the daily check is skipped and
            // nothing divides by zero.
            int day_leave = maxDay - thisDay;
            XLog.xLog("剩余天数" + day_leave);
            if (day_leave > 0) {

                // Integer daily allowance. Example: quota 3000, used 1000, day 20 of 30 gives
                // day_leave 10 and qiwang 200, so today's usage above 200 raises noticeToday.
                long qiwang = remaining / day_leave;
                XLog.xLog("当日" + liuliang_gprs);
                XLog.xLog("期望" + qiwang);
                if (liuliang_gprs > qiwang) {
                    // 提醒1
                    noticeToday();
                }

            }
        } else if (remaining < 0) {
            XLog.xLog("超限");
            if (isNight) {
                // 流量耗尽提醒 —— 闲时
                noticeNight();
            } else {
                // 流量耗尽提醒
                noticeMonth();
            }
        }

    }

    private final long dayM = 24 * 60 * 60 * 1000;/* 24 * 60 * 60 * 1000 */
    /**
     * 86,400,000 ms per day, so NoticeM is 43,200,000 ms, the 12-hour gap between repeats of any
     * one notice.
     */
    private final long NoticeM = dayM / 2;// 每半天提示一次

    long lastNoticeTimeToday;

    private final void noticeToday() {

        long thisTime = System.currentTimeMillis();
        // lastNoticeTimeToday starts at 0, so the first call always passes. While notices are
        // disabled it is reset to 0, so the first check after enabling them is not held back by
        // the 12-hour limit.
        if (thisTime - lastNoticeTimeToday > NoticeM) {
            if (XSetting.xget_boolean(context, "liuliang_shouldnotice")) {
                String contentText = "今天您用了太多流量！";
                Notification notification = new Notification( R.drawable.iclogo, "", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                        "cc.kenai"), 0);
                notification.setLatestEventInfo(
                        context, "流量超限提醒", contentText, pi);
                // DEFAULT_ALL uses the default sound, vibration and lights. AUTO_CANCEL removes
                // the notice when the user taps it.
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_SHOW_LIGHTS;
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Reposting with the same tag and id replaces the existing notice instead of
                // adding another.
                nm.notify("notice1", 23452345, notification);
                lastNoticeTimeToday = thisTime;
            } else {
                lastNoticeTimeToday = 0;
            }

        }
    }

    long lastNoticeTimeMonth;

    private final void noticeMonth() {

        long thisTime = System.currentTimeMillis();
        if (thisTime - lastNoticeTimeMonth > NoticeM) {
            if (XSetting.xget_boolean(context, "liuliang_shouldnotice")) {
                String contentText = "本月您用了太多流量！";
                Notification notification = new Notification( R.drawable.iclogo, "", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                        "cc.kenai"), 0);
                notification.setLatestEventInfo(
                        context, "流量超限提醒", contentText, pi);
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_SHOW_LIGHTS;
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify("notice2", 23452346, notification);
                lastNoticeTimeMonth = thisTime;
            } else {
                lastNoticeTimeMonth = 0;
            }
        }

    }

    long lastNoticeTimeNight;

    /**
     * Same throttle and setting check as noticeToday, with its own timestamp, tag and id.
     */
    private final void noticeNight() {

        long thisTime = System.currentTimeMillis();
        if (thisTime - lastNoticeTimeNight > NoticeM) {
            if (XSetting.xget_boolean(context, "liuliang_shouldnotice")) {
                String contentText = "本月您用了太多闲时流量！";
                Notification notification = new Notification( R.drawable.iclogo, "", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                        "cc.kenai"), 0);
                notification.setLatestEventInfo(
                        context, "闲时流量超限提醒", contentText, pi);
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_SHOW_LIGHTS;
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify("notice3", 23452347, notification);
                lastNoticeTimeNight = thisTime;
            } else {
                lastNoticeTimeNight = 0;
            }
        }

    }
    
    private boolean isNight;
    /**
     * Last raw flag received. The setting is read again only when the incoming flag flips;
     * repeated equal events are ignored.
     */
    boolean cache = false;
    @Override
    public void onLiuliangChange(int night_mode, boolean isNight,
            long change_all, long change_gprs) {
        if (cache != isNight) {
            // Example: cache false, incoming true with setting 2 sets isNight true; with any other
            // setting isNight stays false, but cache still becomes true.
            if (XSetting.xget_int(context, "liuliang_night") == 2) {
                this.isNight = isNight;
                XLog.xLog("改变是否闲时");
                XLog.xLog("isNight : " + isNight);
            } else
                this.isNight = false;
            cache = isNight;
        }

    }
    /**
     * Per-app usage events are not used for notices.
     */
    @Override
    public void onAppLiuliangChange(int night_mode, boolean isNight,
            boolean isGPRS, Map<String, Long> map) {
    }
}

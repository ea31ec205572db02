/*
 * Keeps this month's traffic totals in the "liuliang_record" preferences file. It adds the deltas
 * from onLiuliangChange to an all-traffic counter and a mobile counter, and splits mobile use into
 * day and idle buckets according to night_mode. Per-app totals build up in two maps, and usage
 * from listed apps is taken off through the revise offsets. Listeners get (quota, used + offset)
 * for the active bucket whenever the quota changes or usage moves by more than 100000. jiancha
 * clears everything at the monthly reset. Static getters and setters work on the stored file, and
 * each setter broadcasts SettingsReload so a live instance reloads. create registers the receiver
 * and starts a half-hourly alarm that hands totals to RecordDatebace; destroy undoes this.
 */
package com.melmevo.liuliang.liuliang;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.Time;

import com.melmevo.function.message.XLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 流量限额<br>
 * 此类不进行线程同步，请确保在主线程中使用
 */
public class Record implements Extract.OnLiuliangChangeListener {
    /**
     * Chooses between native string sets (SDK above 10) and a JSON string when storing the app
     * set.
     */
    public static final int SDK = android.os.Build.VERSION.SDK_INT;
    
    public static final String FileName = "liuliang_record";// 常数字符串
    private static final String SettingsReload = "com.melmevo.liuliang.Action.SettingsReload";// 常数字符串
    private static final String RecordBroadcast = "com.melmevo.liuliang.Action.Record";// 常数字符串

    private final SharedPreferences sharedPreferences;// 数据库
    private final RecordDatebace recordDatebace;
    /**
     * Listeners are notified in insertion order; adding the same listener twice makes it receive
     * every callback twice.
     */
    private final Vector<OnRecordChangeListener> listeners = new Vector<OnRecordChangeListener>();// 回调函数存储
    /**
     * Per-package totals over all networks, stored as the map's toString text under "map_all" and
     * parsed back by initMap_all.
     */
    private final Map<String, Long> map_all;// key=package,value=流量
    private final Map<String, Long> map_gprs;// key=package,value=流量
    private final Context context;

    /**
     * Month (0-11, from Time.month) of the last reset. It is -1 when none is stored, so for
     * example month 5 gives a gap of 6 and forces a reset.
     */
    int cache_month;
    long liuliang_all;// 所有流量
    long liuliang_gprs;// 数据流量
    long liuliang_gprs_day;// 数据流量(日)
    long liuliang_gprs_night;// 数据流量(闲时)
    /**
     * Offsets added to the counted day and idle usage so the reported value matches a real figure
     * entered through setRevise_Day or setRevise_Night.
     */
    long revise_day;// 数据流量补偿(日)
    long revise_night;// 数据流量补偿(闲时)

    /**
     * Last mode and flag seen by onLiuliangChange. addListener and the SettingsReload handler
     * report the idle pair only when the flag is true and the mode is 2.
     */
    boolean isNight_cache;
    int night_mode_cache;
    Timer timer;

    /**
     * Snapshot of package names whose mobile usage is taken off the revise offsets. It is read
     * once when built and rebuilt on every SettingsReload.
     */
    public static class AppRevise {
        public Set<String> set;

        public AppRevise(Context context) {
            set = getSet(context);
        }

        public static void add(Context context, String name) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FileName, Context.MODE_PRIVATE);
            // The stored set is copied before it is changed, because a set returned by
            // SharedPreferences.getStringSet must not be modified.
            Set<String> set = new HashSet<String>(getStringSet(sharedPreferences));
            set.add(name);
            saveStringSet(sharedPreferences, set);
            reloadSettings(context);
        }

        public static void remove(Context context, String name) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FileName, Context.MODE_PRIVATE);
            Set<String> set = new HashSet<String>(getStringSet(sharedPreferences));
            set.remove(name);
            saveStringSet(sharedPreferences, set);
            reloadSettings(context);
        }

        public static Set<String> getSet(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FileName, Context.MODE_PRIVATE);
            return getStringSet(sharedPreferences);
        }
    }

    /**
     * Clamped to 1-28 by loadSettings. It is 0 until loadSettings first runs.
     */
    private int resetDay;// 重置日期
    AppRevise appRevise;
    long userset_gprs;// 用户设定流量
    long userset_gprs_night;// 用户设定流量
    /**
     * Last pair sent to listeners; recordChange compares new values against these.
     */
    long last_userset_gprs;// 用于比较的流量
    long last_month_gprs;// 用于比较的流量

    public Record(Context context) {
        this.context = context;

        sharedPreferences = context.getSharedPreferences(FileName, Context.MODE_PRIVATE);// 获取数据库
        recordDatebace = new RecordDatebace(sharedPreferences);
        cache_month = sharedPreferences.getInt("month", -1);
        // jiancha runs before the counters are read, so a reset writes zeros first and the reads
        // below pick them up. resetDay is still 0 here, so only the month gap can trigger that
        // reset. The maps are not built yet, which is why reset checks them for null.
        jiancha();
        loadSettings();
        appRevise = new AppRevise(context);

        liuliang_all = sharedPreferences.getLong("liuliangAll", 0);
        liuliang_gprs = sharedPreferences.getLong("liuliangGprs", 0);
        liuliang_gprs_day = sharedPreferences.getLong("liuliangGprsDay", 0);
        liuliang_gprs_night = sharedPreferences.getLong("liuliangGprsNight", 0);

        map_all = initMap_all(sharedPreferences);
        map_gprs = initMap_gprs(sharedPreferences);

    }

    /**
     * Any Record whose receiver is registered reloads its settings when this arrives.
     */
    public static void reloadSettings(Context context) {
        context.sendBroadcast(new Intent(SettingsReload));
    }

    /**
     * The alarm action saves a snapshot to RecordDatebace. SettingsReload rereads quotas, offsets
     * and the app set, then pushes the active pair through recordChange, which notifies only if
     * the quota changed or usage moved by more than 100000.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RecordBroadcast)) {
                XLog.xLog("收到数据库更新广播");
                onTimeArrive();
            } else if (action.equals(SettingsReload)) {
                XLog.xLog("收到用户参数更新广播");
                loadSettings();
                appRevise = new AppRevise(context);
                if (isNight_cache && night_mode_cache == 2)
                    recordChange(userset_gprs_night, liuliang_gprs_night
                            + revise_night);
                else
                    recordChange(userset_gprs, liuliang_gprs_day + revise_day);
            }

        }

    };

    /**
     * destroy dereferences timer, unregisters receiver and cancels the alarm, so it must only be
     * called after create. The alarm is first scheduled 15 s after create.
     */
    public void create() {

        // Both actions go to the same receiver, so reloads and snapshots run on the thread that
        // delivers broadcasts.
        IntentFilter it = new IntentFilter(RecordBroadcast);
        it.addAction(SettingsReload);
        context.registerReceiver(receiver, it);
        timer = new Timer();
        
        // This one-shot task calls sendUpdateBroadcast 15 s after create, which sets up the
        // repeating alarm.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendUpdateBroadcast(context);
            }
        }, 15000);

    }

    public void destroy() {
        context.unregisterReceiver(receiver);
        timer.cancel();
        timer = null;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled through a PendingIntent with the same action and request code 0
        // as the one scheduled.
        am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(RecordBroadcast), 0));
    }

    private static Map<String, Long> initMap_all(SharedPreferences sharedPreferences) {
        // Parses HashMap.toString output. Example: "{com.x=5, com.y=7}" becomes "com.x=5" and "
        // com.y=7", and the keys are trimmed. "{}" gives a single empty piece, which the length
        // check skips.
        String[] strings = sharedPreferences.getString("map_all", "{}")
                .replace("{", "").replace("}", "").trim().split(",");
        String[] s;
        Map<String, Long> map_all = new HashMap<String, Long>();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].length() > 1) {
                s = strings[i].split("=");
                map_all.put(s[0].trim(), Long.valueOf(s[1]));
            }
        }
        XLog.xLog("map初始化：" + map_all.toString());
        return map_all;
    }

    private static Map<String, Long> initMap_gprs(SharedPreferences sharedPreferences) {
        String[] strings = sharedPreferences.getString("map_gprs", "{}")
                .replace("{", "").replace("}", "").trim().split(",");
        String[] s;
        Map<String, Long> map_gprs = new HashMap<String, Long>();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].length() > 1) {
                s = strings[i].split("=");
                map_gprs.put(s[0].trim(), Long.valueOf(s[1]));
            }
        }
        XLog.xLog("map初始化：" + map_gprs.toString());
        return map_gprs;
    }

    /**
     * The new listener is told the current pair at once, without going through the recordChange
     * threshold. The method returns this so calls can be chained.
     */
    public Record addListener(OnRecordChangeListener listener) {
        listeners.add(listener);
        if (isNight_cache && night_mode_cache == 2)
            listener.onRecordChange(userset_gprs_night, liuliang_gprs_night
                    + revise_night);
        else
            listener.onRecordChange(userset_gprs, liuliang_gprs_day + revise_day);
        return this;
    }

    public Record removeListener(OnRecordChangeListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Throttles callbacks. Example: with the quota unchanged and a last value of 0, a new value of
     * 50000 sends nothing and 150000 notifies and becomes the new baseline. The parameter hides
     * the field of the same name.
     */
    private void recordChange(long userset_gprs, long month_gprs_revised) {

        // 处理流量变化的事务
        if (last_userset_gprs != userset_gprs
                || Math.abs(month_gprs_revised - last_month_gprs) > 100000) {
            int n = listeners.size();
            for (int i = 0; i < n; i++) {
                listeners.get(i).onRecordChange(userset_gprs, month_gprs_revised);
            }
            last_userset_gprs = userset_gprs;
            last_month_gprs = month_gprs_revised;
        }

    }

    // 作为事件的监听者
    // 当流量变化时告知当日已用流量
    @Override
    public void onLiuliangChange(int night_mode, boolean isNight,
            long change_all, long change_gprs) {
        night_mode_cache = night_mode;
        isNight_cache = isNight;
        liuliang_all += change_all;
        // The all-traffic and mobile totals always get the full delta; only the day and idle
        // buckets are split by mode.
        liuliang_gprs += change_gprs;

        // Mode 0 puts everything in the day bucket. Mode 1 adds half of idle mobile use to the day
        // bucket, by integer division, so 1001 adds 500. Mode 2 keeps idle use in its own bucket
        // with its own quota.
        if (night_mode != 0 && isNight) {
            if (night_mode == 1) {// 闲时流量计入日流量
                liuliang_gprs_day += (change_gprs / 2);
                sharedPreferences.edit()
                        .putLong("liuliangAll", liuliang_all)
                        .putLong("liuliangGprs", liuliang_gprs)
                        .putLong("liuliangGprsDay", liuliang_gprs_day).commit();
                recordChange(userset_gprs, liuliang_gprs_day
                        + revise_day);
            } else {// 闲时流量独立
                liuliang_gprs_night += change_gprs;
                sharedPreferences.edit()
                        .putLong("liuliangAll", liuliang_all)
                        .putLong("liuliangGprs", liuliang_gprs)
                        .putLong("liuliangGprsNight", liuliang_gprs_night)
                        .commit();
                recordChange(userset_gprs_night, liuliang_gprs_night
                        + revise_night);
            }
        } else {
            liuliang_gprs_day += change_gprs;
            sharedPreferences.edit()
                    .putLong("liuliangAll", liuliang_all)
                    .putLong("liuliangGprs", liuliang_gprs)
                    .putLong("liuliangGprsDay", liuliang_gprs_day).commit();
            recordChange(userset_gprs, liuliang_gprs_day
                    + revise_day);
        }

        // Runs after saving, so if a rollover is detected the delta just recorded is cleared along
        // with the rest.
        jiancha();
    }

    void jiancha() {// 月切换检测
        Time time = new Time();
        time.setToNow();
        int cha = time.month - cache_month;
        // A reset happens on or after resetDay once it is loaded, after a gap of more than one
        // month, or when the month went backwards other than from December to January (-11). For
        // example, with resetDay 1 and day 1 of month 4 missed, the reset comes at the next check.
        if ((resetDay > 0 && time.monthDay >= resetDay) || cha > 1 || (cha < 0 && cha != -11)) { // 判断是否应该重置
            // Once resetDay is reached, the first condition stays true for the rest of the month.
            // This check keeps the reset to one per month: with resetDay 15, day 15 of the new
            // month resets and day 16 does nothing.
            if (cache_month != time.month) { // 判断是否已经重置
                cache_month = time.month;
                reset(cache_month);
            }
        }
    }

    /**
     * Zeros the stored counters, offsets and maps and saves the month in one commit, then clears
     * the in-memory copies to match.
     */
    void reset(int month) {
        XLog.xLog("月流量清零");

        sharedPreferences.edit()
        .putInt("month", month)// 更新月份
        .putLong("liuliangAll", 0)// 所有流量
        .putLong("liuliangGprs", 0)// 数据流量
        .putLong("liuliangGprsDay", 0)// 数据流量(日)
        .putLong("liuliangGprsNight", 0)// 数据流量(闲时)
        .putLong("revise", 0)// 数据流量补偿(日)
        .putLong("revise_night", 0)// 数据流量补偿(闲时)
        .putString("map_all", "{}")
        .putString("map_gprs", "{}")
        .commit();

        if (map_all != null)
            map_all.clear();
        if (map_gprs != null)
            map_gprs.clear();
        
        liuliang_all = 0;// 所有流量
        liuliang_gprs = 0;// 数据流量
        liuliang_gprs_day = 0;// 数据流量(日)
        liuliang_gprs_night = 0;// 数据流量(闲时)
        revise_day = 0;// 数据流量补偿(日)
        revise_night = 0;// 数据流量补偿(闲时)
        
        if (recordDatebace != null) {
            recordDatebace.reset();
        }

    }

    /**
     * The default is 1, and the value is clamped so every month has the reset day; a stored 31
     * becomes 28.
     */
    public final void loadSettings() {
        resetDay = sharedPreferences.getInt("resetDay", 1);
        if (resetDay < 1) {
            resetDay = 1;
        } else if (resetDay > 28) {
            resetDay = 28;
        }
        revise_day = sharedPreferences.getLong("revise", 0);// 数据流量补偿(日)
        revise_night = sharedPreferences.getLong("revise_night", 0);// 数据流量补偿(闲时)
        userset_gprs = sharedPreferences.getLong("userset_gprs", 0);
        userset_gprs_night = sharedPreferences.getLong("userset_gprs_night", 0);
    }

    /**
     * These static getters read the stored file directly, so they work without an instance and
     * show the last committed values.
     */
    public static long getRevise_Day(Context context) {
        return context.getSharedPreferences(FileName, Context.MODE_PRIVATE).getLong("revise", 0);
    }

    public static long getRevise_Night(Context context) {
        return context.getSharedPreferences(FileName, Context.MODE_PRIVATE).getLong("revise_night", 0);
    }

    public static long getUserSet_Day(Context context) {
        return context.getSharedPreferences(FileName, Context.MODE_PRIVATE).getLong("userset_gprs", 0);
    }

    public static long getUserSet_Night(Context context) {
        return context.getSharedPreferences(FileName, Context.MODE_PRIVATE).getLong("userset_gprs_night", 0);
    }

    /**
     * Counted day usage plus its offset, the same sum Record reports to listeners.
     */
    public static long getUsedDay(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("liuliangGprsDay", 0)
                + sharedPreferences.getLong("revise", 0);
    }

    public static long getUsedNight(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("liuliangGprsNight", 0)
                + sharedPreferences.getLong("revise_night", 0);
    }

    /**
     * Parses the stored text again on every call, so the caller gets its own map.
     */
    public static Map<String, Long> getAppUsed_all(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return initMap_all(sharedPreferences);
    }

    public static Map<String, Long> getAppUsed_gprs(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FileName, Context.MODE_PRIVATE);
        return initMap_gprs(sharedPreferences);
    }

    /**
     * Stores real minus counted so the two add up to the real value. Example: counted 800 and real
     * 1000 store 200, and later counting adds on top.
     */
    public static void setRevise_Day(Context context, long real) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FileName, Context.MODE_PRIVATE);
        long now = sharedPreferences.getLong("liuliangGprsDay", 0);
        sharedPreferences.edit().putLong("revise", real - now).commit();
        reloadSettings(context);
    }

    public static void setRevise_Night(Context context, long real) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FileName, Context.MODE_PRIVATE);
        long now = sharedPreferences.getLong("liuliangGprsNight", 0);
        sharedPreferences.edit().putLong("revise_night", real - now).commit();
        reloadSettings(context);
    }

    public static void setUserSet_Day(Context context, long userset) {
        context.getSharedPreferences(FileName, Context.MODE_PRIVATE).edit()
                .putLong("userset_gprs", userset).commit();
        reloadSettings(context);
    }

    public static void setUserSet_Night(Context context, long userset) {
        context.getSharedPreferences(FileName, Context.MODE_PRIVATE).edit()
                .putLong("userset_gprs_night", userset).commit();
        reloadSettings(context);
    }

    /**
     * Stored as given; loadSettings applies the 1-28 clamp when it reads the value.
     */
    public static void setRestDay(Context context, int day) {
        context.getSharedPreferences(FileName, Context.MODE_PRIVATE).edit()
                .putInt("resetDay", day).commit();
        reloadSettings(context);
    }
    

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final Set<String> getStringSet(SharedPreferences sharedPreferences) {
        if (SDK > 10) {
            return sharedPreferences.getStringSet("apprevise", new HashSet<String>());
        } else {
            String string = sharedPreferences.getString("apprevise_", null);
            Set<String> set = new HashSet<String>();
            if (string != null) {
                try {
                    JSONArray jsonArray = new JSONArray(string);
                    int n = jsonArray.length();
                    for (int i = 0; i < n; i++) {
                        set.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return set;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final void saveStringSet(SharedPreferences sharedPreferences, Set<String> set) {
        if (SDK > 10) {
            sharedPreferences.edit().putStringSet("apprevise", set).commit();
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String string : set) {
                jsonArray.put(string);
            }
            sharedPreferences.edit().putString("apprevise_", jsonArray.toString()).commit();
        }
    }

    public static final void sendUpdateBroadcast(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(RecordBroadcast);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, so a repeat call
        // leaves one alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            long time = System.currentTimeMillis();
            // Rounds up to the next half-hour boundary since the epoch: 10:17 becomes 10:30, and
            // exactly 10:30:00.000 becomes 11:00.
            time = ((time / (1000 * 60 * 30)) + 1) * 30 * 60 * 1000;
            long minutes = (time - System.currentTimeMillis()) / (1000 * 60);
            XLog.xLog("距离数据库存储还剩" + minutes + "分钟");
            // A trigger time of 0 is already past, so the first broadcast comes at once; after
            // that it comes roughly every half hour and wakes the device.
            am.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    0,
                    AlarmManager.INTERVAL_HALF_HOUR,
                    sender);
        } catch (Exception e) {

        }
    }

    private void onTimeArrive() {
        
        recordDatebace.sendToDatebace(context, liuliang_all, liuliang_gprs, map_all, map_gprs);
        
    }

    /**
     * Non-mobile batches add into map_all. Mobile batches add into map_gprs and take listed apps'
     * usage off the offsets using the same split as onLiuliangChange, so that usage does not count
     * against the quota.
     */
    @Override
    public void onAppLiuliangChange(int night_mode, boolean isNight,
            boolean isGPRS, Map<String, Long> map) {
        if (!isGPRS) {
            Set<String> set = map.keySet();
            for (String string : set) {
                long a = map.get(string);
                long old = 0;
                try {
                    // For a package not yet in the map, get returns null and unboxing throws; the
                    // catch leaves old at 0.
                    old = map_all.get(string);
                } catch (Exception e) {
                }
                map_all.put(string, a + old);
            }
            sharedPreferences.edit()
                    .putString("map_all", map_all.toString())
                    .commit();
        } else {
            Set<String> set = map.keySet();
            for (String string : set) {
                long a = map.get(string);
                long old = 0;
                try {
                    old = map_gprs.get(string);
                } catch (Exception e) {
                }
                map_gprs.put(string, old + a);
                if (night_mode != 0 && isNight) {
                    if (appRevise.set.contains(string))
                        if (night_mode == 1)
                            revise_day -= a / 2;
                        else
                            revise_night -= a;
                } else {
                    if (appRevise.set.contains(string))
                        revise_day -= a;
                }
            }
            // Saving the offsets keeps the next loadSettings from restoring older values.
            // Listeners see the change on the next recordChange.
            sharedPreferences.edit()
                    .putString("map_gprs", map_gprs.toString())
                    .putLong("revise", revise_day)
                    .putLong("revise_night", revise_night)
                    .commit();
        }
    }
    
    /**
     * Receives the quota and the used amount with its offset for whichever bucket is active.
     */
    public interface OnRecordChangeListener{
        /**
         * 流量限额内的流量<br>
         * 
         * @param userset_gprs
         *            当日流量限额,或闲时流量限额
         * @param month_gprs_revised
         *            当日已用,或闲时已用
         */
        public abstract void onRecordChange(long userset_gprs, long month_gprs_revised);

    }
}

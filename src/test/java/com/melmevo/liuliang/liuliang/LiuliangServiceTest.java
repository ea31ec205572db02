/*
 * Drives the traffic service through its lifecycle and checks what it counts, draws, schedules and
 * notifies. start() creates it through a ServiceController and returns its inner LiuliangService.
 * traffic() and network() set the byte counters and the active network, and sample() sends the
 * sampling broadcast; diary(), Record and the Robolectric shadows are read afterwards. setUp fixes
 * the clock, loads default settings, slows the sampling timer and zeros the counters, and tearDown
 * destroys any running service. The fields total and mobile keep running sums, so each traffic()
 * call adds to the counters.
 */
package com.melmevo.liuliang.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevo.function.setting.XSetting;
import com.melmevo.liuliang.LiuliangActivity;
import com.melmevo.liuliang.OtherSetting;
import com.melmevo.liulianglib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the traffic service as the app starts it, with Robolectric standing in for the phone's
 * counters, network, screen, alarms, windows and notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiuliangServiceTest.ShadowUidTrafficStats.class)
public class LiuliangServiceTest {
    /**
     * The action the service samples on; sample() sends it directly, and alarm() finds it among
     * scheduled alarms once the screen is off.
     */
    private static final String TimerBroadcast = "cc.kenai.liuliang.LiuliangService.Action_TimerBroadcast";
    /**
     * Matches no ConnectivityManager type, so network(NONE) leaves no active network.
     */
    private static final int NONE = -1;

    /** TrafficStats with per-uid counters, which Robolectric's own shadow lacks. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTrafficStats extends ShadowTrafficStats {
        /**
         * Received bytes per uid; static across tests, so setUp clears it.
         */
        static final Map<Integer, Long> bytes = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // A uid with no entry reports UNSUPPORTED, as does any process the test did not set
            // up.
            return bytes.containsKey(uid) ? bytes.get(uid) : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Known uids send nothing, so an app's growth is the growth of its entry here alone.
            return bytes.containsKey(uid) ? 0 : TrafficStats.UNSUPPORTED;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<com.melmevo.liuliang.LiuliangService> controller;
    /**
     * Running sums that traffic() adds to; a test can reset mobile directly to make the mobile
     * counter fall.
     */
    private long total, mobile;

    @Before
    public void setUp() {
        at(10, 12);
        OtherSetting.initSettings(app);
        // With 1000, the timer takes no sample within the 1.2 s that the interval test waits, so
        // here only sample() counts.
        setting("liuliang_float_jiange", "1000");
        ShadowUidTrafficStats.bytes.clear();
        // Each test instance starts total and mobile at 0, so this sets the counters to 0 as well.
        traffic(0, 0);
    }

    @After
    public void tearDown() {
        // Null when the test already called stop() or never started the service.
        if (controller != null) {
            controller.destroy();
        }
        RecordDatebaceService.xclose();
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void samplingCountsWifiAsTotalLessMobileMobileAsMobileAndNothingOffline() throws Exception {
        start();
        network(ConnectivityManager.TYPE_WIFI);
        traffic(1000, 200);
        sample();
        // Wifi counts total less mobile: 1000 − 200 = 800.
        assertEquals(800, diary("liuliangAll"));
        assertEquals(0, diary("liuliangGprs"));

        // Traffic not yet sampled when the network changes goes to the network that was.
        traffic(300, 0);
        network(ConnectivityManager.TYPE_MOBILE);
        // The network change alone counts the pending 300 to wifi, giving 1100 with no sample.
        assertEquals(1100, diary("liuliangAll"));
        traffic(500, 500);
        sample();
        // On mobile, the 500 goes to liuliangGprs and to the day's used amount, while liuliangAll
        // stays at 1100.
        assertEquals(1100, diary("liuliangAll"));
        assertEquals(500, diary("liuliangGprs"));
        assertEquals(500, Record.getUsedDay(app));

        network(NONE);
        traffic(700, 700);
        sample();
        // Offline, the 700 and 700 go to neither total.
        assertEquals(1100, diary("liuliangAll"));
        assertEquals(500, diary("liuliangGprs"));

        // A mobile counter that restarts, or reports UNSUPPORTED, takes nothing off wifi.
        network(ConnectivityManager.TYPE_WIFI);
        // The mobile counter falls from 1400 to 0; the total grows 1000, and all of it goes to
        // wifi: 2100.
        mobile = 0;
        traffic(1000, 0);
        sample();
        assertEquals(2100, diary("liuliangAll"));
        traffic(1000, 0);
        ShadowTrafficStats.setMobileRxBytes(TrafficStats.UNSUPPORTED);
        ShadowTrafficStats.setMobileTxBytes(TrafficStats.UNSUPPORTED);
        sample();
        // With the mobile counters at UNSUPPORTED, the total's growth of 1000 still counts in
        // full: 3100.
        assertEquals(3100, diary("liuliangAll"));
    }

    @Test
    public void eachRunningAppsGrowthLandsInTheWifiOrMobileMap() throws Exception {
        // Name and uid pairs; the list and the 100-byte counters are in place before start, so
        // growth is measured from 100, not 0.
        processes("com.a", 10001, "com.b", 10002, "com.b:push", 10003);
        ShadowUidTrafficStats.bytes.put(10001, 100L);
        ShadowUidTrafficStats.bytes.put(10002, 100L);
        ShadowUidTrafficStats.bytes.put(10003, 100L);
        start();
        network(ConnectivityManager.TYPE_WIFI);
        ShadowUidTrafficStats.bytes.put(10001, 1100L);
        sample();
        // com.a grew from 100 to 1100 on wifi.
        assertEquals(Long.valueOf(1000), Record.getAppUsed_all(app).get("com.a"));

        network(ConnectivityManager.TYPE_MOBILE);
        ShadowUidTrafficStats.bytes.put(10002, 600L);
        ShadowUidTrafficStats.bytes.put(10003, 900L);
        sample();
        // com.b grew 500 on mobile; com.b:push grew 800 but adds nothing to com.b and gets no
        // entry of its own.
        assertEquals(Long.valueOf(500), Record.getAppUsed_gprs(app).get("com.b"));
        assertNull(Record.getAppUsed_all(app).get("com.b"));
        assertFalse(Record.getAppUsed_gprs(app).containsKey("com.b:push"));
    }

    @Test
    public void dayTotalsSurviveARestartAndAreZeroedOnANewDay() throws Exception {
        start();
        network(ConnectivityManager.TYPE_WIFI);
        traffic(5000, 0);
        sample();
        // The counters keep their 5000 across the restart, so after it only the 1000 above that is
        // added to the stored 5000.
        stop();

        start();
        network(ConnectivityManager.TYPE_WIFI);
        traffic(1000, 0);
        sample();
        assertEquals(6000, diary("liuliangAll"));

        at(11, 12);
        traffic(2000, 0);
        sample();
        // The first sample on the new day zeroes the total and keeps none of its 2000; the next
        // sample counts its 300.
        assertEquals(0, diary("liuliangAll"));
        traffic(300, 0);
        sample();
        assertEquals(300, diary("liuliangAll"));
    }

    @Test
    public void nightModesCountNightMobileTrafficHalfOrApart() throws Exception {
        setting("liuliang_night", "1");
        start();
        network(ConnectivityManager.TYPE_MOBILE);
        traffic(1000, 1000);
        sample();
        // At noon, mode 1 counts mobile traffic in full.
        assertEquals(1000, Record.getUsedDay(app));

        at(10, 23);
        traffic(1000, 1000);
        sample();
        // At 23 o'clock, mode 1 counts half: 1000 + 1000 / 2 = 1500.
        assertEquals(1500, Record.getUsedDay(app));

        setting("liuliang_night", "2");
        traffic(2000, 2000);
        sample();
        // Mode 2 puts the night's 2000 in the night total and leaves the day at 1500.
        assertEquals(1500, Record.getUsedDay(app));
        assertEquals(2000, Record.getUsedNight(app));

        // With the night from 1 to 6 o'clock, 23 o'clock is day.
        setting("liuliang_night_start", "1");
        traffic(100, 100);
        sample();
        assertEquals(1600, Record.getUsedDay(app));
        assertEquals(2000, Record.getUsedNight(app));
    }

    @Test
    public void monthTotalsAreCorrectedExemptAppsTakenOffAndZeroedOnTheResetDay() throws Exception {
        // The stored month is November with reset day 11; seen from the clock's day 10, that reset
        // is still ahead, so start keeps the 5000.
        app.getSharedPreferences(Record.FileName, 0).edit().putInt("month", Calendar.NOVEMBER)
                .putInt("resetDay", 11).putLong("liuliangGprsDay", 5000).commit();
        processes("com.a", 10001);
        ShadowUidTrafficStats.bytes.put(10001, 0L);
        start();
        assertEquals(5000, Record.getUsedDay(app));

        Record.setRevise_Day(app, 8000);
        Record.setRevise_Night(app, 100);
        // The revised amounts replace the counted ones once the main looper has run.
        idle();
        assertEquals(8000, Record.getUsedDay(app));
        assertEquals(100, Record.getUsedNight(app));

        Record.AppRevise.add(app, "com.a");
        idle();
        network(ConnectivityManager.TYPE_MOBILE);
        traffic(1000, 1000);
        ShadowUidTrafficStats.bytes.put(10001, 1000L);
        sample();
        // com.a's 1000 equals the whole mobile growth, so taking exempt apps off leaves the day at
        // 8000.
        assertEquals(8000, Record.getUsedDay(app));
        assertTrue(Record.AppRevise.getSet(app).contains("com.a"));

        // The reset day 5 passed while the service was not counting.
        setting("liuliang_resetday", "5");
        traffic(10, 10);
        sample();
        // Reset day 5 already passed this month, so the next sample zeroes day and night and adds
        // none of its own 10.
        assertEquals(0, Record.getUsedDay(app));
        assertEquals(0, Record.getUsedNight(app));
    }

    @Test
    public void floatWindowShowsSpeedFollowsTheScreenAndItsSettings() throws Exception {
        Show show = start().getShow();
        assertEquals(1, windows().size());
        View window = windows().get(0);
        TextView speed = (TextView) window.findViewById(R.id.liuliang_float_tv1);

        network(ConnectivityManager.TYPE_WIFI);
        Thread.sleep(20);
        traffic(50000000, 0);
        sample();
        // 50,000,000 bytes in one sample show as KB, MB or GB per second; on failure, the message
        // shows the text.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("[0-9.]+(KB|MB|GB)/s"));
        assertEquals(View.VISIBLE, speed.getVisibility());

        // Screen off removes the float window, and screen on adds it back.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, windows().size());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(1, windows().size());

        setting("Liuliang_view_speed", false);
        assertEquals(View.GONE, speed.getVisibility());
        setting("Liuliang_view_background", "0");
        // Background mode 0 is a ColorDrawable with alpha 0; mode 1 is some other drawable.
        assertEquals(0, ((ColorDrawable) window.findViewById(R.id.liuliang_float_background).getBackground()).getAlpha());
        setting("Liuliang_view_background", "1");
        assertFalse(window.findViewById(R.id.liuliang_float_background).getBackground() instanceof ColorDrawable);

        setting("liuliang_float_auto", true);
        Thread.sleep(5);
        sample();
        // With auto hide on and no growth since the last sample, the window turns invisible.
        assertEquals(View.INVISIBLE, window.getVisibility());
        setting("liuliang_float_gprs", true);
        Thread.sleep(5);
        traffic(50000000, 0);
        sample();
        // With only mobile shown, 50,000,000 bytes of wifi traffic read 0KB/s.
        assertEquals("0KB/s", speed.getText().toString());

        // 40% of the quota used leaves 60% of 27 dots.
        Record.setRevise_Day(app, 400 * 1024 * 1024);
        Record.setUserSet_Day(app, 1000L * 1024 * 1024);
        idle();
        // 27 × 0.6 = 16.2, kept as 16.
        assertEquals(16, show.drawable_use_cache);
        assertNotNull(((ImageView) window.findViewById(R.id.liuliang_float_image)).getDrawable());

        setting("liuliang_color", Color.argb(200, 255, 0, 0));
        // A color is an Integer, which setting() stores with putInt.
        assertEquals(Color.argb(200, 255, 0, 0), speed.getCurrentTextColor());

        setting("liuliang_float", false);
        assertEquals(0, windows().size());
    }

    /** A saved height under 30 px counts as unset: xhdpi makes the default, the status bar's, 48. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void moveOverlayIsAddedAndItsPlaceSavedWhenTurnedOff() throws Exception {
        start();
        setting("Liuliang_move", true);
        // The float window plus two move overlays.
        assertEquals(3, windows().size());
        View move = windows().get(1);
        // A drag from (10, 10) to (110, 60) moves the window by (100, 50), the place saved when
        // move is turned off.
        move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 60, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 60, 0));

        setting("Liuliang_move", false);
        assertEquals(1, windows().size());
        assertEquals(100, XSetting.xget_int(app, "liuliang_float_view_x"));
        assertEquals(50, XSetting.xget_int(app, "liuliang_float_view_y"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        assertEquals(100, params.x);
    }

    @Test
    public void statusBarNotificationFollowsItsModeAndOpensTheApp() throws Exception {
        setting("liuliang_statebar_model", "0");
        start();
        // Mode 0 shows the remaining and today's amounts in MB; the pattern lets the first amount
        // be negative.
        assertTrue(notificationText(), notificationText().matches("剩余：[-0-9.]+MB/[0-9.]+MB 今日：[0-9.]+MB"));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(LiuliangActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        setting("liuliang_statebar_model", "1");
        notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(LiuliangID.getID(0), notification.icon);

        setting("liuliang_statebar_model", "3");
        notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(LiuliangActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        setting("liuliang_statebar_model", "2");
        // Mode 2 leaves the foreground and posts no notification.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void quotaNoticesAreRaisedAtMostOnceIn12HoursAndOnlyWhenWanted() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 21 days are left in December after the 10th: 2,100,000 leaves 100,000 a day.
        Record.setUserSet_Day(app, 2100000);
        Record.setUserSet_Night(app, 100000);
        setting("liuliang_night", "2");
        start();
        network(ConnectivityManager.TYPE_MOBILE);
        traffic(150000, 150000);
        sample();
        // 150,000 on mobile by day passes the 100,000 daily share, raising notice1 but not
        // notice2.
        assertNotNull(shadowOf(nm).getNotification("notice1", 23452345));
        assertNull(shadowOf(nm).getNotification("notice2", 23452346));

        nm.cancelAll();
        traffic(150000, 150000);
        sample();
        // Another 150,000 within 12 hours raises no new notice1, even after cancelAll.
        assertNull(shadowOf(nm).getNotification("notice1", 23452345));

        // Diary tells Notice before Record has counted the same sample, so the notice comes with
        // the next one.
        traffic(2000000, 2000000);
        sample();
        traffic(150000, 150000);
        sample();
        // The day now totals 2,300,000, over the 2,100,000 quota, so notice2 comes with the
        // following sample.
        assertNotNull(shadowOf(nm).getNotification("notice2", 23452346));

        at(10, 23);
        traffic(200000, 200000);
        sample();
        traffic(150000, 150000);
        sample();
        // At 23 o'clock, mode 2 counts mobile to the night: 200,000 over the 100,000 night quota
        // raises notice3 with the next sample.
        assertNotNull(shadowOf(nm).getNotification("notice3", 23452347));
    }

    @Test
    public void noNoticeWhenNoticesAreOff() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Record.setUserSet_Day(app, 100000);
        setting("liuliang_shouldnotice", false);
        start();
        network(ConnectivityManager.TYPE_MOBILE);
        traffic(200000, 200000);
        sample();
        // 200,000 passes the 100,000 quota, yet with notices off nothing is raised.
        assertNull(shadowOf(nm).getNotification("notice2", 23452346));
    }

    @Test
    public void historyRecordsTheGrowthSinceTheLastWriteByAHalfHourlyAlarm() throws Exception {
        processes("com.a", 10001);
        ShadowUidTrafficStats.bytes.put(10001, 0L);
        Record record = field(start(), "mRecord");
        TimerTask first = tasks(record.timer).get(0);
        // nextExecutionTime is TimerTask's private field on the wall clock, so the delay is
        // measured against System.currentTimeMillis.
        long due = (Long) field(first, TimerTask.class, "nextExecutionTime") - System.currentTimeMillis();
        assertTrue(String.valueOf(due), due > 13000 && due <= 15000);
        first.run();
        // Running the first task by hand schedules the repeating Record alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("com.melmevo.liuliang.Action.Record");
        assertEquals(30 * 60 * 1000, alarm.interval);

        network(ConnectivityManager.TYPE_WIFI);
        traffic(3000, 0);
        ShadowUidTrafficStats.bytes.put(10001, 2000L);
        sample();
        alarm.operation.send();
        idle();
        // Waits for the first row so it is written before the next sample changes the counters.
        rows("record", 1);
        network(ConnectivityManager.TYPE_MOBILE);
        traffic(500, 500);
        ShadowUidTrafficStats.bytes.put(10001, 2700L);
        sample();
        alarm.operation.send();
        idle();

        // Each write holds the growth since the previous one: 3000 on wifi, then 500 on mobile.
        assertEquals(Arrays.asList("3000/0", "0/500"), rows("record", 2));
        // App rows hold the app's own growth, 2000 then 700, even where 700 exceeds the 500 the
        // network counted.
        assertEquals(Arrays.asList("2000/0/com.a", "0/700/com.a"), rows("record_app", 2));
    }

    @Test
    public void samplingFollowsTheIntervalAndTheScreen() throws Exception {
        LiuliangService service = start();
        network(ConnectivityManager.TYPE_WIFI);
        traffic(1000, 0);
        Thread.sleep(1200);
        assertEquals(0, diary("liuliangAll"));
        setting("liuliang_float_jiange", "1");
        Thread.sleep(300);
        // At interval 1, a sample runs within 0.3 s and another within the next 1.2 s.
        assertEquals(1000, diary("liuliangAll"));
        traffic(1000, 0);
        Thread.sleep(1200);
        assertEquals(2000, diary("liuliangAll"));

        broadcast(Intent.ACTION_SCREEN_OFF);
        traffic(1000, 0);
        Thread.sleep(1200);
        // Screen off stops fast sampling: 1.2 s pass and nothing is counted.
        assertEquals(2000, diary("liuliangAll"));
        TimerTask slow = screenOffSampling(service);
        long due = (Long) field(slow, TimerTask.class, "nextExecutionTime") - System.currentTimeMillis();
        assertTrue(String.valueOf(due), due > 57000 && due <= 60000);
        for (int i = 0; i < 3; i++) {
            slow.run();
        }
        // The first three runs of the screen-off task schedule no alarm.
        assertNull(alarm(TimerBroadcast));
        slow.run();
        // The fourth run counts the pending 1000 and schedules the sampling alarm.
        assertEquals(3000, diary("liuliangAll"));
        traffic(500, 0);
        alarm(TimerBroadcast).operation.send();
        idle();
        assertEquals(3500, diary("liuliangAll"));

        traffic(500, 0);
        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on cancels the alarm, and fast sampling counts the 500 within 0.3 s.
        assertNull(alarm(TimerBroadcast));
        Thread.sleep(300);
        assertEquals(4000, diary("liuliangAll"));
    }

    @Test
    public void stoppingUndoesWhatTheServiceRegisteredAndAdded() throws Exception {
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        LiuliangService service = start();
        setting("Liuliang_move", true);
        Record record = field(service, "mRecord");
        Timer recordTimer = record.timer;
        // Running the record task schedules its alarm, and four screen-off runs schedule the
        // sampling alarm: these are the two alarms checked below.
        tasks(recordTimer).get(0).run();
        broadcast(Intent.ACTION_SCREEN_OFF);
        TimerTask slow = screenOffSampling(service);
        for (int i = 0; i < 4; i++) {
            slow.run();
        }
        // The screen off took the float window; the two move overlays stay.
        assertEquals(2, windows().size());
        assertEquals(2, alarms().getScheduledAlarms().size());

        stop();
        assertEquals(0, windows().size());
        assertEquals(0, alarms().getScheduledAlarms().size());
        // Each receiver the service registered is gone, restoring the earlier count.
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(tasks(recordTimer).isEmpty());
        setting("liuliang_float", false);
        setting("liuliang_float", true);
        // After stop, no settings change adds a window back.
        assertEquals(0, windows().size());
    }

    // ---------------------------------------------------------------- helpers

    /** Sets the clock to 2026-12-day, hour:00 local time. */
    private static void at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, day, hour, 0, 0);
        // set() leaves the milliseconds of the current time in place.
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    private void traffic(long addTotal, long addMobile) {
        total += addTotal;
        mobile += addMobile;
        // The setters take int, so the sums must stay below 2^31; the largest in these tests is
        // about 100,000,000. Transmit counters stay 0, so received bytes carry all traffic.
        ShadowTrafficStats.setTotalRxBytes((int) total);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes((int) mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
    }

    /**
     * Booleans and Integers keep their type and anything else is cast to String, so a Long value
     * throws ClassCastException.
     */
    private void setting(String key, Object value) {
        SharedPreferences.Editor edit = XSetting.getSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else {
            edit.putString(key, (String) value);
        }
        edit.commit();
        // Runs the service's reactions to the change before the test reads them.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LiuliangService start() throws Exception {
        controller = Robolectric.buildService(com.melmevo.liuliang.LiuliangService.class,
                new Intent(app, com.melmevo.liuliang.LiuliangService.class)).create().startCommand(0, 1);
        // The timer's first samples run at once on its own thread.
        Thread.sleep(300);
        idle();
        // The controller holds the Android service, and the tests work on the LiuliangService kept
        // in its liuliangService field.
        return field(controller.get(), "liuliangService");
    }

    private void stop() {
        controller.destroy();
        // Clearing the controller keeps tearDown from destroying it a second time.
        controller = null;
        idle();
    }

    static <T> T field(Object owner, String name) throws Exception {
        return field(owner, owner.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** The tasks a Timer holds, in the order they are due. */
    static List<TimerTask> tasks(Timer timer) throws Exception {
        // The JDK Timer's TaskQueue keeps a heap array starting at index 1, so elements 1 to size
        // are copied and get(0) is the task due first.
        Object queue = field(timer, "queue");
        TimerTask[] array = field(queue, "queue");
        int size = field(queue, "size");
        return new ArrayList<>(Arrays.asList(array).subList(1, size + 1));
    }

    /** The sampling task that the screen off starts: the one that counts its runs. */
    private static TimerTask screenOffSampling(LiuliangService service) throws Exception {
        for (TimerTask task : tasks((Timer) field(service, "timer"))) {
            for (Field field : task.getClass().getDeclaredFields()) {
                // Only that task declares a field named n; null comes back when none is scheduled.
                if (field.getName().equals("n")) {
                    return task;
                }
            }
        }
        return null;
    }

    private void network(int type) {
        NetworkInfo info = type == NONE ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        // Null info means no network; the connectivity broadcast then tells the service of the
        // change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private void sample() {
        broadcast(TimerBroadcast);
    }

    private long diary(String key) {
        // -1 marks a missing key, so it differs from a counted 0.
        return app.getSharedPreferences("liuliang_diary", 0).getLong(key, -1);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches the action of the intent inside the alarm's PendingIntent; the first match
            // wins.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The rows of a history table as "all/gprs[/name]", once the writing threads have added them. */
    private List<String> rows(String table, int count) throws Exception {
        final List<String> rows = new ArrayList<>();
        // Polls up to 50 times at 100 ms and rereads the whole table each time; if the rows never
        // reach count, it returns what it last read and the caller's assertion fails.
        for (int attempt = 0; attempt < 50 && rows.size() < count; attempt++) {
            Thread.sleep(100);
            rows.clear();
            final CountDownLatch done = new CountDownLatch(1);
            RecordDatebaceService.Callback callback = new RecordDatebaceService.Callback() {
                @Override
                public void onCallback(Cursor c) {
                    while (c.moveToNext()) {
                        // Columns 1 and 2 give the all and gprs amounts; a fourth column, the app
                        // name in record_app, is appended.
                        rows.add(c.getLong(1) + "/" + c.getLong(2) + (c.getColumnCount() > 3 ? "/" + c.getString(3) : ""));
                    }
                    c.close();
                    done.countDown();
                }
            };
            if (table.equals("record")) {
                RecordDatebaceService.getInstance(app).getAllRecord(callback);
            } else {
                RecordDatebaceService.getInstance(app).getAllAppRecord(callback);
            }
            done.await(5, TimeUnit.SECONDS);
        }
        return rows;
    }

    private static void processes(Object... nameAndUid) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        // Arguments come in name and uid pairs, each name a String and each uid an Integer.
        for (int i = 0; i < nameAndUid.length; i += 2) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            info.processName = (String) nameAndUid[i];
            info.uid = (Integer) nameAndUid[i + 1];
            list.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    private String notificationText() {
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}

/*
 * Checks what MainActivity does on opening: its three pages and start page, and a service started
 * only after a one-second delay. It also covers page titles that hide once scrolling stops, and
 * first-run defaults with an update-notes dialog that appears only once.
 */
package com.melmevo.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevo.function.setting.XSetting;
import com.melmevo.liulianglib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PagesTestBase {

    @Test
    public void opensOnTheDetailsPageFadesTheTitlesAndStartsTheServiceASecondLater() {
        MainActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pages);
        View titles = activity.findViewById(R.id.titles);

        assertEquals("分类", pager.getAdapter().getPageTitle(0));
        assertEquals("详情", pager.getAdapter().getPageTitle(1));
        assertEquals("设置", pager.getAdapter().getPageTitle(2));
        // The pager opens on index 1, the middle of the three pages.
        assertEquals(1, pager.getCurrentItem());
        // Nothing is started until the main looper has run for a second.
        assertNull(shadowOf(activity).getNextStartedService());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LiuliangService.class.getName(), service.getComponent().getClassName());

        // Scrolling shows the titles; they fade 1.5 s after the last scroll.
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, titles.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // At 1.4 s the titles are still visible and at 1.6 s they are hidden, bracketing the 1.5 s
        // delay.
        assertEquals(View.VISIBLE, titles.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, titles.getVisibility());
        // Any later scroll makes them visible again.
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, titles.getVisibility());
    }

    @Test
    public void firstRunWritesMissingDefaultsAndShowsTheUpdateNotesOnce() {
        SharedPreferences settings = XSetting.getSharedPreferences(app);
        // A value already present is kept; only missing keys get defaults, such as 5 for
        // liuliang_float_jiange.
        settings.edit().putString("liuliang_resetday", "9").commit();
        MainActivity activity = open();
        assertEquals("9", settings.getString("liuliang_resetday", null));
        assertEquals("5", settings.getString("liuliang_float_jiange", null));

        MaterialDialog notes = dialog();
        assertEquals("更新说明", notes.getTitleView().getText().toString());
        // The positive button opens the store page with ACTION_VIEW and a market details URI.
        notes.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=YOUR_MEIZU_APP_ID", store.getDataString());

        open();
        // A second open shows no new dialog, so the latest one is still the first.
        assertSame(notes, dialog());
    }
}

/*
 * Exercises the settings page as a user would. It finds the settings fragment among the activity's
 * fragments, taps preferences through the real list rows, and checks both the stored values and
 * what other parts of the app see. One test starts the service the activity launched and confirms
 * that preference changes reach it while it runs. The other covers the dialogs, colour check,
 * clipboard copy and store links behind individual preferences.
 */
package com.melmevo.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.melmevo.function.setting.XSetting;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest extends PagesTestBase {
    /**
     * Every key here must resolve to a preference on the page.
     */
    private static final String[] KEYS = {"liuliang_resetday", "liuliang_night_start", "liuliang_night_stop",
            "liuliang_night", "liuliang_float", "liuliang_float_gprs", "liuliang_float_auto", "liuliang_float_jiange",
            "liuliang_shouldnotice", "Liuliang_view_speed", "Liuliang_view_day", "Liuliang_view_month",
            "Liuliang_view_background", "liuliang_statebar_model", "Liuliang_move", "liuliang_color_picker"};

    private MainActivity activity;
    private OtherSetting settings;

    private void openSettings() {
        activity = open();
        // If no OtherSetting fragment is attached, settings stays null and later calls fail.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OtherSetting) {
                settings = (OtherSetting) fragment;
            }
        }
    }

    /** Taps a preference's row in the settings list. */
    private void tap(String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, so the item clicked is the
            // one the list really shows. A key that exists but is not listed still fails.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    @Test
    public void everySettingIsShownAndAChangeReachesTheRunningService() throws Exception {
        openSettings();
        for (String key : KEYS) {
            assertNotNull(key, settings.findPreference(key));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The service is built from the intent the activity started a second after opening, and
        // then created.
        LiuliangService service = Robolectric.buildService(LiuliangService.class, shadowOf(activity).getNextStartedService())
                .create().get();
        idle();

        tap("liuliang_float");
        // Tapping the checkbox row leaves liuliang_float false.
        assertFalse(XSetting.xget_boolean(app, "liuliang_float"));
        ((EditTextPreference) settings.findPreference("liuliang_float_jiange")).setText("7");
        ((ListPreference) settings.findPreference("liuliang_statebar_model")).setValue("2");
        idle();
        Object inner = field(service, "liuliangService");
        // The EditTextPreference stored 7 as a string, yet the running service's inner jiange
        // field must already hold the int 7.
        assertEquals(7, (int) PagesTestBase.<Integer>field(inner, "jiange"));
        assertEquals(2, XSetting.xget_int(app, "liuliang_statebar_model"));
        // By this point the service is no longer in the foreground.
        assertEquals(true, shadowOf(service).isForegroundStopped());
        // A service built by Robolectric is not destroyed for the test, so onDestroy is called by
        // hand.
        service.onDestroy();
    }

    @Test
    public void moveHelpColourCheckDonationAndStorePages() throws Exception {
        openSettings();
        tap("Liuliang_move");
        assertEquals("关于调整大小", dialog().getTitleView().getText().toString());

        ColorPickerPreference colour = (ColorPickerPreference) settings.findPreference("liuliang_color_picker");
        // Alpha 20 is rejected with a toast and the stored colour becomes white; green at alpha
        // 200 is stored unchanged.
        colour.onColorSelected(0, Color.argb(20, 255, 0, 0));
        assertEquals("透明度过低", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.rgb(255, 255, 255), XSetting.getSharedPreferences(app).getInt("liuliang_color", 0));
        colour.onColorSelected(0, Color.argb(200, 0, 255, 0));
        assertEquals(Color.argb(200, 0, 255, 0), XSetting.getSharedPreferences(app).getInt("liuliang_color", 0));

        tap("juanzeng");
        // Confirming the donation dialog copies an address to the clipboard and toasts the same
        // text.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("appdev@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已将appdev@mail.example复制进剪贴板", ShadowToast.getTextOfLatestToast());

        // Each of these preferences opens a market details page for its app.
        tap("weather");
        assertEquals("market://details?id=YOUR_WEATHER_APP_ID", shadowOf(activity).getNextStartedActivity().getDataString());
        tap("melody");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=YOUR_MELODY_APP_ID", store.getDataString());
    }
}

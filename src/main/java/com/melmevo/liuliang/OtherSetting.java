/*
 * Settings page built from an XML preference resource. The static initSettings fills in defaults
 * for missing keys and is callable without the fragment. onCreate inflates the preferences, then
 * load_button attaches the listeners: a help dialog for the move option, an alpha check on the
 * colour picker that mirrors the value into "liuliang_color", and optional entries for donation
 * and plugin store pages.
 */
package com.melmevo.liuliang;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import cc.kenai.common.stores.StoreUtil;
import cc.kenai.pay.PayManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevo.function.message.XToast;
import com.melmevo.function.setting.XSetting;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class OtherSetting extends PreferenceFragment {

    public static final void initSettings(Context context) {

        // Parallel to SettingsValue: the name at index i gets the value at index i, with 12
        // entries in each array. Keys are case-sensitive, so the "Liuliang_" spellings must match
        // the ones that readers of these settings use.
        String[] SettingsName = new String[]{
                "liuliang_resetday",
                "liuliang_night_start",
                "liuliang_night_stop",
                "liuliang_float",
                "liuliang_shouldnotice",
                "Liuliang_view_speed",
                "Liuliang_view_day",
                "Liuliang_view_month",
                "liuliang_statebar_model",
                "liuliang_float_jiange",
                "liuliang_color_picker",
                "liuliang_color"
        };

        // The Java type of each entry decides how it is stored. Numeric-looking strings such as
        // "23" are stored as strings, and Color.rgb returns an int that autoboxes to Integer, so
        // it goes through putInt. Color.rgb(255, 255, 255) is opaque white.
        Object[] SettingsValue = new Object[]{
                "1",
                "23",
                "6",
                true,
                true,
                true,
                true,
                true,
                "1",
                "5",
                Color.rgb(255, 255, 255),
                Color.rgb(255, 255, 255)};

        SharedPreferences preferences = XSetting.getSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();

        for (int i = 0; i < SettingsName.length; i++) {
            //无默认选项则设置
            if (!preferences.contains(SettingsName[i])) {

                // A value whose type is not String, Boolean or Integer would be skipped silently.
                if (SettingsValue[i] instanceof String) {
                    edit.putString(SettingsName[i], (String) SettingsValue[i]);
                } else if (SettingsValue[i] instanceof Boolean) {
                    edit.putBoolean(SettingsName[i], (Boolean) SettingsValue[i]);
                } else if (SettingsValue[i] instanceof Integer) {
                    edit.putInt(SettingsName[i], (Integer) SettingsValue[i]);
                }
            }
        }
        // commit writes synchronously, so the defaults are on disk before the caller goes on.
        edit.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(com.melmevo.liulianglib.R.xml.liuliang_settings);
        load_button();
    }


    private final void load_button() {


        // The cast requires the XML to declare "Liuliang_move" as a CheckBoxPreference. A
        // different type or a missing key fails here.
        CheckBoxPreference Liuliang_move = (CheckBoxPreference) findPreference("Liuliang_move");

        Liuliang_move.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // A CheckBoxPreference toggles and saves its value before it calls the click
                // listener, so the dialog appears only when the option has just been turned on.
                if (XSetting.xget_boolean(getActivity(), "Liuliang_move")) {
                    new MaterialDialog.Builder(getActivity())
                            .title("关于调整大小")
                            .content("1、拖动蓝色悬浮框右侧边缘调整大小；\n2、调整过程中，屏幕左上角会有大小模拟指示;\n3、调整完毕后请关闭『位置和大小』选项;")
                            .positiveText("调节时可以不关闭本提示")
                            .show();
                }
                // Returning false leaves the default click handling in place.
                return false;
            }
        });


        ColorPickerPreference color_picker = (ColorPickerPreference) findPreference("liuliang_color_picker");

        color_picker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is turned into an int through its string form. It is a packed ARGB
                // colour, so Color.alpha reads its top 8 bits. For example, 0x1AFFFFFF has alpha
                // 26 and is rejected, while 0x80FF0000 has alpha 128 and is accepted.
                int val = Integer.valueOf(String.valueOf(newValue)).intValue();
                boolean cancle = false;

                if (Color.alpha(val) < 30) {
                    XToast.xToast(getActivity(), "透明度过低");
                    cancle = true;
                } else {
                    // Copies the accepted colour into "liuliang_color", so readers of that key see
                    // the change as well.
                    preference.getSharedPreferences().edit().putInt("liuliang_color", val).commit();
                    cancle = false;
                }
                // true lets the preference keep the new value.
                return !cancle;
            }
        });

        //捐赠
        PreferenceScreen juanzeng = (PreferenceScreen) findPreference("juanzeng");
        // Null checks let the XML leave out any of these entries. The listener returns true to
        // mark the click as handled.
        if (juanzeng != null) {
            juanzeng.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PayManager.show(getActivity());
                    return true;
                }
            });
        }

        //天气插件
        PreferenceScreen weather = (PreferenceScreen) findPreference("weather");
        if (weather != null) {
            weather.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    StoreUtil.showInMeizuStore(getActivity(), "YOUR_WEATHER_APP_ID");
                    return true;
                }
            });
        }


        //提示音插件
        PreferenceScreen melody = (PreferenceScreen) findPreference("melody");
        if (melody != null) {
            melody.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    StoreUtil.showInMeizuStore(getActivity(), "YOUR_MELODY_APP_ID");
                    return true;
                }
            });
        }


    }

}

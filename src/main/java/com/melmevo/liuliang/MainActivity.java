/*
 * Adds three things to the pager screen: analytics pause/resume hooks, an online config and update
 * check after creation, and first-run handling. On first run it writes the default settings, shows
 * an update-notes dialog whose positive button opens the store page, and shows the load dialog.
 * Later launches show only the toast.
 */
package com.melmevo.liuliang;

import android.os.Bundle;

import cc.kenai.common.ad.LoadDialog;
import cc.kenai.common.stores.StoreUtil;
import cc.kenai.umeng.UmengHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevo.function.state.XState;

public class MainActivity extends LiuliangActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate has finished, so the pager and the delayed service
        // start are already set up when the config and update checks begin.
        super.onPostCreate(savedInstanceState);
        UmengHelper.updateOnlineConfig(this);
        UmengHelper.update_auto(this, "YOUR_MEIZU_APP_ID");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with onActivityResume in onResume so that session timing stays
        // balanced.
        UmengHelper.onActivityPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengHelper.onActivityResume(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass builds the pages and schedules the service start before the first-run
        // check below runs.
        super.onCreate(savedInstanceState);

        if (XState.get_is_need_first_reset(this)) {
        }

        //第一次 弹出设置
        if (XState.get_isfirst(this)) {
            //设置默认值
            OtherSetting.initSettings(this);


            MaterialDialog settingDialog = new MaterialDialog.Builder(this)
                    .title("更新说明")
                    .content("极致体验，只为挑剔的你！\n\n修复流量无法调整颜色的问题").positiveText("评价一下").negativeText("下次呗").callback(new MaterialDialog.ButtonCallback() {
                                                                                                        @Override
                                                                                                        public void onPositive(MaterialDialog dialog) {
                                                                                                            // The positive button opens the app's store listing.
                                                                                                            // The negative button has no callback and just
                                                                                                            // dismisses the dialog.
                                                                                                            StoreUtil.showInMeizuStore(MainActivity.this, "YOUR_MEIZU_APP_ID");
                                                                                                        }
                                                                                                    }
                    ).

                            show();

            // The first run gets the full load dialog. Every other launch goes to the else branch
            // and gets only a toast.
            LoadDialog.showDialog(this);
        } else {
            LoadDialog.showToast(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

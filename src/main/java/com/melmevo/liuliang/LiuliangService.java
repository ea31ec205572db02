/*
 * Android service wrapper that hands its lifecycle to a helper of the same simple name in a
 * subpackage and records UmengHelper events. The helper's xCreate runs in onCreate and its
 * xDestroy runs in onDestroy.
 */
package com.melmevo.liuliang;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cc.kenai.umeng.UmengHelper;

public class LiuliangService extends Service {

    com.melmevo.liuliang.liuliang.LiuliangService liuliangService;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        liuliangService = new com.melmevo.liuliang.liuliang.LiuliangService(this);
        liuliangService.xCreate();
        UmengHelper.onEvent(this, "liuliang-service");
        UmengHelper.onEventBegin(this, "liuliang-service-run");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liuliangService.xDestroy();
        UmengHelper.onEventEnd(this, "liuliang-service-run");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}

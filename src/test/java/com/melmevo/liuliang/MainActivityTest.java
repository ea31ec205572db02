package com.melmevo.liuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.melmevo.liulianglib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheDetailsPageAndStartsTheServiceASecondLater() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pages);

        assertEquals("分类", pager.getAdapter().getPageTitle(0));
        assertEquals("详情", pager.getAdapter().getPageTitle(1));
        assertEquals("设置", pager.getAdapter().getPageTitle(2));
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(activity).getNextStartedService());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LiuliangService.class.getName(), service.getComponent().getClassName());
    }
}

/*
 * Launches MainActivity under Robolectric with native drawing and advances the main looper a
 * second so the activity starts its service. It then creates LiuliangService from that intent and
 * gives it real time and looper time to settle. Last, it prints each pager title with the current
 * one in brackets, prints the visible texts under the day, week and month frames, and draws the
 * window into a PNG.
 */
package com.melmevo.liuliang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevo.liulianglib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host does: MainActivity is launched, and LiuliangService is created from
 * the intent the activity starts a second later. Prints what the screen shows and saves it as
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts in 1970; the app reads today's date from it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this looper second the delayed start has not run, so getNextStartedService would
        // return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(LiuliangService.class, intent).create().startCommand(0, 1);
        // idleFor does not advance real time, so the sleep gives work off the main thread time to
        // run; the idle after it runs what that work posted back.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pages);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // With titles A and B and page 1 current, this prints " A " and "[B]".
            System.out.println((i == pager.getCurrentItem() ? "[" : " ") + pager.getAdapter().getPageTitle(i)
                    + (i == pager.getCurrentItem() ? "]" : " "));
        }
        printTexts(activity.findViewById(R.id.record_frame_day));
        printTexts(activity.findViewById(R.id.record_frame_week));
        printTexts(activity.findViewById(R.id.record_frame_month));

        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out,
        // which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }

    /**
     * Walks the tree depth first; a null view, as findViewById gives for an absent id, matches
     * neither branch and prints nothing.
     */
    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so texts on hidden frames
        // are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

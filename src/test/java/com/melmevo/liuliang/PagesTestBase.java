/*
 * Shared helpers for the page tests: time and size constants, an open of MainActivity that drains
 * the looper, bounded polling, and access to the latest dialog and to private fields.
 */
package com.melmevo.liuliang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melmevo.liuliang.liuliang.RecordDatebaceService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Opens the app as its host does and waits for what the pages load on their own threads. */
public abstract class PagesTestBase {
    /**
     * Milliseconds and bytes, so tests can write 3 * DAY or MB / 2.
     */
    static final long HOUR = 60 * 60 * 1000L;
    static final long DAY = 24 * HOUR;
    static final long MB = 1024 * 1024;
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Runs even when a test fails, so every test ends with RecordDatebaceService.xclose
        // called.
        RecordDatebaceService.xclose();
    }

    MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Each round drains the main looper first, so results posted from worker threads are
            // delivered before the check. 100 rounds with 50 ms sleeps bound the wait at about 5
            // s.
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited 5 s in vain");
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A field the app keeps to itself. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so an inherited field is not
        // found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Types into the latest dialog's input and confirms it. */
    static void answer(String text) {
        // The dialog's custom view must be an EditText, or the cast throws.
        MaterialDialog dialog = dialog();
        ((EditText) dialog.getCustomView()).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }
}

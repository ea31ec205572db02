/*
 * Checks three base classes from the bace package. LanchActivity restores state from its
 * preference file on create and commits whatever editor onSaveState returns on destroy.
 * BaceTestActivity logs each lifecycle step under its local class name, and FragmentBace opens one
 * preference file per tag. The nested subclasses are public and static so Robolectric can build
 * them.
 */
package com.melmevo.liuliang.bace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static class Counter extends LanchActivity {
        /**
         * Static so the test can switch it between instances it does not construct.
         */
        static boolean save = true;
        int restored;

        @Override
        protected void onRestoreState(SharedPreferences shared) {
            restored = shared.getInt("count", 0);
        }

        @Override
        protected SharedPreferences.Editor onSaveState(SharedPreferences.Editor shared) {
            // Returning null instead of an editor means nothing is committed.
            return save ? shared.putInt("count", restored + 1) : null;
        }
    }

    public static class Logged extends BaceTestActivity {
    }

    @Test
    public void lanchActivityRestoresItsStateFileAndCommitsWhatOnSaveStateReturns() {
        // The first instance restores 0 and saves 1 when destroyed, so the second restores 1.
        Robolectric.buildActivity(Counter.class).setup().destroy();
        ActivityController<Counter> second = Robolectric.buildActivity(Counter.class).setup();
        assertEquals(1, second.get().restored);
        Counter.save = false;
        second.destroy();
        // With save off, the second destroy writes nothing, so the third instance still reads 1
        // rather than 2.
        assertEquals(1, Robolectric.buildActivity(Counter.class).setup().get().restored);
        Counter.save = true;
    }

    @Test
    public void baceTestActivityLogsEachLifecycleStep() {
        ActivityController<Logged> controller = Robolectric.buildActivity(Logged.class).setup();
        String tag = controller.get().getLocalClassName();
        controller.pause().stop().destroy();
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            steps.add(item.msg);
        }
        // The expected list holds onResume twice, so it pins every message the activity logs,
        // repeats included.
        assertEquals("[onCreate, onStart, onResume, onResume, onPause, onStop, onDestroy]", steps.toString());
    }

    @Test
    public void fragmentBaceOpensAFileForEachTag() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentBace fragment = new FragmentBace();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "t").commitNow();
        fragment.getDefaultShared("a").edit().putBoolean("x", true).commit();
        // The file name is fragmentshared_ plus the tag, so tag b opens a separate file without
        // the key.
        assertEquals(true, app.getSharedPreferences("fragmentshared_a", 0).getBoolean("x", false));
        assertFalse(fragment.getDefaultShared("b").contains("x"));
    }
}

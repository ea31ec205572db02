/*
 * Checks shared library helpers under Robolectric: the app-state callbacks, the flashlight
 * broadcasts, and the plug-in unit's start and stop guard. Each callback appends a word to one
 * shared StringBuilder, so each test asserts on the exact order and count of calls as a single
 * string.
 */
package cc.kenai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import cc.kenai.common.bace.AppStates;
import cc.kenai.common.camera.FlashUtils;
import cc.kenai.function.base.BacePlugInUnit;

import com.melmevo.function.setting.XSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KenaiLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder calls = new StringBuilder();

    private AppStates.FirstOpenApp first = () -> calls.append("first ");
    private AppStates.InitApp init = () -> calls.append("init ");
    private AppStates.UpdateApp update = () -> calls.append("update ");
    private AppStates.ResumeApp resume = () -> calls.append("resume ");

    @Test
    public void appStatesCallFirstInitUpdateAndResumeAsTheirCommentsSay() {
        AppStates.isUserFirstOpen(app, first, resume);
        AppStates.isUserFirstOpen(app, first, resume);
        // Only the first isUserFirstOpen call runs the first-open callback; the second runs
        // resume.
        assertEquals("first resume ", calls.toString());

        calls.setLength(0);
        AppStates.doUserFirstOpenOrUpdated(app, init, update, resume);
        AppStates.doUserFirstOpenOrUpdated(app, init, update, resume);
        // On a fresh install, the two calls together log init, update and resume, in that order.
        assertEquals("init update resume ", calls.toString());

        // Another version code counts as an update; init does not run again.
        calls.setLength(0);
        // Storing a different number under appstates_ver makes the next call treat the app as
        // updated.
        XSetting.getSharedPreferences(app).edit().putInt("appstates_ver", 99).commit();
        AppStates.doUserFirstOpenOrUpdated(app, init, update, resume);
        assertEquals("update ", calls.toString());
    }

    @Test
    public void initIsSkippedWhereTheOlderVersionKeyExists() {
        SharedPreferences settings = XSetting.getSharedPreferences(app);
        // A ver_kenai value on its own is enough for the install not to be treated as new.
        settings.edit().putInt("ver_kenai", 3).commit();
        AppStates.doUserFirstOpenOrUpdated(app, init, update, resume);
        assertEquals("update ", calls.toString());
    }

    @Test
    public void flashUtilsSendTheFlashlightBroadcast() {
        FlashUtils.open(app);
        FlashUtils.close(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Opening sends the state extra true first and closing sends false second. The
        // getBooleanExtra defaults are the opposite values, so a missing extra would fail.
        assertEquals("meizu.intent.action.flashlight_state_change", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("state", false));
        assertEquals("meizu.intent.action.flashlight_state_change", sent.get(1).getAction());
        assertFalse(sent.get(1).getBooleanExtra("state", true));
    }

    @Test
    public void plugInUnitStartsAndStopsOncePerStateChange() {
        // A one-element array lets the anonymous class change the answer its start and stop
        // methods return.
        final boolean[] answer = {false};
        BacePlugInUnit unit = new BacePlugInUnit() {
            @Override
            public boolean myStart() {
                calls.append("start ");
                return answer[0];
            }

            @Override
            public boolean myStop() {
                calls.append("stop ");
                return answer[0];
            }

            @Override
            public void onStop() {
                calls.append("onStop ");
            }
        };
        unit.xstop();
        unit.xstart();
        answer[0] = true;
        unit.xstart();
        unit.xstart();
        assertTrue(unit.state);
        unit.xstop();
        unit.xstop();
        assertFalse(unit.state);
        // Trace of the expected log. xstop while stopped logs only onStop. xstart logs start, but
        // a false answer leaves state false. With answer true, one xstart logs start and the next
        // is skipped. The first xstop then logs stop and onStop, and the second logs only onStop.
        assertEquals("onStop start start stop onStop onStop ", calls.toString());
    }
}

/*
 * Checks that MainActivity creates the native app when it is created, keeps the handle in
 * native_app_instance and hands that same handle to ApplicationJNI.destroy when it is destroyed. A
 * listener added after create must hear resume, pause, stop and destroy in that order.
 */
package se.cyreno.common;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.cyreno.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clear() {
        Engine.calls.clear();
    }

    @Test
    public void startAndStopCreateAndDestroyTheNativeAppAndReachListeners() {
        final List<String> events = new ArrayList<String>();
        // Only create runs here, so the listener is in place before the first resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().addEventListener(new MainActivity.EventListener() {
            @Override public void onResume() { events.add("resume"); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onDestroy() { events.add("destroy"); }
        });
        controller.start().resume().visible().pause().stop().destroy();

        // The handle is the value the recorded create call returned.
        Object handle = Engine.calls("ApplicationJNI.create").get(0).result;
        assertEquals(handle, controller.get().native_app_instance);
        assertEquals(Arrays.asList(handle), Arrays.asList(Engine.calls("ApplicationJNI.destroy").get(0).args));
        assertEquals(Arrays.asList("resume", "pause", "stop", "destroy"), events);
    }
}

package se.cyreno.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import se.cyreno.engine.Engine;

/**
 * What the host does for the tests: runs work on the app's GL thread and waits for native calls
 * that arrive through the main looper and the GL thread.
 */
public final class Host {

    private Host() {
    }

    /** Runs r on the GL thread, as GLSurfaceView would, and waits until it has run. */
    public static void onGLThread(MainActivity activity, final Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                r.run();
                done.countDown();
            }
        });
        try {
            assertTrue("GL thread timed out", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets what the main looper holds, and what it posts to the GL thread, run out. */
    public static void settle(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        onGLThread(activity, () -> { });
    }

    /** Idles the main looper until count calls named name have arrived; 10 s at most. */
    public static List<Engine.Call> await(String name, int count) {
        // Counts 20 ms sleeps: the instrumented clock stands still while the main looper is paused.
        for (int slept = 0; slept < 500; slept++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Engine.Call> calls = Engine.calls(name);
            if (calls.size() >= count) {
                return calls;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no " + name + " in " + Engine.calls);
        return null;
    }

    public static Engine.Call await(String name) {
        return await(name, 1).get(0);
    }
}

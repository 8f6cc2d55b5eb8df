/*
 * Robolectric tests for GLESView that play the GL thread's part by hand and read what reached the
 * native surface from the call record kept by se.cyreno.engine.Engine. surface() makes EGL report
 * config 7, then drives the view's context factory and renderer through creation, a 1080x1920 size
 * change and one frame on the real GL thread, and returns the handle SurfaceJNI.create gave. The
 * tests then check the surface lifecycle, touch scaling and timing, several fingers, the back key,
 * GL-thread dispatch and EGL error names. Touches sent before surface() never reach the engine.
 */
package se.cyreno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;

import se.cyreno.engine.Engine;

/**
 * xhdpi gives a density of 2, so MainActivity.scale is 2 and every size and touch position below
 * arrives halved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GLESViewTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GLESView view;

    @Before
    public void start() {
        // The call record is static and shared by every test, so it is emptied first.
        Engine.calls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // MainActivity makes the GLESView its content view, so it is the content frame's first
        // child.
        view = (GLESView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void stop() {
        // Tests that destroy the activity themselves skip the teardown here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Plays the GL thread's part: a context with config 7, the surface at 1080x1920, a frame. */
    private long surface() {
        // GLSurfaceView keeps its context factory and renderer in private fields, read by
        // reflection so the test can call them itself.
        final GLSurfaceView.EGLContextFactory factory = ReflectionHelpers.getField(view, "mEGLContextFactory");
        // A dynamic EGL10 whose methods return null, except the two the context factory needs
        // answered.
        final EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class},
                (proxy, method, args) -> {
                    // args[3] is eglGetConfigAttrib's int[] out-parameter, so the config attribute
                    // the factory asks for comes back as 7.
                    if (method.getName().equals("eglGetConfigAttrib")) {
                        ((int[]) args[3])[0] = 7;
                        return true;
                    }
                    // eglGetError answers EGL_SUCCESS, so the factory sees no error.
                    return method.getName().equals("eglGetError") ? EGL10.EGL_SUCCESS : null;
                });
        final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The steps run on the real GL thread, where the view makes its native calls; onGLThread
        // waits until all four are done.
        Host.onGLThread(activity, () -> {
            factory.createContext(egl, null, null);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1080, 1920);
            renderer.onDrawFrame(null);
        });
        // The surface handle is whatever the recorded create call returned.
        return (Long) Engine.calls("SurfaceJNI.create").get(0).result;
    }

    /**
     * Arguments of the latest recorded call with that name.
     */
    private static List<Object> args(String name) {
        List<Engine.Call> calls = Engine.calls(name);
        return Arrays.asList(calls.get(calls.size() - 1).args);
    }

    @Test
    public void surfaceLifecycleReachesTheEngine() {
        long h = surface();
        // create receives MainActivity's app instance, config 7 and flags 0.
        assertEquals(Arrays.asList(activity.native_app_instance, 7, 0), args("SurfaceJNI.create"));
        // The 1080x1920 surface arrives at scale 2 as 540.0005 by 960.0005, followed by the scale
        // itself.
        assertEquals(Arrays.asList(h, 540.0005f, 960.0005f, 2.0f), args("SurfaceJNI.resize"));
        assertEquals(Arrays.asList(h), args("SurfaceJNI.update"));
        // Pausing the activity resigns the surface and resuming reactivates it, both with the same
        // handle.
        controller.pause();
        assertEquals(Arrays.asList(h), args("SurfaceJNI.resignActive"));
        controller.resume();
        assertEquals(Arrays.asList(h), args("SurfaceJNI.resumeActive"));
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(h), args("SurfaceJNI.destroy"));

        // Once the activity is destroyed, neither back nor a touch adds any native call.
        int before = Engine.calls.size();
        view.onBackPressed();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(before, Engine.calls.size());
    }

    @Test
    public void touchesAreScaledOffsetAndTimedInSeconds() {
        // Without a surface the view still consumes the touch but forwards nothing.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_DOWN, 540, 300, 0)));
        assertEquals(0, Engine.calls("SurfaceJNI.touchDown").size());

        long h = surface();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_DOWN, 540, 300, 0));
        // (540, 300) over scale 2 gives (270, 150), the event time 1500 ms becomes 1.5 s, and
        // pointer 0 is reported as 42303.
        assertEquals(Arrays.asList(h, 42303, 270.0f, 150.0f, 1.5f), args("SurfaceJNI.touchDown"));

        MotionEvent move = MotionEvent.obtain(0, 1600, MotionEvent.ACTION_MOVE, 600, 400, 0);
        // addBatch turns the first sample into history; both are reported oldest first, (600, 400)
        // at 1600 ms as (300, 200, 1.6), then (350, 250, 1.7).
        move.addBatch(1700, 700, 500, 1, 1, 0);
        view.dispatchTouchEvent(move);
        List<Engine.Call> moves = Engine.calls("SurfaceJNI.touchMoved");
        assertEquals(Arrays.asList(h, 42303, 300.0f, 200.0f, 1.6f), Arrays.asList(moves.get(0).args));
        assertEquals(Arrays.asList(h, 42303, 350.0f, 250.0f, 1.7f), Arrays.asList(moves.get(1).args));

        view.dispatchTouchEvent(MotionEvent.obtain(0, 1800, MotionEvent.ACTION_UP, 700, 500, 0));
        // A cancel is reported through touchUp just like a lift: (800, 500) at 1900 ms becomes
        // (400, 250, 1.9).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1900, MotionEvent.ACTION_CANCEL, 800, 500, 0));
        List<Engine.Call> ups = Engine.calls("SurfaceJNI.touchUp");
        assertEquals(Arrays.asList(h, 42303, 350.0f, 250.0f, 1.8f), Arrays.asList(ups.get(0).args));
        assertEquals(Arrays.asList(h, 42303, 400.0f, 250.0f, 1.9f), Arrays.asList(ups.get(1).args));
    }

    /** Two fingers, ids 0 and 1, at (x0, 100) and (x1, 100). */
    private static MotionEvent twoFingers(int action, long time, float x0, float x1) {
        // PointerProperties and PointerCoords describe each finger; obtain below copies them into
        // one event.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].y = 100;
        }
        at[0].x = x0;
        at[1].x = x1;
        // One touchscreen event carrying both pointers.
        return MotionEvent.obtain(0, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void everyFingerMovesAndACancelLiftsThemAll() {
        long h = surface();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // ACTION_POINTER_DOWN for index 1 reports only the new finger: (400, 100) halved, at 1.1
        // s, with the id after pointer 0's.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1100, 100, 400));
        assertEquals(Arrays.asList(h, 42304, 200.0f, 50.0f, 1.1f), args("SurfaceJNI.touchDown"));

        // One move event yields a touchMoved for each finger, in pointer order.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 1200, 200, 600));
        List<Engine.Call> moves = Engine.calls("SurfaceJNI.touchMoved");
        assertEquals(Arrays.asList(h, 42303, 100.0f, 50.0f, 1.2f), Arrays.asList(moves.get(0).args));
        assertEquals(Arrays.asList(h, 42304, 300.0f, 50.0f, 1.2f), Arrays.asList(moves.get(1).args));

        // A cancel with two fingers down lifts both at their last positions.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL, 1300, 200, 600));
        List<Engine.Call> ups = Engine.calls("SurfaceJNI.touchUp");
        assertEquals(Arrays.asList(h, 42303, 100.0f, 50.0f, 1.3f), Arrays.asList(ups.get(0).args));
        assertEquals(Arrays.asList(h, 42304, 300.0f, 50.0f, 1.3f), Arrays.asList(ups.get(1).args));
    }

    @Test
    public void backReachesTheEngine() {
        long h = surface();
        // Activity turns the back key's down and up into onBackPressed, which MainActivity passes
        // to the view.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(h), args("SurfaceJNI.backPressed"));
    }

    @Test
    public void runOnGLThreadRunsOnTheGLThread() {
        final Thread[] ran = new Thread[1];
        // GLSurfaceView's render thread carries the GLThread name prefix checked below.
        Host.onGLThread(activity, () -> ran[0] = Thread.currentThread());
        assertNotSame(Thread.currentThread(), ran[0]);
        assertTrue(ran[0].getName(), ran[0].getName().startsWith("GLThread"));
    }

    @Test
    public void eglErrorsAreNamed() {
        // Known EGL codes come back by name, an unknown one as hex: 12345 is 0x3039.
        assertEquals("EGL_BAD_ALLOC", GLESView.getEGLErrorString(EGL10.EGL_BAD_ALLOC));
        assertEquals("0x3039", GLESView.getEGLErrorString(12345));
    }
}

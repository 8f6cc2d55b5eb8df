/*
 * Hosts the native renderer in a full-screen OpenGL ES view. A custom context factory builds the
 * EGL context with the requested client version and records its config id, then the renderer
 * creates one native surface handle from the activity's native app instance, resizes it in scaled
 * units and calls its update every frame. The handle, the clear color and the activity are static,
 * so they are shared by every instance and by the renderer thread. Lifecycle events, back presses
 * and touch input go to the same handle and are skipped while it is zero. The immersive system UI
 * flags are reapplied whenever the system UI changes, focus returns or a finger goes down.
 */
package se.cyreno.common;

import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import se.cyreno.common.SystemText.Color;

public class GLESView extends GLSurfaceView {

    private static final String TAG = "ILABS";
    private static final boolean DEBUG = true;

    /**
     * Default clear color, used until a constructor passes a non-null one; because it is static,
     * the last color passed applies to every view.
     */
    private static Color clearColor = new Color(1.0f, 1.0f, 0.0f, 1.0f);

    /**
     * Handle of the native surface, zero when none exists; the view's forwarding methods return
     * early on zero.
     */
    private static long native_surface_instance = 0;
    /**
     * Set by ContextFactory.createContext and read by SurfaceJNI.create in onSurfaceCreated, so
     * the context has to be made before the surface.
     */
    private static int config_id = 0;

    /**
     * Full-screen immersive sticky flags that hide the status and navigation bars and lay content
     * out as if they were absent.
     */
    private static int visibility_flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Set by the constructor; the renderer reads its scale and native_app_instance from it.
     */
    private static MainActivity activity = null;
    /**
     * Requested OpenGL ES major version, passed both to setEGLContextClientVersion and into the
     * attribute list built by ContextFactory.
     */
    private int client_version = 2;

    public GLESView(@NonNull MainActivity activity) {
        // Keeps the default clear color and asks for an OpenGL ES 2 context.
        this(activity, null, 2);
    }

    public GLESView(@NonNull MainActivity activity, @Nullable Color clearColor, int client_version) {

        super(activity);

        if (clearColor != null) {
            GLESView.clearColor = clearColor;
        }
        GLESView.activity = activity;
        this.client_version = client_version;
        // The context factory, client version and config chooser must all be set before
        // setRenderer, which starts the GL thread.
        setPreserveEGLContextOnPause(true);
        setEGLContextFactory(new ContextFactory());
        setEGLContextClientVersion(client_version);
        // Asks for 8-bit red, green and blue with no alpha, depth or stencil bits.
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        setRenderer(new Renderer());
        setSystemUiVisibility(visibility_flags);
        // Any system UI change, such as bars revealed by a swipe, is answered by reapplying the
        // immersive flags.
        setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
            @Override
            public void onSystemUiVisibilityChange(int i) {
                setSystemUiVisibility(visibility_flags);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Destroys the native surface when the view leaves its window, then zeroes the handle so
        // later callbacks skip it.
        super.onDetachedFromWindow();
        if (native_surface_instance == 0) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "Surface destroyed");
        }
        SurfaceJNI.destroy(native_surface_instance);
        native_surface_instance = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (native_surface_instance == 0) {
            return;
        }
        // Marks the native side inactive; the EGL context is asked to survive the pause, so
        // onResume can reactivate the same handle.
        SurfaceJNI.resignActive(native_surface_instance);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (native_surface_instance == 0) {
            return;
        }
        SurfaceJNI.resumeActive(native_surface_instance);
    }

    @Override
    protected void onFocusChanged(
            boolean hasWindowFocus,
            int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(hasWindowFocus, direction,
                previouslyFocusedRect);
        if (hasWindowFocus) {
            setSystemUiVisibility(visibility_flags);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (native_surface_instance == 0) {
            return true;
        }

        // Coordinates are divided by the activity's scale, so with scale 2.0 a touch at pixel x
        // 300 reaches native code as 150; times go from milliseconds to seconds, so 1500 ms
        // becomes 1.5.
        float sc = activity.scale;
        float x, y;
        int i;

        int historySize = event.getHistorySize();
        int pointerCount = event.getPointerCount();
        int action_index = event.getActionIndex();

        // Pointer ids are offset so the native side can tell touches apart from other input ids
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                setSystemUiVisibility(visibility_flags);
                // Batched historical samples of every pointer are sent first, oldest to newest,
                // then the current position of only the pointer that went down.
                for (i = 0; i < pointerCount; i++) {
                    for (int f = 0; f < historySize; f++) {
                        x = event.getHistoricalX(i, f) / sc;
                        y = event.getHistoricalY(i, f) / sc;
                        SurfaceJNI.touchDown(native_surface_instance, event.getPointerId(i) + 42303, x, y, event.getHistoricalEventTime(f) / 1000.0f);
                    }
                }
                SurfaceJNI.touchDown(native_surface_instance, event.getPointerId(action_index) + 42303, event.getX(action_index) / sc, event.getY(action_index) / sc, event.getEventTime() / 1000.0f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                for (i = 0; i < pointerCount; i++) {
                    for (int f = 0; f < historySize; f++) {
                        x = event.getHistoricalX(i, f) / sc;
                        y = event.getHistoricalY(i, f) / sc;
                        SurfaceJNI.touchMoved(native_surface_instance, event.getPointerId(i) + 42303, x, y, event.getHistoricalEventTime(f) / 1000.0f);
                    }
                }
                // After the history, each pointer's current position is sent, since a single move
                // event can carry all of them.
                for (i = 0; i < pointerCount; i++) {
                    SurfaceJNI.touchMoved(native_surface_instance, event.getPointerId(i) + 42303, event.getX(i) / sc, event.getY(i) / sc, event.getEventTime() / 1000.0f);
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                // A cancel ends every pointer, so each one gets touchUp calls for its history and
                // its current position.
                for (i = 0; i < pointerCount; i++) {
                    for (int f = 0; f < historySize; f++) {
                        x = event.getHistoricalX(i, f) / sc;
                        y = event.getHistoricalY(i, f) / sc;
                        SurfaceJNI.touchUp(native_surface_instance, event.getPointerId(i) + 42303, x, y, event.getHistoricalEventTime(f) / 1000.0f);
                    }
                }
                for (i = 0; i < pointerCount; i++) {
                    SurfaceJNI.touchUp(native_surface_instance, event.getPointerId(i) + 42303, event.getX(i) / sc, event.getY(i) / sc, event.getEventTime() / 1000.0f);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // As in the down case, history goes out for every pointer, but the final touchUp
                // is sent only for the pointer at the action index.
                for (i = 0; i < pointerCount; i++) {
                    for (int f = 0; f < historySize; f++) {
                        x = event.getHistoricalX(i, f) / sc;
                        y = event.getHistoricalY(i, f) / sc;
                        SurfaceJNI.touchUp(native_surface_instance, event.getPointerId(i) + 42303, x, y, event.getHistoricalEventTime(f) / 1000.0f);
                    }
                }
                SurfaceJNI.touchUp(native_surface_instance, event.getPointerId(action_index) + 42303, event.getX(action_index) / sc, event.getY(action_index) / sc, event.getEventTime() / 1000.0f);
            }
            break;

        }

        // The event is consumed even when no native surface exists yet.
        return true;
    }

    /**
     * Forwards the back key to the native surface if one exists.
     */
    public void onBackPressed() {
        if (native_surface_instance == 0) {
            return;
        }
        SurfaceJNI.backPressed(native_surface_instance);
    }

    /**
     * Static class running on the GL thread that reaches view state only through the static
     * fields.
     */
    private static class Renderer implements GLSurfaceView.Renderer {

        public void onDrawFrame(GL10 gl) {
            GLES10.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
            // Clears the color and depth buffers, then lets native code draw the frame.
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
            SurfaceJNI.update(native_surface_instance);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // A tiny fraction is added before scaling, so a 1080 by 1920 surface at scale 2.0
            // reaches native code as about 540.0005 by 960.0005, with the scale itself passed
            // last.
            float real_w = width + 0.001f;
            float real_h = height + 0.001f;
            // Refreshes the activity's screen measurements first so that the scale used below is
            // current.
            activity.setupScreenMeasurement();
            if (DEBUG == true) {
                String native_address = String.format("0x%x", native_surface_instance);
                Log.d(TAG, "Surface resized ("
                        + real_w + "," + real_h + ") "
                        + "native_instance:" + native_address);
            }
            SurfaceJNI.resize(
                    native_surface_instance,
                    real_w / activity.scale,
                    real_h / activity.scale,
                    activity.scale
            );
            if (DEBUG == true) {
                Log.d(TAG, "Surface done resizing");
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (DEBUG == true) {
                Log.d(TAG, "Surface created");
            }
            // A lost context brings a new surface here; the previous one is destroyed first.
            if (native_surface_instance != 0) {
                SurfaceJNI.destroy(native_surface_instance);
            }
            // Creates the surface from the application handle and the config id that createContext
            // just stored.
            native_surface_instance = SurfaceJNI.create(activity.native_app_instance, config_id, 0);
        }
    }

    /**
     * Maps an EGL error code to its constant name; any other code comes back in hex, so 12345
     * becomes 0x3039.
     */
    public static String getEGLErrorString(int error) {
        switch (error) {
            case EGL10.EGL_SUCCESS:
                return "EGL_SUCCESS";
            case EGL10.EGL_NOT_INITIALIZED:
                return "EGL_NOT_INITIALIZED";
            case EGL10.EGL_BAD_ACCESS:
                return "EGL_BAD_ACCESS";
            case EGL10.EGL_BAD_ALLOC:
                return "EGL_BAD_ALLOC";
            case EGL10.EGL_BAD_ATTRIBUTE:
                return "EGL_BAD_ATTRIBUTE";
            case EGL10.EGL_BAD_CONFIG:
                return "EGL_BAD_CONFIG";
            case EGL10.EGL_BAD_CONTEXT:
                return "EGL_BAD_CONTEXT";
            case EGL10.EGL_BAD_CURRENT_SURFACE:
                return "EGL_BAD_CURRENT_SURFACE";
            case EGL10.EGL_BAD_DISPLAY:
                return "EGL_BAD_DISPLAY";
            case EGL10.EGL_BAD_MATCH:
                return "EGL_BAD_MATCH";
            case EGL10.EGL_BAD_NATIVE_PIXMAP:
                return "EGL_BAD_NATIVE_PIXMAP";
            case EGL10.EGL_BAD_NATIVE_WINDOW:
                return "EGL_BAD_NATIVE_WINDOW";
            case EGL10.EGL_BAD_PARAMETER:
                return "EGL_BAD_PARAMETER";
            case EGL10.EGL_BAD_SURFACE:
                return "EGL_BAD_SURFACE";
            case EGL11.EGL_CONTEXT_LOST:
                return "EGL_CONTEXT_LOST";
            default:
                return "0x" + Integer.toHexString(error);
        }
    }

    /**
     * Inner class so that it can read the enclosing view's client_version.
     */
    private class ContextFactory implements GLSurfaceView.EGLContextFactory {

        private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        /**
         * Stores the chosen config's id in the static config_id, then creates a context with the
         * requested client version and no shared context.
         */
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, client_version,
                    EGL10.EGL_NONE};
            int[] value = new int[1];
            egl.eglGetConfigAttrib(display, eglConfig, EGL10.EGL_CONFIG_ID, value);
            config_id = value[0];
            if (DEBUG == true) {
                Log.d(TAG, "Context created");
            }
            EGLContext next = egl.eglCreateContext(display, eglConfig,
                    EGL10.EGL_NO_CONTEXT,
                    attrib_list);
            // An error is only logged; whatever eglCreateContext returned is passed back
            // unchanged.
            int error = egl.eglGetError();
            if (error != EGL10.EGL_SUCCESS) {
                if (DEBUG == true) {
                    Log.e(TAG, "Failed to create main context! " + error);
                }
            } else {
                if (DEBUG == true) {
                    Log.d(TAG, "Main context created successfully");
                }
            }
            return next;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            // A failed destroy is raised as a RuntimeException carrying the readable error name.
            if (!egl.eglDestroyContext(display, context)) {
                Log.e("DefaultContextFactory", "display:" + display + " context: " + context);
                throw new RuntimeException("eglDestroyContext failed: " + getEGLErrorString(egl.eglGetError()));
            }
        }

    }

}

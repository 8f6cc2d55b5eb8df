package se.cyreno.common;

import android.os.Bundle;

import androidx.core.app.ComponentActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's window: creates the native app, shows a GLESView and forwards the lifecycle to the
 * view and to the registered EventListeners.
 */
public class MainActivity extends ComponentActivity {

    static {
        System.loadLibrary("main");
    }

    /**
     * Screen density; GLESView divides sizes and touch positions by it.
     */
    public float scale = 1.0f;
    long native_app_instance = 0;
    private GLESView view;
    // The engine registers listeners from the GL thread while the UI thread walks the list.
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    /**
     * Receives the activity's lifecycle; register with addEventListener.
     */
    public static class EventListener {
        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onDestroy() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreenMeasurement();
        native_app_instance = ApplicationJNI.create(this, new String[0]);
        view = new GLESView(this);
        setContentView(view);
    }

    public void setupScreenMeasurement() {
        scale = getResources().getDisplayMetrics().density;
    }

    public void runOnGLThread(Runnable runnable) {
        view.queueEvent(runnable);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
        for (EventListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
        for (EventListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (EventListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (EventListener listener : listeners) {
            listener.onDestroy();
        }
        ApplicationJNI.destroy(native_app_instance);
    }

    @Override
    public void onBackPressed() {
        view.onBackPressed();
    }
}

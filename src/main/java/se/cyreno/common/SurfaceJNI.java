package se.cyreno.common;

/**
 * Native entry points for the GL surface that GLESView forwards to.
 */
public class SurfaceJNI {

  /**
   * Returns a native handle; 0 means no surface.
   */
  public static native long create(long app_instance, int config_id, int flags);

  public static native void destroy(long instance);

  public static native void resize(long instance, float width, float height, float scale);

  public static native void update(long instance);

  public static native void resignActive(long instance);

  public static native void resumeActive(long instance);

  public static native void touchDown(long instance, int id, float x, float y, float time);

  public static native void touchMoved(long instance, int id, float x, float y, float time);

  public static native void touchUp(long instance, int id, float x, float y, float time);

  public static native void backPressed(long instance);
}

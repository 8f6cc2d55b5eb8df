/*
 * Declares the two native calls that create the native application from the activity and its
 * string arguments, returning a long handle, and destroy it by that handle.
 */
package se.cyreno.common;

public class ApplicationJNI {

  public static native void destroy(long instance);
  
  public static native long create(MainActivity game_activity,
                                   String[] args);
                                  
}

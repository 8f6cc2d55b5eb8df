// Stand-in for the device's EGL binding, for the host (Robolectric): the host loads
// javax.microedition.khronos.egl as it comes, whose static set-up creates this class, and the
// real one needs the device's native EGL library. On the host no GL call reaches it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

public class EGLImpl implements EGL {
}

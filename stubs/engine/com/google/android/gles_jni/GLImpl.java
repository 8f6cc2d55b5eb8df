// Stand-in for the device's GL binding, for the host (Robolectric): the host loads
// javax.microedition.khronos.egl as it comes, whose no-context constant creates this class,
// and the real one needs the device's native GL library. On the host no GL call reaches it.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}

// Stand-in for Android's GL (com.google.android.gles_jni.GLImpl, a device's native OpenGL ES 1.x
// binding), which Android's EGLContextImpl makes for EGL10.EGL_NO_CONTEXT and the stand-in
// EGLImpl's contexts hand out. It draws nothing.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Unlike Android's GLImpl, this is no GL10 or GL11.
 */
public final class GLImpl implements GL {
    public GLImpl() {
    }
}

// Stand-in for Android's EGL (com.google.android.gles_jni.EGLImpl, a device's native EGL), which
// javax.microedition.khronos.egl.EGLContext.getEGL() hands out. Under Robolectric javax.* is never
// loaded in the sandbox, so the real class would run its native init and fail. This one hands out
// plain fake displays, configs, surfaces and contexts and succeeds at everything; nothing is drawn.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {
    static final class Display extends EGLDisplay {
    }

    static final class Surface extends EGLSurface {
    }

    /** Answers each attribute with the value that the chooser asked for, else 0. */
    static final class Config extends EGLConfig {
        final int[] requested;

        Config(int[] requested) {
            this.requested = requested == null ? new int[] { EGL_NONE } : requested.clone();
        }

        int attribute(int name) {
            for (int i = 0; i + 1 < requested.length && requested[i] != EGL_NONE; i += 2)
                if (requested[i] == name)
                    return requested[i + 1];
            return 0;
        }
    }

    static final class Context extends EGLContext {
        @Override
        public GL getGL() {
            return new GLImpl();
        }
    }

    private static final ThreadLocal<Object[]> current = new ThreadLocal<Object[]>();
    private final Display display = new Display();

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        // Always reports exactly one config, built from the requested attribute list itself,
        // whereas real EGL returns the display's matching configs, which may be several or none.
        if (configs != null && configSize > 0)
            configs[0] = new Config(attribList);
        if (numConfig != null)
            numConfig[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new Context();
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new Surface();
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new Surface();
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new Surface();
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = config instanceof Config ? ((Config) config).attribute(attribute) : 0;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    public EGLContext eglGetCurrentContext() {
        Object[] made = current.get();
        return made == null ? EGL_NO_CONTEXT : (EGLContext) made[2];
    }

    public EGLDisplay eglGetCurrentDisplay() {
        Object[] made = current.get();
        return made == null ? EGL_NO_DISPLAY : (EGLDisplay) made[0];
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        Object[] made = current.get();
        // Ignores readdraw and gives the draw surface for EGL_READ too, since the read surface is
        // never stored; real EGL returns the read surface.
        return made == null ? EGL_NO_SURFACE : (EGLSurface) made[1];
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public int eglGetError() {
        // Always EGL_SUCCESS, because no call here records an error.
        return EGL_SUCCESS;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current.set(context == EGL_NO_CONTEXT ? null : new Object[] { display, draw, context });
        return true;
    }

    /**
     * Leaves value untouched, whereas real EGL writes the attribute's value into it;
     * eglQuerySurface below does the same.
     */
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        // Gives an empty string for every name, whereas real EGL answers names such as EGL_VENDOR
        // and EGL_VERSION with text.
        return "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return true;
    }

    public boolean eglReleaseThread() {
        current.remove();
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}

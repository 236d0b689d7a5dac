// Stand-in for Android's GL (com.google.android.gles_jni.GLImpl, a device's native OpenGL ES 1.x
// binding; Android's EGLContextImpl makes one for EGL10.EGL_NO_CONTEXT). The stand-in EGLImpl's
// contexts hand out create(): every GL10/GL11 call does nothing and answers 0 (false, null);
// nothing is drawn.
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class GLImpl implements GL, InvocationHandler {
    public GLImpl() {
    }

    public static GL create() {
        return (GL) Proxy.newProxyInstance(GLImpl.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class }, new GLImpl());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        if (method.getName().equals("equals"))
            return proxy == args[0];
        if (method.getName().equals("hashCode"))
            return System.identityHashCode(proxy);
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == float.class)
            return 0f;
        return null;
    }
}

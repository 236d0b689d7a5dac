/*
 * Declares the native GL context calls. Each takes the ECGLContextRef that FnCreateContext and
 * FnDestroyContext fetch from the extension context.
 */
package com.adobe.ttpixel.extension.gl;

public class ECGLContext
{
	public static native int createContext(ECGLContextRef refNativeContext);
	public static native int destroyContext(ECGLContextRef refNativeContext);
    public static native int getLastGLErrorCode(ECGLContextRef refNativeContext, ECGLErrorCode outGLErrorCode);
    public static native String getStringInfo(ECGLContextRef refNativeContext, int stringType);
}

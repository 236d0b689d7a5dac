/*
 * Shared int result codes that the native calls return and every Fn wrapper hands back to
 * ActionScript unchanged. Zero is success and every other code is negative, grouped by origin:
 * -1000s native, -1100s GL, -1200s EGL, -2000 JNI, -3000 FRE and -4000s ActionScript.
 * kECGLResultErrorFRE is also the default each wrapper returns when an exception stops it before a
 * native result is stored.
 */
package com.adobe.ttpixel.extension.gl;

public interface ECGLResultCodes 
{
	// Success
	static final public int kECGLResultSuccess = 0;
	/**
	 * Aborted is listed with success yet is negative, so a plain code < 0 test counts it as an
	 * error.
	 */
	static final public int kECGLResultAborted = -5001;
	
	// Native Errors (C/C++ Side)
	static final public int kECGLResultError = -1000;
	static final public int kECGLResultErrorNotImplemented = -1001;
	static final public int kECGLResultErrorOutOfMemory = -1002;
	static final public int kECGLResultErrorCreatingNativeContextFailed = -1003;
	static final public int kECGLResultErrorUsingNativeContextFailed = -1004;
	static final public int kECGLResultErrorOutOfResources = -1006;
	
	/**
	 * WrongParam is -1005, so despite the listing order the native group runs from -1001 to -1006
	 * with no gaps.
	 */
	static final public int kECGLResultErrorWrongParam = -1005;
	
	// Platform Code Errors (C/C++ Side)
	static final public int kECGLResultErrorEGL = -1200;
	/**
	 * The EGL codes -1201 to -1207 each name one platform setup step that can fail.
	 */
	static final public int kECGLResultErrorEGLNoDisplay = -1201;
	static final public int kECGLResultErrorEGLInitializeFailed = -1202;
	static final public int kECGLResultErrorEGLNoConfig = -1203;
	static final public int kECGLResultErrorEGLNoSurface = -1204;
	static final public int kECGLResultErrorEGLNoContext = -1205;
	static final public int kECGLResultErrorEGLMakeCurrentFailed = -1206;
	static final public int kECGLResultErrorEGLBindAPIFailed = -1207;
	
	// Native Errors (GL Code Side)
	static final public int kECGLResultErrorGL = -1100;
	/**
	 * The GL codes -1101 to -1105 sit in their own band, apart from the general native codes.
	 */
	static final public int kECGLResultErrorGLFramebufferIncomplete = -1101;
	static final public int kECGLResultErrorGLCreateProgramFailed = -1102;
	static final public int kECGLResultErrorGLCompileShaderFailed = -1103;
	static final public int kECGLResultErrorGLLinkProgramFailed = -1104;
	static final public int kECGLResultErrorGLNoLocation = -1105;
	
	// JNI Errors (Java/Native Interface Errors)
	static final public int kECGLResultErrorJNI = -2000;
	
	// FRE Errors
	static final public int kECGLResultErrorFRE = -3000;
	
	// AIR Errors (ActionScript Errors)
	static final public int kECGLResultErrorAS = -4000;
	/**
	 * JNI and FRE have only their base codes, while the ActionScript band adds this one specific
	 * code.
	 */
	static final public int kECGLResultErrorASExtensionNotAvailable = -4001;
}

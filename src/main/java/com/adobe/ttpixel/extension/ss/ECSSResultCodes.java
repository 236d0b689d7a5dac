/*
 * Shared integer result codes for the scribble-segment bridge: 0 means success, negative values
 * are errors grouped in blocks of a thousand, and positive values are status codes. Four of the
 * five Fn wrappers start from kECSSResultErrorFRE and return it unchanged when their native call
 * is never reached or throws.
 */
package com.adobe.ttpixel.extension.ss;

public interface ECSSResultCodes {
	public final static int kECSSResultSuccess = 0;
	public final static int kECSSResultError = -1000;
	public final static int kECSSResultErrorNotImplemented = -1001;
	public final static int kECSSResultErrorOutOfMemory = -1002;
	public final static int kECSSResultErrorCreatingNativeContextFailed = -1003;
	public final static int kECSSResultErrorUsingNativeContextFailed = -1004;
	public final static int kECSSResultErrorWrongParam = -1005;
	public final static int kECSSResultErrorJNI = -2000;
	public final static int kECSSResultErrorFRE = -3000;
	public final static int kECSSResultErrorAS = -4000;
	public final static int kECSSResultErrorASExtensionNotAvailable = -4001;
	
	public final static int kECSSStatusDone = 1000;
	public final static int kECSSStatusRunning = 1001;
	
}

/*
 * Holder passed to the native context calls; Java code never reads ptr, which starts at 0.
 */
package com.adobe.ttpixel.extension.gl;

public class ECGLContextRef
{
	@SuppressWarnings("unused")
	private long ptr = 0;
}

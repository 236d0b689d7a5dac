/*
 * Holder passed to every ECGLFilter native call; its long ptr starts at 0.
 */
package com.adobe.ttpixel.extension.gl;

public class ECGLFilterRef
{
	@SuppressWarnings("unused")
	private long ptr = 0;
}

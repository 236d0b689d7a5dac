/*
 * Out-parameter for getLastGLErrorCode; with no setter, glErrorCode can change from 0 only from
 * outside Java code.
 */
package com.adobe.ttpixel.extension.gl;

public class ECGLErrorCode
{
	private int glErrorCode = 0;
	
	public int getGLErrorCode()
	{
		return glErrorCode;
	}
}

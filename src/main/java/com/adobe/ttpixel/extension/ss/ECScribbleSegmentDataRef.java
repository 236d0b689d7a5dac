package com.adobe.ttpixel.extension.ss;

/**
 * Holds the native pointer. Zero means no native state has been attached yet.
 */
public class ECScribbleSegmentDataRef {
	@SuppressWarnings("unused") // Used in the native code
	private long ptr = 0; 

}

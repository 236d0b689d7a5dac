package com.adobe.ttpixel.extension.am;

/**
 * Holds the native pointer. Zero means no native state has been attached yet.
 */
public class ECAlphaMattingDataRef {
	/**
	 * Native code finds this field by name and type, so renaming it or changing it from long
	 * breaks the binding.
	 */
	@SuppressWarnings("unused") // Used in the native code
	private long ptr = 0; 

}

/*
 * Registers eleven quick-selection function names and declares the matching native methods. Each
 * native method is static and takes this context as its first argument, so native code can work
 * with the tool bound to that context. The native calls create the tool from a pixel buffer and
 * its width and height, feed it masks and brush strokes, and write masks back into caller buffers.
 * dispose calls disposeQuickSelectTool with this context.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.quickselection.FnBrushHit;
import com.adobe.ttpixel.extension.quickselection.FnBrushHits;
import com.adobe.ttpixel.extension.quickselection.FnCreateQuickSelectTool;
import com.adobe.ttpixel.extension.quickselection.FnDisposeQuickSelectTool;
import com.adobe.ttpixel.extension.quickselection.FnGetMask;
import com.adobe.ttpixel.extension.quickselection.FnMouseUp;
import com.adobe.ttpixel.extension.quickselection.FnQsBrushHits;
import com.adobe.ttpixel.extension.quickselection.FnReset;
import com.adobe.ttpixel.extension.quickselection.FnSetMask;
import com.adobe.ttpixel.extension.quickselection.FnSetMaskWithARGB;
import com.adobe.ttpixel.extension.quickselection.FnSwitchMode;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextQuickSelection extends FREContext {

	/**
	 * These public constants, 0 and 1, name two result kinds, mask and ARGB; no code in this class
	 * reads them.
	 */
	public static final int kResultMask = 0;
	public static final int kResultARGB = 1;

	private long qsToolPtr = 0; // native quick select tool pointer
	
	/**
	 * The native tool is released through disposeQuickSelectTool, which callers invoke explicitly;
	 * one they left is released here.
	 */
	@Override
	public void dispose() {
		// The boolean result is discarded, so dispose cannot report a failed release.
		disposeQuickSelectTool(this);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Keys are the exact names callers use, and every call of getFunctions builds a new
		// handler object for each key.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("createQuickSelectTool", new FnCreateQuickSelectTool());
		functionMap.put("disposeQuickSelectTool", new FnDisposeQuickSelectTool());
		functionMap.put("setMask", new FnSetMask());
		functionMap.put("setMaskWithARGB", new FnSetMaskWithARGB());
		functionMap.put("brushHit", new FnBrushHit());
		functionMap.put("brushHits", new FnBrushHits());
		functionMap.put("qsBrushHits", new FnQsBrushHits());
		functionMap.put("getMask", new FnGetMask());
		functionMap.put("mouseUp", new FnMouseUp());
		functionMap.put("reset", new FnReset());
		functionMap.put("switchMode", new FnSwitchMode());
		return functionMap;
	}
	
	/****************************************************************************************************
	 * native methods implemented in JNI
	 ****************************************************************************************************/
	public static native boolean createQuickSelectTool(TTPixelExtensionContextQuickSelection ctx, ByteBuffer pixels, int width, int height);
	public static native boolean disposeQuickSelectTool(TTPixelExtensionContextQuickSelection ctx);
	public static native boolean setMask(TTPixelExtensionContextQuickSelection ctx, ByteBuffer pixels);
	/**
	 * Unlike setMask, this method takes a viewWidth alongside the buffer.
	 */
	public static native boolean setMaskWithARGB(TTPixelExtensionContextQuickSelection ctx, ByteBuffer pixels, int viewWidth);
	/**
	 * This is a single-point stroke: one coordinate pair with a brush size and a view width.
	 */
	public static native boolean brushHit(TTPixelExtensionContextQuickSelection ctx, int pointX, int pointY, int brushSize, int viewWidth, ByteBuffer pixels);
	/**
	 * These are batched strokes: coordinates come as separate X and Y arrays plus padding and
	 * threshold arrays, whereas qsBrushHits below takes one threshold and a powers array instead.
	 */
	public static native boolean brushHits(TTPixelExtensionContextQuickSelection ctx, int[] pointsX, int[] pointsY, int[] paddings, int[] thresholds, ByteBuffer pixels);
	public static native boolean qsBrushHits(TTPixelExtensionContextQuickSelection ctx, int[] pointsX, int[] pointsY, int threshold, int[] powers, ByteBuffer pixels);
	/**
	 * mouseUp, getMask and switchMode each take an int mode; only mouseUp and getMask also take a
	 * pixel buffer.
	 */
	public static native boolean mouseUp(TTPixelExtensionContextQuickSelection ctx, int mode, ByteBuffer pixels);
	public static native boolean getMask(TTPixelExtensionContextQuickSelection ctx, int mode, ByteBuffer pixels);
	public static native boolean reset(TTPixelExtensionContextQuickSelection ctx);
	public static native boolean switchMode(TTPixelExtensionContextQuickSelection ctx, int mode);
}

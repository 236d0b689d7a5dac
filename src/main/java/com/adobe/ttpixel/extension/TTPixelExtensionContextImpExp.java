/*
 * Serves as the import/export native extension context: it maps eleven ActionScript function names
 * to function objects. It also declares static native methods that start LZ4, zlib, PNG or JPEG
 * encodes, read back progress, size and encoded bytes, wait for or cancel an encode, and clear
 * results. Other native methods test or convert premultiplied pixel data. The encode-related
 * natives take this context as their first argument. Progress and completion reach ActionScript
 * through onEncodingProgress and onEncodingFinished as status events whose code is the request id.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.impexp.FnClearEncodedData;
import com.adobe.ttpixel.extension.impexp.FnGetEncodedData;
import com.adobe.ttpixel.extension.impexp.FnGetEncodedDataSize;
import com.adobe.ttpixel.extension.impexp.FnGetEncodingProgress;
import com.adobe.ttpixel.extension.impexp.FnHasFinishedEncoding;
import com.adobe.ttpixel.extension.impexp.FnRequestCancel;
import com.adobe.ttpixel.extension.impexp.FnStartEncodeJPEG;
import com.adobe.ttpixel.extension.impexp.FnStartEncodeLz4;
import com.adobe.ttpixel.extension.impexp.FnStartEncodePNG;
import com.adobe.ttpixel.extension.impexp.FnStartEncodeZLib;
import com.adobe.ttpixel.extension.impexp.FnWaitFinishedEncoding;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextImpExp extends FREContext {

	public static final String LEVEL_FINISHED = "finished";
	public static final String LEVEL_PROGRESS = "progress";

	private long exporterPtr = 0L;

	@Override
	public void dispose() {

	}

	/**
	 * Each start method returns a boolean; the later getters and waitFinishedEncoding take the
	 * same context, so they act on what this context started.
	 */
	public static native boolean startEncodeLz4(
			TTPixelExtensionContextImpExp pContext, ByteBuffer pAlphaData);
	
	public static native boolean startEncodeZLib(
			TTPixelExtensionContextImpExp pContext, ByteBuffer pAlphaData);

	public static native boolean startEncodePNG(
			TTPixelExtensionContextImpExp pContext, int pWidth, int pHeight,
			boolean pHasAlpha, boolean pIsPremultiplied, int pStride,
			ByteBuffer pImageData);

	public static native boolean startEncodeJPEG(
			TTPixelExtensionContextImpExp pContext, int pWidth, int pHeight,
			boolean pHasAlpha, boolean pIsPremultiplied, int pStride,
			ByteBuffer pImageData, float pQuality, String pFilePath);

	/**
	 * The three premultiply helpers take no context and work only on the given buffer, described
	 * by width, height and stride, the byte distance between row starts.
	 */
	public static native boolean isPossiblyPremultipliedData(int pWidth,
			int pHeight, int pStride, ByteBuffer pImageData);

	public static native void premultiplyData(int pWidth, int pHeight,
			int pStride, ByteBuffer pImageData);

	public static native void unPremultiplyData(int pWidth, int pHeight,
			int pStride, ByteBuffer pImageData);

	/**
	 * The caller supplies the ByteBuffer; getEncodedDataSize gives the size to allocate before
	 * this call.
	 */
	public static native boolean getEncodedData(
			TTPixelExtensionContextImpExp pContext, ByteBuffer pData);

	public static native int getEncodingProgress(
			TTPixelExtensionContextImpExp pContext);

	public static native int getEncodedDataSize(
			TTPixelExtensionContextImpExp pContext);

	public static native boolean hasFinishedEncoding(
			TTPixelExtensionContextImpExp pContext);

	public static native void requestCancel(
			TTPixelExtensionContextImpExp pContext);

	public static native int waitFinishedEncoding(
			TTPixelExtensionContextImpExp pContext);

	public static native boolean clearEncodedData(
			TTPixelExtensionContextImpExp pContext);

	/**
	 * The keys are the ActionScript call names, and a new map with new function objects is built
	 * on each call.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("startEncodeLz4", new FnStartEncodeLz4());  
		functionMap.put("startEncodeZLib", new FnStartEncodeZLib());
		functionMap.put("startEncodeJPEG", new FnStartEncodeJPEG());
		functionMap.put("startEncodePNG", new FnStartEncodePNG());
		functionMap.put("getEncodedData", new FnGetEncodedData());
		functionMap.put("getEncodedDataSize", new FnGetEncodedDataSize());
		functionMap.put("getEncodingProgress", new FnGetEncodingProgress());
		functionMap.put("hasFinishedEncoding", new FnHasFinishedEncoding());
		functionMap.put("requestCancel", new FnRequestCancel());
		functionMap.put("waitFinishedEncoding", new FnWaitFinishedEncoding());
		functionMap.put("clearEncodedData", new FnClearEncodedData());

		return functionMap;
	}

	/**
	 * Sends the request id as the event code with level finished; for requestId 3 the code is "3".
	 */
	protected void onEncodingFinished(int requestId) {
		dispatchStatusEventAsync(Integer.toString(requestId), LEVEL_FINISHED);
	}

	/**
	 * Always returns true after queuing the progress event, whatever happens to the dispatch.
	 */
	protected boolean onEncodingProgress(int requestId) {
		dispatchStatusEventAsync(Integer.toString(requestId), LEVEL_PROGRESS);
		return true;
	}

}

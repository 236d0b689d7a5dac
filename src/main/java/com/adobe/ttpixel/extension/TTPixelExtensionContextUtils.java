/*
 * Registers the general utility functions under the names callers invoke: tracing, device and
 * system info, app launching, network state, content URIs, colour isolation, pixel and bitmap file
 * operations, LZ4 compression, memory stats, wake lock and orientation. Eight names, among them
 * canLaunchApp, the clipboard group, plistToXMLString and openPath, map to FnUnsupported, so every
 * one of them is still registered. The class declares no instance fields, and dispose does
 * nothing.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.utils.FnAlphaBlend;
import com.adobe.ttpixel.extension.utils.FnBitmapDataCopy;
import com.adobe.ttpixel.extension.utils.FnBitmapDataFromFileEx;
import com.adobe.ttpixel.extension.utils.FnBitmapDataResample;
import com.adobe.ttpixel.extension.utils.FnBitmapDataToFileEx;
import com.adobe.ttpixel.extension.utils.FnBitmapFileCreateEmpty;
import com.adobe.ttpixel.extension.utils.FnBitmapFileCreateFromBitmapData;
import com.adobe.ttpixel.extension.utils.FnBitmapFileRead;
import com.adobe.ttpixel.extension.utils.FnBitmapFileResample;
import com.adobe.ttpixel.extension.utils.FnBitmapFileWrite;
import com.adobe.ttpixel.extension.utils.FnCompressBitmapRLE;
import com.adobe.ttpixel.extension.utils.FnCopyURIContentToFile;
import com.adobe.ttpixel.extension.utils.FnGetDeviceID;
import com.adobe.ttpixel.extension.utils.FnGetDeviceName;
import com.adobe.ttpixel.extension.utils.FnGetLocalIP;
import com.adobe.ttpixel.extension.utils.FnGetMemoryStatsEx;
import com.adobe.ttpixel.extension.utils.FnGetNetworkState;
import com.adobe.ttpixel.extension.utils.FnGetPixelsBitmapEx;
import com.adobe.ttpixel.extension.utils.FnGetPixelsEx;
import com.adobe.ttpixel.extension.utils.FnGetRequestedOrientation;
import com.adobe.ttpixel.extension.utils.FnGetScaledPixelsEx;
import com.adobe.ttpixel.extension.utils.FnGetSystemInfo;
import com.adobe.ttpixel.extension.utils.FnGetTimestamp;
import com.adobe.ttpixel.extension.utils.FnIsolateColor;
import com.adobe.ttpixel.extension.utils.FnLaunchApp;
import com.adobe.ttpixel.extension.utils.FnLeaveApp;
import com.adobe.ttpixel.extension.utils.FnLz4Compress;
import com.adobe.ttpixel.extension.utils.FnLz4Deflate;
import com.adobe.ttpixel.extension.utils.FnLz4Inflate;
import com.adobe.ttpixel.extension.utils.FnLz4Uncompress;
import com.adobe.ttpixel.extension.utils.FnResolveImageContentURI;
import com.adobe.ttpixel.extension.utils.FnSetPixelsEx;
import com.adobe.ttpixel.extension.utils.FnSetRequestedOrientation;
import com.adobe.ttpixel.extension.utils.FnSetWakeLock;
import com.adobe.ttpixel.extension.utils.FnTrace;
import com.adobe.ttpixel.extension.utils.FnUncompressBitmapDataEx;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextUtils extends FREContext {

    /**
     * These are public status codes, 0 for success and -1000 for a general error; no method in
     * this class returns them.
     */
    public static final int kECUtilsResultSuccess = 0;
    public static final int kECUtilsResultError   = -1000;

    /**
     * There is nothing to free here because the context keeps no fields; any resource a function
     * opens is outside this class.
     */
    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Every call builds a new map with new function objects. The keys are the exact strings
        // callers pass, so renaming a key breaks every caller that uses the old name.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("trace", new FnTrace());
        functionMap.put("getDeviceID", new FnGetDeviceID());
        functionMap.put("getDeviceName", new FnGetDeviceName());
        // canLaunchApp is registered but backed by FnUnsupported, while launchApp and leaveApp
        // each have their own handler class.
        functionMap.put("canLaunchApp", new FnUnsupported());
        functionMap.put("launchApp", new FnLaunchApp());
        functionMap.put("leaveApp", new FnLeaveApp());
        functionMap.put("setStatusBarHidden", new FnUnsupported());
        functionMap.put("getNetworkState", new FnGetNetworkState());
        functionMap.put("resolveImageContentURI", new FnResolveImageContentURI());
        functionMap.put("copyURIContentToFile", new FnCopyURIContentToFile());
        functionMap.put("isolateColor", new FnIsolateColor());
        // All four clipboard names share the FnUnsupported class, as does plistToXMLString below;
        // each put creates a separate instance.
        functionMap.put("clipboardHasFormat", new FnUnsupported());
        functionMap.put("clipboardSetFormatData", new FnUnsupported());
        functionMap.put("clipboardSetMultiData", new FnUnsupported());
        functionMap.put("clipboardGetFormatData", new FnUnsupported());
        functionMap.put("plistToXMLString", new FnUnsupported());
        functionMap.put("compressBitmapRLE", new FnCompressBitmapRLE());
        // The pixel accessors form a get/set pair, each served by its own handler class.
        functionMap.put("getPixelsEx", new FnGetPixelsEx());
        functionMap.put("setPixelsEx", new FnSetPixelsEx());
        // There are four LZ4 entry points in two pairs, compress/uncompress and deflate/inflate,
        // and each has its own handler.
        functionMap.put("lz4Compress", new FnLz4Compress());
        functionMap.put("lz4Uncompress", new FnLz4Uncompress());
        functionMap.put("lz4Deflate", new FnLz4Deflate());
        functionMap.put("lz4Inflate", new FnLz4Inflate());
        functionMap.put("getPixelsBitmapEx", new FnGetPixelsBitmapEx());
        functionMap.put("getMemoryStatsEx", new FnGetMemoryStatsEx());
        functionMap.put("uncompressBitmapDataEx", new FnUncompressBitmapDataEx());
        functionMap.put("bitmapDataToFileEx", new FnBitmapDataToFileEx());
        functionMap.put("bitmapDataFromFileEx", new FnBitmapDataFromFileEx());
        functionMap.put("getScaledPixelsEx", new FnGetScaledPixelsEx());
        // The bitmapFile functions create a file empty or from bitmap data, then write, read or
        // resample it, with a handler class for each name.
        functionMap.put("bitmapFileCreateEmpty", new FnBitmapFileCreateEmpty());
        functionMap.put("bitmapFileCreateFromBitmapData", new FnBitmapFileCreateFromBitmapData());
        functionMap.put("bitmapFileWrite", new FnBitmapFileWrite());
        functionMap.put("bitmapFileRead", new FnBitmapFileRead());
        functionMap.put("bitmapFileResample", new FnBitmapFileResample());
        functionMap.put("bitmapDataCopy", new FnBitmapDataCopy());
        functionMap.put("bitmapDataResample", new FnBitmapDataResample());
        functionMap.put("getSystemInfo", new FnGetSystemInfo());
        functionMap.put("setWakeLock", new FnSetWakeLock());
        functionMap.put("getLocalIP", new FnGetLocalIP());
        functionMap.put("alphaBlend", new FnAlphaBlend());
        functionMap.put("getTimestamp", new FnGetTimestamp());
        // openPath and showNetworkActivityIndicator are the last two FnUnsupported entries; both
        // orientation names between them have dedicated handlers.
        functionMap.put("openPath", new FnUnsupported());
        functionMap.put("setRequestedOrientation", new FnSetRequestedOrientation());
        functionMap.put("getRequestedOrientation", new FnGetRequestedOrientation());
        functionMap.put("showNetworkActivityIndicator", new FnUnsupported());
        return functionMap;
    }
}

/*
 * Holds one ECScribbleSegmentDataRef per context, created with the context, and registers the
 * init, run, getProgress, getResult and release functions. getDataRef returns that same instance
 * on every call, and dispose frees nothing.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.ss.ECScribbleSegmentDataRef;
import com.adobe.ttpixel.extension.ss.FnGetProgress;
import com.adobe.ttpixel.extension.ss.FnGetResult;
import com.adobe.ttpixel.extension.ss.FnInit;
import com.adobe.ttpixel.extension.ss.FnRelease;
import com.adobe.ttpixel.extension.ss.FnRun;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextSS extends FREContext {

    /**
     * The field is protected and not final, so subclasses can reach or replace it, and getDataRef
     * then returns whatever the field holds.
     */
    protected ECScribbleSegmentDataRef dataRef = new ECScribbleSegmentDataRef();

    public ECScribbleSegmentDataRef getDataRef() {
        return this.dataRef;
    }

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("init", new FnInit());
        functionMap.put("run", new FnRun());
        functionMap.put("getProgress", new FnGetProgress());
        functionMap.put("getResult", new FnGetResult());
        functionMap.put("release", new FnRelease());
        return functionMap;
    }
}

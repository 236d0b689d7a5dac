/*
 * Acts as the GL native extension context: it builds one name-to-function table for contexts,
 * filters, textures, parameters, vertex attributes, drawing, pixel reads, shaders, programs, and
 * synchronous or asynchronous sequence runs. The constructor makes three reference objects once.
 * The getters hand them out, so every caller of this context gets the same ECGLContextRef,
 * ECGLFilterRef and ECGLErrorCode instances. Asynchronous completions come back through
 * onAsyncCompletion. It reports the request id to the ActionScript side as a status event with the
 * level finished.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.gl.ECGLContextRef;
import com.adobe.ttpixel.extension.gl.ECGLErrorCode;
import com.adobe.ttpixel.extension.gl.ECGLFilterRef;
import com.adobe.ttpixel.extension.gl.FnApplyFilter;
import com.adobe.ttpixel.extension.gl.FnAsyncExecuteSequence;
import com.adobe.ttpixel.extension.gl.FnAsyncInterrupt;
import com.adobe.ttpixel.extension.gl.FnAsyncJoin;
import com.adobe.ttpixel.extension.gl.FnAsyncReadPixels;
import com.adobe.ttpixel.extension.gl.FnClear;
import com.adobe.ttpixel.extension.gl.FnClearVertexAttribData;
import com.adobe.ttpixel.extension.gl.FnCreateContext;
import com.adobe.ttpixel.extension.gl.FnCreateFilter;
import com.adobe.ttpixel.extension.gl.FnDestroyContext;
import com.adobe.ttpixel.extension.gl.FnDestroyFilter;
import com.adobe.ttpixel.extension.gl.FnDrawArrays;
import com.adobe.ttpixel.extension.gl.FnEnableVertexAttrib;
import com.adobe.ttpixel.extension.gl.FnExecuteSequence;
import com.adobe.ttpixel.extension.gl.FnGetLastGLErrorCode;
import com.adobe.ttpixel.extension.gl.FnGetNumVertices;
import com.adobe.ttpixel.extension.gl.FnGetShaderInfoLog;
import com.adobe.ttpixel.extension.gl.FnGetStringInfo;
import com.adobe.ttpixel.extension.gl.FnGetVertexAttribDataRangeCount;
import com.adobe.ttpixel.extension.gl.FnGetVertexAttribDataRangeStart;
import com.adobe.ttpixel.extension.gl.FnPrepareTextureEmpty;
import com.adobe.ttpixel.extension.gl.FnPrepareTextureFromBitmapData;
import com.adobe.ttpixel.extension.gl.FnProgramCreate;
import com.adobe.ttpixel.extension.gl.FnProgramDispose;
import com.adobe.ttpixel.extension.gl.FnProgramUse;
import com.adobe.ttpixel.extension.gl.FnReadPixels;
import com.adobe.ttpixel.extension.gl.FnSetDrawMode;
import com.adobe.ttpixel.extension.gl.FnSetNumVertices;
import com.adobe.ttpixel.extension.gl.FnSetParamFloat;
import com.adobe.ttpixel.extension.gl.FnSetParamFloatMatrix;
import com.adobe.ttpixel.extension.gl.FnSetParamFloatMulti;
import com.adobe.ttpixel.extension.gl.FnSetParamInt;
import com.adobe.ttpixel.extension.gl.FnSetParamIntMulti;
import com.adobe.ttpixel.extension.gl.FnSetVertexAttribDataFloat;
import com.adobe.ttpixel.extension.gl.FnSetVertexAttribDataRange;
import com.adobe.ttpixel.extension.gl.FnShaderCreate;
import com.adobe.ttpixel.extension.gl.FnShaderDispose;
import com.adobe.ttpixel.extension.gl.FnUpdateTextureFromBitmapData;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextGL extends FREContext {
	/**
	 * This class never reassigns these fields after the constructor, so each getter returns the
	 * same instance for the whole life of the context.
	 */
	protected ECGLContextRef ecglContextRef = null;
	protected ECGLFilterRef ecglFilterRef = null;
	protected ECGLErrorCode ecglErrorCode = null;

	/**
	 * Status level for completion events; the event code carries the request id as decimal text.
	 */
	public static final String LEVEL_FINISHED = "finished";

	/**
	 * The references are created once here and kept for the whole life of this context, not once
	 * per call.
	 */
	public TTPixelExtensionContextGL() {
		super();

		// setup persistent vars
		ecglContextRef = new ECGLContextRef();
		ecglFilterRef = new ECGLFilterRef();
		ecglErrorCode = new ECGLErrorCode();
	}
	
	/**
	 * Releases nothing; the three reference objects just stay with the context.
	 */
	@Override
	public void dispose() {
	}

	public ECGLContextRef getEcglContextRef() {
		return ecglContextRef;
	}

	public ECGLErrorCode getEcglErrorCodeRef() {
		return ecglErrorCode;
	}

	public ECGLFilterRef getEcglFilterRef() {
		return ecglFilterRef;
	}

	/**
	 * Each call builds a new map and new function objects. The keys are the names ActionScript
	 * calls by, so renaming a key breaks those callers. HashMap.put keeps only the last value for
	 * a repeated key, so each name must appear once.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("createContext", new FnCreateContext());
		functionMap.put("destroyContext", new FnDestroyContext());
		functionMap.put("getLastGLErrorCode", new FnGetLastGLErrorCode());
		functionMap.put("getStringInfo", new FnGetStringInfo());

		functionMap.put("createFilter", new FnCreateFilter());
		functionMap.put("prepareTextureEmpty", new FnPrepareTextureEmpty());
		functionMap.put("prepareTextureFromBitmapData",
				new FnPrepareTextureFromBitmapData());
		functionMap.put("updateTextureFromBitmapData",
				new FnUpdateTextureFromBitmapData());
		functionMap.put("setParamFloat", new FnSetParamFloat());
		functionMap.put("setParamFloatMulti", new FnSetParamFloatMulti());
		functionMap.put("setParamInt", new FnSetParamInt());
		functionMap.put("setParamIntMulti", new FnSetParamIntMulti());
		functionMap.put("applyFilter", new FnApplyFilter());
		functionMap.put("getShaderInfoLog", new FnGetShaderInfoLog());

		functionMap.put("getNumVertices", new FnGetNumVertices());
		functionMap.put("setNumVertices", new FnSetNumVertices());

		functionMap.put("setVertexAttribDataFloat",
				new FnSetVertexAttribDataFloat());
		functionMap.put("clearVertexAttribData", new FnClearVertexAttribData());
		functionMap.put("getVertexAttribDataRangeStart",
				new FnGetVertexAttribDataRangeStart());
		functionMap.put("getVertexAttribDataRangeCount",
				new FnGetVertexAttribDataRangeCount());
		functionMap.put("setVertexAttribDataRange",
				new FnSetVertexAttribDataRange());

		functionMap.put("setDrawMode", new FnSetDrawMode());
		functionMap.put("enableVertexAttrib", new FnEnableVertexAttrib());

		functionMap.put("destroyFilter", new FnDestroyFilter());

		functionMap.put("drawArrays", new FnDrawArrays());
		functionMap.put("readPixels", new FnReadPixels());
		functionMap.put("clear", new FnClear());

		functionMap.put("setParamFloatMatrix", new FnSetParamFloatMatrix());

		// sequence and async methods
		functionMap.put("executeSequence", new FnExecuteSequence());
		functionMap.put("asyncExecuteSequence", new FnAsyncExecuteSequence());
		functionMap.put("asyncJoin", new FnAsyncJoin());
		functionMap.put("asyncInterrupt", new FnAsyncInterrupt());
		functionMap.put("asyncReadPixels", new FnAsyncReadPixels());

		// shaders and programs
		functionMap.put("shaderCreate", new FnShaderCreate());
		functionMap.put("shaderDispose", new FnShaderDispose());
		functionMap.put("programCreate", new FnProgramCreate());
		functionMap.put("programDispose", new FnProgramDispose());
		functionMap.put("programUse", new FnProgramUse());
		
		return functionMap;
	}
	
	
	/**
	 * dispatchStatusEventAsync queues the event for ActionScript instead of running listeners
	 * here; for requestId 7 it sends code "7" with level "finished".
	 */
	protected void onAsyncCompletion(int requestId){
		dispatchStatusEventAsync(Integer.toString(requestId), LEVEL_FINISHED);
	}
	

}

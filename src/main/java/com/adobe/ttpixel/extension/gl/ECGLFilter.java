/*
 * Declares the native filter API driven by the FREFunction wrappers in this package. Each wrapper
 * takes the ECGLFilterRef and ECGLContextRef from TTPixelExtensionContextGL, converts its
 * ActionScript arguments, calls one method here and returns the int unchanged. Every method takes
 * the filter ref first and the context ref second. Callers compare the int results with
 * ECGLResultCodes; for example, they check kECGLResultSuccess before invalidating a bitmap. The
 * calls cover filter lifetime, sequence execution, pixel reads, named parameters, vertex
 * attributes, drawing, textures, shaders and programs.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

import java.nio.ByteBuffer;

public class ECGLFilter
{
	/**
	 * FnCreateFilter passes null for a shader source whose ActionScript argument is null, so
	 * either source string can arrive here as null.
	 */
	public static native int createFilter(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int renderTargetWidth, int renderTargetHeight, String vertexShaderSource, String fragmentShaderSource);
	public static native int destroyFilter(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);

	/**
	 * Unlike executeSequence, the async form also receives the extension context.
	 * FnAsyncExecuteSequence releases the byte array holding the sequence right after this call
	 * returns.
	 */
	public static native int asyncExecuteSequence(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, ByteBuffer sequence, TTPixelExtensionContextGL glContext);
	public static native int executeSequence(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, ByteBuffer sequence);
	/**
	 * The join, interrupt and async read calls take no sequence. Their wrappers pass only the two
	 * refs, plus the bitmap bits for asyncReadPixels.
	 */
	public static native int asyncJoin(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);
	public static native int asyncInterrupt(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);
	public static native int asyncReadPixels(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, ByteBuffer buffer);
	
	/**
	 * mask comes straight from FnClear's first ActionScript argument, with no checks on the Java
	 * side.
	 */
	public static native int clear(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int mask);
	public static native int readPixels(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, ByteBuffer buffer);
	/**
	 * The region is given as an origin x, y plus a width and height.
	 */
	public static native int readPixelsRect(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, ByteBuffer buffer, int x, int y, int width, int height);
	
	public static native int setParamInt(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, String varName, int value);
	public static native int setParamFloat(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, String varName, float value);
	/**
	 * rows and columns give the size of one matrix; elements holds one matrix or more.
	 */
	public static native int setParamFloatMatrix(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, String varName, float[] elements, int rows, int columns);
	/**
	 * count is passed separately from the array, so the Java side does not tie it to
	 * elements.length.
	 */
	public static native int setParamFloatMulti(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, String varName, float[] elements, int count);
	public static native int setParamIntMulti(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, String varName, int[] elements, int count);

	public static native int setVertexAttribDataFloat(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int offset, int numVerticesPerElement, float[] vertices);
	public static native int enableVertexAttrib(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int offset, boolean enable);
	/**
	 * FnClearVertexAttribData passes vertexAttribBit unchanged from its first argument.
	 */
	public static native int clearVertexAttribData(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int vertexAttribBit);
	public static native int setVertexAttribDataRange(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int numIndices, int startIndex);
	public static native int getVertexAttribDataRangeStart(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);
	public static native int getVertexAttribDataRangeCount(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);
	public static native int setNumVertices(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int numVertices);
	public static native int getNumVertices(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);
	
	public static native int setDrawMode(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int drawMode);
	/**
	 * FnDrawArrays passes flags and readOutputFromQuads unchanged from its first two arguments.
	 */
	public static native int drawArrays(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int flags, boolean readOutputFromQuads);
	
	/**
	 * Unlike most methods here, this returns a String, not an int result code.
	 */
	public static native String getShaderInfoLog(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext);
	
	/**
	 * FnApplyFilter calls this only with a direct, writable bitmap buffer, and it marks the whole
	 * bitmap changed only when the result is kECGLResultSuccess.
	 */
	public static native int applyFilter(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, ByteBuffer byteBuffer, int byteBufferStride, boolean readOutputFromQuads);
	
	/**
	 * texIndex selects which texture slot is prepared.
	 */
	public static native int texturePrepare(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int texIndex, int width, int height, int offsetX, int offsetY, boolean outBitmap);	
	/**
	 * Takes the same texIndex and outBitmap arguments as texturePrepare, plus a source rectangle
	 * with its stride and a destination position.
	 */
	public static native int textureUploadData(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int texIndex, int srcX, int srcY, int srcWidth, int srcHeight, int stride, ByteBuffer data, int destLeft, int destTop, boolean outBitmap);

	public static native int shaderCreate(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int shaderType, int renderPass, String shaderSource);
	public static native int shaderDispose(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int shaderId);
	
	/**
	 * The shader ids are plain ints, and renderPass matches the argument of the same name in
	 * shaderCreate.
	 */
	public static native int programCreate(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int vertexShaderId, int fragmentShaderId, int renderPass);
	public static native int programDispose(ECGLFilterRef refNativeFilter, ECGLContextRef refNativeContext, int programId);
	public static native int programUse(ECGLFilterRef refNativeFilter,  ECGLContextRef refNativeContext, int programId);
}

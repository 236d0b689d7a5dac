/*
 * Sets a named matrix parameter on the context's filter. The ActionScript array in args[1] is
 * copied element by element into a float array. That array is passed to
 * ECGLFilter.setParamFloatMatrix with the row and column counts from args[2] and args[3]. The
 * call's status, or kECGLResultErrorFRE on any Java-side failure, is returned as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnSetParamFloatMatrix implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int r;
		try {
			ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
					.getEcglContextRef();

            ECGLFilterRef ecglFilter = ((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef();

            String parameterName = args[0].getAsString();

            FREArray matrixArray = (FREArray) args[1];
            int rows = args[2].getAsInt();
            int columns = args[3].getAsInt();

            // The float array's size comes from the ActionScript array, not from rows times
            // columns; for example, a 16-element array with rows 4 and columns 4 yields 16 floats,
            // each narrowed from a double.
            int arrayLength = (int)matrixArray.getLength();
            float[] matrix = new float[arrayLength];
            for(int i = 0; i < arrayLength; i++){
                // Any element that is not numeric throws, and the function returns
                // kECGLResultErrorFRE.
                matrix[i] = (float)matrixArray.getObjectAt(i).getAsDouble();
            }

            r = ECGLFilter.setParamFloatMatrix(ecglFilter, ecglContext,parameterName,matrix,rows,columns);

		} catch (Exception e) {
			e.printStackTrace();
			r = ECGLResultCodes.kECGLResultErrorFRE;
		}

		FREObject retValue = null;
		try {
			retValue = FREObject.newObject(r);
		} catch (Exception e) {e.printStackTrace();}
		return retValue;
	}
}

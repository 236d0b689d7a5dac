/*
 * Lists the device's cameras for AS as an array of TTCamera objects, read directly from Android's
 * Camera API rather than through the extension context. Each element is built from three
 * constructor arguments in order: the index as a string, a facing label, and the orientation in
 * degrees. Any exception discards the partly filled array and returns null.
 */
package com.adobe.ttpixel.extension.camera;

import android.hardware.Camera;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Enumerate available camera hardware devices
 * <p>
 * Input: none
 * <p>
 * Response (Array of Object that is AS class com.adobe.ttpixel.extension.TTCamera):
 * <p>
 * 1. id:String - Camera index as a string
 * 2. position:String - Camera position "front" or "back" or <br>
 * "unknown"
 * 3. orientation:int - Camera orientation in degrees
 */
public class FnEnumerateCameras implements FREFunction {
    /**
     * Used both as the array's element type and as the class constructed for each entry.
     */
    private static final String CAMERA_CLASS_AS = "com.adobe.ttpixel.extension.TTCamera";
    public static final String POSITION_FRONT = "front";
    public static final String POSITION_BACK = "back";
    public static final String POSITION_UNKNOWN = "unknown";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREArray freResult = null;
        try {
            // Enumerate cameras
            int numCameras = Camera.getNumberOfCameras();
            // Fixed length equal to the camera count; with zero cameras AS gets an empty array.
            freResult = FREArray.newArray(CAMERA_CLASS_AS, numCameras, true);
            // One CameraInfo is reused, and getCameraInfo overwrites its fields for each index.
            Camera.CameraInfo ci = new Camera.CameraInfo();
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, ci);
                // A facing that is neither back nor front becomes "unknown"; for example camera 1
                // facing front with orientation 270 yields ("1", "front", 270).
                freResult.setObjectAt(
                        i,
                        FREObject.newObject(
                                CAMERA_CLASS_AS,
                                new FREObject[]{
                                        FREObject
                                                .newObject(Integer.toString(i)),
                                        FREObject
                                                .newObject(ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? POSITION_BACK
                                                        : ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? POSITION_FRONT
                                                        : POSITION_UNKNOWN),
                                        FREObject.newObject(ci.orientation)}));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null rather than a partial array tells AS that enumeration failed.
            freResult = null;
        }
        return freResult;
    }
}

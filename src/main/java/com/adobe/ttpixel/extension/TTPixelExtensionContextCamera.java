/*
 * Connects an ActionScript camera API to android.hardware.Camera through one CameraTask kept in
 * iCameraTask. fnOpen creates and starts that task. The other fn methods either read from the task
 * (capabilities, parameters, finish code, preview frames and pictures copied into a locked
 * BitmapData) or schedule command objects on it and report only whether scheduling succeeded.
 * Command results and task state changes come back through onCommandExecuted and
 * onTaskStatusChange, which send asynchronous status events at the "command" or "state" level.
 * Values cross between the two sides as positionally built ActionScript objects, with fps scaled
 * by 1000 and exposure converted between index and EV units.
 */
package com.adobe.ttpixel.extension;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.camera.CameraCommand;
import com.adobe.ttpixel.extension.camera.CameraException;
import com.adobe.ttpixel.extension.camera.CameraTask;
import com.adobe.ttpixel.extension.camera.CommandSetParameters;
import com.adobe.ttpixel.extension.camera.CommandStartPreview;
import com.adobe.ttpixel.extension.camera.CommandStopPreview;
import com.adobe.ttpixel.extension.camera.CommandTakePicture;
import com.adobe.ttpixel.extension.camera.FnCancel;
import com.adobe.ttpixel.extension.camera.FnGetCapabilities;
import com.adobe.ttpixel.extension.camera.FnGetFinishCode;
import com.adobe.ttpixel.extension.camera.FnGetNextPreviewFrame;
import com.adobe.ttpixel.extension.camera.FnGetParameters;
import com.adobe.ttpixel.extension.camera.FnGetPictureData;
import com.adobe.ttpixel.extension.camera.FnSetParameters;
import com.adobe.ttpixel.extension.camera.FnStart;
import com.adobe.ttpixel.extension.camera.FnStartPreview;
import com.adobe.ttpixel.extension.camera.FnStopPreview;
import com.adobe.ttpixel.extension.camera.FnTakePicture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTPixelExtensionContextCamera extends FREContext
{
	/**
	 * Property names read from the ActionScript objects passed in: deviceId from the open request,
	 * the others from TTCameraParameters, its fps range and its Rectangle sizes.
	 */
	private static final String AS_SELECTOR_DEVICEID = "deviceId";
	private static final String AS_SELECTOR_FLASHMODE = "flashMode";
	private static final String AS_SELECTOR_FOCUSMODE = "focusMode";
	private static final String AS_SELECTOR_PREVIEWSIZE = "previewSize";
	private static final String AS_SELECTOR_PICTURESIZE = "pictureSize";
	private static final String AS_SELECTOR_ZOOMRATIO = "zoomRatio";
	private static final String AS_SELECTOR_EVUNITS = "evUnits";
	private static final String AS_SELECTOR_FPSRANGE = "fpsRange";
	private static final String AS_SELECTOR_FPSMIN = "fpsMin";
	private static final String AS_SELECTOR_FPSMAX = "fpsMax";
	private static final String AS_SELECTOR_WIDTH = "width";
	private static final String AS_SELECTOR_HEIGHT = "height";
	
	/**
	 * ActionScript class names given to FREObject.newObject and FREArray.newArray; the argument
	 * arrays built below must match these classes' constructor argument order.
	 */
	private static final String AS_CLASSNAME_RECTANGLE = "flash.geom.Rectangle";
	private static final String AS_CLASSNAME_STRING = "String";
	private static final String AS_CLASSNAME_NUMBER = "Number";
	private static final String AS_CLASSNAME_TTCAMERACAPABILITIES = "com.adobe.ttpixel.extension.TTCameraCapabilities";
	private static final String AS_CLASSNAME_TTCAMERAPARAMETERS = "com.adobe.ttpixel.extension.TTCameraParameters";
	private static final String AS_CLASSNAME_TTCAMERAFPSRANGE = "com.adobe.ttpixel.extension.TTCameraFpsRange";
	
	/**
	 * Level strings for dispatchStatusEventAsync, so ActionScript can tell task state changes from
	 * command completions.
	 */
	private static final String STATUS_EVENT_LEVEL_STATE = "state";
	private static final String STATUS_EVENT_LEVEL_COMMAND = "command";
	
	/**
	 * The single camera task; null until fnOpen succeeds, and replaced only by a later fnOpen once
	 * this task reports STATE_FINISHED.
	 */
	private CameraTask iCameraTask = null;
	
	public TTPixelExtensionContextCamera()
	{
	}
	
	// ----------------------------------------------------------
	// BEGIN FUNCTIONS
	
	public FREObject fnCancel(FREContext pContext, FREObject objects[])
	{
		// Stays false when no task exists; otherwise it is whatever the task's cancel(true)
		// returns.
		Boolean taskCancelled = false;
		if ( iCameraTask != null )
		{
			taskCancelled = iCameraTask.cancel(true);
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(taskCancelled.booleanValue()); }
		catch (Exception ex) { }
		
		return result;
	}
	
	public FREObject fnGetCapabilities(FREContext pContext, FREObject objects[])
	{
		// Capabilities come from the task's current Camera.Parameters, so null is returned before
		// open or while the task has no parameters.
		if ( iCameraTask == null )
		{
			return null;
		}
		
		Camera.Parameters cameraParameters = iCameraTask.getParameters();
		if ( cameraParameters == null )
		{
			return null;
		}
		
		try
		{
			// Slot order is the TTCameraCapabilities argument order: preview sizes, picture sizes,
			// flash modes, focus modes, zoom ratios, EV minimum, EV maximum, fps ranges.
			FREObject[] as_capabilities = new FREObject[8];
			
			List<Camera.Size> cameraSizes;
			
			cameraSizes = cameraParameters.getSupportedPreviewSizes();
			FREArray as_capabilitiesPreview = FREArray.newArray(AS_CLASSNAME_RECTANGLE, cameraSizes.size(), true);
			for(int index = 0; index < cameraSizes.size(); ++index)
			{
				Camera.Size nativeSize = cameraSizes.get(index);
				// Each size becomes a Rectangle at origin 0,0, so only its width and height carry
				// data.
				FREObject as_size = FREObject.newObject(AS_CLASSNAME_RECTANGLE, new FREObject[]{ FREObject.newObject(0), FREObject.newObject(0), FREObject.newObject(nativeSize.width), FREObject.newObject(nativeSize.height) });
				as_capabilitiesPreview.setObjectAt(index, as_size);
			}
			as_capabilities[0] = as_capabilitiesPreview;
			
			cameraSizes = cameraParameters.getSupportedPictureSizes();
			FREArray as_capabilitiesPicture = FREArray.newArray(AS_CLASSNAME_RECTANGLE, cameraSizes.size(), true);
			for(int index = 0; index < cameraSizes.size(); ++index)
			{
				Camera.Size nativeSize = cameraSizes.get(index);
				FREObject as_size = FREObject.newObject(AS_CLASSNAME_RECTANGLE, new FREObject[]{ FREObject.newObject(0), FREObject.newObject(0), FREObject.newObject(nativeSize.width), FREObject.newObject(nativeSize.height) });
				as_capabilitiesPicture.setObjectAt(index, as_size);
			}
			as_capabilities[1] = as_capabilitiesPicture;
			
			List<String> cameraFlashModes = cameraParameters.getSupportedFlashModes();
			// A missing list, or one holding only "off", leaves the slot null, so ActionScript
			// sees the camera as having no flash.
			if ( (cameraFlashModes == null) || ((cameraFlashModes.size() == 1) && cameraFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) )
			{
				as_capabilities[2] = null;
			}
			else
			{
				FREArray as_flashModes = FREArray.newArray(AS_CLASSNAME_STRING, cameraFlashModes.size(), true);
				for(int index = 0; index < cameraFlashModes.size(); ++index)
				{
					String flashMode = cameraFlashModes.get(index);
					as_flashModes.setObjectAt(index, FREObject.newObject(flashMode));
				}
				as_capabilities[2] = as_flashModes;
			}
			
			List<String> cameraFocusModes = cameraParameters.getSupportedFocusModes();
			FREArray as_focusModes = FREArray.newArray(AS_CLASSNAME_STRING, cameraFocusModes.size(), true);
			for(int index = 0; index < cameraFocusModes.size(); ++index)
			{
				String focusMode = cameraFocusModes.get(index);
				as_focusModes.setObjectAt(index, FREObject.newObject(focusMode));
			}
			as_capabilities[3] = as_focusModes;
			
			if ( cameraParameters.isZoomSupported() )
			{
				List<Integer> cameraZoomRatios = cameraParameters.getZoomRatios();
				
				FREArray as_zoomRatios = FREArray.newArray(AS_CLASSNAME_NUMBER, cameraZoomRatios.size(), true);
				for(int index = 0; index < cameraZoomRatios.size(); ++index)
				{
					Integer zoomRatio = cameraZoomRatios.get(index);
					as_zoomRatios.setObjectAt(index, FREObject.newObject(zoomRatio.intValue()));
				}
				as_capabilities[4] = as_zoomRatios;
			}
			else
			{
				as_capabilities[4] = null;
			}
			
			int evIndexMin = cameraParameters.getMinExposureCompensation();
			int evIndexMax = cameraParameters.getMaxExposureCompensation();
			// Android reports 0 for both limits when exposure compensation is unsupported, so 0 EV
			// is sent for both ends.
			if ( (evIndexMin == 0) && (evIndexMax == 0) )
			{
				as_capabilities[5] = FREObject.newObject(0);
				as_capabilities[6] = FREObject.newObject(0);
			}
			else
			{
				float exposureCompensationStep = cameraParameters.getExposureCompensationStep();
				// Index limits are turned into EV units; for example, limits -12 and 12 with a
				// step of 0.5 give -6.0 and 6.0.
				as_capabilities[5] = FREObject.newObject(evIndexMin * exposureCompensationStep);
				as_capabilities[6] = FREObject.newObject(evIndexMax * exposureCompensationStep);
			}
			
			List<int[]> cameraFpsRanges = cameraParameters.getSupportedPreviewFpsRange();
			
			FREArray as_fpsRanges = FREArray.newArray(AS_CLASSNAME_TTCAMERAFPSRANGE, cameraFpsRanges.size(), true);
			for(int index = 0; index < cameraFpsRanges.size(); ++index)
			{
				int[] fpsRange = cameraFpsRanges.get(index);
				
				FREObject fpsValues[] = new FREObject[2];
				// Integer division drops the fraction: 7500 becomes 7 and 30000 becomes 30.
				fpsValues[0] = FREObject.newObject(fpsRange[0] / 1000);
				fpsValues[1] = FREObject.newObject(fpsRange[1] / 1000);
				
				FREObject as_fpsRange = FREObject.newObject(AS_CLASSNAME_TTCAMERAFPSRANGE, fpsValues);
				as_fpsRanges.setObjectAt(index, as_fpsRange);
			}
			as_capabilities[7] = as_fpsRanges;
			
			return FREObject.newObject(AS_CLASSNAME_TTCAMERACAPABILITIES, as_capabilities);
		}
		catch(Exception ex)
		{
			// Any failure while building the object makes the call return null.
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public FREObject fnGetFinishCode(FREContext pContext, FREObject objects[])
	{
		// CAMERA_UNKNOWN is returned when there is no task or reading the code fails.
		int finishCode = CameraException.CAMERA_UNKNOWN;
		try
		{
			if ( iCameraTask != null )
			{
				finishCode = iCameraTask.getFinishCode();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(finishCode); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	public FREObject fnGetNextPreviewFrame(FREContext pContext, FREObject objects[])
	{
		Boolean frameAcquired = false;
		FREBitmapData bitmapData = null;
		Boolean bmdLocked = false;
		
		try
		{
			Camera cameraCopy = null;
			if ( iCameraTask != null )
			{
				cameraCopy = iCameraTask.getCamera();
			}
			
			if ( cameraCopy != null )
			{
				// objects[1] must be a BitmapData; any other object throws a ClassCastException,
				// which makes the call return false.
				bitmapData = (FREBitmapData)objects[1];
				if ( bitmapData != null )
				{
					// The bitmap must be acquired before getBits; bmdLocked records this so the
					// finally block releases only a bitmap that was actually acquired.
					bitmapData.acquire();
					bmdLocked = true;
					
					// The task fills the bitmap's pixel buffer, sized by the bitmap's own width
					// and height, and reports whether a frame was written.
					frameAcquired = iCameraTask.getNextPreviewFrame(bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getBits());
					if ( frameAcquired )
					{
						// Marks the whole bitmap as changed so AIR picks up the new pixels;
						// nothing is invalidated when no frame arrived.
						bitmapData.invalidateRect(0, 0, bitmapData.getWidth(), bitmapData.getHeight());
					}
				}
			}
		}
		catch(Exception ex)
		{
			frameAcquired = false;
		}
		finally
		{
			// The release runs even after an exception, so the bitmap never stays locked.
			if ( bitmapData != null )
			{
				try { if ( bmdLocked ) { bitmapData.release(); } }
				catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(frameAcquired.booleanValue()); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	public FREObject fnGetParameters(FREContext pContext, FREObject objects[])
	{
		FREObject result = null;
		
		try
		{
			if ( iCameraTask != null )
			{
				Camera.Parameters parameters = iCameraTask.getParameters();
				if (parameters != null)
				{
					result = prepareActionScriptParameters(parameters);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public FREObject fnGetPictureData(FREContext pContext, FREObject objects[])
	{
		Boolean imageStored = false;
		FREBitmapData bitmapData = null;
		Boolean bmdLocked = false;
		
		try
		{
			Camera cameraCopy = null;
			if ( iCameraTask != null )
			{
				cameraCopy = iCameraTask.getCamera();
			}
			
			if ( cameraCopy != null )
			{
				// Same acquire, fill, invalidate and release sequence as fnGetNextPreviewFrame,
				// but the buffer is filled from the task's picture data.
				bitmapData = (FREBitmapData)objects[1];
				if ( bitmapData != null )
				{
					bitmapData.acquire();
					bmdLocked = true;
					
					imageStored = iCameraTask.getPictureData(bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getBits());
					if ( imageStored )
					{
						bitmapData.invalidateRect(0, 0, bitmapData.getWidth(), bitmapData.getHeight());
					}
				}
			}
		}
		catch(Exception ex)
		{
			imageStored = false;
		}
		finally
		{
			if ( bitmapData != null )
			{
				try { if ( bmdLocked ) { bitmapData.release(); } }
				catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(imageStored.booleanValue()); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	public FREObject fnOpen(FREContext pContext, FREObject objects[])
	{
		Boolean openScheduled = false;
		try
		{
			// A new task is created only when there is none yet or when the current one reports
			// STATE_FINISHED. In any other case the call returns false and the running task stays.
			if ( (iCameraTask == null) || (iCameraTask.getCameraTaskStatus() == CameraTask.STATE_FINISHED) )
			{
				String actionScriptDeviceId = objects[0].getProperty(AS_SELECTOR_DEVICEID).getAsString();
				// An empty or missing deviceId is passed on as DEFAULT_CAMERA. A non-numeric string
				// throws, and the call then returns false.
				int deviceId = ((actionScriptDeviceId == null) || (actionScriptDeviceId.length() == 0)) ? CameraTask.DEFAULT_CAMERA : Integer.parseInt(actionScriptDeviceId);
				// The requested preview width and height are passed to the new task as they are.
				int requestedWidthPreview = objects[1].getAsInt();
				int requestedHeightPreview = objects[2].getAsInt();
				
				iCameraTask = new CameraTask(this, deviceId, requestedWidthPreview, requestedHeightPreview);
				iCameraTask.execute();
				
				openScheduled = true;
			}
		}
		catch(Exception ex)
		{
			openScheduled = false;
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(openScheduled.booleanValue()); }
		catch (Exception ex) { }
		
		return result;
	}
	
	public FREObject fnSetParameters(FREContext pContext, FREObject objects[])
	{
		Boolean commandScheduled = false;
		
		try
		{
			if ( iCameraTask != null )
			{
				// objects[1] holds the TTCameraParameters and objects[2] a command id string that
				// goes into the command.
				FREObject as_parameters = objects[1];
				if ( as_parameters != null )
				{
					// Builds on the task's current parameters, so any field the ActionScript
					// object does not set keeps its present value.
					Camera.Parameters parameters = prepareParameters(as_parameters);
					// True means only that the command was queued; its outcome arrives later as a
					// "command" status event through onCommandExecuted.
					commandScheduled = iCameraTask.scheduleCommand(new CommandSetParameters(parameters, objects[2].getAsString()));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(commandScheduled.booleanValue()); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	public FREObject fnStartPreview(FREContext pContext, FREObject objects[])
	{
		Boolean commandScheduled = false;
		
		try
		{
			if ( iCameraTask != null )
			{
				// objects[1] is the command id string; as with the other commands, the return
				// value reports scheduling only.
				commandScheduled = iCameraTask.scheduleCommand(new CommandStartPreview(objects[1].getAsString()));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(commandScheduled.booleanValue()); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	public FREObject fnStopPreview(FREContext pContext, FREObject objects[])
	{
		Boolean commandScheduled = false;
		
		try
		{
			if ( iCameraTask != null )
			{
				// objects[1] is the command id string, and the return value reports scheduling
				// only.
				commandScheduled = iCameraTask.scheduleCommand(new CommandStopPreview(objects[1].getAsString()));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(commandScheduled.booleanValue()); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	public FREObject fnTakePicture(FREContext pContext, FREObject objects[])
	{
		Boolean commandScheduled = false;
		
		try
		{
			if ( iCameraTask != null )
			{
				// objects[1] is the command id string; the captured image is read afterwards
				// through fnGetPictureData.
				commandScheduled = iCameraTask.scheduleCommand(new CommandTakePicture(objects[1].getAsString()));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		FREObject result = null;
		try { result = FREObject.newObject(commandScheduled.booleanValue()); }
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	// ----------------------------------------------------------
	// END FUNCTIONS
	
	@Override
	public void dispose()
	{
		if ( iCameraTask != null )
		{
			// Disposing the context cancels any task so it does not outlive the context.
			iCameraTask.cancel(true);
		}
	}
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Keys are the names ActionScript calls; note that "open" is bound to FnStart.
		Map<String, FREFunction> result = new HashMap<String, FREFunction>();
		
		result.put("open", new FnStart());
		result.put("startPreview", new FnStartPreview());
		result.put("stopPreview", new FnStopPreview());
		result.put("cancel", new FnCancel());
		result.put("getCapabilities", new FnGetCapabilities());
		result.put("getParameters", new FnGetParameters());
		result.put("setParameters", new FnSetParameters());
		result.put("getNextPreviewFrame", new FnGetNextPreviewFrame());
		result.put("takePicture", new FnTakePicture());
		result.put("getPictureData", new FnGetPictureData());
		result.put("getFinishCode", new FnGetFinishCode());
		
		return result;
	}
	
	public void onCommandExecuted(CameraCommand cameraCommand, Integer result)
	{
		if ( cameraCommand.shouldDispatchFinishEvent() )
		{
			// The event code is "type|result|id", joining the command type, the numeric result and
			// the id given when the command was scheduled.
			dispatchStatusEventAsync(cameraCommand.getCommandType() + "|" + result.toString() + "|" + cameraCommand.getCommandId(), STATUS_EVENT_LEVEL_COMMAND);
		}
	}
	
	public void onSetInitialParameters(Camera.Parameters parameters)
	{
		// Use max jpg quality and jpg images for taken pictures
		parameters.setJpegQuality(100);
		parameters.setPictureFormat(ImageFormat.JPEG);
	}
	
	public void onTaskStatusChange(int status)
	{
		// The numeric state is sent as the string from CameraTask.translateCameraState.
		dispatchStatusEventAsync(CameraTask.translateCameraState(status), STATUS_EVENT_LEVEL_STATE);
	}
	
	protected FREObject prepareActionScriptParameters(Camera.Parameters parameters) throws Exception
	{
		// Slot order is the TTCameraParameters argument order: flash mode, focus mode, preview
		// size, picture size, zoom ratio, EV value, fps range.
		FREObject[] as_parameters = new FREObject[7];
		
		String flashMode = parameters.getFlashMode();
		// getFlashMode gives null when the camera has no flash, and that null is passed on
		// unchanged.
		as_parameters[0] = (flashMode == null) ? null : FREObject.newObject(flashMode);
		
		as_parameters[1] = FREObject.newObject(parameters.getFocusMode());
		
		Camera.Size previewSize = parameters.getPreviewSize();
		as_parameters[2] = FREObject.newObject(AS_CLASSNAME_RECTANGLE, new FREObject[]{ FREObject.newObject(0), FREObject.newObject(0), FREObject.newObject(previewSize.width), FREObject.newObject(previewSize.height) });
		
		Camera.Size pictureSize = parameters.getPictureSize();
		as_parameters[3] = FREObject.newObject(AS_CLASSNAME_RECTANGLE, new FREObject[]{ FREObject.newObject(0), FREObject.newObject(0), FREObject.newObject(pictureSize.width), FREObject.newObject(pictureSize.height) });
		
		// The zoom index is turned into its ratio in hundredths, e.g. index 1 in [100, 150, 200]
		// gives 150. A camera without zoom reports 100, meaning 1x.
		as_parameters[4] = FREObject.newObject((parameters.isZoomSupported() ? parameters.getZoomRatios().get(parameters.getZoom()).intValue() : 100));
		
		int evIndexMin = parameters.getMinExposureCompensation();
		int evIndexMax = parameters.getMaxExposureCompensation();
		if ( (evIndexMin == 0) && (evIndexMax == 0) )
		{
			as_parameters[5] = FREObject.newObject(0);
		}
		else
		{
			// The current index times the step gives EV units; for example, index 3 with a step of
			// 0.5 gives 1.5.
			as_parameters[5] = FREObject.newObject((parameters.getExposureCompensation() * parameters.getExposureCompensationStep()));
		}
		
		int[] fpsRange = new int[2];
		parameters.getPreviewFpsRange(fpsRange);
		FREObject as_fpsValues[] = new FREObject[2];
		// Scaled down by 1000 with truncation, as in fnGetCapabilities.
		as_fpsValues[0] = FREObject.newObject(fpsRange[0] / 1000);
		as_fpsValues[1] = FREObject.newObject(fpsRange[1] / 1000);

		as_parameters[6] = FREObject.newObject(AS_CLASSNAME_TTCAMERAFPSRANGE, as_fpsValues);
		
		FREObject asParameters = FREObject.newObject(AS_CLASSNAME_TTCAMERAPARAMETERS, as_parameters);
		return asParameters;
	}
	
	protected Camera.Parameters prepareParameters(FREObject as_parameters) throws Exception
	{
		// Starts from the parameters the task returns, so fields missing from the ActionScript
		// object keep their current values.
		Camera.Parameters parameters = iCameraTask.getParameters();
		
		FREObject as_flashMode = as_parameters.getProperty(AS_SELECTOR_FLASHMODE);
		if ( as_flashMode != null )
		{
			parameters.setFlashMode(as_flashMode.getAsString());
		}
		
		FREObject as_focusMode = as_parameters.getProperty(AS_SELECTOR_FOCUSMODE);
		// focusMode is required: a missing property throws, and fnSetParameters then returns false
		// without scheduling anything.
		parameters.setFocusMode(as_focusMode.getAsString());
		
		FREObject as_previewSize = as_parameters.getProperty(AS_SELECTOR_PREVIEWSIZE);
		if ( as_previewSize != null )
		{
			parameters.setPreviewSize(as_previewSize.getProperty(AS_SELECTOR_WIDTH).getAsInt(), as_previewSize.getProperty(AS_SELECTOR_HEIGHT).getAsInt());
		}
		
		FREObject as_pictureSize = as_parameters.getProperty(AS_SELECTOR_PICTURESIZE);
		if ( as_pictureSize != null )
		{
			parameters.setPictureSize(as_pictureSize.getProperty(AS_SELECTOR_WIDTH).getAsInt(), as_pictureSize.getProperty(AS_SELECTOR_HEIGHT).getAsInt());
		}
		
		if ( parameters.isZoomSupported() )
		{
			FREObject as_zoomRatio = as_parameters.getProperty(AS_SELECTOR_ZOOMRATIO);
			if ( as_zoomRatio != null )
			{
				int desiredRatio = as_zoomRatio.getAsInt();
				// Only an exact ratio matches. With ratios [100, 150, 200], 150 selects index 1,
				// while 175 leaves the zoom unchanged.
				int indexZoom = parameters.getZoomRatios().indexOf(desiredRatio);
				if ( indexZoom >= 0 )
				{
					parameters.setZoom(indexZoom);
				}
			}
		}
		
		int evIndexMin = parameters.getMinExposureCompensation();
		int evIndexMax = parameters.getMaxExposureCompensation();
		if ( (evIndexMin != 0) || (evIndexMax != 0) )
		{
			float exposureCompensationStep = parameters.getExposureCompensationStep();
			float evValMin = evIndexMin * exposureCompensationStep;
			float evValMax = evIndexMax * exposureCompensationStep;
			// evUnits is read only when exposure compensation is supported; in that case a missing
			// property throws.
			double evActionScript = as_parameters.getProperty(AS_SELECTOR_EVUNITS).getAsDouble();
			// Linear mapping from EV units to the camera's exposure compensation index
			double evIndexFloat = (((float)(evIndexMin - evIndexMax) / (evValMin - evValMax)) * evActionScript) +
				(((evValMin * (float)evIndexMax) - (evValMax * (float)evIndexMin)) / (evValMin - evValMax));
			// With index limits -12 and 12 and a step of 0.5, the line has slope 2 and intercept
			// 0. So 1.3 EV gives 2.6, which the cast truncates toward zero to 2, and -7 EV gives
			// -14, which is clamped to -12.
			int evIndex = (int)evIndexFloat;
			evIndex = Math.max(evIndex, evIndexMin);
			evIndex = Math.min(evIndex, evIndexMax);
			
			parameters.setExposureCompensation(evIndex);
		}
		
		FREObject as_fpsRange = as_parameters.getProperty(AS_SELECTOR_FPSRANGE);
		int[] range = new int[2];
		// ActionScript uses whole frames per second, while Camera.Parameters uses fps times 1000.
		// For example, 30 becomes 30000. Reading ranges divides by 1000, so a supported range
		// that reads as these whole numbers is taken as it is, e.g. 7 gives back 7500.
		range[0] = as_fpsRange.getProperty(AS_SELECTOR_FPSMIN).getAsInt() * 1000;
		range[1] = as_fpsRange.getProperty(AS_SELECTOR_FPSMAX).getAsInt() * 1000;
		for (int[] supported : parameters.getSupportedPreviewFpsRange())
		{
			// The first match in the device's list order wins; if none matches, the scaled
			// whole-number values are set as they are.
			if ( (supported[0] / 1000 * 1000 == range[0]) && (supported[1] / 1000 * 1000 == range[1]) )
			{
				range = supported;
				break;
			}
		}
		parameters.setPreviewFpsRange(range[0], range[1]);
		
		return parameters;
	}
}

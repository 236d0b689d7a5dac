/*
 * Runs one camera session on an AsyncTask worker thread. onPreExecute builds the queue, locks and
 * buffers. doInBackground then opens the camera, applies parameters and rotation, and sets up an
 * offscreen EGL pbuffer with a GLES2 program that samples the camera's external texture through a
 * SurfaceTexture. After that it loops, executing commands taken from a bounded blocking queue.
 * Camera and SurfaceTexture callbacks only enqueue shared command instances, so GL work stays on
 * the thread that made the EGL context current. Preview frames and decoded pictures are published
 * through lock-guarded "external" buffer references that readers copy once and then clear.
 */
package com.adobe.ttpixel.extension.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.opengl.GLDebugHelper;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.adobe.ttpixel.extension.ByteBufferFactory;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressWarnings("deprecation")
public class CameraTask extends AsyncTask<Void, Void, Integer> implements SurfaceTexture.OnFrameAvailableListener, Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PictureCallback, Camera.ShutterCallback {
	
	/**
	 * Sentinel meaning "pick a camera". findDefaultCameraId also returns it when no back-facing
	 * camera exists, and doInBackground then falls back to Camera.open() with no id.
	 */
	public static final int DEFAULT_CAMERA = -1;
	
	// Camera task states (total ordering)
	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_STARTED = 10;
	public static final int STATE_OPEN = 20;
	public static final int STATE_PICTURE_TAKEN = 30;
	public static final int STATE_PICTURE_READY = 40;
	public static final int STATE_CLOSED = 50;
	public static final int STATE_FINISHED = 60;
	
	/**
	 * EGL constants missing from the EGL10 interface; they are used in EGL_CONFIG_SPEC and
	 * EGL_CONTEXT_SPEC to request an OpenGL ES 2 context.
	 */
	static final int EGL_OPENGL_ES2_BIT = 4;
	static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	
	static final int GL_RGBA8_OES = 0x8058;
	/**
	 * Texture target required for textures fed by a SurfaceTexture; initGL binds the generated
	 * texture to it.
	 */
	static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	
	static final int NUM_FRAME_BUFFERS = 2;

	/**
	 * Multiplies the texture coordinate by tt_uniform_camera_matrix, divides by q for a projective
	 * lookup, and reads the result back in bgra order, so the red and blue channels come out
	 * swapped.
	 */
	static final String DEFAULT_FRAGMENT_SHADER_SOURCE =
		"#extension GL_OES_EGL_image_external : require\n"
		+ "precision mediump float;\n"
		+ "uniform samplerExternalOES tt_uniform_maintexture;\n"
		+ "uniform mat4 tt_uniform_camera_matrix;\n"
		+ "varying vec4 mainTexCoord;\n"											// texcoord for this fragment
		+ "void main()\n"
		+ "{\n"
		+ "\tvec4 cameraTexCoord = tt_uniform_camera_matrix * mainTexCoord;\n"
		+ "\tgl_FragColor = texture2D( tt_uniform_maintexture, cameraTexCoord.st / cameraTexCoord.q ).bgra;\n"
		+ "\t/* gl_FragColor = texture2DProj( tt_uniform_maintexture, tt_uniform_camera_matrix * mainTexCoord ).bgra; */\n"
		+ "}\n";
  
	/**
	 * Positions are in pixels and are mapped by the MVP. The texture coordinate is widened to a
	 * vec4 with z = 0 and w = 1, which gives the fragment shader's q division a meaningful w after
	 * the camera matrix.
	 */
	static final String DEFAULT_VERTEX_SHADER_SOURCE =
		"attribute vec4 tt_attrib_position;\n"
		+ "attribute vec4 tt_attrib_texcoords;\n"
		+ "uniform mat4 tt_uniform_modelviewprojectionmatrix;\n"
		+ "varying vec4 mainTexCoord;\n"											// to be forwarded to fragment shader
		+ "void main()\n"
		+ "{\n"
		+ "\tgl_Position = tt_uniform_modelviewprojectionmatrix * tt_attrib_position;\n"
		+ "\tmainTexCoord = vec4(tt_attrib_texcoords.x, tt_attrib_texcoords.y, 0, 1);\n"
		+ "}\n";
		
	/**
	 * The index of each name is the attribute location that initGL binds before linking: position
	 * at 0 and texcoords at 1. These match the glEnableVertexAttribArray(0) and (1) calls.
	 */
	private static final String[] VERTEX_ATTRIBUTES = { "tt_attrib_position", "tt_attrib_texcoords" };
	/**
	 * initGL looks these up by index 0 to 7 in exactly this order, so reordering the entries
	 * changes which value each uniform receives.
	 */
	private static final String[] UNIFORMS = {
		"tt_uniform_maintexture",                  /// texture to use
		"tt_uniform_imagewidth",                   /// the original image width
		"tt_uniform_imageheight",                  /// the original image height
		"tt_uniform_surfacewidth",                 /// the surface width we use
		"tt_uniform_surfaceheight",                /// the surface height we use
		"tt_uniform_pixelwidth",                   /// The width of a pixel in the texture coordinate system
		"tt_uniform_pixelheight",                  /// The height of a pixel in the texture coordinate system
		"tt_uniform_modelviewprojectionmatrix",    /// The MVP to project to the glOrtho coordinate system
	};
  
	/**
	 * Shared singleton commands. onFrameAvailable and stopPreview find render commands in the
	 * queue by equality with this instance, so every render request must use it.
	 */
	static final CommandRenderPreviewFrame COMMAND_RENDER_PREVIEW_FRAME = new CommandRenderPreviewFrame();
	static final CommandTakePictureInternal COMMAND_TAKE_PICTURE_INTERNAL = new CommandTakePictureInternal();
	/**
	 * Shared instance scheduled from the camera error callback; the exception code
	 * CAMERA_DEVICE_ERROR is what reaches the command's result.
	 */
	static final CommandForcedExit COMMAND_EXIT_AFTER_DEVICE_FAILURE = new CommandForcedExit(new CameraException(CameraException.CAMERA_DEVICE_ERROR));
	
	/**
	 * Requests a pbuffer-capable, ES2-renderable config with 8 bits for each of red, green, blue
	 * and alpha.
	 */
	private static final int[] EGL_CONFIG_SPEC = new int[] {
        	0x303F, 0x308E,	// EGL_COLOR_BUFFER_TYPE, EGL_RGB_BUFFER
        	EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
        	EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        	EGL10.EGL_RED_SIZE, 8,
        	EGL10.EGL_GREEN_SIZE, 8,
        	EGL10.EGL_BLUE_SIZE, 8,
        	EGL10.EGL_ALPHA_SIZE, 8,
            	EGL10.EGL_NONE
    	};  
	private static final int[] EGL_CONTEXT_SPEC = new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	/**
	 * Capacity of the command queue. scheduleCommand uses offer, so a command is dropped, and
	 * false is returned, once 64 commands are already waiting.
	 */
	private static final int MAX_QUEUE_COMMANDS = 64;
	/**
	 * Four (x, y) pairs, all zero. initGL overwrites indices 2, 5, 6 and 7, so the quad becomes
	 * (0,0), (w,0), (0,h), (w,h). The texture coordinates use the same layout.
	 */
	private static final float[] VERTEX_ATTRIB_ARRAY_TEMPLATE = new float[] {
		0.0f, 0.0f,
		0.0f, 0.0f,
		0.0f, 0.0f,
		0.0f, 0.0f
	};
  
	/**
	 * Allocates a direct buffer in native byte order at 4 bytes per float, as GL vertex pointers
	 * require. Position is reset to 0 so GL reads from the first element.
	 */
	private static FloatBuffer arrayToFloatBuffer(float[] array) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(array).position(0);
		return buffer;
	}
	
	/**
	 * Never returns less than 64. Above that it returns the smallest power of two that is at least
	 * value: 640 gives 1024, 480 gives 512, 65 gives 128, and 0 or negative gives 64.
	 */
	private static int getNextPowerOfTwo(int value) {
		int result = 64;
		if (value > 64) {
			for (result = 1; result < value; result <<= 1) { }
		}
		return result;
	}
  
	/**
	 * Values other than the seven state constants map to "unknown".
	 */
	public static String translateCameraState(int state) {
		switch (state) {
		case STATE_NOT_STARTED: return "notStarted"; 
		case STATE_STARTED: return "started"; 
		case STATE_OPEN: return "open"; 
		case STATE_PICTURE_TAKEN: return "pictureTaken"; 
		case STATE_PICTURE_READY: return "pictureReady"; 
		case STATE_CLOSED: return "closed";
		case STATE_FINISHED: return "finished";
		}
		return "unknown";
	}
	
	int iCameraId;
	/**
	 * Written on the task thread and in camera callbacks, and read by other threads through
	 * getCameraTaskStatus.
	 */
	volatile int iCameraTaskStatus;
	EGL10 iEGL;
	EGLContext iEGLContext;
	EGLDisplay iEGLDisplay;
	EGLSurface iEGLSurface;
	/**
	 * Width sits at index 1 and height at index 3. initEGL fills both with the power-of-two
	 * rounded bitmap size before creating the pbuffer.
	 */
	int[] iEGLSurfaceSpec = new int[] { EGL10.EGL_WIDTH, -1, EGL10.EGL_HEIGHT, -1, EGL10.EGL_NONE };
	/**
	 * Stays CAMERA_UNKNOWN until doInBackground finishes. It is then set to the exit code just
	 * before the status becomes FINISHED.
	 */
	volatile int iFinishCode;
	String iGLVertexShaderSource;
	String iGLFragmentShaderSource;
	int iGLProgram;
	int[] iGLTextures;
	FloatBuffer iGLSquareVertices;
	FloatBuffer iGLTextureCoordinates;
	TTPixelExtensionContextCamera iExtensionContextCamera;
	Camera iCamera;
	/**
	 * getParameters takes the read side and setParameters takes the write side, so a reader never
	 * sees a half-applied parameter change.
	 */
	ReentrantReadWriteLock iParametersLock; 
	ArrayBlockingQueue<CameraCommand> iCommandQueue;
	int iBitmapWidth;
	int iBitmapHeight;
	/**
	 * iRenderBuffer is owned by the task. iRenderBufferExternal is the published reference readers
	 * copy from, and getNextPreviewFrame nulls it after each read. Both are changed only under
	 * iRenderBufferLock.
	 */
	ByteBuffer iRenderBuffer;
	volatile ByteBuffer iRenderBufferExternal;
	ReentrantLock iRenderBufferLock;
	SurfaceTexture iSurfaceTexture;
	float[] iTransformMatrix;
	/**
	 * Same pattern as the render buffer: onPictureTaken fills iPictureData and publishes it
	 * through iPictureDataExternal, and getPictureData consumes it once. Both are changed under
	 * iPictureDataLock.
	 */
	ByteBuffer iPictureData;
	volatile ByteBuffer iPictureDataExternal;
	ReentrantLock iPictureDataLock;
	OrientationEventListener iOrientationEventListener;
	/**
	 * Degrees most recently passed to Camera.setDisplayOrientation, as returned by
	 * compensateCameraRotation.
	 */
	int iCameraDisplayOrientationDegrees;
	
	/**
	 * Only stores the arguments. The queue, locks and buffers are created in onPreExecute, so
	 * scheduleCommand returns false until the task is executed.
	 */
	public CameraTask(TTPixelExtensionContextCamera inExtensionContext, int inCameraId, int inBitmapWidth, int inBitmapHeight) {
		iExtensionContextCamera = inExtensionContext;
		iCameraId = inCameraId;
		iBitmapWidth = inBitmapWidth;
		iBitmapHeight = inBitmapHeight;
		iCamera = null;
		iCameraTaskStatus = STATE_NOT_STARTED;
		iRenderBufferExternal = null;
		iPictureDataExternal = null;
		iFinishCode = CameraException.CAMERA_UNKNOWN;
		iOrientationEventListener = null;
	}
	
	/**
	 * Uses DEFAULT_CAMERA, so doInBackground picks the first back-facing camera.
	 */
	public CameraTask(TTPixelExtensionContextCamera inExtensionContext, int inBitmapWidth, int inBitmapHeight) {
		this(inExtensionContext, DEFAULT_CAMERA, inBitmapWidth, inBitmapHeight);
	}
  
	/**
	 * Creates, compiles and attaches a shader to iGLProgram, so the program must already exist. A
	 * failed compile logs the info log and rethrows as CAMERA_GL_ERROR. Other exceptions make it
	 * return false. The shader is deleted in finally even after attaching; GL defers that deletion
	 * while the shader stays attached, so the program keeps it.
	 */
	private Boolean attachShader(int inType, String inSource) throws CameraException
	{
		Boolean retval = true;
		int GLShader = 0;
		int[] retSize = new int[1];
		try {
			GLShader = GLES20.glCreateShader(inType);
			checkGLError();
			GLES20.glShaderSource(GLShader, inSource);
			checkGLError();
			GLES20.glCompileShader(GLShader);
			checkGLError();
			GLES20.glGetShaderiv(GLShader, GLES20.GL_COMPILE_STATUS, retSize, 0);
			checkGLError();
			if (retSize[0] != GLES20.GL_TRUE)
				throw new CameraException(CameraException.CAMERA_GL_ERROR);
			GLES20.glAttachShader(iGLProgram, GLShader);
			checkGLError();
		} catch (CameraException inException) {
			inException.printStackTrace();
			if (GLShader != 0)
				Log.d("CameraTask", "shader info log: " + GLES20.glGetShaderInfoLog(GLShader));
			throw inException;
		} catch (Exception inException) {
			inException.printStackTrace();
			if (GLShader != 0)
				Log.d("CameraTask", "shader info log: " + GLES20.glGetShaderInfoLog(GLShader));
			retval = false;
		} finally {
			if (GLShader != 0)
			{
				GLES20.glDeleteShader(GLShader);
				checkGLError();
			}
		}
		
		return retval;
	}
	
	/**
	 * CAMERA_CANCELED is the same code used when the queue wait is interrupted, so cancellation
	 * and interruption finish the same way.
	 */
	private void cancellationPoint() throws CameraException {
		if (isCancelled())
			throw new CameraException(CameraException.CAMERA_CANCELED);
	}
	
	/**
	 * Scans the camera ids in order and returns the first back-facing one, or DEFAULT_CAMERA (-1)
	 * when there is none.
	 */
	private static int findDefaultCameraId() {
		Camera.CameraInfo theCameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, theCameraInfo);
			if (theCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				return i;
		}
		return DEFAULT_CAMERA;
	}
	
	/**
	 * Rotates the whole bitmap with filtering into a new bitmap. For 90 or 270 degrees the result
	 * has width and height swapped.
	 */
	private static Bitmap createRotatedBitmap(Bitmap inBitmap, int inAngle) {
		int width = inBitmap.getWidth();
		int height = inBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(inAngle);
		return Bitmap.createBitmap(inBitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Sets the JPEG rotation in inParameters and returns the preview display orientation. Back
	 * camera at 90 with display ROTATION_0: corrected is (90 - 0 + 360) % 360 = 90, and 90 is
	 * returned. Front camera at 270 with ROTATION_0: corrected is 270, and (360 - 270) % 360 = 90
	 * is returned. The front-camera branch differs because its preview is mirrored.
	 */
	int compensateCameraRotation(Camera.Parameters inParameters) {
		int theCorrectedOrientation = 0;
		Camera.CameraInfo theCameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(iCameraId, theCameraInfo);
		int theCameraOrientation = theCameraInfo.orientation; 
		int theCurrentOrientation = 0;
		switch (iExtensionContextCamera.getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0: theCurrentOrientation = 0; break;
		case Surface.ROTATION_90: theCurrentOrientation = 90; break;
		case Surface.ROTATION_180: theCurrentOrientation = 180; break;
		case Surface.ROTATION_270: theCurrentOrientation = 270; break;
		}
		if (theCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			theCorrectedOrientation = (theCurrentOrientation + theCameraOrientation) % 360;
			theCurrentOrientation = (360 - theCorrectedOrientation ) % 360;
		} else {
			theCorrectedOrientation = (theCameraOrientation - theCurrentOrientation + 360) % 360;
			theCurrentOrientation = theCorrectedOrientation;
		}
		inParameters.setRotation(theCorrectedOrientation);
		return theCurrentOrientation;
	}
	
	/**
	 * Every exit path, including errors and cancellation, runs the finally teardown and ends with
	 * status FINISHED. The returned code is also stored in iFinishCode.
	 */
	@Override
	protected Integer doInBackground(Void... inParams) {
		int theRetval = 0;
		boolean theCameraOpen = false;
		
		try {
			setCameraTaskStatus(STATE_STARTED);
			// Checks for cancellation before touching the camera, so a task cancelled early never
			// opens it.
			cancellationPoint();
			if (iExtensionContextCamera == null)
				throw new CameraException(CameraException.CAMERA_NO_EXTENSION_CONTEXT);
			if (iCamera != null)
				throw new CameraException(CameraException.CAMERA_ALREADY_OPEN);
			// Camera.open() opens the first back-facing camera; its id is what getCameraInfo needs.
			if (iCameraId == DEFAULT_CAMERA)
				iCameraId = findDefaultCameraId();
			// Camera.open() with no id is reached only when no back-facing camera was found. A
			// null result then becomes CAMERA_OPEN_FAILED.
			iCamera = (iCameraId == DEFAULT_CAMERA) ? 
					// try to open a default camera if the cameraId of the task is -1
					Camera.open() : 
					// perhaps the desired cameraId was specified
					Camera.open(iCameraId);
			if (iCamera == null)
				throw new CameraException(CameraException.CAMERA_OPEN_FAILED);
			// Marks that this task opened the camera. The finally block releases it only then, not
			// when CAMERA_ALREADY_OPEN was thrown for a camera set elsewhere.
			theCameraOpen = true;
			iCamera.setErrorCallback(this);
			
			// Two separate copies are taken. The untouched one is the fallback applied if the
			// camera rejects the extension's adjusted parameters; setParameters lets that
			// exception propagate to the catch below.
			Camera.Parameters theOriginalParameters = iCamera.getParameters();
			Camera.Parameters theTempParameters = iCamera.getParameters();
			iExtensionContextCamera.onSetInitialParameters(theTempParameters);
			iCameraDisplayOrientationDegrees = compensateCameraRotation(theTempParameters);
			iCamera.setDisplayOrientation(iCameraDisplayOrientationDegrees);
			try {
				setParameters(theTempParameters, false);
			} catch (Exception theException) {
				setParameters(theOriginalParameters, false);
			}
			// Runs after the parameters are applied because initGLTextureCoordinates reads the
			// preview size through getParameters.
			initAll();

			// Create a orientation event listener to adapt the preview picture to the device's current orientation
			iOrientationEventListener = new CameraTaskOrientationEventListener(iExtensionContextCamera.getActivity());
			
			setCameraTaskStatus(STATE_OPEN);
			cancellationPoint();
			// The loop has no normal exit. It ends only when take() is interrupted, for example by
			// cancel(true), or when an exception escapes onCommandExecuted or postExecute and
			// reaches the outer handlers.
			do {
				int theErrorCode = 0;
				// blocks if there is no command in the queue
				// steps out when interrupted
				CameraCommand theCommand = iCommandQueue.take();
				// Exceptions from execute become error codes, so one failing command does not end
				// the task. The code is still reported to the extension context and to the
				// command's postExecute.
				try {
					theErrorCode = theCommand.execute(this);
				} catch (CameraException theException) {
					// swallow every error that happens while executing the command
					theException.printStackTrace();
					theErrorCode = theException.getCode();
				} catch (Exception theException) {
					// all others
					theException.printStackTrace();
					theErrorCode = CameraException.CAMERA_COMMAND_FAILED;
				}
				iExtensionContextCamera.onCommandExecuted(theCommand, theErrorCode);
				theCommand.postExecute(theErrorCode);
			} while (true);
		} catch (CameraException theException) {
			// this one is the dedicated CameraTask exception
			if (theException.isError())
				theException.printStackTrace();
			theRetval = theException.getCode();
		}
		// the command queue poller has been interrupted
		catch (InterruptedException theException) {
			theRetval = CameraException.CAMERA_CANCELED;
		}
		// this one is for all other exceptions that are uncaught
		catch (Exception theException) {
			theException.printStackTrace();
			theRetval = CameraException.CAMERA_UNCAUGHT_EXCEPTION;
		}
		finally {
			// Teardown order: stop orientation updates, cancel autofocus, then stop the preview,
			// which also purges queued render commands. Next the GL and EGL objects are destroyed,
			// and only then is the camera released.
			if (iOrientationEventListener != null)
				iOrientationEventListener.disable();
			if (iCamera != null)
				iCamera.cancelAutoFocus();
			stopPreview();
			// Guarded so that a failure while destroying GL or EGL still lets the camera be
			// released and the buffers be freed.
			try {
				doneAll();
			} catch (Exception theException) {
				theException.printStackTrace();
			}
			if (iCamera != null && theCameraOpen) {
				iCamera.release();
				setCameraTaskStatus(STATE_CLOSED);
			}
			// The external references are cleared together with the buffers, under the locks
			// that getNextPreviewFrame and getPictureData copy under, so neither copies from
			// freed memory.
			iRenderBufferLock.lock();
			ByteBufferFactory.freeDirect(iRenderBuffer);
			iRenderBuffer = null;
			iRenderBufferExternal = null;
			iRenderBufferLock.unlock();
			iPictureDataLock.lock();
			ByteBufferFactory.freeDirect(iPictureData);
			iPictureData = null;
			iPictureDataExternal = null;
			iPictureDataLock.unlock();
		}
		// Written before the status turns FINISHED. Anyone who polls getCameraTaskStatus and sees
		// FINISHED will then read the final code from getFinishCode.
		iFinishCode = theRetval;
		System.gc();
		setCameraTaskStatus(STATE_FINISHED);
		return iFinishCode;
	}
	
	/**
	 * Detaches the frame listener first so no more render commands are queued during teardown. GL
	 * objects go before EGL because deleting them needs the context still current.
	 */
	void doneAll() {
		if (iSurfaceTexture != null)
			iSurfaceTexture.setOnFrameAvailableListener(null);
		doneGL();
		doneEGL();
	}
	
	/**
	 * Each step is guarded by the sentinel values set in onPreExecute, so it works after partial
	 * initialization. It unbinds the context before destroying the context and surface, then
	 * terminates the display. The fields are reset to sentinels, so a second call does nothing.
	 */
	void doneEGL() {
		if (iEGL != null) {
			// EGL has been initialized
			if (!iEGLDisplay.equals(EGL10.EGL_NO_DISPLAY)) {
				iEGL.eglMakeCurrent(iEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				if (!iEGLContext.equals(EGL10.EGL_NO_CONTEXT)) {
					iEGL.eglDestroyContext(iEGLDisplay, iEGLContext);
					iEGLContext = EGL10.EGL_NO_CONTEXT;
				}
				if (!iEGLSurface.equals(EGL10.EGL_NO_SURFACE)) {
					iEGL.eglDestroySurface(iEGLDisplay, iEGLSurface);
					iEGLSurface = EGL10.EGL_NO_SURFACE;
				}
				iEGL.eglTerminate(iEGLDisplay);
				iEGLDisplay = EGL10.EGL_NO_DISPLAY;
			}
			iEGL = null;
		}
	}
	
	/**
	 * Unbinds the program, then deletes the program and the texture only if they were created. The
	 * fields are zeroed so repeated calls skip the deletes.
	 */
	void doneGL() {
		GLES20.glUseProgram(0);
		if (iGLProgram != 0) {
			GLES20.glDeleteProgram(iGLProgram);
			iGLProgram = 0;
		}
		
		if (iGLTextures != null) {
			GLES20.glDeleteTextures(1, iGLTextures, 0);
			iGLTextures = null;
		}
	}
	
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
	/**
	 * Reads a single GL error flag. Any error becomes CAMERA_GL_ERROR, and the specific GL error
	 * value is dropped.
	 */
	void checkGLError() throws CameraException {
		int gl_error = GLES20.glGetError();
		if (gl_error != GLES20.GL_NO_ERROR)
			throw new CameraException(CameraException.CAMERA_GL_ERROR);
	}
  
	public Camera getCamera() {
		return iCamera;
	}
	
	public int getCameraTaskStatus() {
		return iCameraTaskStatus;
	}
	
	public int getFinishCode() {
		return iFinishCode;
	}
	
	/**
	 * Succeeds only when the requested size equals the task's bitmap size and a frame is
	 * published. The published reference is cleared whether or not the copy succeeds, so each
	 * frame is handed out at most once. outFrame is rewound so the caller reads it from the start.
	 */
	public Boolean getNextPreviewFrame(int inWidth, int inHeight, ByteBuffer outFrame) {
		Boolean retval = false;
		if (inWidth == iBitmapWidth && inHeight == iBitmapHeight) {
			iRenderBufferLock.lock();
			try {
				if (iRenderBufferExternal != null) {
					retval = ByteBufferFactory.copyDirect(outFrame, iRenderBufferExternal);
					outFrame.rewind();
				}
			} finally {
				iRenderBufferExternal = null;
				iRenderBufferLock.unlock();
			}
		}
		return retval;
	}
	
	/**
	 * Returns null while no camera is open. The read lock keeps this from interleaving with
	 * setParameters.
	 */
	public Camera.Parameters getParameters() {
		Camera.Parameters theParameters = null;
		iParametersLock.readLock().lock();
		try {
			if (iCamera != null) {
				theParameters = iCamera.getParameters();
				swapDimensionsIfNeeded(theParameters);
			}
		} finally {
			iParametersLock.readLock().unlock();
		}
		return theParameters;
	}
	
	/**
	 * The requested size must match the camera's current picture size. The published picture is
	 * copied through copySwapColorChannels and then cleared, so each picture can be read once.
	 */
	public Boolean getPictureData(int inWidth, int inHeight, ByteBuffer outPictureData) {
		Boolean retval = false;
		Camera.Size theCameraPictureSize = getParameters().getPictureSize();
		if (inWidth == theCameraPictureSize.width && inHeight == theCameraPictureSize.height) {
			iPictureDataLock.lock();
			try {
				if (iPictureDataExternal != null) {
					retval = ByteBufferFactory.copySwapColorChannels(outPictureData, iPictureDataExternal);
					outPictureData.rewind();
				}
			} finally {
				iPictureDataExternal = null;
				iPictureDataLock.unlock();
			}
		}
		return retval;
	}

	private void swapDimensionsIfNeeded(Camera.Parameters inParameters) {
	}
	
	/**
	 * Order matters: EGL must be current before any GL call, and the SurfaceTexture wraps the
	 * texture generated in initGL. Each stage maps its failure to its own code, and cancellation
	 * is checked between stages.
	 */
	void initAll() throws CameraException {
		try {
			initEGL(iBitmapWidth, iBitmapHeight);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CameraException(CameraException.CAMERA_EGL_ERROR);
		}
		cancellationPoint();
		try {
			initGL(iBitmapWidth, iBitmapHeight);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CameraException(CameraException.CAMERA_GL_ERROR);
		}
		cancellationPoint();
		try {
			iSurfaceTexture = new SurfaceTexture(iGLTextures[0]);
			iSurfaceTexture.setOnFrameAvailableListener(this);
			iCamera.setPreviewTexture(iSurfaceTexture);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CameraException(CameraException.CAMERA_UNKNOWN);
		}
	}
	
	/**
	 * GLDebugHelper checks GL errors and the calling thread. eglMakeCurrent binds the context to
	 * the task thread, so all later GL calls must run there. The pbuffer is rounded up in size,
	 * for example 640x480 becomes 1024x512.
	 */
	void initEGL(int inWidth, int inHeight) throws CameraException {
		iEGL = (EGL10) GLDebugHelper.wrap(EGLContext.getEGL(), GLDebugHelper.CONFIG_CHECK_GL_ERROR | GLDebugHelper.CONFIG_CHECK_THREAD, null);
		iEGLDisplay = iEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (iEGLDisplay.equals(EGL10.EGL_NO_DISPLAY))
			throw new CameraException(CameraException.CAMERA_EGL_ERROR);
		
		int[] version = new int[2];
		iEGL.eglInitialize(iEGLDisplay, version);
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		// Asks for at most one matching config; zero matches is treated as an EGL error.
		if (!iEGL.eglChooseConfig(iEGLDisplay, EGL_CONFIG_SPEC, configs, 1, num_config) || num_config[0] == 0)
			throw new CameraException(CameraException.CAMERA_EGL_ERROR);
		
		EGLConfig config = configs[0];
		iEGLSurfaceSpec[1] = getNextPowerOfTwo(inWidth);
		iEGLSurfaceSpec[3] = getNextPowerOfTwo(inHeight);
		iEGLSurface = iEGL.eglCreatePbufferSurface(iEGLDisplay, config, iEGLSurfaceSpec);
		if (iEGLSurface.equals(EGL10.EGL_NO_SURFACE))
			throw new CameraException(CameraException.CAMERA_EGL_ERROR);
		
		iEGLContext = iEGL.eglCreateContext(iEGLDisplay, config, EGL10.EGL_NO_CONTEXT, EGL_CONTEXT_SPEC);
		if (iEGLContext.equals(EGL10.EGL_NO_CONTEXT))
			throw new CameraException(CameraException.CAMERA_EGL_ERROR);
		
		iEGL.eglMakeCurrent(iEGLDisplay, iEGLSurface, iEGLSurface, iEGLContext);
	}
	
	/**
	 * The viewport and orthographic projection cover the whole rounded surface, so vertex
	 * coordinates are in pixels. The quad fills only 0..inWidth by 0..inHeight. For 640x480 that
	 * is the lower-left 640x480 of a 1024x512 pbuffer.
	 */
	void initGL(int inWidth, int inHeight) throws CameraException {
		// Adjust for PACK alignment (glReadPixels)
		GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
		checkGLError();
		// Adjust for UNPACK alignment (glTexImage2D)
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
		checkGLError();
		
		// Camera.Size is used here only as a width and height pair.
		Camera.Size theRenderSurfaceSize = iCamera.new Size(getNextPowerOfTwo(inWidth), getNextPowerOfTwo(inHeight));
		GLES20.glViewport(0, 0, theRenderSurfaceSize.width, theRenderSurfaceSize.height);
		checkGLError();
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		checkGLError();
		// The texture is bound on unit 0 as an external texture. The sampler uniform is later set
		// to 0 to match.
		iGLTextures = new int[1];
		GLES20.glGenTextures(1, iGLTextures, 0);
		checkGLError();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		checkGLError();
		GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, iGLTextures[0]);
		checkGLError();
		iGLProgram = GLES20.glCreateProgram();
		checkGLError();
		if (iGLProgram == 0)
			throw new CameraException(CameraException.CAMERA_GL_ERROR);
		
		// Short-circuits, so the fragment shader is not attached when the vertex shader fails.
		if (!attachShader(GLES20.GL_VERTEX_SHADER, iGLVertexShaderSource) || !attachShader(GLES20.GL_FRAGMENT_SHADER, iGLFragmentShaderSource))
			throw new CameraException(CameraException.CAMERA_GL_ERROR);
    
		// Attribute locations must be bound before glLinkProgram; they take effect at link time.
		for (int i = 0; i < VERTEX_ATTRIBUTES.length; ++i) {
			GLES20.glBindAttribLocation(iGLProgram, i, VERTEX_ATTRIBUTES[i]);
			checkGLError();
		}
		GLES20.glLinkProgram(iGLProgram);
		checkGLError();
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(iGLProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
		checkGLError();
		if (linkStatus[0] != GLES20.GL_TRUE)
			throw new CameraException(CameraException.CAMERA_GL_ERROR);
		
		GLES20.glUseProgram(iGLProgram);
		checkGLError();
		
		float[] orthoMatrix = new float[16];
		float[] modelviewMatrix = new float[16];
		float[] modelviewProjectionMatrix = new float[16];
		// The modelview is identity, so the MVP equals the orthographic matrix.
		matrixSetOrthographic(orthoMatrix, 0.0f, theRenderSurfaceSize.width, 0.0f, theRenderSurfaceSize.height, -1.0f, 1.0f);
		matrixSetIdentity(modelviewMatrix);
		matrixMultiply(modelviewProjectionMatrix, orthoMatrix, modelviewMatrix);
		
		// glGetUniformLocation returns -1 for names the program does not declare, and glUniform
		// calls at -1 are ignored. With the default shaders only tt_uniform_maintexture and the
		// MVP take effect.
		int location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[0]);
		checkGLError();
		GLES20.glUniform1i(location, 0);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[1]);
		checkGLError();
		GLES20.glUniform1i(location, inWidth);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[2]);
		checkGLError();
		GLES20.glUniform1i(location, inHeight);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[3]);
		checkGLError();
		GLES20.glUniform1i(location, theRenderSurfaceSize.width);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[4]);
		checkGLError();
		GLES20.glUniform1i(location, theRenderSurfaceSize.height);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[5]);
		checkGLError();
		GLES20.glUniform1f(location,  1.0f / theRenderSurfaceSize.width);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[6]);
		checkGLError();
		GLES20.glUniform1f(location,  1.0f / theRenderSurfaceSize.height);
		checkGLError();
		
		location = GLES20.glGetUniformLocation(iGLProgram, UNIFORMS[7]);
		checkGLError();
		GLES20.glUniformMatrix4fv(location,  1, false, modelviewProjectionMatrix, 0);
		checkGLError();
		
		// Completes the pixel-space quad (0,0), (w,0), (0,h), (w,h) from the template zeros.
		iGLSquareVertices.put(2, inWidth);
		iGLSquareVertices.put(6, inWidth);
		iGLSquareVertices.put(5, inHeight);
		iGLSquareVertices.put(7, inHeight);
		
		GLES20.glEnableVertexAttribArray(0);
		checkGLError();
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, iGLSquareVertices);
		checkGLError();
		
		// The texture coordinates depend on the preview size. setParameters recomputes them when
		// the preview size changes.
		initGLTextureCoordinates(inWidth, inHeight);
	}
  
	/**
	 * Crops the preview texture to the bitmap's aspect ratio around the centre. Preview 640x480
	 * with bitmap 480x480: 640/480 = 1.333 and 480/480 = 1.0, so the horizontal factor is 0.5 *
	 * (1.0 * 480 / 640) = 0.375 and s runs from 0.125 to 0.875. Equal aspect ratios leave both
	 * factors at 0.5, giving the full 0..1 range.
	 */
	private void initGLTextureCoordinates(int inTextureWidth, int inTextureHeight) throws CameraException {
		float theHorizontalScaleFactor = 0.5f, theVerticalScaleFactor = 0.5f;
		Camera.Parameters theParameters = getParameters();
		float theFormatWidth = theParameters.getPreviewSize().width;
		float theFormatHeight = theParameters.getPreviewSize().height;
		float theScaleFactor;
		if ((theScaleFactor = theFormatWidth / inTextureWidth) < (theFormatHeight / inTextureHeight))
			theVerticalScaleFactor = 0.5f * (((theScaleFactor * inTextureHeight) / theFormatHeight));
		else if (theFormatHeight / inTextureHeight < theScaleFactor)
			theHorizontalScaleFactor = 0.5f * (((theFormatHeight / inTextureHeight * inTextureWidth) / theFormatWidth));

		// The vertices at y = 0 get the larger t and those at y = h the smaller, so rows are
		// flipped relative to texture space. Calling getParameters here also works from inside
		// setParameters, because a reentrant read-write lock lets the write-lock holder take the
		// read lock.
		iGLTextureCoordinates.put(0, 0.5f - theHorizontalScaleFactor);
		iGLTextureCoordinates.put(1, 0.5f + theVerticalScaleFactor);
		iGLTextureCoordinates.put(2, 0.5f + theHorizontalScaleFactor);
		iGLTextureCoordinates.put(3, 0.5f + theVerticalScaleFactor);
		iGLTextureCoordinates.put(4, 0.5f - theHorizontalScaleFactor);
		iGLTextureCoordinates.put(5, 0.5f - theVerticalScaleFactor);
		iGLTextureCoordinates.put(6, 0.5f + theHorizontalScaleFactor);
		iGLTextureCoordinates.put(7, 0.5f - theVerticalScaleFactor);
		GLES20.glEnableVertexAttribArray(1);
		checkGLError();
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, iGLTextureCoordinates);
		checkGLError();
	}
	
	/**
	 * Column-major product m = m1 * m2. m must be a distinct array, because elements written early
	 * are read again by later rows if it aliases m1 or m2.
	 */
	private void matrixMultiply(float[] m, float[] m1, float[] m2) {
		m[0] = (m1[0] * m2[0]) + (m1[4] * m2[1]) + (m1[8] * m2[2]) + (m1[12] * m2[3]);
		m[1] = (m1[1] * m2[0]) + (m1[5] * m2[1]) + (m1[9] * m2[2]) + (m1[13] * m2[3]);
		m[2] = (m1[2] * m2[0]) + (m1[6] * m2[1]) + (m1[10] * m2[2]) + (m1[14] * m2[3]);
		m[3] = (m1[3] * m2[0]) + (m1[7] * m2[1]) + (m1[11] * m2[2]) + (m1[15] * m2[3]);
		m[4] = (m1[0] * m2[4]) + (m1[4] * m2[5]) + (m1[8] * m2[6]) + (m1[12] * m2[7]);
		m[5] = (m1[1] * m2[4]) + (m1[5] * m2[5]) + (m1[9] * m2[6]) + (m1[13] * m2[7]);
		m[6] = (m1[2] * m2[4]) + (m1[6] * m2[5]) + (m1[10] * m2[6]) + (m1[14] * m2[7]);
		m[7] = (m1[3] * m2[4]) + (m1[7] * m2[5]) + (m1[11] * m2[6]) + (m1[15] * m2[7]);
		m[8] = (m1[0] * m2[8]) + (m1[4] * m2[9]) + (m1[8] * m2[10]) + (m1[12] * m2[11]);
		m[9] = (m1[1] * m2[8]) + (m1[5] * m2[9]) + (m1[9] * m2[10]) + (m1[13] * m2[11]);
		m[10] = (m1[2] * m2[8]) + (m1[6] * m2[9]) + (m1[10] * m2[10]) + (m1[14] * m2[11]);
		m[11] = (m1[3] * m2[8]) + (m1[7] * m2[9]) + (m1[11] * m2[10]) + (m1[15] * m2[11]);
		m[12] = (m1[0] * m2[12]) + (m1[4] * m2[13]) + (m1[8] * m2[14]) + (m1[12] * m2[15]);
		m[13] = (m1[1] * m2[12]) + (m1[5] * m2[13]) + (m1[9] * m2[14]) + (m1[13] * m2[15]);
		m[14] = (m1[2] * m2[12]) + (m1[6] * m2[13]) + (m1[10] * m2[14]) + (m1[14] * m2[15]);
		m[15] = (m1[3] * m2[12]) + (m1[7] * m2[13]) + (m1[11] * m2[14]) + (m1[15] * m2[15]);
	}
  
	/**
	 * Column-major identity matrix.
	 */
	private void matrixSetIdentity(float[] m) {
		m[0] = 1.0f;
		m[1] = 0.0f;
		m[2] = 0.0f;
		m[3] = 0.0f;
		m[4] = 0.0f;
		m[5] = 1.0f;
		m[6] = 0.0f;
		m[7] = 0.0f;
		m[8] = 0.0f;
		m[9] = 0.0f;
		m[10] = 1.0f;
		m[11] = 0.0f;
		m[12] = 0.0f;
		m[13] = 0.0f;
		m[14] = 0.0f;
		m[15] = 1.0f;
	}
    
	/**
	 * Column-major orthographic projection with the translation in elements 12 to 14. For left 0
	 * and right 1024: m[0] = 2/1024 and tx = -1, so x = 0 maps to -1 and x = 1024 maps to 1. With
	 * near -1 and far 1, m[10] = -1 and tz = 0.
	 */
	private void matrixSetOrthographic(float[] m, float left, float right, float bottom, float top, float near, float far) {
		float r_l = right - left;
		float t_b = top - bottom;
		float f_n = far - near;
		float tx = - (right + left) / (right - left);
		float ty = - (top + bottom) / (top - bottom);
		float tz = - (far + near) / (far - near);
		m[0] = 2.0f / r_l;
		m[1] = 0.0f;
		m[2] = 0.0f;
		m[3] = 0.0f;
		m[4] = 0.0f;
		m[5] = 2.0f / t_b;
		m[6] = 0.0f;
		m[7] = 0.0f;
		m[8] = 0.0f;
		m[9] = 0.0f;
		m[10] = -2.0f / f_n;
		m[11] = 0.0f;
		m[12] = tx;
		m[13] = ty;
		m[14] = tz;
		m[15] = 1.0f;
	}
	
	/**
	 * Queues the capture whether or not focusing succeeded. The picture is taken when the task
	 * thread executes the command.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		scheduleCommand(COMMAND_TAKE_PICTURE_INTERNAL);
	}
    
	/**
	 * Any camera error code queues the forced-exit command. offer drops it if the queue is full.
	 */
	@Override
	public void onError(int inError, Camera inCamera) {
		scheduleCommand(COMMAND_EXIT_AFTER_DEVICE_FAILURE);
	}
	
	/**
	 * Coalesces frames: at most one render command waits in the queue, and frames that arrive
	 * meanwhile do not add more.
	 */
	@Override
    public void onFrameAvailable(SurfaceTexture inSurfaceTexture) {
		if (!iCommandQueue.contains(COMMAND_RENDER_PREVIEW_FRAME))
			scheduleCommand(COMMAND_RENDER_PREVIEW_FRAME);
    }
	
	/**
	 * Holds the picture lock for the whole decode so getPictureData never sees a half-written
	 * buffer. On failure the buffer is freed, nothing is published and the status does not reach
	 * PICTURE_READY.
	 */
	public void onPictureTaken(byte[] inData, Camera inCamera) {
		iPictureDataLock.lock();
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		Bitmap theBitmap = null;
		try
        {
          	// The JPEG is written to a temporary file so that ExifInterface, constructed from a
          	// path here, can read its orientation tag.
          	File theTmp = File.createTempFile("tmp", "jpeg", iExtensionContextCamera.getActivity().getCacheDir());
          	// The temporary file is deleted in finally even if reading the EXIF data fails.
          	try (OutputStream theTmpStream = new FileOutputStream(theTmp)) {
          		theTmpStream.write(inData);
          		theTmpStream.close();
          		orientation = new ExifInterface(theTmp.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
          	} finally {
          		theTmp.delete();
          	}
          	BitmapFactory.Options theBitmapFactoryOptions = new BitmapFactory.Options();
          	theBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
          	theBitmapFactoryOptions.inPreferQualityOverSpeed = true;
        	theBitmap = BitmapFactory.decodeByteArray(inData, 0, inData.length, theBitmapFactoryOptions);
        	Bitmap theRotatedBitmap = null;
        	// Other EXIF values, such as normal or the flip variants, leave the bitmap as decoded.
        	switch (orientation) {
        	case ExifInterface.ORIENTATION_ROTATE_180: theRotatedBitmap = createRotatedBitmap(theBitmap, 180); break;
        	case ExifInterface.ORIENTATION_ROTATE_270: theRotatedBitmap = createRotatedBitmap(theBitmap, 270); break;
        	case ExifInterface.ORIENTATION_ROTATE_90: theRotatedBitmap = createRotatedBitmap(theBitmap, 90); break;
        	}
        	// The unrotated original is recycled once replaced. The finally block recycles
        	// whichever bitmap remains after its pixels are copied.
        	if (theRotatedBitmap != null) {
        		theBitmap.recycle();
        		theBitmap = theRotatedBitmap;
        	}
			// Four bytes per ARGB_8888 pixel; the buffer is reused when its capacity already
			// matches, from its start.
			int theDataBufferSize = theBitmap.getWidth() * theBitmap.getHeight() * 4;
        	if (iPictureData == null || iPictureData.capacity() != theDataBufferSize) {
        		ByteBufferFactory.freeDirect(iPictureData);
        		iPictureData = ByteBufferFactory.allocateDirect(theDataBufferSize);
        	}
        	// copyPixelsToBuffer writes at the buffer's position, so the rewind makes a reused
        	// buffer be filled from its start.
        	iPictureData.rewind();
        	theBitmap.copyPixelsToBuffer(iPictureData);
      		Camera.CameraInfo theCameraInfo = new Camera.CameraInfo();
      		Camera.getCameraInfo(iCameraId, theCameraInfo);
    		if (theCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    			// getRowBytes() >> 2 is the row length in pixels at 4 bytes each. Front-camera
    			// pictures are mirrored horizontally.
    			ByteBufferFactory.flipImageHor(iPictureData, theBitmap.getWidth(), theBitmap.getHeight(), theBitmap.getRowBytes() >> 2);
        	}
        	// Published only after the buffer is fully written and flipped.
        	iPictureDataExternal = iPictureData;
			setCameraTaskStatus(STATE_PICTURE_READY); 
        }
        catch (Exception theException)
        {
          	theException.printStackTrace();
          	ByteBufferFactory.freeDirect(iPictureData);
          	iPictureData = null;
          	iPictureDataExternal = null;
        }
		finally {
			if (theBitmap != null) {
				theBitmap.recycle();
			}
			iPictureDataLock.unlock();
		}
    }
	
	/**
	 * Runs on the UI thread after doInBackground; the listener was already disabled in its finally
	 * block.
	 */
	@Override
	protected void onPostExecute(Integer theRetval) {
		super.onPostExecute(theRetval);
		iOrientationEventListener = null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		iCamera = null;
		iCameraDisplayOrientationDegrees = 0;
		iParametersLock = new ReentrantReadWriteLock();
		iCommandQueue = new ArrayBlockingQueue<CameraCommand>(MAX_QUEUE_COMMANDS);
		
		iEGL = null;
		iEGLContext = EGL10.EGL_NO_CONTEXT;
		iEGLDisplay = EGL10.EGL_NO_DISPLAY;
		iEGLSurface = EGL10.EGL_NO_SURFACE;
		
		iGLTextures = null;
		iGLProgram = 0;
		iGLVertexShaderSource = DEFAULT_VERTEX_SHADER_SOURCE;
		iGLFragmentShaderSource = DEFAULT_FRAGMENT_SHADER_SOURCE;
		iGLSquareVertices = arrayToFloatBuffer(VERTEX_ATTRIB_ARRAY_TEMPLATE);
		iGLTextureCoordinates = arrayToFloatBuffer(VERTEX_ATTRIB_ARRAY_TEMPLATE);
		
		iRenderBuffer = ByteBufferFactory.allocateDirect(iBitmapWidth * iBitmapHeight * 4);
		iRenderBufferExternal = null;
		iRenderBufferLock = new ReentrantLock();
		
		iSurfaceTexture = null;
		iTransformMatrix = new float[16];
		iPictureData = null;
		iPictureDataExternal = null;
		iPictureDataLock = new ReentrantLock();
		
		iFinishCode = CameraException.CAMERA_UNKNOWN;
		iOrientationEventListener = null;
	}
    
	/**
	 * Moves the status to PICTURE_TAKEN. The decoded picture is published later by onPictureTaken.
	 */
	@Override
	public void onShutter() {
		setCameraTaskStatus(STATE_PICTURE_TAKEN);
	}
	
	/**
	 * Non-blocking. Returns false before onPreExecute has created the queue, or when the queue is
	 * full.
	 */
	public Boolean scheduleCommand(CameraCommand inCommand) {
		return (iCommandQueue != null) ? iCommandQueue.offer(inCommand) : false;
	}
	
	/**
	 * The status is stored before the extension context is notified. The notification runs
	 * synchronously on whichever thread changes the status.
	 */
	protected void setCameraTaskStatus(int inTaskStatus) {
		iCameraTaskStatus = inTaskStatus;
		if (iExtensionContextCamera != null)
			iExtensionContextCamera.onTaskStatusChange(inTaskStatus);
	}
	
	/**
	 * Returns false without a camera or parameters. Exceptions from Camera.setParameters propagate
	 * after the write lock is released, which doInBackground relies on for its fallback. When
	 * initiatePreviewFormat is set and the preview size changed, the texture coordinates are
	 * rebuilt; those GL calls need the task thread.
	 */
	Boolean setParameters(Camera.Parameters inParameters, boolean initiatePreviewFormat) {
		Boolean retval = false;
		if (inParameters != null && iCamera != null) {
			iParametersLock.writeLock().lock();
			try {
				Camera.Parameters theOldParameters = iCamera.getParameters();
				swapDimensionsIfNeeded(inParameters);
				iCamera.setParameters(inParameters);
				Camera.Size theOldPreviewSize = iCamera.new Size(theOldParameters.getPreviewSize().width, theOldParameters.getPreviewSize().height);
				Camera.Size theNewPreviewSize = iCamera.new Size(inParameters.getPreviewSize().width, inParameters.getPreviewSize().height);
				if (initiatePreviewFormat && (theOldPreviewSize.width != theNewPreviewSize.width || theOldPreviewSize.height != theNewPreviewSize.height)) {
					try {
						initGLTextureCoordinates(iBitmapWidth, iBitmapHeight);
					} catch (Exception theException) {
						theException.printStackTrace();
					}
				}
				swapDimensionsIfNeeded(inParameters);
				retval = true;
			} finally {
				iParametersLock.writeLock().unlock();
			}
		}
		return retval;
	}
	
	/**
	 * Enables orientation tracking before starting the preview and disables it again if the start
	 * fails. Returns false while no camera is open.
	 */
	public Boolean startPreview() {
		Boolean retval = false;
		if (iCamera != null) {
			try {
				iOrientationEventListener.enable();
				iCamera.startPreview();
				retval = true;
			} catch (Exception theException) {
				iOrientationEventListener.disable();
				retval = false;
			}
		}
		return retval;
	}
	
	/**
	 * After stopping the preview, removes every queued render command, since remove returns true
	 * while one is still found. This keeps stale frames from being rendered. Orientation tracking
	 * is disabled regardless of the outcome.
	 */
	public Boolean stopPreview() {
		Boolean retval = false;
		if (iCamera != null) {
			try {
				iCamera.stopPreview();
				while (iCommandQueue.remove(COMMAND_RENDER_PREVIEW_FRAME));
				retval = true;
			} catch (Exception theException) {
				retval = false;
			} finally {
				if (iOrientationEventListener != null)
					iOrientationEventListener.disable();
			}
		}
		return retval;
	}
  
	/**
	 * In AUTO or MACRO focus mode it focuses first, and onAutoFocus queues the capture. Otherwise
	 * it captures directly, with shutter and JPEG callbacks on this object and no raw callback.
	 * True only means the request was issued; the image arrives in onPictureTaken.
	 */
	Boolean takePicture() {
		Boolean retval = false;
		Camera theCamera = iCamera;
		try {
			if (theCamera != null) {
				String theFocusMode = getParameters().getFocusMode();
				if (theFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || theFocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO))
					iCamera.autoFocus(this);
				else
					iCamera.takePicture(this, null, this);
				retval = true;
			}
		} catch (Exception theException) {
			retval = false;
		}
		return retval;
	}
	
	/**
	 * Re-applies the rotation compensation only when the display's rotation constant changes, not
	 * on every angle update. The initial -1 makes the first event always apply. Failures are
	 * swallowed so orientation updates never end the task.
	 */
	class CameraTaskOrientationEventListener extends OrientationEventListener {
		private int iPrevRotation = -1;
		
        public CameraTaskOrientationEventListener(Context context) {
            super(context);
        }

        public CameraTaskOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }
		
		@Override
		public void onOrientationChanged(int orientation) {
			int theCurRotation = iExtensionContextCamera.getActivity().getWindowManager().getDefaultDisplay().getRotation();
			if (theCurRotation != iPrevRotation) {
				iPrevRotation = theCurRotation;
				try {
					Camera.Parameters theParameters = getParameters();
					iCameraDisplayOrientationDegrees = compensateCameraRotation(theParameters);
					iCamera.setDisplayOrientation(iCameraDisplayOrientationDegrees);
					setParameters(theParameters, false);
				} catch (Exception theException) {
					// failures of the orientation compensation are ignored
					return;
				}
			}
		}
	}
	
}

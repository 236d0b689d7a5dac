/*
 * Answers AIR native-extension queries for one device or OS property, chosen by the integer code
 * in the first argument, and returns the value wrapped as an FREObject. call switches on that
 * code: memory and CPU counts come from SystemMemoryInfo and ECUtils, OS and device strings from
 * Build, and screen values from a DisplayMetrics cached in a static field on first use. The GPU
 * family comes from scanning the EGL config file. A code with no matching case returns null, and
 * so does any exception, which is printed first.
 */
package com.adobe.ttpixel.extension.utils;

import android.os.Build;
import android.util.DisplayMetrics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.BufferedReader;
import java.io.FileReader;

public class FnGetSystemInfo implements FREFunction {

	private static final String OS_NAME = "android";

	/**
	 * Query codes matched against the first argument. A code not listed here falls through the
	 * switch and returns null.
	 */
	private final static int SYSINFO_HW_MEMORY = 1;
	private final static int SYSINFO_HW_CPU_CORES = 2;
	private final static int SYSINFO_HW_GPU_FAMILY = 8;
	private final static int SYSINFO_OS_NAME = 16;
	private final static int SYSINFO_OS_VERSION_MAJOR = 17;
	private final static int SYSINFO_OS_VERSION_MINOR = 18;
	private final static int SYSINFO_OS_VERSION_PATCH = 19;
	private final static int SYSINFO_DEVICE_MANUFACTURER = 32;
	private final static int SYSINFO_DEVICE_MODEL = 33;
	private final static int SYSINFO_DEVICE_NAME = 34;
	private final static int SYSINFO_SCREEN_DENSITY = 35;
	private final static int SYSINFO_SCREEN_DPI_SQUARE = 36;

	private final static int ONE_KB = 1024;

	/**
	 * Filled by the first getDisplayMetrics call and reused for the rest of the process, so later
	 * changes to the display are not picked up.
	 */
	private static DisplayMetrics cDisplayMetrics = null;

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		FREObject freReturn = null;

		try {
			// A missing or non-int first argument throws here, and the catch below turns it into a
			// null result.
			switch (freObjects[0].getAsInt()) {
				case SYSINFO_HW_MEMORY:
					// SystemMemoryInfo holds MemTotal in bytes, so dividing by 1024 twice gives MB. For
					// example, 3906000 kB becomes 3814.
					freReturn = FREObject.newObject(SystemMemoryInfo.amount(SystemMemoryInfo.MEM_TOTAL) / ONE_KB / ONE_KB);
					break;
	
				case SYSINFO_HW_CPU_CORES:
					freReturn = FREObject.newObject(ECUtils.getOnlineCPUCount());
					break;
	
				case SYSINFO_HW_GPU_FAMILY:
					freReturn = FREObject.newObject(determineGpuType());
					break;
	
				case SYSINFO_OS_NAME:
					freReturn = FREObject.newObject(OS_NAME);
					break;
	
				case SYSINFO_OS_VERSION_MAJOR:
					// The major version is the API level, for example 28, not a marketing release
					// number.
					freReturn = FREObject.newObject(Build.VERSION.SDK_INT);
					break;
	
				case SYSINFO_OS_VERSION_MINOR:
				// The API level has no minor or patch part, so both always report 0.
				case SYSINFO_OS_VERSION_PATCH:
					freReturn = FREObject.newObject(0);
					break;
	
				case SYSINFO_DEVICE_MANUFACTURER:
					freReturn = FREObject.newObject(Build.MANUFACTURER);
					break;
	
				case SYSINFO_DEVICE_MODEL:
				// The device name is reported as the same string as the model.
				case SYSINFO_DEVICE_NAME:
					freReturn = FREObject.newObject(Build.MODEL);
					break;
	
				case SYSINFO_SCREEN_DENSITY: {
					DisplayMetrics displayMetrics = getDisplayMetrics(freContext);
					freReturn = FREObject.newObject(displayMetrics.density);
					break;
				}
	
				case SYSINFO_SCREEN_DPI_SQUARE: {
					DisplayMetrics displayMetrics = getDisplayMetrics(freContext);
					// The geometric mean of the horizontal and vertical physical dpi. For example,
					// xdpi 400 and ydpi 400 give 400.
					double squarePixelDpi = Math.sqrt((double) displayMetrics.xdpi * displayMetrics.ydpi);
					double nativeDpi = displayMetrics.densityDpi;
					// Physical dpi is used only when it is within 15% of the density bucket. For
					// example, 400 against densityDpi 480 gives 400/480 = 0.833, which is below
					// 0.85, so 480 is returned. If both values are 0, the ratio is NaN, the
					// comparison fails and nativeDpi is chosen.
					double dpi = !(Math.min(squarePixelDpi, nativeDpi) / Math.max(squarePixelDpi, nativeDpi) >= 0.85) ? nativeDpi : squarePixelDpi;
					freReturn = FREObject.newObject(dpi);
	                break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return freReturn;
	}

	/**
	 * Lazily fills the shared cache from the context's activity on the first call. Later calls
	 * return the same object even if given a different context.
	 */
	protected DisplayMetrics getDisplayMetrics(FREContext freContext) {
		if (cDisplayMetrics == null) {
            cDisplayMetrics = new DisplayMetrics();
            freContext.getActivity().getWindowManager().getDefaultDisplay().getMetrics(cDisplayMetrics);
		}
		
		return cDisplayMetrics;
	}
		
	// Determine GPU family
	private static final String EGL_CFG_PATH = "/system/lib/egl/egl.cfg";
	/**
	 * Only config lines starting with this prefix are inspected; the text after it is matched
	 * against the known GPU names.
	 */
	private static final String LINE_PREFIX = "0 1 ";

	private static final int HW_GPU_FAMILY_UNKNOWN = 0;
	private static final int HW_GPU_FAMILY_MALI = 256;
	private static final int HW_GPU_FAMILY_TEGRA = 512;
	private static final int HW_GPU_FAMILY_POWERVR_SGX = 768;
	private static final int HW_GPU_FAMILY_ADRENO = 1024;
	
	protected int determineGpuType() {
		int gpuType = HW_GPU_FAMILY_UNKNOWN;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(EGL_CFG_PATH));

			// Reading stops at the first line that maps to a known family, or at end of file.
			// Prefixed lines with an unrecognised name do not stop the scan.
			for (String line = ""; (gpuType == HW_GPU_FAMILY_UNKNOWN) && ((line = reader.readLine()) != null); ) {
				if (line.startsWith(LINE_PREFIX)) {
					// Lowercased so that, for example, "Mali" and "MALI" both match "mali".
					line = line.substring(LINE_PREFIX.length()).toLowerCase();

					if (line.startsWith("mali"))
						gpuType = HW_GPU_FAMILY_MALI;
					else if (line.startsWith("tegra"))
						gpuType = HW_GPU_FAMILY_TEGRA;
					else if (line.startsWith("powervr_sgx"))
						gpuType = HW_GPU_FAMILY_POWERVR_SGX;
					else if (line.startsWith("adreno"))
						gpuType = HW_GPU_FAMILY_ADRENO;
				}
			}
		}
	    catch (Exception e) {
	        // A missing or unreadable config file lands here and the result stays
	        // HW_GPU_FAMILY_UNKNOWN (0).
	        e.printStackTrace();
	    }
	    finally {
	    	// The reader is closed on every path, and errors from close are ignored so they cannot
	    	// replace the result.
	    	if (reader != null) {
	    		try {
	    			reader.close();
	    		} catch(Exception e) { }
	    	}
	    }
			
		return gpuType;
	}
}

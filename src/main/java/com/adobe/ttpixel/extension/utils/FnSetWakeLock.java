/*
 * Maps a small caller code to an Android wake lock level and keeps at most one such lock in a
 * static field shared across calls. Each call first releases the lock from the previous call, then
 * acquires a new one unless the code is none or unknown, so passing 0 just drops the current lock.
 * The result is true when no step threw.
 */
package com.adobe.ttpixel.extension.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnSetWakeLock implements FREFunction 
{
	/**
	 * Shared by all calls; null while no lock is held.
	 */
	private static WakeLock cWakeLock		= null;
	private static String 	cWakeLockTag	= "PSTouchWakeLock";
	public static final int	WAKE_LOCK_NONE 			= 0;
	public static final int WAKE_LOCK_CPU 			= 1;
	public static final int WAKE_LOCK_SCREEN_DIM 	= 2;
	public static final int WAKE_LOCK_SCREEN_BRIGHT	= 3;
	public static final int WAKE_LOCK_FULL 			= 4;

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject 	result		= null;
		boolean 	bResult 	= false;
		int 		iFlag 		= 0;
        
		try
		{
	        // Get params
	        iFlag = args[0].getAsInt();
	        
			// Release current lock
			if (cWakeLock != null)
			{
				// Released and cleared before the new lock is made, so locks never stack: calling
				// with 3 and then with 1 leaves only the partial lock.
				cWakeLock.release();
				cWakeLock = null;
			}
			
	        switch (iFlag)
	        {
		        case WAKE_LOCK_CPU:
		        	iFlag = PowerManager.PARTIAL_WAKE_LOCK;
		        	break;
		        case WAKE_LOCK_SCREEN_DIM:
		        	iFlag = PowerManager.SCREEN_DIM_WAKE_LOCK;
		        	break;
		        case WAKE_LOCK_SCREEN_BRIGHT:
		        	iFlag = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
		        	break;
		        case WAKE_LOCK_FULL:
		        	iFlag = PowerManager.FULL_WAKE_LOCK;
		        	break;
		        // Codes outside 1 to 4 also end up here and become 0, which skips acquiring.
		        case WAKE_LOCK_NONE:
		        default:
		        	iFlag = 0;
		        	break;
	        }
	        
	        // Each PowerManager level used above is non-zero, so 0 safely means no lock.
	        if (iFlag != 0)
	        {
	        	PowerManager pMgr = (PowerManager) context.getActivity().getSystemService(Context.POWER_SERVICE);
	        	
	        	cWakeLock = pMgr.newWakeLock(iFlag, cWakeLockTag);
	        	
	        	cWakeLock.acquire();
	        }
			
			bResult = true;
	    }
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        try
		{
			result = FREObject.newObject(bResult);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        return result;
	}
}

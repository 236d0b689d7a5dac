/*
 * Wraps one background BonjourThread for ActionScript. open interrupts any running thread without
 * waiting and starts a new one, scheduleCommand queues commands on it while it is alive, and close
 * interrupts it and can wait for it to end. The on* callbacks forward events as async status
 * events: the code names the event, and the level is the service type or the thread's new state.
 * dispose closes and waits.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.bonjour.BonjourCommand;
import com.adobe.ttpixel.extension.bonjour.BonjourThread;
import com.adobe.ttpixel.extension.bonjour.FnClose;
import com.adobe.ttpixel.extension.bonjour.FnIsOpen;
import com.adobe.ttpixel.extension.bonjour.FnOpen;
import com.adobe.ttpixel.extension.bonjour.FnPublishService;
import com.adobe.ttpixel.extension.bonjour.FnStartBrowse;
import com.adobe.ttpixel.extension.bonjour.FnStopBrowse;
import com.adobe.ttpixel.extension.bonjour.FnUnpublishService;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextBonjour extends FREContext
{


	private final static String STATUS_EVENT_CODE_BONJOUR_STATE = "bonjourState";
	private final static String STATUS_EVENT_CODE_SERVICE_DISCOVERED = "serviceDiscovered";
	private final static String STATUS_EVENT_CODE_SERVICE_PUBLISHED = "servicePublished";
	private final static String STATUS_EVENT_CODE_SERVICE_REMOVED = "serviceRemoved";
	private final static String STATUS_EVENT_CODE_SERVICE_RESOLVED = "serviceResolved";
	private final static String STATUS_EVENT_CODE_SERVICE_UNPUBLISHED = "serviceUnpublished";


  private BonjourThread _bonjourThread = null;


  /**
   * Reads a flat array as alternating key and value items; for example ["a","1","b",null] yields
   * {a:"1", b:null}. Returns null for a null array or when any read throws.
   */
  public static Map<String, ?> unFlattenArray(FREArray a)
  {
    Map<String, String> dictionary = null;
    if (a != null)
    {
      try
      {
        dictionary = new HashMap<String, String>();
        int length = (int) a.getLength();
        for (int i = 0; i < length; i = i + 2)
        {
          String key = a.getObjectAt(i).getAsString();
          FREObject frevalue = a.getObjectAt(i + 1);
          String value = (frevalue == null) ? null : frevalue.getAsString();
          dictionary.put(key, value);
        }
      }
      catch (Exception e)
      {
        dictionary = null;
        e.printStackTrace();
      }
    }
    return dictionary;
  }


	/**
	 * Always returns true, whether or not a thread was running.
	 */
	public boolean close(boolean aWaitForThread)
	{
		interrupt();
		if (aWaitForThread)
		{
			join();
		}
		return (true); // ok
	}


	@Override
	public void dispose()
	{
		close(true);
	}


	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("open", new FnOpen());
		functions.put("close", new FnClose());
		functions.put("isOpen", new FnIsOpen());
		functions.put("publishService", new FnPublishService());
		functions.put("unpublishService", new FnUnpublishService());
		functions.put("startBrowse", new FnStartBrowse());
		functions.put("stopBrowse", new FnStopBrowse());
		return (functions);
	}


	/**
	 * Does nothing when no thread exists or it has already ended.
	 */
	public void interrupt()
	{
		if (isOpen())
		{
			_bonjourThread.interrupt();
		}
	}


	public boolean isOpen()
	{
		// A thread that has finished counts as closed.
		return (_bonjourThread != null && _bonjourThread.isAlive());
	}


	/**
	 * Keeps joining until the thread has ended, even if the caller is interrupted meanwhile, then
	 * sets the interrupt flag again so the caller still sees it.
	 */
	public void join()
	{
		if (isOpen())
		{
			boolean interrupted = false;
			while (_bonjourThread.isAlive())
			{
				try
				{
					_bonjourThread.join();
				}
				catch (InterruptedException exc)
				{
					interrupted = true; // will be tried again next iteration
				}
			}
			if (interrupted)
			{
				Thread.currentThread().interrupt();
			}
		}
	}


	public void onServiceDiscovered(String aServiceType)
	{
		dispatchStatusEventAsync(STATUS_EVENT_CODE_SERVICE_DISCOVERED, aServiceType);
	}


	public void onServicePublished(String aServiceType)
	{
		dispatchStatusEventAsync(STATUS_EVENT_CODE_SERVICE_PUBLISHED, aServiceType);
	}


	public void onServiceRemoved(String aServiceType)
	{
		dispatchStatusEventAsync(STATUS_EVENT_CODE_SERVICE_REMOVED, aServiceType);
	}


	public void onServiceResolved(String aServiceType)
	{
		dispatchStatusEventAsync(STATUS_EVENT_CODE_SERVICE_RESOLVED, aServiceType);
	}


	public void onServiceUnpublished(String aServiceType)
	{
		dispatchStatusEventAsync(STATUS_EVENT_CODE_SERVICE_UNPUBLISHED, aServiceType);
	}


	public void onThreadStateChanged(BonjourThread aThread)
	{
		dispatchStatusEventAsync(STATUS_EVENT_CODE_BONJOUR_STATE, aThread.getThreadState().toString());
	}


	public boolean open()
	{
		// The old thread is only interrupted, so it may still be running briefly while the new one
		// starts.
		close(false); // not wait
		_bonjourThread = new BonjourThread(this);
		_bonjourThread.start();
		return (true); // ok
	}


	public boolean scheduleCommand(BonjourCommand aCommand)
	{
		// False when closed or when the queue refuses the command.
		return (isOpen() && _bonjourThread.getCommandQueue().offer(aCommand));
	}


}

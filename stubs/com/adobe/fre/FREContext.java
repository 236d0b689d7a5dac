// Stand-in for the AIR runtime's FREContext (host side of the native extension API). The host
// (the example or a test) hands in the activity with setActivity; status events are printed and kept.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
  private static volatile Activity activity;

  private FREObject actionScriptData;

  /** Each dispatched event as { code, level }, in dispatch order. */
  public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

  public abstract Map<String, FREFunction> getFunctions();

  public abstract void dispose();

  /** Host side: the activity every context answers with, as the AIR runtime's own. */
  public static void setActivity(Activity hostActivity)
  {
    activity = hostActivity;
  }

  public Activity getActivity()
  {
    return activity;
  }

  /**
   * The event is only printed and kept here; the runtime instead queues a StatusEvent for
   * ActionScript.
   */
  public void dispatchStatusEventAsync(String code, String level)
  {
    System.out.println("event " + code + " " + level);
    events.add(new String[] { code, level });
  }

  public FREObject getActionScriptData() throws FREWrongThreadException, IllegalStateException
  {
    return actionScriptData;
  }

  public void setActionScriptData(FREObject data) throws FREWrongThreadException, IllegalArgumentException, IllegalStateException
  {
    actionScriptData = data;
  }
}

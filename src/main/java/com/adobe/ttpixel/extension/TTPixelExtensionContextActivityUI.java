/*
 * Keeps a list of activity UI entries keyed by id and shows them through one full-screen surface
 * view laid over the activity's content view. showActivityView creates or refreshes an entry, and
 * only when no entry is current does it make that entry current, hand it to the renderer and
 * attach the view. hideActivityView marks an entry as a zombie and moves it to the end of the
 * list, then passes the renderer to the first live entry or detaches the view. A timer redraws the
 * view every 150 ms, and runStackedCallback reports waiting entries one at a time through status
 * events.
 */
package com.adobe.ttpixel.extension;

import android.app.Activity;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.activityui.FnActivityUIHide;
import com.adobe.ttpixel.extension.activityui.FnActivityUIShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TTPixelExtensionContextActivityUI extends FREContext
{

  public final static String kLOG_TAG = "ActivityUI";

  protected int iMember;

  protected ViewGroup iViewGroup;
  protected ActivitySurfaceView iGLView;
  /**
   * Entries in insertion order; hidden entries stay in the list, marked mZombie and moved to the
   * end, until a show with a higher id prunes them.
   */
  protected ArrayList<ActivityInfo> iList;
  protected ActivityInfo iCurrActivity;
  protected Timer iTimer;


  public TTPixelExtensionContextActivityUI()
  {
    iViewGroup= null;
    iGLView= null;
    iList= new ArrayList<ActivityInfo>();
    iCurrActivity= null;
    iTimer= null;
  }


  /**
   * Linear scan returning the first entry with this id, zombies included, or null when none
   * matches.
   */
  protected ActivityInfo findActivityById(int aActivityId)
  {
    int cnt= iList.size();
    for (int i=0; i<cnt; i++)
    {
      ActivityInfo curr= iList.get(i);
      if (curr.mActivityId==aActivityId)
      {
        return curr;
      }
    }
    return null;
  }


  /**
   * Reuses the cached view unless the window's content container has changed; in that case both
   * cached fields are dropped so a fresh view is built and bound to the new container.
   */
  protected ActivitySurfaceView getActivitySurfaceView()
  {
    Activity activity= getActivity();
    ViewGroup vg = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    if (iViewGroup!=null && iViewGroup!=vg)
    {
      iViewGroup= null;
      iGLView= null;
    }

    if (iGLView==null)
    {
      if (iViewGroup==null)
      {
        iViewGroup= vg;
      }
      iGLView= new ActivitySurfaceView(activity);
    }
    return iGLView;
  }


  /**
   * Walks backwards so removing an entry does not shift indices still to be visited; with zombies
   * 3 and 5 and a live 7, a call with 6 removes 3 and 5.
   */
  protected void removeOldZombies(int aActivityId)
  {
    int cnt= iList.size();
    for (int i=cnt-1; i>=0; i--)
    {
      ActivityInfo curr= iList.get(i);
      if (curr.mZombie && curr.mActivityId<aActivityId)
      {
        iList.remove(i);
      }
    }
  }


  /**
   * Returns null and leaves the list untouched for an unknown id.
   */
  protected ActivityInfo zombieActivityById(int aActivityId)
  {
    int cnt= iList.size();
    for (int i=0; i<cnt; i++)
    {
      ActivityInfo curr= iList.get(i);
      if (curr.mActivityId==aActivityId)
      {
        curr.mZombie= true;
        iList.remove(i);      // put zombie at the end
        iList.add(curr);
        return curr;
      }
    }
    return null;
  }


  /**
   * Sends at most one event per call: to the first entry that is not current and has not yet been
   * notified, with the id as the event code. Relies on iGLView already being set.
   */
  public void runStackedCallback()
  {
    if (iGLView.getActivityRenderer().getWorking())     // only while the renderer is working
    {
      int cnt= iList.size();
      for (int i=0; i<cnt; i++)
      {
        ActivityInfo curr= iList.get(i);
        if (!curr.mDidCallback && iCurrActivity!=curr)
        {
          curr.mDidCallback= true;
          dispatchStatusEventAsync(Integer.toString(curr.mActivityId),"activityUIView");
          return;
        }
      }
    }
  }


  protected void addGLSurfaceView(long aStartDelay)
  {
    iGLView= getActivitySurfaceView();
    iGLView.setZOrderOnTop(true);
    iViewGroup.addView(iGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    iViewGroup.bringChildToFront(iGLView);
    // First tick comes after aStartDelay ms, then one every 150 ms; each tick clears the
    // first-delay flag before rendering.
    iTimer= new Timer();
    iTimer.schedule(new TimerTask()
    {
      public void run()
      {
        iGLView.iActivityRenderer.setFirstDelay(false);
        iGLView.requestRender();
      }
    }, aStartDelay, 150L);   // redraw every 150 ms
    // Renders immediately with the first-delay flag set, before the timer's first tick.
    iGLView.iActivityRenderer.setFirstDelay(true);
    iGLView.requestRender();
  }


  protected void removeGLSurfaceView()
  {
    // The timer is cancelled first so no later tick renders a view that is being removed.
    if (iTimer!=null)
    {
      iTimer.cancel();
      iTimer= null;
    }

    if (iViewGroup!=null)
    {
      if (iGLView!=null)
      {
        ActivityRenderer renderer= iGLView.getActivityRenderer();
        // The renderer's callback fires before the view leaves its container.
        renderer.fireCallback();
      }
      iViewGroup.removeView(iGLView);
    }
  }


  @Override
  public void dispose()
  {
    removeGLSurfaceView();
  }


  /**
   * Reuses an existing entry for the same id, so repeated shows only update its settings; a hidden
   * entry shown again is live again. Only the first active request attaches the surface view; later
   * ones are stacked.
   */
  public void showActivityView(int aActivityId, int aSize, int aStartDelay, boolean aOpaque, float aCenterX, float aCenterY)
  {
    // Zombies with lower ids are pruned first, so a re-shown id finds its own entry, zombie or
    // not.
    removeOldZombies(aActivityId);
    ActivityInfo info= findActivityById(aActivityId);
    if (info==null)
    {
      info= new ActivityInfo(aActivityId);
      iList.add(info);
    }
    info.mDrawBack= aOpaque;
    info.mStartDelay= aStartDelay;
    info.mBlockSize= aSize;
    info.mCenterX= aCenterX;
    info.mCenterY= aCenterY;
    info.mZombie= false;
    // Only the first active request attaches the view; while one is current, the new entry waits
    // in the list.
    if (iCurrActivity==null)
    {
      iCurrActivity= info;
      iGLView= getActivitySurfaceView();
      iGLView.getActivityRenderer().setUpCallback(this, iCurrActivity);
      addGLSurfaceView(aStartDelay);
    } else
    {
      // With an entry already current, this can only notify a waiting entry.
      runStackedCallback();
    }
  }


  public void hideActivityView(int aActivityId)
  {
    ActivityInfo zombie= zombieActivityById(aActivityId);
    // Because zombies are moved to the end, the head of the list is either a live entry to take
    // over or, when it is a zombie, a sign that no live entry is left. An unknown id changes nothing.
    if (zombie!=null && zombie==iCurrActivity)
    {
      // After the move to the end, index 0 holds the first live entry if any is left.
      ActivityInfo info= iList.get(0);
      if (info!=null && !info.mZombie)
      {
        iCurrActivity= info;
        iGLView.getActivityRenderer().setUpCallback(this, iCurrActivity);
      } else
      {
        removeGLSurfaceView();
        iCurrActivity= null;
      }
    }
  }


  @Override
  public Map<String, FREFunction> getFunctions()
  {
    Map<String, FREFunction> functions= new HashMap<String, FREFunction>();
    functions.put("showActivityUI", new FnActivityUIShow());
    functions.put("hideActivityUI", new FnActivityUIHide());
    return functions;
  }


}

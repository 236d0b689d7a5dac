package air.com.adobe.cc.notifications.c2dm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class C2DMUnregister implements FREFunction
{
    private static String LOG_PREFIX = "C2DMUnregister: ";
    /**
     * Per instance, unlike the shared flag in C2DMRegister, so each unregister function has its
     * own setting.
     */
    private boolean debug = false;

    public C2DMUnregister() {}

    @Override public FREObject call(FREContext ctx, FREObject[] args){
        try {
            Activity activity = ctx.getActivity();
            Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
            intent.setPackage("com.google.android.gsf");
            intent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            activity.startService(intent);
            return FREObject.newObject(true);
        } catch (Exception e) {
            printDebug(e.toString());
            return null;
        }
    }

    void printDebug(String msg){
        if (debug) {
            Log.d(LOG_PREFIX, msg);
        }
    }
}

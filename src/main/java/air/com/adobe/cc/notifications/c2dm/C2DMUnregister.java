/*
 * Exposes C2DM unregistration as an FRE function: it sends an UNREGISTER intent through
 * C2DMRegister.startGoogleService and returns true once the service is started. The stored id is
 * removed only later, when C2DMReceiver gets the "unregistered" reply.
 */
package air.com.adobe.cc.notifications.c2dm;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class C2DMUnregister implements FREFunction
{
    private static String LOG_PREFIX = "C2DMUnregister: ";
    private boolean debug = false;

    public C2DMUnregister() {}

    @Override public FREObject call(FREContext ctx, FREObject[] args){
        try {
            C2DMRegister.startGoogleService(ctx.getActivity(), new Intent("com.google.android.c2dm.intent.UNREGISTER"));
            return FREObject.newObject(true);
        } catch (Exception e) {
            printDebug(e.toString());
            // On failure it returns null rather than false.
            return null;
        }
    }

    void printDebug(String msg){
        if (debug) {
            Log.d(LOG_PREFIX, msg);
        }
    }
}

/*
 * Exposes C2DM registration as an FRE function and keeps the calling context so that C2DMReceiver
 * can dispatch events to it. If a registration id is already stored it answers
 * RESPONSE_REGISTERED_WITH_GOOGLE. Otherwise it sends a REGISTER intent and answers
 * RESPONSE_REGISTER_WITH_GOOGLE, and the id arrives later through the receiver.
 */
package air.com.adobe.cc.notifications.c2dm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.regex.Pattern;

public class C2DMRegister implements FREFunction
{
    public static String APP_NAME;
    private static Pattern metadataPattern;
    private static String LOG_PREFIX = "C2DMRegister: ";
    public static final int RESPONSE_ERROR = 0;
    public static final int RESPONSE_REGISTERED_WITH_GOOGLE = 1;
    public static final int RESPONSE_REGISTER_WITH_GOOGLE = 2;
    /**
     * Also read by C2DMReceiver.printDebug.
     */
    public static boolean debug = false;
    /** The registering context, where C2DMReceiver dispatches its events. */
    static FREContext freContext;
    private String senderId;

    static public Pattern getPattern(){return null;}
    public C2DMRegister() {}

    /**
     * A missing or non-string args[0] throws and leaves the response at RESPONSE_ERROR (0).
     * freContext is replaced before the stored id is checked, so even an already registered call
     * redirects later events. If the result object can't be built, null is returned.
     */
    @Override public FREObject call(FREContext ctx, FREObject[] args) {
        int response = RESPONSE_ERROR;
        try {
            senderId = args[0].getAsString();
            freContext = ctx;
            String registrationId = PreferenceManager.getDefaultSharedPreferences(ctx.getActivity())
                    .getString(C2DMReceiver.REGISTRATION_ID, null);
            response = registrationId != null ? RESPONSE_REGISTERED_WITH_GOOGLE : sendRegistrationEvent(ctx);
        } catch (Exception e) {
            printDebug(e.toString());
        }
        try {
            return FREObject.newObject(response);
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

    //This sends the registration intent
    private int sendRegistrationEvent(FREContext freContext) {
        startGoogleService(freContext.getActivity(), new Intent("com.google.android.c2dm.intent.REGISTER").putExtra("sender", senderId));
        return RESPONSE_REGISTER_WITH_GOOGLE;
    }

    /** Starts Google's registration service with the intent, identifying the app by "app". */
    static void startGoogleService(Activity activity, Intent intent) {
        // Restricts the intent to the services package, so no other app's service receives it.
        intent.setPackage("com.google.android.gsf");
        // The "app" extra identifies the calling app by a broadcast PendingIntent.
        intent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        activity.startService(intent);
    }

}

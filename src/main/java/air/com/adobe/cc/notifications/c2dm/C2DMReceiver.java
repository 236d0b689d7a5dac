/*
 * Receives C2DM broadcasts and turns them into JSON events, which go to the FRE context that
 * C2DMRegister stored, under the status code EVENT_TYPE_NAME. runIntentInService holds one shared
 * partial wake lock while a fresh instance handles each intent. Registration replies update the
 * registration id kept in default SharedPreferences, which C2DMRegister.call reads to decide
 * whether to register again. Pushed messages are flattened into string values. When no context has
 * been stored yet, events reach only the debug log.
 */
package air.com.adobe.cc.notifications.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver
{
    private static final String WAKELOCK_KEY = "ADOBE_C2DM_WAKELOCK";
    /**
     * Numeric codes written into the "event" field of each dispatched JSON object.
     */
    private static int EVENT_REGISTERED = 1;
    private static int EVENT_PHONE_REGISTRATION_ERROR = 2;
    private static int EVENT_ACCOUNT_MISSING = 3;
    private static int EVENT_AUTHENTICATION_FAILED = 4;
    private static int EVENT_INVALID_SENDER = 5;
    private static int EVENT_NOTIFIED = 6;
    private static int EVENT_TOO_MANY_REGISTRATIONS = 7;
    private static int EVENT_UNREGISTERED = 8;
    private static int EVENT_UNKNOWN_ERROR = 9;
    private static int EVENT_SERVICE_NOT_AVAILABLE = 10;
    private static String EVENT_TYPE_NAME = "C2DMEvent";
    private static String LOG_PREFIX = "C2DMReceiver: ";
    /**
     * Shared by all receiver instances; it is created once, lazily, under the class lock in
     * runIntentInService.
     */
    private static WakeLock mWakeLock;

    /** The SharedPreferences key of the stored registration id, the name Google's extra has. */
    static final String REGISTRATION_ID = "registration_id";

    @Override public void onReceive(Context context, Intent intent) {
        runIntentInService(context, intent);
    }


    /**
     * Checks run in a fixed order: "unregistered", then "error", then the id, so an intent that
     * also carries an error is still reported as unregistered. An intent with none of the three
     * extras dispatches nothing. For example, error "ACCOUNT_MISSING" gives
     * {"event":3,"error":"ACCOUNT_MISSING"}, and an unrecognised error string gives event 9.
     */
    void handleRegistration(final Context context, Intent intent){
        String registrationId = intent.getStringExtra(REGISTRATION_ID);
        String error = intent.getStringExtra("error");
        try {
            JSONObject event = new JSONObject();
            if (intent.getStringExtra("unregistered") != null) {
                // Removing the id makes the next C2DMRegister.call send a fresh REGISTER request
                // instead of reporting that the app is already registered.
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove(REGISTRATION_ID).commit();
                event.put("event", EVENT_UNREGISTERED);
            } else if (error != null) {
                int code = EVENT_UNKNOWN_ERROR;
                if (error.equals("SERVICE_NOT_AVAILABLE")) code = EVENT_SERVICE_NOT_AVAILABLE;
                else if (error.equals("ACCOUNT_MISSING")) code = EVENT_ACCOUNT_MISSING;
                else if (error.equals("AUTHENTICATION_FAILED")) code = EVENT_AUTHENTICATION_FAILED;
                else if (error.equals("TOO_MANY_REGISTRATIONS")) code = EVENT_TOO_MANY_REGISTRATIONS;
                else if (error.equals("INVALID_SENDER")) code = EVENT_INVALID_SENDER;
                else if (error.equals("PHONE_REGISTRATION_ERROR")) code = EVENT_PHONE_REGISTRATION_ERROR;
                event.put("event", code).put("error", error);
            } else if (registrationId != null) {
                // commit writes synchronously, so a later C2DMRegister.call sees the new id.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
                event.put("event", EVENT_REGISTERED).put("registrationId", registrationId);
            } else {
                return;
            }
            dispatchEvent(event);
        } catch (Exception e) {
            printDebug(e.toString());
        }
    }

    /**
     * Each extra becomes a string through String.valueOf, so a null value becomes "null". Extras
     * {count=2} give {"event":6,"message":{"count":"2"}}, and an intent without extras sends an
     * empty message object.
     */
    void handleMessage(final Context context, Intent intent){
        try {
            JSONObject message = new JSONObject();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    message.put(key, String.valueOf(extras.get(key)));
                }
            }
            dispatchEvent(new JSONObject().put("event", EVENT_NOTIFIED).put("message", message));
        } catch (Exception e) {
            printDebug(e.toString());
        }
    }

    /**
     * The wake lock is released in finally, so it is freed even if a handler throws. Actions other
     * than REGISTRATION and RECEIVE take the lock and do nothing else.
     */
    static void runIntentInService(Context context, Intent intent) {
        synchronized (C2DMReceiver.class) {
            if (mWakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
            }
        }
        mWakeLock.acquire();
        try {
            C2DMReceiver receiver = new C2DMReceiver();
            if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
                receiver.handleRegistration(context, intent);
            } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                receiver.handleMessage(context, intent);
            }
        } finally {
            mWakeLock.release();
        }
    }

    void printDebug(String msg){
        if (C2DMRegister.debug) {
            Log.d(LOG_PREFIX, msg);
        }
    }

    /**
     * The event is only logged and then dropped when no FRE context has been stored by
     * C2DMRegister.call.
     */
    void dispatchEvent(JSONObject jsonEventData){
        printDebug(jsonEventData.toString());
        if (C2DMRegister.freContext != null) {
            C2DMRegister.freContext.dispatchStatusEventAsync(EVENT_TYPE_NAME, jsonEventData.toString());
        }
    }



}

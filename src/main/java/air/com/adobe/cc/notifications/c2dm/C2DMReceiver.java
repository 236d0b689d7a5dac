package air.com.adobe.cc.notifications.c2dm;

import PowerManager.WakeLock;

import unnamed.BroadcastReceiver;
import unnamed.Context;
import unnamed.Intent;
import unnamed.JSONObject;

public class C2DMReceiver extends BroadcastReceiver
{
    /**
     * Fixed tag for the wake lock; keep it constant so every acquire and release refers to the
     * same lock name.
     */
    private static final String WAKELOCK_KEY = "ADOBE_C2DM_WAKELOCK";
    private static int EVENT_REGISTERED;
    private static int EVENT_PHONE_REGISTRATION_ERROR;
    private static int EVENT_ACCOUNT_MISSING;
    private static int EVENT_AUTHENTICATION_FAILED;
    private static int EVENT_INVALID_SENDER;
    private static int EVENT_NOTIFIED;
    private static int EVENT_TOO_MANY_REGISTRATIONS;
    private static int EVENT_UNREGISTERED;
    private static int EVENT_UNKNOWN_ERROR;
    private static int EVENT_SERVICE_NOT_AVAILABLE;
    private static String EVENT_TYPE_NAME;
    private static String LOG_PREFIX;
    /**
     * Static, so one wake lock is shared by every receiver instance rather than owned by a single
     * broadcast.
     */
    private static WakeLock mWakeLock;



    @Override public void onReceive(Context context, Intent intent) {}


    void handleRegistration(final Context context, Intent intent){}

    void handleMessage(final Context context, Intent intent){}

    /**
     * Static, so it can be called without a receiver instance and works only through the given
     * context and intent.
     */
    static void runIntentInService(Context context, Intent intent) {}

    void printDebug(String msg){};

    void dispatchEvent(JSONObject jsonEventData){}



}

package air.com.adobe.cc.notifications.c2dm;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class C2DMUnregister implements FREFunction
{
    private static String LOG_PREFIX;
    /**
     * Per instance, unlike the shared flag in C2DMRegister, so each unregister function has its
     * own setting.
     */
    private boolean debug = false;

    public C2DMUnregister() {}

    @Override public FREObject call(FREContext ctx, FREObject[] args){return null;}

    void printDebug(String msg){}
}

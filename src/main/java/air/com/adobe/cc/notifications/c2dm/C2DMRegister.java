package air.com.adobe.cc.notifications.c2dm;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import unnamed.Pattern;

public class C2DMRegister implements FREFunction
{
    public static String APP_NAME;
    private static Pattern metadataPattern;
    private static String LOG_PREFIX;
    public static final int RESPONSE_ERROR = 0;
    /**
     * The three response codes are distinct values; callers compare against these constants, so
     * keep them unique.
     */
    public static final int RESPONSE_REGISTERED_WITH_GOOGLE = 1;
    public static final int RESPONSE_REGISTER_WITH_GOOGLE = 2;
    /**
     * Public and static, so one flag controls debug output for every registration instance.
     */
    public static boolean debug = false;
    private String senderId;

    static public Pattern getPattern(){return null;}
    public C2DMRegister() {}

    @Override public FREObject call(FREContext ctx, FREObject[] args) {return null;}

    void printDebug(String msg){};

    //This sends the registration intent
    private int sendRegistrationEvent(FREContext freContext) { return -1 ;}

}

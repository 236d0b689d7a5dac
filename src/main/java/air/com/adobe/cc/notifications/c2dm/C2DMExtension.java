/*
 * Builds the push-registration context. createContext ignores its type argument and returns a new
 * context each time, and that context's getFunctions builds a fresh map with fresh register and
 * unregister objects on every call. initialize and both dispose methods do nothing, so nothing is
 * set up or torn down.
 */
package air.com.adobe.cc.notifications.c2dm;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The push-registration extension: the AIR runtime instantiates it and creates its one context,
 * which registers "register" and "unregister".
 */
public class C2DMExtension implements FREExtension
{
    public FREContext createContext(String contextType)
    {
        return new FREContext()
        {
            @Override
            public Map<String, FREFunction> getFunctions()
            {
                Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
                functionMap.put("register", new C2DMRegister());
                functionMap.put("unregister", new C2DMUnregister());
                return functionMap;
            }

            @Override
            public void dispose()
            {
            }
        };
    }

    public void initialize()
    {
    }

    public void dispose()
    {
    }
}

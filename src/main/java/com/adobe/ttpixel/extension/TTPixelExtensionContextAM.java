/*
 * Context whose functions are looked up by the names init, run, getProgress, getResult and
 * release. Each getFunctions call returns a new map holding new function objects. One
 * ECAlphaMattingDataRef is created with the context and returned by getDataRef for the context's
 * whole life.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.am.ECAlphaMattingDataRef;
import com.adobe.ttpixel.extension.am.FnGetProgress;
import com.adobe.ttpixel.extension.am.FnGetResult;
import com.adobe.ttpixel.extension.am.FnInit;
import com.adobe.ttpixel.extension.am.FnRelease;
import com.adobe.ttpixel.extension.am.FnRun;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextAM extends FREContext
{
    protected ECAlphaMattingDataRef dataRef = new ECAlphaMattingDataRef();
    
    public TTPixelExtensionContextAM()
    {
        super();
    }
    
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        
        functionMap.put("init", new FnInit());            
        functionMap.put("run", new FnRun());            
        functionMap.put("getProgress", new FnGetProgress());            
        functionMap.put("getResult", new FnGetResult());            
        functionMap.put("release", new FnRelease());            
              
        return functionMap;
    }

    public ECAlphaMattingDataRef getDataRef()
    {
        return dataRef;
    }
    
    /**
     * Nothing is released on dispose, and the data ref stays referenced by the context.
     */
    @Override
    public void dispose()
    {
                
    }  
    
}

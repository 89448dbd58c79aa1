/*
 * Publishes the live FREContext through a static field, set on each createContext call and cleared
 * when either the context or the extension is disposed. The context offers ActionScript no
 * callable functions.
 */
package com.pelvavia.android.air.nativeExtensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The push SDK's Adobe AIR native extension. AIR creates its context, which is kept in
 * {@link #context} so that AirNotificationHandService can dispatch push messages to ActionScript;
 * it stays null until then.
 */
public class C2DMExtension implements FREExtension {
    public static FREContext context;

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        // Each call replaces the previous context in the static field, so only the most recently
        // created one is reachable.
        context = new FREContext() {
            @Override
            public Map<String, FREFunction> getFunctions() {
                return new HashMap<String, FREFunction>();
            }

            @Override
            public void dispose() {
                context = null;
            }
        };
        return context;
    }

    @Override
    public void dispose() {
        context = null;
    }
}

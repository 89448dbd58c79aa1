/*
 * Bridges calls from an AIR native extension to the analytics agent. `call` reads a method name
 * from the first argument and converts the remaining FREObject arguments to Java strings, ints or
 * doubles. It forwards them to the matching static AeAgent method and returns null. The agent is
 * initialised once, on the first call and before any dispatch, with the caller's Activity. Event
 * attributes and user info arrive as JSON object strings and are turned into maps by the two
 * static helpers. Any exception during dispatch is printed and swallowed, so the AIR side gets no
 * error signal.
 */
package com.briralix.analytics.air;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.briralix.analytics.AeAgent;
import com.briralix.analytics.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AeFunction implements FREFunction {
    /**
     * Static, so the init guard is shared by every instance of this function. It is set to true
     * before AeAgent.init runs, so later calls skip init even if this first one threw.
     */
    private static boolean mHasInit = false;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // This one Activity is the context passed to every agent call below.
        Activity ctx = context.getActivity();
        if (!mHasInit) {
            mHasInit = true;
            AeAgent.init(ctx);
        }
        try {
            // args[0] must hold the method name. An empty args array throws here, the catch below
            // swallows it, and nothing is dispatched.
            String method = args[0].getAsString();
            Logger.d("AeFunction===========" + method);
            if ("openAELog".equals(method)) {
                AeAgent.openAELog();
            } else if ("enableAutoCatchException".equals(method)) {
                AeAgent.enableAutoCatchException();
            } else if ("startSession".equals(method)) {
                AeAgent.startSession(ctx);
            } else if ("setUserId".equals(method)) {
                AeAgent.setUserId(ctx, args[1].getAsString());
            } else if ("trackPageBegin".equals(method)) {
                AeAgent.trackPageBegin(ctx, args[1].getAsString());
            } else if ("trackPageEnd".equals(method)) {
                AeAgent.trackPageEnd(ctx, args[1].getAsString());
            } else if ("onEvent".equals(method)) {
                // Needs four strings after the name; with fewer, the array index throws and the
                // catch below swallows it.
                AeAgent.onEvent(ctx, args[1].getAsString(), args[2].getAsString(), args[3].getAsString(), args[4].getAsString());
            } else if ("onEventDuration".equals(method)) {
                // The sixth argument is read as an int and passed as the duration.
                AeAgent.onEventDuration(ctx, args[1].getAsString(), args[2].getAsString(), args[3].getAsString(), args[4].getAsString(), args[5].getAsInt());
            } else if ("onEventBegin".equals(method) && args.length > 4) {
                AeAgent.onEventBegin(ctx, args[1].getAsString(), args[2].getAsString(), args[3].getAsString(), args[4].getAsString());
            } else if ("onEventEnd".equals(method) && args.length > 4) {
                AeAgent.onEventEnd(ctx, args[1].getAsString(), args[2].getAsString(), args[3].getAsString(), args[4].getAsString());
            } else if ("onKVEvent".equals(method)) {
                // args[3] is a JSON object string; text that fails to parse becomes an empty map
                // rather than an error.
                AeAgent.onKVEvent(ctx, args[1].getAsString(), args[2].getAsString(), getMapForJson(args[3].getAsString()));
            } else if ("onKVEventDuration".equals(method)) {
                AeAgent.onKVEventDuration(ctx, args[1].getAsString(), args[2].getAsString(), getMapForJson(args[3].getAsString()), args[4].getAsInt());
            } else if ("onKVEventBegin".equals(method)) {
                AeAgent.onKVEventBegin(ctx, args[1].getAsString(), args[2].getAsString(), getMapForJson(args[3].getAsString()));
            } else if ("onEventBegin".equals(method)) {
                AeAgent.onEventBegin(ctx, args[1].getAsString(), args[2].getAsString());
            } else if ("onEventEnd".equals(method)) {
                AeAgent.onEventEnd(ctx, args[1].getAsString(), args[2].getAsString());
            } else if ("setLevel".equals(method)) {
                AeAgent.setLevel(ctx, args[1].getAsInt());
            } else if ("setUserInfo".equals(method)) {
                // Every value in the user info map is turned into a string by getStringMapForJson.
                AeAgent.setUserInfo(ctx, getStringMapForJson(args[1].getAsString()));
            }else if ("onChargeRequest".equals(method)) {
                // Two strings, then four ints read in order from args[3] to args[6].
                AeAgent.onChargeRequest(ctx, args[1].getAsString(), args[2].getAsString(), args[3].getAsInt(), args[4].getAsInt(), args[5].getAsInt(), args[6].getAsInt());
            } else if ("onChargeSuccess".equals(method)) {
                AeAgent.onChargeSuccess(ctx, args[1].getAsString());
            } else if ("onPurchaseDirect".equals(method)) {
                AeAgent.onPurchaseDirect(ctx, args[1].getAsString(), args[2].getAsString(), args[3].getAsInt(), args[4].getAsInt(), args[5].getAsInt(), args[6].getAsInt());
            } else if ("onVCReward".equals(method)) {
                AeAgent.onVCReward(ctx, args[1].getAsInt(), args[2].getAsString(), args[3].getAsString());
            } else if ("onPurchase".equals(method)) {
                AeAgent.onPurchase(ctx, args[1].getAsString(), args[2].getAsInt(), args[3].getAsInt());
            } else if ("onItemsUse".equals(method)) {
                // "onItemsUse" and "onItemsUseSimple" both call onItemUse; this one also passes an
                // int from args[2].
                AeAgent.onItemUse(ctx, args[1].getAsString(), args[2].getAsInt());
            } else if ("onItemsUseSimple".equals(method)) {
                AeAgent.onItemUse(ctx, args[1].getAsString());
            } else if ("onMissionBegin".equals(method)) {
                AeAgent.onMissionBegin(ctx, args[1].getAsString());
            } else if ("onMissionSuccess".equals(method)) {
                AeAgent.onMissionSuccess(ctx, args[1].getAsString());
            } else if ("onMissionFailed".equals(method)) {
                AeAgent.onMissionFailed(ctx, args[1].getAsString(), args[2].getAsString());
            } else if ("reportError".equals(method)) {
                AeAgent.reportError(ctx, args[1].getAsString(), args[2].getAsString());
            } else if ("flush".equals(method)) {
                AeAgent.flush(ctx);
            } else if ("onTagView".equals(method)) {
                AeAgent.onTagView(ctx, args[1].getAsString());
            } else if ("cpView".equals(method)) {
                AeAgent.cpView(ctx, args[1].getAsString());
            } else if ("cpEngage".equals(method)) {
                AeAgent.cpEngage(ctx, args[1].getAsString());
            } else if ("cpConvert".equals(method)) {
                // The final argument is read as a double.
                AeAgent.cpConvert(ctx, args[1].getAsString(),args[2].getAsDouble());
            } else {
                // Unknown method names are only logged; the call still returns null.
                Logger.e("AeFunction error paramters method: " + method);
            }
        } catch (Exception e) {
            // Failures in argument conversion or inside the agent end up here and are only
            // printed.
            e.printStackTrace();
        }
        
        // Every path returns null, so the AIR caller never receives a value.
        return null;
        
    }
    
    /**
     * Copies each top-level key of a JSON object string into a map, with values left as org.json
     * returns them (nested objects stay JSONObject). Input that fails to parse gives an empty map,
     * never null.
     */
    public static Map<String, Object> getMapForJson(String jsonStr){
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // A JSON null is stored as JSONObject.NULL here, not as a Java null.
                value = jsonObject.get(key);
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return map;
    }
    
    /**
     * Walks the keys the same way as getMapForJson but converts every value with String.valueOf.
     * For example {"age":30,"vip":true} becomes "30" and "true", and nested objects become their
     * JSON text.
     */
    public static HashMap<String, String> getStringMapForJson(String jsonStr){
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                map.put(key, String.valueOf(value));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}

/*
 * Wraps the Hawk key-value store. The static get, put and contain are used directly, and the
 * instance methods deliver stored values to a DataHandler with callNumber 1. The list stored under
 * "oneTimeRequest" names the keys written by putPerLaunch. initHawkHelper must run before
 * getPerLaunch or putPerLaunch, because both read that list and would dereference null without it.
 */
package com.app.library.data;

import android.content.Context;
import android.util.Log;

import com.app.library.data.interfaces.DataHandler;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class CacheProvider<T> {

    private static final String TAG = CacheProvider.class.getSimpleName();

    public static void initHawkHelper(Context context)
    {
        Hawk.init(context).build();
        // Resets the per-launch key list on every init, so entries stored by putPerLaunch count as
        // cached only within this launch.
        put("oneTimeRequest", new ArrayList<String>());
    }

    public static <T> T get(String key)
    {
        // Unchecked cast: the caller's target type decides, and a wrong type fails with
        // ClassCastException where the result is assigned.
        return (T) Hawk.get(key);
    }

    public static boolean contain(String key)
    {
        return Hawk.contains(key);
    }

    public static void put(String key, Object obj)
    {
        Hawk.put(key,obj);
    }

    public boolean get(String uniqueKey, DataHandler dataHandler) {
        if (CacheProvider.contain(uniqueKey)) {
            Object item = get(uniqueKey);
            // A stored list goes to the list overload and anything else to the single-item
            // overload, matching what the network callbacks stored.
            if (item instanceof ArrayList){
                Log.e(TAG,"Found In Cache (ArrayList)");
                dataHandler.onSuccess((ArrayList<T>) item, 1);
            }
            else {
                Log.e(TAG,"Found In Cache (Object)");
                dataHandler.onSuccess((T)item, 1);
            }
            return true;
        }
        return false;
    }

    public boolean getPerLaunch(String uniqueKey, DataHandler dataHandler) {
        ArrayList<String> oneTimeRequest = CacheProvider.get("oneTimeRequest");
        // Returns true even when the listed key has no stored value; then get delivers nothing,
        // and the caller skips the network.
        if (oneTimeRequest.contains(uniqueKey)) {
            get(uniqueKey, dataHandler);
            return true;
        }
        return false;
    }

    /**
     * Read, append, write back: the value is stored before the list is saved. Storing the same URL
     * twice appends it twice, which contains still treats as one hit.
     */
    public static void putPerLaunch(String uniqueKey, Object result) {
        ArrayList<String> oneTimeRequest = CacheProvider.get("oneTimeRequest");
        oneTimeRequest.add(uniqueKey);
        CacheProvider.put(uniqueKey, result);
        CacheProvider.put("oneTimeRequest", oneTimeRequest);
    }

}

/*
 * Stand-in for the Unity Ads SDK, which no registry here serves: only the members that
 * se.cyreno.common.ads.UnityAdsProvider calls. Initialization, a load and a show each complete at
 * once; the listeners hear of them on the main thread.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    /** What the SDK holds, as committed. */
    public static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        committed.putAll(values);
    }
}

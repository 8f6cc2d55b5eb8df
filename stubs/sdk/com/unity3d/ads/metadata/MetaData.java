// Stand-in for the Unity Ads SDK's MetaData: commit makes the set values the SDK's.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

	/** The values committed so far, by key. */
	public static final Map<String, Object> committed = new HashMap<String, Object>();
	private final Map<String, Object> values = new HashMap<String, Object>();

	public MetaData(Context context) {
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public void commit() {
		committed.putAll(values);
	}
}

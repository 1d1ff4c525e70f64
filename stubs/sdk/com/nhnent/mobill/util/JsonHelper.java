/*
 * Stand-in for the com.nhnent.mobill billing library's JSON helper (not served). Only what
 * jp.drasavia.libs.purchase.billing calls. No purchase is made here.
 */
package com.nhnent.mobill.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class JsonHelper {

	private JsonHelper() {
	}

	/** The object's top-level fields as a map; nested objects and arrays stay JSON values. */
	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null) {
			return map;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}
}

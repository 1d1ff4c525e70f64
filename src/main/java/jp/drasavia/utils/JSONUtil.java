/*
 * Read JSON values without throwing: nearly every getter checks has() first, which treats a
 * missing key and a JSON null alike, and then falls back to the caller's default. getInt and sort
 * are the exceptions and throw JSONException.
 */
package jp.drasavia.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * JSON を例外無しで読むための関数群. 値が無い・型が違う時はデフォルト値を返す。
 */
public class JSONUtil {

	/** 全てのキーを持つ時 true */
	public static boolean has(JSONObject json, String... keys) {
		if (json == null) return false;
		for (String key : keys) {
			// {"a":null} fails here; an empty key list passes for any non-null object.
			if (!json.has(key) || json.isNull(key)) return false;
		}
		return true;
	}

	/** 全てのキーが空でない文字列の時 true */
	public static boolean isPossibleString(JSONObject json, String... keys) {
		if (!has(json, keys)) return false;
		for (String key : keys) {
			// optString turns numbers into text, so 0 passes as "0".
			if (json.optString(key, "").length() == 0) return false;
		}
		return true;
	}

	public static String get(JSONObject json, String key, String defaultValue) {
		return has(json, key) ? json.optString(key, defaultValue) : defaultValue;
	}

	public static int get(JSONObject json, String key, int defaultValue) {
		return has(json, key) ? json.optInt(key, defaultValue) : defaultValue;
	}

	public static float get(JSONObject json, String key, float defaultValue) {
		// Read as a double and narrowed, so precision beyond float is lost.
		return has(json, key) ? (float) json.optDouble(key, defaultValue) : defaultValue;
	}

	public static String getString(JSONObject json, String key) {
		return get(json, key, "");
	}

	public static int getInt(JSONObject json, String key) throws JSONException {
		// Unlike the other getters, throws when the key is missing or not numeric.
		return json.getInt(key);
	}

	public static long getLong(JSONObject json, String key) {
		return has(json, key) ? json.optLong(key, 0L) : 0L;
	}

	/** 値が trueValue と等しい時 true. キーが無い時は defaultValue */
	public static boolean getBoolean(JSONObject json, String key, Object trueValue, boolean defaultValue) {
		if (!has(json, key)) return defaultValue;
		// Compares text forms, so trueValue 1 matches both 1 and "1"; a present but different
		// value gives false, not defaultValue.
		return String.valueOf(trueValue).equals(json.optString(key));
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return has(json, key) ? json.optJSONObject(key) : null;
	}

	/** 配列の要素をキーの数値の昇順に並べた新しい配列を返す */
	public static JSONArray sort(JSONArray array, final String key) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// Elements without a numeric value under key sort as 0; Collections.sort is
				// stable, so ties keep their order.
				return Double.compare(a.optDouble(key, 0), b.optDouble(key, 0));
			}
		});
		return new JSONArray(list);
	}
}

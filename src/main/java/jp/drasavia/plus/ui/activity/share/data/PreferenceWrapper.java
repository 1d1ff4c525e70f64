package jp.drasavia.plus.ui.activity.share.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store over one SharedPreferences file; init must be called before any other
 * method. Each change is written at once.
 */
public class PreferenceWrapper {
	private SharedPreferences mPreferences;

	public void init(Context context, String name) {
		// MODE_PRIVATE makes the file readable by this app only.
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	public void add(String key, String value) {
		// apply changes memory at once and writes to disk in the background.
		mPreferences.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		mPreferences.edit().remove(key).apply();
	}

	/**
	 * Returns null when nothing is stored under key.
	 */
	public String getString(String key) {
		// A value of another type stored under key throws ClassCastException.
		return mPreferences.getString(key, null);
	}
}

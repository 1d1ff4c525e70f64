/*
 * Wraps Android SharedPreferences behind a shared instance that remembers one Context. Each pref
 * call builds a new PreferenceObject over a named preference file, using "default" when no name is
 * given. That object stages writes on one lazily made editor until save commits them, reads
 * straight from the file, and forwards change notifications to an optional PreferenceListener.
 * init, or pref with a context, must run before the name-only calls, which depend on the stored
 * context.
 */
package jp.drasavia.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferenceManager
{

	public static PreferenceManager instance = null;
	/**
	 * Set by init, replaced by pref(context, name) when that context is non-null, and cleared by
	 * destroy; the name-only pref calls build on it.
	 */
	private Context context;

	static
	{
		instance = new PreferenceManager();
	}
	private HashMap<String, PreferenceObject> preferenceMap = new HashMap<String, PreferenceObject>();

	private PreferenceManager()
	{
		// The static block assigns instance only after this constructor returns, so the first
		// construction passes and any later one throws.
		if (instance != null)
		{
			throw new Error("Singleton double-instantiation, should never happen!");
		}
	}
	public void init(final Context context)
	{
		this.context = context;
	}
	public void destroy()
	{
		context = null;
	}

	public PreferenceObject pref()
	{
		return pref("default");
	}

	public PreferenceObject pref(final Context context)
	{
		return pref(context, "default");
	}

	public PreferenceObject pref(final String name)
	{
		// Nothing is cached: each call opens the file again and registers a new change listener.
		return new PreferenceObject(name);
	}

	public PreferenceObject pref(final Context context, final String name)
	{
		if (context != null)
		{
			this.context = context;
		}
		return new PreferenceObject(this.context, name);
	}

	public boolean getBoolean(String name, String key, boolean initValue) {
		return( pref(name).getBoolean(key, initValue) );
	}

	public void setBoolean(String name, String key, boolean value) {
		pref(name).setBoolean(key, value).save();
	}

	public boolean getBoolean(String name, String key, boolean initValue, boolean value) {
		// Reads the old value, then overwrites it and commits. For an absent key with initValue
		// true and value false, the first call returns true and later calls return false.
		boolean ret = pref(name).getBoolean(key, initValue);
		pref(name).setBoolean(key, value).save();

		return ret;
	}

	public class PreferenceObject {

		private String name = "";
		private SharedPreferences prefs;
		/**
		 * Shared by every setter until save commits it and resets the field, so several puts land
		 * in one commit.
		 */
		private SharedPreferences.Editor editor = null;
		private PreferenceListener listener = null;
		/**
		 * Kept in a field because SharedPreferences may hold registered listeners only weakly;
		 * without this reference the callback could be collected.
		 */
		private SharedPreferences.OnSharedPreferenceChangeListener changeListener = null;

		public PreferenceObject(final Context context, final String name)
		{
			this.name = name;
			try
			{
				// Failures here, such as a null context, are caught and printed, and prefs stays
				// null.
				prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
				// リスナー登録
				prefs.registerOnSharedPreferenceChangeListener(changeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
				{
					@Override
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
					{
						if (listener != null)
						{
							// Fires for changes to this file made through any editor on it, and
							// reports them under this object's name.
							listener.onUpdate(PreferenceObject.this.name, key);
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		public PreferenceObject(final String name)
		{
			this.name = name;
			try
			{
				// Depends on the manager's stored context, so it fails here when init was never
				// called or destroy has cleared it.
				prefs = PreferenceManager.this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
				// リスナー登録
				prefs.registerOnSharedPreferenceChangeListener(changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
						if (listener != null) {
							listener.onUpdate(PreferenceObject.this.name, key);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Editor取得
		 *
		 * @return
		 */
		private SharedPreferences.Editor getEditor()
		{
			if (editor == null)
			{
				editor = prefs.edit();
			}
			return editor;
		}

		/**
		 * 更新通知受け取り
		 *
		 * @param listener
		 * @return
		 */
		public PreferenceObject setListener(final PreferenceListener listener)
		{
			this.listener = listener;
			return this;
		}

		/**
		 * 文字列設定
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public PreferenceObject setString(String key, String value)
		{
			// Setters only stage values and nothing is stored until save; the boxed parameters are
			// unboxed, so a null value fails on these calls.
			getEditor().putString(key, value);
			return this;
		}

		/**
		 * boolean値設定
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public PreferenceObject setBoolean(String key, Boolean value)
		{
			getEditor().putBoolean(key, value);
			return this;
		}

		/**
		 * float値設定
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public PreferenceObject setFloat(String key, Float value)
		{
			getEditor().putFloat(key, value);
			return this;
		}

		/**
		 * int値設定
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public PreferenceObject setInt(String key, Integer value)
		{
			getEditor().putInt(key, value);
			return this;
		}
		/**
		 * long値設定
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public PreferenceObject setLong(String key, Long value)
		{
			getEditor().putLong(key, value);
			return this;
		}

		/**
		 * Set設定
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public PreferenceObject setStringSet(String key, Set<String> value)
		{
			getEditor().putStringSet(key, value);
			return this;
		}

		/**
		 * クリア
		 * 設定値をクリアする。
		 * 反映するにはsave()メソッドを実行する。
		 * @return
		 */
		public PreferenceObject clear()
		{
			getEditor().clear();
			return this;
		}
		/**
		 * 保存(commit)
		 *
		 * @return
		 */
		public PreferenceObject save()
		{
			// commit writes synchronously, and dropping the editor makes the next setter start a
			// fresh one.
			getEditor().commit();
			editor = null;
			return this;
		}
		/**
		 * 文字列取得
		 */
		public String getString(String key)
		{
			String result = "";
			// Only this getter handles a null prefs; a missing key also gives the empty string.
			result = (prefs == null) ? "" : prefs.getString(key, "");
			return result;
		}
		/**
		 * 文字列取得
		 */
		public String getString(String key, String defaultValue)
		{
			return prefs.getString(key, defaultValue);
		}
		/**
		 * BOOLEAN取得
		 */
		public Boolean getBoolean(String key)
		{
			return this.getBoolean(key, false);
		}
		/**
		 * BOOLEAN取得
		 */
		public Boolean getBoolean(String key, boolean defaultValue)
		{
			return prefs.getBoolean(key, defaultValue);
		}

		/**
		 * キーの存在チェック
		 * @param key
		 * @return
		 */
		public boolean contains(String key)
		{
			return prefs.contains(key);
		}

		/**
		 * BOOLEAN取得、同時に初期化可能
		 *
		 * @param key
		 * @param defaultValue
		 * @return
		 */
		public Boolean getBoolean(String key, boolean defaultValue, boolean initValue) {
			// Also commits any values staged earlier on this object, because save commits the
			// shared editor.
			boolean ret = getBoolean(key, defaultValue);
			setBoolean(key, initValue).save();
			return ret;
		}

		/**
		 * FLOAT取得
		 */
		public Float getFloat(String key)
		{
			return prefs.getFloat(key, 0.0f);
		}
		/**
		 * INT取得
		 */
		public int getInt(String key)
		{
			return prefs.getInt(key, 0);
		}

		/**
		 * INT取得
		 * @param key
		 * @param defaultValue
		 * @return
		 */
		public int getInt(String key, int defaultValue)
		{
			return prefs.getInt(key, defaultValue);
		}

		/**
		 * SET取得
		 * @param key
		 * @return
		 */
		public Set<String> getStringSet(String key)
		{
			// Returns null when the key is absent.
			return prefs.getStringSet(key, null);
		}

		/**
		 * すべて取得
		 * @return
		 */
		public Map<String, ?> getAll() {
			return prefs.getAll();
		}

		/**
		 * INT取得、同時に初期化可能
		 * @param key
		 * @param defaultValue
		 * @param initValue
		 * @return
		 */
		public Integer getInt(String key, int defaultValue, int initValue) {
			int ret = getInt(key, defaultValue);
			setInt(key, initValue).save();
			return ret;
		}

		/**
		 * LONG取得
		 * @param key
		 * @return
		 */
		public long getLong(String key)
		{
			long result = 0;

			try
			{
				// If reading as long throws, for example when the key holds an int, the value is
				// read again as int and widened; if that throws too, 0 is returned.
				result = prefs.getLong(key, 0);
			}
			catch (Exception e)
			{
				try
				{
					result = prefs.getInt(key, 0);
				}
				catch (Exception e1)
				{
				}
			}
			return result;
		}

		/**
		 * Remove a key value pair from the editor.
		 * @param key
		 */
		public void remove(String key)
		{
			// Unlike the setters, this commits at once, together with anything already staged, and
			// keeps the editor for later setters.
			getEditor().remove(key);
			getEditor().commit();
		}

		public void destroy()
		{
		}
	}

	public static class PreferenceListener
	{

		public boolean onUpdate(String name, String key)
		{
			// The change listener above ignores this return value.
			return true;
		}
	}

}

/*
 * Key names for the local push settings: an ignore key, an on/off key, and one key each for comic,
 * novel and store, plus a name ending in .dat.
 */
package jp.drasavia.data.constant;

/**
 * SharedPreferenceに対する設定用の値を管理するクラス。
 */
public class BasePreferenceValue {
	
	public final static String KEY_LOCAL_PUSH_IGNORE = "localpushignore"; 
	public final static String KEY_LOCAL_PUSH_ONOFF = "localpushonoff";
	public final static String KEY_LOCAL_PUSH_COMIC = "localpushc";
	public final static String KEY_LOCAL_PUSH_NOVEL = "localpushn";
	public final static String KEY_LOCAL_PUSH_STORE = "localpushs";
	
	public final static String NAME_LOCAL_PUSH = "localpush.dat";
	
}

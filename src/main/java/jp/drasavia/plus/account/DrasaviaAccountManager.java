package jp.drasavia.plus.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import jp.drasavia.manager.PreferenceManager;

/**
 * The signed-in account kept on the device for the easy (smart) login: its id, token and nickname
 * in "account.dat", copied from the login state in "login.dat" when a login is registered.
 * SmartLoginActivity reads them back with getUserData.
 */
public class DrasaviaAccountManager {

	private static final String KEY_ID		= "idkey";
	private static final String KEY_TOKEN	= "tokenkey";
	private static final String KEY_NICKNAME	= "nicknamekey";

	private static final String ACCOUNT_FILE	= "account.dat";
	private static final String LOGIN_FILE		= "login.dat";

	private static DrasaviaAccountManager mInstance;

	private Context mContext;

	private DrasaviaAccountManager() {
	}

	/** Keeps the caller's application context (never an activity) for the calls that follow. */
	public static synchronized DrasaviaAccountManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DrasaviaAccountManager();
		}
		// Refreshed on every call, so the latest caller's application context is the one used.
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	/** Keeps the current login (neoid, token and nickname of "login.dat"), replacing any kept one. */
	public void registAccount() {
		PreferenceManager.PreferenceObject login = PreferenceManager.instance.pref(mContext, LOGIN_FILE);
		// Cleared before writing, so no key from a previous account survives. The three login
		// values are copied as they are.
		PreferenceManager.instance.pref(mContext, ACCOUNT_FILE).clear()
				.setString(KEY_ID, login.getString("neoid"))
				.setString(KEY_TOKEN, login.getString("token"))
				.setString(KEY_NICKNAME, login.getString("nickname"))
				.save();
	}

	/** Keeps the current login only when no account is kept yet. */
	public void addAccountIfNothing() {
		// A kept account whose id is empty counts as none and is replaced.
		if (getUserData() == null) {
			registAccount();
		}
	}

	/** Forgets the kept account. */
	public void allremove() {
		PreferenceManager.instance.pref(mContext, ACCOUNT_FILE).clear().save();
	}

	/** The kept account's idkey, tokenkey and nicknamekey, or null when none is kept. */
	public Bundle getUserData() {
		PreferenceManager.PreferenceObject account = PreferenceManager.instance.pref(mContext, ACCOUNT_FILE);
		String id = account.getString(KEY_ID);
		// An empty id alone means "no account". Token and nickname are returned without any check.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Bundle userData = new Bundle();
		userData.putString(KEY_ID, id);
		userData.putString(KEY_TOKEN, account.getString(KEY_TOKEN));
		userData.putString(KEY_NICKNAME, account.getString(KEY_NICKNAME));
		return userData;
	}
}

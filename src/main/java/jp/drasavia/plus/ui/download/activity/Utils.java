package jp.drasavia.plus.ui.download.activity;

import java.util.Date;

import jp.drasavia.plus.core.Constant;

/**
 * Download helpers.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * The expiry cut-off: a download made at or before this moment, ten days ago, has expired.
	 */
	public static Date getDBDeleteDate() {
		return new Date(System.currentTimeMillis() - Constant.TIME_MILLIS_10DAY);
	}
}

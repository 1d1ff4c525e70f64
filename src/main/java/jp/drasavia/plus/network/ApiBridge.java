/*
 * Checks each raw JSON response body before its listeners run. A maintenance flag stops processing
 * and may open the maintenance screen. Result code 200 picks out an optional notification and a
 * refreshed access token, and code 210 shows an error popup. The two static listeners store the
 * whole body as application info or login info and ignore errors. onBridge returns false only for
 * maintenance; bodies that fail to parse are printed and still give true.
 */
package jp.drasavia.plus.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.NotificationView;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBridge implements Api.IBridgeListener {

	/**
	 * On error nothing is stored, so the application info set by an earlier response stays in
	 * place.
	 */
	public static Api.IResponseListener AppDataListener = new Api.IResponseListener() {

		@Override
		public void onComplete(String ret, @Nullable Object delivery) {
			DrasaviaState.setApplicationInfo(ret);
		}

		@Override
		public void onError(ConnectState state, String errorMessage, String url, @Nullable Object delivery) {
		}
	};

	/**
	 * Like AppDataListener, but the body becomes the login info, and errors leave the earlier
	 * login info untouched.
	 */
	public static Api.IResponseListener LoginDataListener = new Api.IResponseListener() {

		@Override
		public void onComplete(String ret, @Nullable Object delivery) {
			GlobalInfoUser.setLoginInfo(ret);
		}

		@Override
		public void onError(ConnectState state, String errorMessage, String url, @Nullable Object delivery) {
		}
	};

	@Override
	public boolean onBridge(ArrayList<Api.IResponseListener> listeners, String ret, @Nullable Object delivery) {
		try {
			final JSONObject jsonobject = new JSONObject(ret);

			// ▶ メンテチェック
			if (takeMainte(jsonobject)) {
				return false;
			}

			if (jsonobject.has("result")) {
				// getInt throws when "result" is not numeric; the catch below then falls through
				// to return true. Codes other than 200 and 210 do nothing.
				final int serverCode = jsonobject.getInt("result");
				if (serverCode == 200) {
					takeNotification(jsonobject);
					takeAccessToken(jsonobject);
				} else if (serverCode == 210) {
					showErrorPopup(jsonobject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private boolean takeMainte(JSONObject jsonobject) {
		boolean ret = false;
		// optString gives an empty string for a missing key, so only an exact "Y" counts as
		// maintenance.
		if (TextUtils.equals(jsonobject.optString("isMainte"), "Y")) {
			// When a DialogActivity is already on top, the maintenance screen is not started, but
			// ret is still set, so the caller sees maintenance either way.
			if (!(BaseActivity.getTopActivity() instanceof DialogActivity)) {
				ActivityUtil.startActivityMainteScreen(jsonobject.optString("message", ""));
			}
			ret = true;
		}
		return ret;
	}

	private void takeNotification(JSONObject jsonobject) {
		if (jsonobject.has("notify") && jsonobject.optJSONObject("notify") != null) {
			JSONObject notify = jsonobject.optJSONObject("notify");
			String scheme = notify.optString("scheme");
			String imagePath = notify.optString("img");
			String type = notify.optString("type");
			String reloadp = notify.optString("reloadp");
			String sno = notify.optString("sno");
			String message = notify.optString("message");
			// Keys missing from "notify" arrive as empty strings, because optString is used
			// without a default.
			NotificationView.open(scheme, imagePath, message, sno);
		}
	}

	private void takeAccessToken(JSONObject jsonobject) {
		try {
			// getJSONObject throws when "common" is not an object; that is caught below and the
			// stored token stays unchanged.
			if (jsonobject.has("common") && jsonobject.getJSONObject("common").has("accessToken")) {
				GlobalInfoUser.setAccessToken(jsonobject.getJSONObject("common").getString("accessToken"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showErrorPopup(JSONObject jsonobject) {
		try {
			String message;
			if (jsonobject.has("message")) {
				message = jsonobject.getString("message");
			} else {
				// Without a server message, a localized generic error text is used.
				message = DrasaviaApplication.getIns().getString(R.string.popup_response_error);
			}
			// With no activity present the popup is skipped entirely, and the message is dropped.
			if (BaseActivity.hasActivity()) {
				final String s = message;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The extra thread only posts to the main looper, so the dialog is built
						// on the UI thread. The top activity is looked up when the post runs, not
						// when the response arrived.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								PopupDialog.create(BaseActivity.getTopActivity())
										.setEnableCancel(true, true, false).setContent(s)
										.setButton(R.string.ok)
										.show();
							}
						});
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

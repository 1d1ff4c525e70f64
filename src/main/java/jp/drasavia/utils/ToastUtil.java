/*
 * Shows toasts through the application instance using the drasavia_toast layout, keeping two
 * cached Toast objects in static fields. Every show, showShort and showLong overload funnels into
 * showToast, which reuses the single general toast. showToastSort uses a second toast with a black
 * background and an extra ending line. Each toast's views are inflated on first use, and later
 * calls only reset the text, colour, gravity and duration before showing again. showJsonMessage
 * pulls a message out of a JSON string and shows it through showShort.
 */
package jp.drasavia.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ToastUtil {

	/**
	 * Assigned together with toast in showToast, so it is set whenever toast is non-null.
	 */
	private static TextView toastText;
	private static TextView toastTextBlack;
	private static TextView toastTextEnding;

	protected static Timer timerForEver = new Timer();
	protected static TimerTask taskForEver = null;
	protected static Toast toastForEver = null;
	protected static Toast toast = null;
	protected static Toast toastBlack = null;

	private static void showToast(final String text, final int duration, final int gravity) {
		try {
			// The custom view is built once; later calls reuse this Toast and its TextView.
			if(toast == null){
				toast = Toast.makeText(BaseDrasaviaApplication.getIns(), text, duration);
				LayoutInflater inflater= (LayoutInflater)BaseDrasaviaApplication.getIns().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View inView = inflater.inflate(R.layout.drasavia_toast, null);
				toastText = (TextView)inView.findViewById(R.id.toast_text);
				toast.setView(inView);
			}
			// The colour and text are reset on every call, because the cached view keeps whatever
			// the previous call left there.
			toastText.setTextColor(ContextCompat.getColor(BaseDrasaviaApplication.getIns(), R.color.white));
			toastText.setText(text);
			// The toast is placed 100 pixels in from the chosen gravity edge.
			toast.setGravity(gravity, 0, 100);
			toast.setDuration(duration);
			toast.show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * msg is a string resource id. Its text goes in the orange line, and a fixed sort-ending word
	 * fills the second TextView, which is made visible when the view is first built.
	 */
	public static void showToastSort(int msg) {
		try {
			if(toastBlack == null){
				// The text passed here is overwritten below on every call, including this first
				// one.
				toastBlack = Toast.makeText(BaseDrasaviaApplication.getIns(),   BaseDrasaviaApplication.getIns().getString(msg), Toast.LENGTH_SHORT);
				LayoutInflater inflater= (LayoutInflater)BaseDrasaviaApplication.getIns().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View inView = inflater.inflate(R.layout.drasavia_toast, null);
				inView.setBackgroundColor(ContextCompat.getColor(BaseDrasaviaApplication.getIns(), R.color.toast_background_black));
				toastTextBlack = (TextView)inView.findViewById(R.id.toast_text);
				toastTextEnding = (TextView)inView.findViewById(R.id.toast_text_ending);
				toastTextEnding.setVisibility(View.VISIBLE);

				toastBlack.setView(inView);
			}
			toastTextBlack.setTextColor(ContextCompat.getColor(BaseDrasaviaApplication.getIns(), R.color.orange));
			toastTextBlack.setText(BaseDrasaviaApplication.getIns().getString(msg));
			toastTextEnding.setText(BaseDrasaviaApplication.getIns().getResources().getString(R.string.articlelist_header_sort_end_word));
			toastBlack.setGravity(Gravity.BOTTOM, 0, 100);
			toastBlack.setDuration(Toast.LENGTH_SHORT);
			toastBlack.show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Without a duration, the toast is short and at the bottom.
	 */
	public static void show(final String text) {
		ToastUtil.showShort(text);
	}
	public static void show(final int resId) {
		ToastUtil.showShort(resId);
	}
	public static void show(final String text, final int duration) {
		ToastUtil.showToast(text, duration, Gravity.BOTTOM);
	}
	public static void show(final int resId, final int duration) {
		// Resource-id overloads resolve the string through the application, then delegate to the
		// matching String overload.
		ToastUtil.show(BaseDrasaviaApplication.getIns().getString(resId), duration);
	}

	public static void showShort(final String text) {
		ToastUtil.showToast(text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public static void showShort(final int resId) {
		ToastUtil.showShort(BaseDrasaviaApplication.getIns().getString(resId));
	}

	public static void showLong(final String text) {
		ToastUtil.showToast(text, Toast.LENGTH_LONG, Gravity.BOTTOM);
	}

	public static void showLong(final int resId) {
		ToastUtil.showLong(BaseDrasaviaApplication.getIns().getString(resId));
	}

	public static void showShort(final String text, final int gravity) {
		ToastUtil.showToast(text, Toast.LENGTH_SHORT, gravity);
	}

	public static void showShort(final int resId, final int gravity) {
		ToastUtil.showShort(BaseDrasaviaApplication.getIns().getString(resId), gravity);
	}

	public static void showLong(final String text, final int gravity) {
		ToastUtil.showToast(text, Toast.LENGTH_LONG, gravity);
	}

	public static void showLong(final int resId, final int gravity) {
		ToastUtil.showLong(BaseDrasaviaApplication.getIns().getString(resId), gravity);
	}



	/**
	 * Looks for a top-level "message" first, then a "message" inside a "data" object, each when
	 * JSONUtil.isPossibleString accepts the key. For example, {"data":{"message":"x"}} shows "x".
	 */
	public static void showJsonMessage(final String result) {
		String message = "";
		try{
			JSONObject json = new JSONObject(result);
			if( JSONUtil.isPossibleString(json, "message") ){
				message = json.optString("message");
			}else if( JSONUtil.isPossibleString(json, "data") ){
				JSONObject jsonObject = json.optJSONObject("data");
				if( JSONUtil.isPossibleString(jsonObject, "message") ){
					message = jsonObject.optString("message");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			// Text that isn't valid JSON is shown as is.
			message = result;
		}catch(Exception e){
			e.printStackTrace();
		}
		// An empty message, including one left empty by another exception, shows no toast.
		if( TextUtils.isEmpty(message) == false ) showShort(message);
	}

}

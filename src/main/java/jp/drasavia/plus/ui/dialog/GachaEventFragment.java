/*
 * Shows the gacha screen. loadData fetches the picture and the wait until the next draw, and the
 * play button fetches a prize and shows it in the result area. Both replies write the wait into
 * DrasaviaState, and updateTime reads it back from there, so that stored value, not a field here,
 * decides whether the button is enabled. Replies that arrive after the fragment is detached are
 * dropped, and isRequesting stops a second draw while one is running. The push texts are public
 * static fields, so they outlive the screen.
 */
package jp.drasavia.plus.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONObject;

/**
 * ガチャ画面。ガチャ画像と残り時間を取得して表示し、ガチャボタンで結果を取得して表示する。
 * 次に引けるまでの時間は DrasaviaState に入れ、そこからアラーム(GachaAlarmReceive)が設定される。
 */
public class GachaEventFragment extends BaseFragment implements View.OnClickListener {

	/** ガチャ可能通知のタイトル(gacha/get の応答で更新、空ならリソースの文言) */
	public static String pushTitle = "";
	/** ガチャ可能通知のメッセージ(gacha/get の応答で更新、空ならリソースの文言) */
	public static String pushMessage = "";

	private ImageView mGachaImage;
	private TextView mTimeText;
	private TextView mPlayButton;
	/**
	 * Hidden when the view is created and shown only after a draw reply with data.
	 */
	private View mResultLayout;
	private ImageView mResultImage;
	private TextView mResultMessage;
	private ProgressBar mProgress;
	/**
	 * Set while a draw request is running; playGacha returns early while it is true, and both of
	 * its callbacks clear it.
	 */
	private boolean isRequesting = false;

	/**
	 * ガチャ画面を開く。ガチャ可能かどうかをNClickで送る。
	 */
	public static void visibleGacha(Activity activity) {
		// A missing or finishing activity opens nothing, so no event is logged for it either.
		if (activity == null || activity.isFinishing()) return;
		// The logged event records whether a draw was possible when the screen opened: a remaining
		// time above 0 logs disabled, and 0 or less logs enable.
		NClickUtil.nclick(DrasaviaState.getTimeGachaRemain() > 0 ? NClickUtil.HOME_GACHA_DISABLED : NClickUtil.HOME_GACHA_ENABLE, "", "", "");
		DialogActivity.startActivity(activity, new GachaEventFragment(), true, false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gacha_event_fragment, container, false);
		mGachaImage = (ImageView) view.findViewById(R.id.gacha_image);
		mTimeText = (TextView) view.findViewById(R.id.gacha_time_text);
		mPlayButton = (TextView) view.findViewById(R.id.gacha_play_button);
		mResultLayout = view.findViewById(R.id.gacha_result_layout);
		mResultImage = (ImageView) view.findViewById(R.id.gacha_result_image);
		mResultMessage = (TextView) view.findViewById(R.id.gacha_result_message);
		mProgress = (ProgressBar) view.findViewById(R.id.gacha_progress);
		// Play, confirm and close all go to onClick, which tells them apart by view id.
		mPlayButton.setOnClickListener(this);
		view.findViewById(R.id.gacha_confirm_button).setOnClickListener(this);
		view.findViewById(R.id.gacha_close).setOnClickListener(this);

		mResultLayout.setVisibility(View.GONE);
		// Runs before loading, so the button already matches the remaining time held in
		// DrasaviaState; loadData then refreshes that value from the server.
		updateTime();
		loadData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		NClickUtil.lcs(getContext(), NClickUtil.LcsParamerter.Gacha);
	}

	/**
	 * ガチャ画像と残り時間の取得
	 */
	@Override
	public void loadData() {
		// The spinner is hidden again in both callbacks, but only while the fragment is still
		// added.
		mProgress.setVisibility(View.VISIBLE);
		ApiUtil.getIns().getURLToGachaImage(new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				du.v("##GACHA## getURLToGachaImage", ret);
				// The reply can come after the dialog has closed, and touching the views then
				// would act on a detached fragment, so the reply is dropped.
				if (!isAdded()) return;
				mProgress.setVisibility(View.GONE);
				try {
					JSONObject data = new JSONObject(ret).optJSONObject("data");
					// A reply without a data object changes nothing, and the spinner is already
					// hidden.
					if (data == null) return;
					// Both texts are overwritten on every reply that has data, with empty strings
					// when the keys are missing.
					pushTitle = JSONUtil.get(data, "pushTitle", "");
					pushMessage = JSONUtil.get(data, "pushMessage", "");
					// An absent or JSON-null time leaves the stored value as it was. A present one
					// replaces it, so a reply of 0 re-enables the button.
					if (!data.isNull("plusGachaRemainTime")) {
						DrasaviaState.setTimeGachaRemain(data.optLong("plusGachaRemainTime"));
					}
					String imageUrl = JSONUtil.get(data, "imageURL", "");
					// With no image URL, the previous picture stays.
					if (!TextUtils.isEmpty(imageUrl)) {
						EmptyImageLoader.getInstance().displayImage(imageUrl, mGachaImage);
					}
					updateTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				if (!isAdded()) return;
				mProgress.setVisibility(View.GONE);
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	/**
	 * 残り時間があればボタンの代わりに時間を表示する
	 */
	private void updateTime() {
		// For example, a stored time of 120 shows the text from getGachaTime and disables the
		// button; 0 or a negative value hides the text and enables the button.
		if (DrasaviaState.getTimeGachaRemain() > 0) {
			mTimeText.setText(DrasaviaState.getGachaTime());
			mTimeText.setVisibility(View.VISIBLE);
			mPlayButton.setEnabled(false);
		} else {
			mTimeText.setVisibility(View.GONE);
			mPlayButton.setEnabled(true);
		}
	}

	/**
	 * ガチャを引く。結果と次に引けるまでの時間を受け取る。
	 */
	private void playGacha() {
		// Returns without sending anything when a request is already running or when a wait is
		// still stored in DrasaviaState.
		if (isRequesting || DrasaviaState.getTimeGachaRemain() > 0) return;
		isRequesting = true;
		mProgress.setVisibility(View.VISIBLE);
		ApiUtil.getIns().getURLToGachaResult(new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				du.v("##GACHA## getURLToGachaResult", ret);
				// Cleared before the isAdded check, so the flag is reset whichever way the
				// callback exits.
				isRequesting = false;
				if (!isAdded()) return;
				mProgress.setVisibility(View.GONE);
				try {
					JSONObject data = new JSONObject(ret).optJSONObject("data");
					if (data == null) return;
					if (!data.isNull("plusGachaRemainTime")) {
						// 次のガチャ可能時刻のアラームもここで設定される
						DrasaviaState.setTimeGachaRemain(data.optLong("plusGachaRemainTime"), true);
					}
					String prizeImage = JSONUtil.get(data, "prizeImageURL", "");
					if (!TextUtils.isEmpty(prizeImage)) {
						EmptyImageLoader.getInstance().displayImage(prizeImage, mResultImage);
					}
					// Set even when empty, which replaces any earlier text.
					mResultMessage.setText(JSONUtil.get(data, "message", ""));
					// Shown only after a reply with data; a parse failure keeps the result area
					// hidden.
					mResultLayout.setVisibility(View.VISIBLE);
					// With a positive time in the reply, this shows the wait and disables the play
					// button.
					updateTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				// Cleared on error as well, so a failed draw can be tried again.
				isRequesting = false;
				if (!isAdded()) return;
				mProgress.setVisibility(View.GONE);
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// When this check returns false the tap is ignored entirely, including its event log.
		if (!DrasaviaUtil.enableClickFastCheck()) return;
		int id = v.getId();
		if (id == R.id.gacha_play_button) {
			// Logged before playGacha's own guards, so the event is logged even when no draw is
			// sent.
			NClickUtil.nclick(NClickUtil.GACHA_PLAY, "", "", "");
			playGacha();
		} else if (id == R.id.gacha_confirm_button) {
			NClickUtil.nclick(NClickUtil.GACHA_CONFIRM, "", "", "");
			close();
		} else if (id == R.id.gacha_close) {
			// Finishes the same way as confirm, but logs no event.
			close();
		}
	}

	private void close() {
		// getActivity is null once the fragment is detached, and then there is nothing to finish.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}

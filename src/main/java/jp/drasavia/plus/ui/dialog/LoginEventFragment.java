/*
 * Builds one layout whose contents come from the arguments written by setResult or setRewardPopup.
 * The image URL and the message fill the view, and the result flag picks which button shows. The
 * play button starts the reward movie through LoginRewardManager and closes the popup; OK and
 * close only close it. A campaign popup that was shown automatically also raises the popup count
 * and resets the timer in LoginEventManager when the fragment is first created.
 */
package jp.drasavia.plus.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ad.adfurikun.LoginRewardManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.du;

/**
 * ログインボーナスのポップアップ。
 * キャンペーン画像から動画リワードを再生するポップアップ(setRewardPopup)と、
 * 動画視聴後に受け取った報酬を見せるポップアップ(setResult)の2種類。
 * 値は arguments に入れるので、画面の再生成後も同じ内容で表示される。
 */
public class LoginEventFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Argument keys. Each setter writes a new Bundle, so calling one setter after the other keeps
	 * only the second call's values.
	 */
	private static final String KEY_IS_RESULT = "is_result";
	private static final String KEY_IS_AUTO = "is_auto";
	private static final String KEY_IMAGE_URL = "image_url";
	private static final String KEY_MESSAGE = "message";

	/**
	 * 報酬の表示。giftImg は報酬画像、giftMessage はその説明。
	 */
	public void setResult(String giftImg, String giftMessage) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_IS_RESULT, true);
		args.putString(KEY_IMAGE_URL, giftImg);
		args.putString(KEY_MESSAGE, giftMessage);
		// The values are read only in onCreateView, so this must run before the fragment is added.
		setArguments(args);
	}

	/**
	 * キャンペーンポップアップの表示。isAuto は起動時などに自動で出したものか(表示回数と間隔を記録する)、
	 * rewardInfoUrl はキャンペーン画像、message は画像の下に出す文(空なら出さない)。
	 */
	public void setRewardPopup(boolean isAuto, String rewardInfoUrl, String message) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_IS_RESULT, false);
		args.putBoolean(KEY_IS_AUTO, isAuto);
		args.putString(KEY_IMAGE_URL, rewardInfoUrl);
		args.putString(KEY_MESSAGE, message);
		setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_event_fragment, container, false);
		// With no arguments an empty Bundle is used: isResult is false and there is no image or
		// message, which gives a campaign popup showing only the play button.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		boolean isResult = args.getBoolean(KEY_IS_RESULT, false);
		String imageUrl = args.getString(KEY_IMAGE_URL);
		String message = args.getString(KEY_MESSAGE);

		ImageView image = (ImageView) view.findViewById(R.id.login_event_image);
		// An empty or null URL leaves the layout's default image.
		if (!TextUtils.isEmpty(imageUrl)) {
			EmptyImageLoader.getInstance().displayImage(imageUrl, image);
		}
		TextView messageText = (TextView) view.findViewById(R.id.login_event_message);
		messageText.setText(message);
		// setText also runs for null and clears the text; an empty message hides the view.
		messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

		View playButton = view.findViewById(R.id.login_event_play_button);
		View okButton = view.findViewById(R.id.login_event_ok_button);
		playButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		view.findViewById(R.id.login_event_close).setOnClickListener(this);
		// 報酬表示はOKのみ、キャンペーンは動画再生ボタンのみ
		playButton.setVisibility(isResult ? View.GONE : View.VISIBLE);
		okButton.setVisibility(isResult ? View.VISIBLE : View.GONE);

		// 自動表示は初回の表示だけを数える(再生成では数えない)
		if (!isResult && args.getBoolean(KEY_IS_AUTO, false) && savedInstanceState == null) {
			// Reads the count and writes it back plus one, so a count of 2 becomes 3 for each
			// counted showing.
			LoginEventManager.getIns().setCountRewardPopup(LoginEventManager.getIns().getCountRewardPopup() + 1);
			LoginEventManager.getIns().resetRewardPopupTimer();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (!DrasaviaUtil.enableClickFastCheck()) return;
		int id = v.getId();
		if (id == R.id.login_event_play_button) {
			du.v("##LOGINBONUS## LoginEventFragment play");
			// 動画を閉じると LoginEventManager が報酬を取得して結果を表示する
			LoginRewardManager.showMovieReward();
			// Closing right after the call means nothing here waits for the movie to end.
			close();
		} else if (id == R.id.login_event_ok_button || id == R.id.login_event_close) {
			close();
		}
	}

	private void close() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}

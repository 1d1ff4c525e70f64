/*
 * Builds its view from one fixed layout and swaps in an image resource passed through the
 * arguments, if there is one. All three taps go through onClick, which singles out only the close
 * id, so any other tap means log in.
 */
package jp.drasavia.plus.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * ログインが必要な作品を開いた時の案内（DialogActivityの中に表示する）
 * 画像かログインボタンでログイン画面を request 300 で開く。DialogActivity がその結果を
 * そのまま呼び出し元へ返して閉じる。閉じるボタンはキャンセル扱いで閉じる。
 */
public class LoginButtonDialogFragment extends BaseFragment implements View.OnClickListener {

	private static final String KEY_IMAGE = "image";
	/**
	 * The request code is fixed, and the host's result handling must look for the same value.
	 */
	private static final int REQUEST_CODE_LOGIN = 300;

	public static LoginButtonDialogFragment newInstance(Context context, int imageResId) {
		final LoginButtonDialogFragment fragment = new LoginButtonDialogFragment();
		final Bundle args = new Bundle();
		args.putInt(KEY_IMAGE, imageResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.login_button_dialog, container, false);
		final ImageView image = (ImageView) view.findViewById(R.id.login_button_dialog_image);
		// A resource id of 0, which getInt also returns for a missing key, keeps the layout's own
		// image.
		if (getArguments() != null && getArguments().getInt(KEY_IMAGE) != 0) {
			image.setImageResource(getArguments().getInt(KEY_IMAGE));
		}
		image.setOnClickListener(this);
		view.findViewById(R.id.login_button_dialog_login).setOnClickListener(this);
		view.findViewById(R.id.login_button_dialog_close).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// With no activity there is nothing to finish or start from, so the tap is dropped.
		if (!DrasaviaUtil.enableClickFastCheck() || getActivity() == null) {
			return;
		}
		if (v.getId() == R.id.login_button_dialog_close) {
			getActivity().finish();
		} else {
			// Reached by both the image and the login button.
			ActivityUtil.startActivityLoginForResult(getActivity(), REQUEST_CODE_LOGIN);
		}
	}
}

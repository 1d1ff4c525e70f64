package jp.drasavia.plus.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import jp.drasavia.plus.R;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.du;

/**
 * キャッシュ削除中の表示。表示されると画像キャッシュ(外部・内部の drasavia フォルダ)の削除を始め、
 * 終わると閉じる。キャンセルボタンで削除を途中で止めて閉じる。
 */
public class CacheDeleteDialog extends DialogFragment implements View.OnClickListener {

	private static final String DRASAVIA_CACHE = "drasavia";

	private boolean mCancelFlag = false;
	private AsyncTask<Void, Void, Void> mTask = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cache_delete_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.findViewById(R.id.cache_delete_cancel).setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mTask == null) {
			startDelete(getActivity().getApplicationContext());
		}
	}

	private void startDelete(final Context context) {
		// メモリ上の画像はUIスレッドで消す
		DefaultImageLoader.getInstance().clearMemoryCache();
		EmptyImageLoader.getInstance().clearMemoryCache();
		mCancelFlag = false;
		mTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				deleteFiles(new File(context.getExternalCacheDir(), DRASAVIA_CACHE));
				deleteFiles(StorageUtils.getOwnCacheDirectory(context, DRASAVIA_CACHE));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				du.v("CacheDeleteDialog complete cancel=", mCancelFlag);
				if (isAdded()) {
					dismissAllowingStateLoss();
				}
			}
		};
		mTask.execute();
	}

	/**
	 * フォルダの中のファイルを下の階層まで消す。フォルダは画像ローダーが使うので残す。キャンセルされたらそこで止める。
	 */
	private void deleteFiles(File dir) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (mCancelFlag) {
				return;
			}
			if (f.isDirectory()) {
				deleteFiles(f);
			} else {
				f.delete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cache_delete_cancel) {
			mCancelFlag = true;
			dismissAllowingStateLoss();
		}
	}
}

/*
 * Base fragment that ties shared bookkeeping to the lifecycle. In debug mode, onCreate registers
 * the instance with CheckManager under an index and its class name, and finalize removes both
 * entries. Disposables passed to recycleSubscripbe are cleared in onDestroyView. onDestroy hands
 * the fragment to LeakCanary's RefWatcher when both that and debug mode are on. isActive is
 * changed only by active and notactive, and init, loadData and destroy are empty hooks for
 * subclasses.
 */
package jp.drasavia.plus.ui.common.fragment;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.squareup.leakcanary.RefWatcher;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import jp.drasavia.manager.CheckManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.DebugLog;

public class BaseFragment extends Fragment {

	/**
	 * Index obtained from CheckManager in onCreate and reused in finalize to remove the same
	 * entry; it stays 0 outside debug mode.
	 */
	private int indexThisActIns = 0;
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	/**
	 * fragment 의 현재 활성화 유무 체크
	 */
	public boolean isActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DebugLog.isDebugMode) {
			indexThisActIns = CheckManager.getIns().getIndexActivityInstance();
			CheckManager.getIns().addActivityIndex(indexThisActIns, this.getClass().getSimpleName());
			CheckManager.getIns().addActivityInsCount(this.getClass().getSimpleName());
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	protected void finalize() throws Throwable {
		if (DebugLog.isDebugMode) {
			CheckManager.getIns().removeActivityIndex(indexThisActIns);
			CheckManager.getIns().removeActivityInsCount(this.getClass().getSimpleName());
		}
		super.finalize();
	}

	/**
	 * UI 쪽 초기화
	 */
	public void init() {
	}

	/**
	 * 데이터 로딩
	 */
	public void loadData() {
	}

	/**
	 * 정리 작업용
	 */
	public void destroy() {
	}

	// context 가 없으면 -1 반환
	public int getResColor(@ColorRes int res) {
		// getContext() is null before the fragment is attached and after it is detached, which is
		// when the -1 branch is taken.
		return getContext() != null ? ContextCompat.getColor(getContext(), res) : -1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// clear() disposes the registered subscriptions but keeps the composite usable, so
		// subscriptions added after the view is re-created are still tracked.
		mCompositeDisposable.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DrasaviaApplication.useLeakCanary && DebugLog.isDebugMode) {
			RefWatcher refWatcher = DrasaviaApplication.getRefWatcher(getActivity());
			refWatcher.watch(this);
		}
	}

	/**
	 * fragment 가 활성화 상태 됨
	 */
	public void active() {
		isActive = true;
	}

	/**
	 * fragment 가 비활성 상태 됨
	 */

	public void notactive() {
		isActive = false;
	}

	public void recycleSubscripbe(Disposable dis) {
		mCompositeDisposable.add(dis);
	}
}

/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served): one ad slot as a view. loadAd
 * fills nothing: the state becomes ERROR and the listener hears NO_AD, unless a test has called
 * FiveAd.setTestFill(true). Then the state is LOADED at once, and once shown (attached to a
 * window) the empty ad starts and plays through; a tap on it closes it.
 */
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {

	private final String mSlotId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private FiveAdListener mListener;
	private FiveAdState mState = FiveAdState.NOT_LOADED;
	private boolean mStarted = false;

	public FiveAdCustomLayout(Context context, String slotId) {
		this(context, slotId, 0);
	}

	public FiveAdCustomLayout(Context context, String slotId, int width) {
		super(context);
		mSlotId = slotId;
		if (width > 0) setMinimumWidth(width);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mState != FiveAdState.LOADED) return;
				FiveAdListener listener = mListener;
				if (listener != null) listener.onFiveAdClick(FiveAdCustomLayout.this);
				mState = FiveAdState.CLOSED;
				if (listener != null) listener.onFiveAdClose(FiveAdCustomLayout.this);
			}
		});
	}

	public void setListener(FiveAdListener listener) {
		mListener = listener;
	}

	/** Decides the state at once; the listener hears the outcome on the main thread, like the SDK's callbacks. */
	public void loadAd() {
		if (mState == FiveAdState.LOADED) return;
		mStarted = false;
		if (FiveAd.isTestFill()) {
			mState = FiveAdState.LOADED;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) mListener.onFiveAdLoad(FiveAdCustomLayout.this);
				}
			});
		} else {
			mState = FiveAdState.ERROR;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) mListener.onFiveAdError(FiveAdCustomLayout.this, FiveAdListener.ErrorCode.NO_AD);
				}
			});
		}
	}

	@Override
	public String getSlotId() {
		return mSlotId;
	}

	@Override
	public FiveAdState getState() {
		return mState;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mState != FiveAdState.LOADED || mStarted) return;
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null || mState != FiveAdState.LOADED) return;
				mListener.onFiveAdStart(FiveAdCustomLayout.this);
				mListener.onFiveAdViewThrough(FiveAdCustomLayout.this);
			}
		});
	}
}

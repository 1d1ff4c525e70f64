/*
 * A collapsible top bar for a store detail screen. It inflates its own layout. It forwards clicks
 * from the refresh, sub-menu toggle, favorite and bookmark controls to EventManager under one
 * event name. It slides itself and a drop-down sub-menu with tweens, and shows download progress.
 * Callers push byte counts through setProgressValue, while runCheckProgress polls them every 300
 * ms off the main thread and animates the bar on the main thread. initProgress resets a run,
 * completeProgress fills the bar to 100 and then hides it, and destory releases the polling,
 * tweens and animator.
 */
package jp.drasavia.ui.store;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import jp.drasavia.common.R;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.ui.common.view.ImageButtonView;

public class StoreDetailTopLayout extends RelativeLayout implements View.OnClickListener{

	/**
	 * Slide duration in milliseconds for showing or hiding the whole bar; the sub-menu tween uses
	 * 200 instead.
	 */
	private final int ANIMATION_DURATION = 400;

	private boolean mIsOpen = false;
	/**
	 * Negative of this view's height, measured lazily in setOpenAndClose because height is 0
	 * before layout; 0 means not yet measured, so the measurement is retried on the next call.
	 */
	private float mHideY = 0;
	/**
	 * Same lazy rule as mHideY, but for the sub-menu's height, measured in setSubMenuOpen.
	 */
	private float mSubMenuHideY = 0;
	private boolean mIsSubMenuOpen = false;
	private boolean mIsFavorite = false;
	private boolean mIsBookMark = false;
	private TextView mTvTitle = null;
	private ImageView mImgRefresh = null;
	private ImageView mImgOnOffSubMenu = null;
	private ImageButtonView mBtnFavorite = null;
	private ImageButtonView mBtnBookMark = null;
	private RelativeLayout mLayoutSubMenu = null;
	private ProgressBar mProgressBar;

	/**
	 * Handle to the polling stream; null whenever no poll is running.
	 */
	public Disposable progressSubscription;
	/**
	 * Last percentage sent to the bar, so an unchanged percentage is not animated again.
	 */
	private int remainWeight = 0;
	/**
	 * Value of bytesWritten seen at the previous poll; a poll with no change since then emits
	 * nothing new.
	 */
	private long remainBytesWritten = 0;
	/**
	 * Written by setProgressValue and read by the polling map on an io thread.
	 */
	private long bytesWritten = 0;
	private long totalSize = 0;
	private ObjectAnimator animationProgress = null;

	private TweenManager.TweenObject mTweenOpenAndClose;
	private TweenManager.TweenObject mTweenSubMenu;

	public StoreDetailTopLayout(Context context) {
		super(context);

		init(context);
	}

	public StoreDetailTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context );
	}

	public StoreDetailTopLayout(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context );
	}

	/**
	 * Stops polling, zeroes every counter, cancels any bar animation, then empties and hides the
	 * bar, so a new download starts without a stale last percentage.
	 */
	public void initProgress() {
		destoryProgress();
		this.remainWeight = 0;
		this.remainBytesWritten = 0;
		this.bytesWritten = 0;
		this.totalSize = 0;
		clearAnimationProgress();
		if (this.mProgressBar != null) {
			this.mProgressBar.setProgress(0);
		}
		setVisibleProgres(false);
	}

	public void setVisibleProgres(boolean isVisible) {
		if (this.mProgressBar != null) {
			this.mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void startProgress() {
		runCheckProgress();
		setVisibleProgres(true);
	}

	/**
	 * Each tick maps to -1 while the total size is still 0 or no bytes arrived since the last
	 * tick; otherwise it maps to a whole percentage.
	 */
	public void runCheckProgress() {
		this.progressSubscription = Observable.interval(300, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.map(time -> {
					int result = -1;
					if (StoreDetailTopLayout.this.totalSize != 0 ) {
						if(StoreDetailTopLayout.this.bytesWritten != StoreDetailTopLayout.this.remainBytesWritten) {
							StoreDetailTopLayout.this.remainBytesWritten = StoreDetailTopLayout.this.bytesWritten;
							// The int cast truncates the percentage: 3,333 of 10,000 bytes gives
							// 33.33, which becomes 33.
							result = (int)(((float)StoreDetailTopLayout.this.remainBytesWritten / (float)StoreDetailTopLayout.this.totalSize) * 100.0f);
						}
					}
					return result;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(v -> {
					// -1 means no news, and matching remainWeight means the same percentage;
					// remainWeight is updated only when the bar exists.
					if (v != -1 && StoreDetailTopLayout.this.remainWeight != v) {
						if (StoreDetailTopLayout.this.mProgressBar != null) {
							StoreDetailTopLayout.this.remainWeight = v;
							setProgressWithAnimation(StoreDetailTopLayout.this.remainWeight);
						}
					}
				});
	}

	/**
	 * Listeners are removed before cancel because Android's cancel also fires onAnimationEnd,
	 * which would otherwise run completeProgress's hide.
	 */
	private void clearAnimationProgress() {
		if(this.animationProgress != null) {
			this.animationProgress.removeAllListeners();
			this.animationProgress.cancel();
			this.animationProgress = null;
		}
	}

	/**
	 * Animates from the bar's current value to 100 over 200 ms with a fresh animator, and hides
	 * the bar only when that animation ends.
	 */
	public void completeProgress() {
		if(this.mProgressBar != null) {
			clearAnimationProgress();

			int iLimit = 100;
			int[] values = new int[]{this.mProgressBar.getProgress(), iLimit};
			this.animationProgress = ObjectAnimator.ofInt(this.mProgressBar, "progress", values);
			this.animationProgress.setDuration(200);
			this.animationProgress.setInterpolator(new DecelerateInterpolator());
			this.animationProgress.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibleProgres(false);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			this.animationProgress.start();
		}
	}

	/**
	 * Reuses one animator and cancels any animation still running, so the new step starts from the
	 * displayed value. For example, a bar at 31 while heading for 40 goes from 31 to 60 when 60
	 * arrives. The bar must be non-null; the poll callback checks this.
	 */
	private void setProgressWithAnimation(int iLimit) {
		int[] values = new int[]{this.mProgressBar.getProgress(), iLimit};
		if(this.animationProgress == null) {
			this.animationProgress = ObjectAnimator.ofInt(this.mProgressBar, "progress", values);
		} else {
			this.animationProgress.cancel();
			this.animationProgress.setIntValues(values);
		}
		this.animationProgress.setDuration(200);
		this.animationProgress.setInterpolator(new DecelerateInterpolator(2.0f));
		this.animationProgress.start();
	}

	/**
	 * Only stores the counts; the bar changes at the next poll, and only if polling was started.
	 */
	public void setProgressValue(long bytesWritten, long totalSize){
		this.bytesWritten = bytesWritten;
		this.totalSize = totalSize;
	}

	/**
	 * The open/close tween ignores its key and moves this whole view. The sub-menu tween drives
	 * two keys at once: "menu" sets the sub-menu's translation, and any other key sets the toggle
	 * icon's rotation.
	 */
	private void init(Context context)
	{
		mIsOpen = false;
		
		View view = View.inflate(getContext(), R.layout.layout_book_detail_top, this);
		this.mTvTitle = view.findViewById( R.id.book_detail_top_layout_title );
		this.mProgressBar = (ProgressBar) view.findViewById(R.id.layout_book_detail_top_progressbar);

		this.mImgRefresh = (ImageView) view.findViewById( R.id.book_detail_top_layout_refresh);
		this.mImgRefresh.setOnClickListener(this);

		this.mImgOnOffSubMenu = (ImageView) view.findViewById( R.id.book_detail_top_layout_sub_menu);
		this.mImgOnOffSubMenu.setOnClickListener(this);

		this.mLayoutSubMenu = (RelativeLayout) view.findViewById(R.id.layout_book_detail_top_layout_submenu);
		this.mLayoutSubMenu.setVisibility(View.INVISIBLE);

		this.mBtnFavorite = (ImageButtonView) view.findViewById(R.id.layout_book_detail_top_button_favorite);
		this.mBtnFavorite.setOnClickListener(this);

		this.mBtnBookMark = (ImageButtonView) view.findViewById(R.id.layout_book_detail_top_button_bookmark);
		this.mBtnBookMark.setOnClickListener(this);

		this.mTweenOpenAndClose = TweenManager.instance.create( true ).setDuration( ANIMATION_DURATION ).setInterpolator( new Tween.QuintEaseOut() )
		.setListener( new TweenManager.TweenListener() {
			@Override
			public boolean onUpdate( String k, float v ) {
				setTranslationY(v);
				return super.onUpdate(k, v);
			}
			@Override
			public boolean onComplete( String k, float v ) { 
				return super.onComplete( k, v );
			}
		} );

		this.mTweenSubMenu = TweenManager.instance.create( true ).setDuration( 200 ).setInterpolator( new Tween.QuintEaseOut() )
		.setListener( new TweenManager.TweenListener() {
			@Override
			public boolean onUpdate( String k, float v ) {
				
				if(k.equals("menu"))
				{
					if(mLayoutSubMenu != null)
					{
						mLayoutSubMenu.setTranslationY(v);
					}
				}
				else
				{
					if(mImgOnOffSubMenu != null)
					{
						mImgOnOffSubMenu.setRotation(v);
					}
				}
				
				return super.onUpdate(k, v);
			}
			@Override
			public boolean onComplete( String k, float v ) { 
				// The flag is read when the slide finishes, so reopening during a close leaves the
				// sub-menu visible.
				if(mIsSubMenuOpen == false)
				{
					mLayoutSubMenu.setVisibility(View.GONE);
				}
				return super.onComplete( k, v );
			}
		} );
	}
	
	/**
	 * Changes the refresh control's clickability, enabled state and icon together.
	 */
	public void setEnableRefresh(boolean isRefresh)
	{
		if(mImgRefresh != null)
		{
			mImgRefresh.setClickable(isRefresh);
			mImgRefresh.setEnabled(isRefresh);
			if(isRefresh)
			{
				mImgRefresh.setImageResource(R.drawable.store_book_refresh);
			}
			else
			{
				mImgRefresh.setImageResource(R.drawable.store_book_refresh_desable);
			}
		}
	}
	
	/**
	 * Applies the state to every child control, including refresh. Unlike setEnableRefresh, this
	 * does not swap the refresh icon.
	 */
	@Override
	public void setEnabled(boolean isEnable) {
		super.setEnabled(isEnable);
		if(mImgOnOffSubMenu != null)
		{
			mImgOnOffSubMenu.setClickable(isEnable);
			mImgOnOffSubMenu.setEnabled(isEnable);
		}
		if(mBtnFavorite != null)
		{
			mBtnFavorite.setClickable(isEnable);
			mBtnFavorite.setEnabled(isEnable);
		}
		if(mBtnBookMark != null)
		{
			mBtnBookMark.setClickable(isEnable);
			mBtnBookMark.setEnabled(isEnable);
		}
		if(mImgRefresh != null)
		{
			
			mImgRefresh.setClickable(isEnable);
			mImgRefresh.setEnabled(isEnable);
		}
		
	}
	
	public boolean getIsSubMenuOpen()
	{
		return mIsSubMenuOpen;
	}
	
	public void setTitle(String title)
	{
		if( this.mTvTitle != null )
		{
			this.mTvTitle.setText(title);
		}
	}
	
	/**
	 * Tweens from the current translation to 0 when opening, or to minus the height when closing.
	 * For a bar 120 px high, closing ends at -120. Closing also closes the sub-menu.
	 */
	public void setOpenAndClose(boolean isOpen)
	{
		if(mHideY == 0)
		{
			mHideY = getHeight() * -1;
		}
		
		mIsOpen = isOpen;

		if(this.mTweenOpenAndClose != null)
		{
			this.mTweenOpenAndClose.setValue(null, getTranslationY(), mIsOpen == false ? mHideY : 0 ).start();
		}
		
		if( isOpen == false )
		{
			setSubMenuOpen(false);
		}
	}

	/**
	 * Reports false once the tween has been destroyed.
	 */
	public Boolean getTweenRunning()
	{
		return this.mTweenOpenAndClose != null ? this.mTweenOpenAndClose.isRunning : false;
	}

	public void destoryProgress()
	{
		if( this.progressSubscription != null )
		{
			this.progressSubscription.dispose();
			this.progressSubscription = null;

		}
	}
	
	/**
	 * Leaves mImgRefresh and mProgressBar assigned, so setEnableRefresh and the progress methods
	 * still act afterwards. Nulling mImgOnOffSubMenu makes setSubMenuOpen a no-op. Exceptions are
	 * printed, not rethrown.
	 */
	public void destory() 
	{
		try {
			destoryProgress();

			this.mTvTitle = null;
			this.mImgOnOffSubMenu = null;
			this.mBtnFavorite = null;
			this.mBtnBookMark = null;
			this.mLayoutSubMenu = null;

			if(this.mTweenSubMenu != null)
			{
				this.mTweenSubMenu.destroy();
				this.mTweenSubMenu = null;
			}
			if(this.mTweenOpenAndClose != null)
			{
				this.mTweenOpenAndClose.destroy();
				this.mTweenOpenAndClose = null;
			}
			
			try
			{
				if(this.animationProgress != null)
				{
					this.animationProgress.cancel();
					this.animationProgress.removeAllListeners();
					this.animationProgress.removeAllUpdateListeners();
					this.animationProgress = null;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing at all while the toggle icon is null. On the first call, the sub-menu is
	 * measured and snapped to its hidden position before the tween reads its translation.
	 */
	public void setSubMenuOpen(boolean isOpen)
	{
		if(this.mImgOnOffSubMenu != null)
		{
			mIsSubMenuOpen = isOpen;

			if(mIsSubMenuOpen)
			{
				this.mImgOnOffSubMenu.setBackgroundResource(R.drawable.list_selector_g30);
			}
			else
			{
				this.mImgOnOffSubMenu.setBackgroundResource(R.drawable.list_selector_white);
			}

			if(this.mSubMenuHideY == 0 && this.mLayoutSubMenu != null)
			{
				this.mSubMenuHideY = this.mLayoutSubMenu.getHeight() * -1;
				this.mLayoutSubMenu.setTranslationY(this.mSubMenuHideY);
			}
			if(this.mTweenSubMenu != null)
			{
				// Moves the menu between minus its height and 0, and turns the toggle between 0
				// and 180 degrees, both from their current values.
				this.mTweenSubMenu.setValue("menu", this.mLayoutSubMenu.getTranslationY(), mIsSubMenuOpen ? 0 : this.mSubMenuHideY )
				.setValue("button", this.mImgOnOffSubMenu.getRotation(), mIsSubMenuOpen ? 180 : 0)
				.start();
			}
			// The sub-menu becomes visible immediately when opening. When closing, it becomes GONE
			// only in the tween's onComplete.
			if(mIsSubMenuOpen && this.mLayoutSubMenu != null)
			{
				this.mLayoutSubMenu.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Every registered control sends the same event name, and listeners tell the controls apart by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
	}
	
	/**
	 * Stores the flag even when the button is already released.
	 */
	public void setStateFavorite(boolean isFavorite)
	{
		mIsFavorite = isFavorite;
		if(mBtnFavorite != null)
		{
			mBtnFavorite.setState(mIsFavorite);
		}
	}
	
	public void setStateBookMark(boolean isBookmark)
	{
		mIsBookMark = isBookmark;
		if(mBtnBookMark != null)
		{
			mBtnBookMark.setState(mIsBookMark);
		}
	}
}

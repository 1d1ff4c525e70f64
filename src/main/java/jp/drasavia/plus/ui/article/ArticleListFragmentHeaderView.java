/*
 * Builds the header shown above an article list: a key (ticket) area with a recharge gauge and
 * count, an image banner, a text banner, a sort toggle and one ad slot. The constructor inflates
 * the layout and wires the click handlers, and setData then fills every part from the list and
 * permission objects. The push-toggle handler reads those objects, so it relies on setData having
 * run first. A 10-second timer drives the recharge display. setKeyAreaView stores an absolute
 * recharge time, enableRechargeTime redraws the gauge and restarts the timer, and once that time
 * has passed the timer listener switches to the full state and raises the shown count. destroy
 * releases the timer and the count animation.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drasavia.ad.five.FiveADView;
import jp.drasavia.ad.imobile.IMobileView;
import jp.drasavia.core.State;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.setting.SettingActivity;
import jp.drasavia.plus.ui.views.BarGaugeView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;

public class ArticleListFragmentHeaderView extends RelativeLayout{

	ArticleListMainActivity mActivity;
	ArticleListVO mArticleListVO;
	ArticlePermissionListVO mArticlePermissionListVO;

	RelativeLayout mOfficialTicketArea;
	ImageView mTicketImage;
	TextView mTicketCnt;
	TextView mChallengeSortText;

	RelativeLayout mGaugeArea;
	BarGaugeView mBarGaugeView;
	TextView mGaugeFullView;

	ImageView mBanner;
	ImageView mSortButton;
	FrameLayout mSortButtonLayout;
	RelativeLayout mAdImobileLayout;

	RelativeLayout mTextBannerArea;
	ImageView mTextBannerIcon;
	TextView mTextBannerText;

	/**
	 * iMobile ad tag copied from the list data in setData; while it is empty, createAdimobile adds
	 * nothing to the ad slot.
	 */
	String imbltag = "";
	/**
	 * Created once in initView and restarted by each enableRechargeTime call; set to null by
	 * destroy, after which the restart is skipped.
	 */
	private TimerManager.TimerObject timerLeftTime = null;
	private TweenManager.TweenObject tweenTicketNumBounceAnimation = null;

	public ArticleListFragmentHeaderView(Context context) {
		super(context);
		// The cast means this view can only be built with an ArticleListMainActivity as its
		// context; any other context throws ClassCastException here.
		mActivity = (ArticleListMainActivity) context;
		initView();
	}

	/**
	 * Epoch milliseconds when the next key finishes recharging; 0 means no recharge is pending.
	 */
	private long rechargeDate = 0;
	private TimerManager.TimerListener timerListener = new TimerManager.TimerListener() {
		@Override
		public void onComplete(int sec) {

			// enableRechargeTime clears rechargeDate once the remaining time reaches zero, so the
			// tick after that lands here, shows the full gauge and bumps the count. This branch
			// does not restart the timer, so ticking stops until a new recharge is scheduled.
			if(rechargeDate == 0){
				setFull();
				countUp();
			}else{
				enableRechargeTime();
			}
		}
	};
	/**
	 * Redraws the gauge from the remaining time and restarts the timer. For example, rechargeDate
	 * = now + 125000 gives timefuture 125000 and timeleft 125, so setCharge(125) runs. At exactly
	 * 0 the gauge is drawn once more and the date is cleared. Below 0 only the date is cleared.
	 * The timer is restarted in every case, so one more tick reaches the listener's full branch.
	 */
	private void enableRechargeTime(){
		Date now = new Date();
		long timefuture = rechargeDate - now.getTime();
		// Integer division drops the sub-second part, so 1999 ms counts as 1 second.
		int timeleft = (int)(timefuture/1000);

		if (rechargeDate > 0 && timeleft >= 0) {
			this.setCharge(timeleft);
		}
		if (timeleft <= 0) {
			rechargeDate = 0;
		}

		if (timerLeftTime != null) {
			timerLeftTime.start();
		}
	}

	public void initView(){
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_article_list_header,this);

		// key area
		mOfficialTicketArea = (RelativeLayout)view.findViewById(R.id.articlelist_ticket_area_official);

		mTicketImage = (ImageView)view.findViewById(R.id.articlelist_ticket_image);
		mTicketImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is handled only when DrasaviaUtil.enableClickFastCheck() returns true;
				// the click log tag differs between store and non-store screens.
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick((mActivity.isStore() ? "plusStoreApp.EPList.PushSettingBT" : "plusApp.EPList.PushSettingBT"), "", String.valueOf(mActivity.mTitleNo), "");
					setTitlePushToggle();
				}
			}
		});
		mTicketCnt = (TextView)view.findViewById(R.id.articlelist_ticket_count);
		mGaugeArea = (RelativeLayout)view.findViewById(R.id.articlelist_gauge_area);
		mBarGaugeView = (BarGaugeView)view.findViewById(R.id.articlelist_bargauge);

		mGaugeFullView = (TextView)view.findViewById(R.id.articlelist_gauge_full);

		// banner
		mBanner = (ImageView)view.findViewById(R.id.articlelist_banner);

		// sort area
		mChallengeSortText = (TextView)view.findViewById(R.id.articlelist_ticket_area_challenge_sort);
		mSortButton = (ImageView)view.findViewById(R.id.articlelist_sort_button);
		mSortButtonLayout = (FrameLayout)view.findViewById(R.id.articlelist_sort_button_layout);
		mAdImobileLayout = (RelativeLayout)view.findViewById(R.id.articlelist_ad_imobile_layout);

		this.mSortButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					// Sorting is refused with a toast while offline, before any preference or UI
					// change.
					if (!NetworkState.getIns().isNetworkConnected()) {
						ToastUtil.show(R.string.network_connect_err_msg);
						return;
					}
					if (mArticleListVO != null) {
						// The preference is written and the toast and image are chosen from isDesc
						// before mActivity.sortToggle() runs, so they all use the value isDesc has
						// at click time. The key is per title, such as articlelistsortorder_
						// followed by the title ID, in the articlelist.dat store.
						PreferenceManager.instance.pref("articlelist.dat").setBoolean("articlelistsortorder_"+mArticleListVO.titleVO.titleID, mArticleListVO.isDesc).save();
						ToastUtil.showShort(mArticleListVO.isDesc ? R.string.articlelist_challenge_sort_desc_toast : R.string.articlelist_challenge_sort_asc_toast);

						toggleSortImage();

						mActivity.sortToggle();

						NClickUtil.nclick((mActivity.isStore() ? "plusStoreApp.EPList.OrderBT" : "plusApp.EPList.OrderBT"),"",""+mArticleListVO.titleVO.titleID,"");
					}
				}
			}
		});

		// The timer is only configured here, not started; the first start comes from
		// enableRechargeTime.
		this.timerLeftTime = TimerManager.instance.create().setDuration(10000L).setListener(this.timerListener);


			this.mTextBannerArea = (RelativeLayout)view.findViewById(R.id.article_list_textbanner_area);
			this.mTextBannerIcon = (ImageView)view.findViewById(R.id.article_list_textbanner_icon);
			this.mTextBannerText = (TextView)view.findViewById(R.id.article_list_textbanner_text);


	}

	/**
	 * imbltag must be assigned before createAdFive, because the fallback path to createAdimobile
	 * reads that field.
	 */
	public void setData(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO){
		mArticleListVO = articleListVO;
		mArticlePermissionListVO = articlePermissionListVO;

		setTextBanner();
		setKeyAreaView();
		setBanner();
		setTicketImage(LocalPushReceive.enableRegistered(mArticleListVO.titleVO.titleID,(mActivity.isStore())? EnumContentType.STORE:EnumContentType.MANGA));
		imbltag = articleListVO.imbltag;
		createAdFive(articleListVO.fivetag);
	}

	private void createAdFive(String fivetag) {
		// A Five ad is tried only on smartphones with a non-empty tag. Otherwise, or when load
		// returns false, the iMobile ad is used instead. The request is logged only on non-store
		// screens.
		if (fivetag.isEmpty() == false && State.isSmartphone == true) {
			if(!mActivity.isStore()){
				NClickUtil.nclick("plusApp.EPList.AD.Request", "", String.valueOf(mActivity.mTitleNo), "", "Five");
			}
			FiveADView mFiveAdView = new FiveADView(getContext());
			mFiveAdView.reset();
			// The Five view is added to the slot still set to GONE; nothing shown here makes it
			// visible.
			mFiveAdView.setVisibility(View.GONE);

			boolean loaded = mFiveAdView.load(mActivity, Constant.adFiveAppID, fivetag, GlobalInfoUser.userSexChar, GlobalInfoUser.userBirth);
			if (loaded) {
				mAdImobileLayout.removeAllViews();
				mAdImobileLayout.addView(mFiveAdView);
			}else{
				createAdimobile();
			}
		} else {
			createAdimobile();
		}
	}

	private void createAdimobile(){
		// With an empty tag the slot is left untouched, so any view already in it stays.
		if (imbltag.isEmpty() == false) {
			if(!mActivity.isStore()){
				NClickUtil.nclick("plusApp.EPList.AD.Request", "", String.valueOf(mActivity.mTitleNo), "", "iMobile");
			}
			IMobileView imobileView = new IMobileView(getContext());
			mAdImobileLayout.removeAllViews();
			mAdImobileLayout.addView(imobileView);
			imobileView.load(mActivity, imbltag);
		}
	}

	// set layout view methods
	// **************************************************************************************************
	// **************************************************************************************************

	public void setTicketImage(boolean isTitlePushOn){
		// While rental push is disabled globally the icon always shows off, whatever isTitlePushOn
		// says.
		if (!DrasaviaState.isEnableRentalPush) {
            mTicketImage.setImageResource(R.drawable.articlelist_icon_ticket_push_off);
		} else {
			mTicketImage.setImageResource(isTitlePushOn ? R.drawable.articlelist_icon_ticket_push_on : R.drawable.articlelist_icon_ticket_push_off);
		}
	}

	public void setTitlePushToggle() {
		// When rental push is disabled globally, tapping only shows a popup whose button opens
		// SettingActivity with request code 101. No per-title state changes.
		if (!DrasaviaState.isEnableRentalPush) {
			PopupDialog.create(mActivity)
					.setContentText(R.string.articlelist_popup_rental_push_notice)
                    .setButton(R.string.articlelist_popup_rental_push_ok, new View.OnClickListener() {
						@Override
						public void onClick(View btn) {
							// ここで指定したActivityを使用してintentを作成する
							Intent intent = new Intent(mActivity, SettingActivity.class);
                            // If SettingActivity is already in the task, the activities above it
                            // are cleared instead of a second copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mActivity.startActivityForResult(intent, 101);
						}
					}).show();
		} else {
			// This branch flips the title's registered state. Turning it off also removes any
			// scheduled push. Turning it on schedules one only while keys are below the maximum
			// and time remains. For example, keyCnt 2, maxKeyCnt 3 and timeLeft 600 call
			// registerPush with 600.
			boolean isTitlePushOn = !LocalPushReceive.enableRegistered(mArticleListVO.titleVO.titleID,(mActivity.isStore())? EnumContentType.STORE:EnumContentType.MANGA);
			LocalPushReceive.setEnablePush(isTitlePushOn,mArticleListVO.titleVO.titleID,(mActivity.isStore())? EnumContentType.STORE:EnumContentType.MANGA);
			if (!isTitlePushOn) {
				LocalPushReceive.removePush(mArticleListVO.titleVO.titleID,(mActivity.isStore())? EnumContentType.STORE:EnumContentType.MANGA);
			} else if (mArticlePermissionListVO.keyCnt < mArticlePermissionListVO.maxKeyCnt && mArticlePermissionListVO.timeLeft > 0) {
				LocalPushReceive.registerPush(mArticleListVO.titleVO.titleID, mArticleListVO.title, mArticlePermissionListVO.timeLeft,(mActivity.isStore())? EnumContentType.STORE:EnumContentType.MANGA);
			}
			setTicketImage(isTitlePushOn);
			ToastUtil.show(isTitlePushOn ? R.string.articlelist_header_push_on : R.string.articlelist_header_push_off);
		}
	}


	public void setTextBanner(){
		if(mArticleListVO.textBanner != null && !TextUtils.isEmpty(mArticleListVO.textBanner.title)){
			mTextBannerArea.setVisibility(VISIBLE);
			String text = "";
			// Every occurrence of accentText in the title is wrapped in red bold markup; $0
			// reinserts the whole match. For example, title "Free today" with accent "Free"
			// becomes a red bold "Free" followed by " today". Only this branch passes the title
			// through Html.fromHtml, so markup in the title is interpreted here but shown as plain
			// text in the else branch.
			if (!TextUtils.isEmpty(mArticleListVO.textBanner.accentText)) {
				// accentText is quoted before compiling, so any characters in it with regex
				// meaning are matched literally.
				Pattern accentPattern = Pattern.compile(Pattern.quote(mArticleListVO.textBanner.accentText));
				Matcher accentMatcher = accentPattern.matcher(mArticleListVO.textBanner.title);
				text = accentMatcher.replaceAll("<font color=\"#fb3920\"><b>$0</b></font>");
				mTextBannerText.setText(Html.fromHtml(text));
			} else {
				mTextBannerText.setText(mArticleListVO.textBanner.title);
			}

			DefaultImageLoader.getInstance().displayImage(mArticleListVO.textBanner.imageUrl,mTextBannerIcon);

			// The listener reads mArticleListVO.textBanner when tapped, so it follows whatever
			// data the last setData supplied.
			mTextBannerArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DrasaviaUtil.enableClickFastCheck()) {
						ActivityUtil.startBannerLink(getContext(), mArticleListVO.textBanner);
					}
				}
			});
		}else{
			mTextBannerArea.setVisibility(GONE);
		}
	}


	public void setKeyAreaView(){
		// The key area shows only for non-challenge lists where the activity reports rental-target
		// articles; every other case shows the sort text instead.
		if (!mArticleListVO.isChallenge  && mActivity.isRentalTargetArticleExists) {
			// With noRecovery only event keys count: zero of them hides the key area, and any
			// other number shows a full gauge and that count.
			if (mArticlePermissionListVO.noRecovery) {
				if (mArticlePermissionListVO.eventKeyCnt == 0) {
					mChallengeSortText.setVisibility(View.VISIBLE);
					mOfficialTicketArea.setVisibility(View.GONE);

				} else {
					mChallengeSortText.setVisibility(View.GONE);
					mOfficialTicketArea.setVisibility(View.VISIBLE);
					this.setFull();
					mTicketCnt.setText(String.valueOf(mArticlePermissionListVO.eventKeyCnt));
				}
			} else {
				mChallengeSortText.setVisibility(View.GONE);
				mOfficialTicketArea.setVisibility(View.VISIBLE);
				// A full stock shows the full gauge, and fewer keys schedule a recharge. When
				// keyCnt exceeds maxKeyCnt, neither branch touches the gauge.
				if(mArticlePermissionListVO.maxKeyCnt == mArticlePermissionListVO.keyCnt){
					this.setFull();
				}else if(mArticlePermissionListVO.maxKeyCnt > mArticlePermissionListVO.keyCnt){
					// timeLeft is in seconds. The 1000L factor makes the product a long, so large
					// values don't overflow int arithmetic.
					this.rechargeDate = (new java.util.Date()).getTime() + ( mArticlePermissionListVO.timeLeft * 1000L);
					this.enableRechargeTime();
				}
				mTicketCnt.setText(String.valueOf(mArticlePermissionListVO.keyCnt + mArticlePermissionListVO.eventKeyCnt));
			}
		} else {
			mChallengeSortText.setVisibility(View.VISIBLE);
			mOfficialTicketArea.setVisibility(View.GONE);
		}
	}

	/**
	 * A banner on the permission data takes precedence over one on the list data. The image view
	 * becomes visible only when loading completes, so a failed or cancelled load leaves its
	 * visibility as it was.
	 */
	public void setBanner(){
		BannerVO bannerVO = null;

		if (mArticlePermissionListVO.banner != null) {
			bannerVO = mArticlePermissionListVO.banner;
		} else {
			bannerVO = mArticleListVO.banner;
		}
		if (bannerVO != null && !TextUtils.isEmpty(bannerVO.imageUrl)) {
			DefaultImageLoader.getInstance().displayImage(bannerVO.imageUrl, mBanner, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					setBannerVisible(true);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			// The banner is scaled to the full display width with its aspect ratio kept. For
			// example, a 1080-pixel display and a 720x200 banner give ratio 1.5 and height 300.
			float bannerRatio = disp.getWidth() / (float)bannerVO.width;
			int bannerWidth = disp.getWidth();
			int bannerHeight = (int) (bannerRatio * bannerVO.height);
			ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
			layoutParams.width = bannerWidth;
			layoutParams.height = bannerHeight;
			// A click handler is attached only when the banner has a web URL, and each click logs
			// the banner's sno.
			if (!TextUtils.isEmpty(bannerVO.getWebUrl())) {
				final BannerVO clickBanner = bannerVO;
				mBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NClickUtil.nclick((mActivity.isStore() ? "plusStoreApp.EPList.Banner" : "plusApp.EPList.Banner"),"",""+mArticleListVO.getTitleVO().titleID,""+clickBanner.sno);
						ActivityUtil.startBannerLink(getContext(), clickBanner);
					}
				});
			}
		} else {
			this.setBannerVisible(false);
		}
	}

	public void setBannerVisible(boolean isVisible){
		if(mBanner != null){
			mBanner.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A 1-of-1 gauge with an empty label draws a complete bar.
	 */
	private void setFull(){
		mGaugeFullView.setVisibility(View.VISIBLE);
		mGaugeArea.setVisibility(View.GONE);
		mBarGaugeView.setGaugeLayout(1, 1, "");
	}

	/**
	 * The permission data is not updated here, so the shown count is one above the stored totals.
	 * With keyCnt 2 and eventKeyCnt 1 it shows 4, and repeated calls keep showing 4.
	 */
	private void countUp() {
		ticketNumBounceAnimation(mArticlePermissionListVO.keyCnt + mArticlePermissionListVO.eventKeyCnt + 1);
	}

	/**
	 * The gauge spans recoveryTime seconds, and progress is the elapsed part. With recoveryTime
	 * 3600 and timeLeft 600, progress is 3000 and the label comes from getTimeFormat(600).
	 */
	private void setCharge(long timeLeft) {
		mGaugeFullView.setVisibility(View.GONE);
		mGaugeArea.setVisibility(View.VISIBLE);
		mBarGaugeView.setGaugeLayout(mArticlePermissionListVO.recoveryTime, mArticlePermissionListVO.recoveryTime - timeLeft, getTimeFormat(timeLeft) + getContext().getString(R.string.articlelist_header_keyarea_gauge_sufix));
	}

	/**
	 * Only the largest non-zero unit is shown, rounded up by one. 90000 s (1 day 1 hour) shows 2
	 * days, 3700 s shows 2 hours, 125 s shows 3 minutes, and anything under a minute shows 1
	 * minute.
	 */
	private String getTimeFormat(long total) {

		long day    = TimeUnit.SECONDS.toDays(total);
		long hour   = TimeUnit.SECONDS.toHours(total) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(total));
		long min    = TimeUnit.SECONDS.toMinutes(total) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(total));
		long second = TimeUnit.SECONDS.toSeconds(total) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(total));

		StringBuilder str = new StringBuilder();
		if (day > 0) {
			str.append(getResources().getString(R.string.detail_popup_left_date_day, 1 + day));
		} else if (hour > 0) {
			str.append(getResources().getString(R.string.detail_popup_left_date_hour, 1 + hour));
		} else if (min > 0) {
			str.append(getResources().getString(R.string.detail_popup_left_date_min, 1 + min));
		} else {
			str.append(getResources().getString(R.string.detail_popup_left_date_min, 1));
		}

		return str.toString();
	}

	/**
	 * Days are rounded up by one but hours are not. Minutes are forced to 1 when time remains but
	 * is under a minute, and 0 seconds shows 0 minutes.
	 */
	@Deprecated
	private String getTimerString (long timeleft) {
		long day    = TimeUnit.SECONDS.toDays(timeleft);
		long hour   = TimeUnit.SECONDS.toHours(timeleft) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(timeleft));
		long min    = TimeUnit.SECONDS.toMinutes(timeleft) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(timeleft));

		StringBuilder sb = new StringBuilder();

		if (day > 0) {
			sb.append(this.getContext().getString (R.string.articlelist_header_keyarea_gauge_day, (1 + day)));
		} else if (hour > 0) {
			sb.append(this.getContext().getString (R.string.articlelist_header_keyarea_gauge_hour, hour));
		} else {
			if (timeleft > 0 && day == 0 && hour == 0 && min == 0) {
				min = 1;
			}
			sb.append(this.getContext().getString (R.string.articlelist_header_keyarea_gauge_min, min));
		}

		return sb.toString();
	}

	public void toggleSortImage(){
		// Makes the sort button visible and sets both its icon and the sort text from the current
		// isDesc.
		mSortButtonLayout.setVisibility(View.VISIBLE);
		mSortButton.setImageResource((mArticleListVO.isDesc)? R.drawable.articlelist_sort_new:R.drawable.articlelist_sort_old);
		mChallengeSortText.setText(getContext().getString((mArticleListVO.isDesc)? R.string.articlelist_challenge_sort_desc:R.string.articlelist_challenge_sort_asc));
	}


	public void ticketNumBounceAnimation(int ticketcnt) {
		// Each call builds a new tween that scales the count from 1.4 back to 1.0 over 800 ms with
		// a bounce, and the field keeps only the latest one for destroy.
		this.tweenTicketNumBounceAnimation = TweenManager.instance.create(true).setTarget(mTicketCnt)
				.setScaleX(1.4f, 1.0f).setScaleY(1.4f, 1.0f).setDelay(0L).setDuration(800L)
				.setInterpolator(new Tween.BounceInterpolator()).start();
		mTicketCnt.setText(String.valueOf(ticketcnt));
	}

	// common mathods
	// *************************************************************************************************
	public void destroy(){
		// Destroying the timer and nulling the field makes any later enableRechargeTime skip its
		// restart.
		if (this.timerLeftTime != null) {
			this.timerLeftTime.destroy();
			this.timerLeftTime = null;
		}
		if (this.tweenTicketNumBounceAnimation != null) {
			this.tweenTicketNumBounceAnimation.destroy();
			this.tweenTicketNumBounceAnimation = null;
		}
	}
}

/*
 * Builds the tail of an episode detail screen: the footer that follows the episode's images.
 * initView inflates the layout and registers three event types. Each setContentListVO call then
 * fills author info, recommendations, ad slots, challenge votes, comments, the next-episode link,
 * a tie-up banner and a rental repurchase offer from one ContentListVO, and caches the ids and
 * share data that later clicks need. Clicks on the registered children all go through onClick.
 * That method starts screens, sends the vote, favorite and purchase requests, or asks the hosting
 * DetailMainActivity to load content. destroy undoes the event registrations and releases
 * animations and image loads, so it must be called when the view is discarded.
 */
package jp.drasavia.plus.ui.detail.item.tail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import jp.drasavia.ad.five.FiveADView;
import jp.drasavia.ad.imobile.IMobileView;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.BannershareVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.comment.CommentActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.common.view.SequenceView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.MemoryUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Acts as its own click listener and as an event listener, so one instance handles its buttons and
 * also reacts to favorite changes dispatched from anywhere, including itself.
 */
public class DetailTailViewLayout extends LinearLayout implements View.OnClickListener, EventManager.IEventListener {

	/**
	 * Set by casting the constructor's context, so inflating this view under any other context
	 * throws ClassCastException.
	 */
	private DetailMainActivity mActivity;

	/**
	 * These three overscroll views stay null unless overscroll is enabled in the global config
	 * when the layout is inflated, which is why every later use checks for null.
	 */
	private View mOverscrollArea = null;
	private ImageView mOverscrollArrow = null;
	private RelativeLayout mOverscrollExplanationLayout = null;
	private DetailRecommendView mDetailRecommendView;
	private ImageView mAuthorImage;
	private TextView mAuthorName;
	private TextView mAuthorComment;
	private LinearLayout mGoodReportBtn;
	private LinearLayout mPurchaseLayout;
	private LinearLayout mPurchaseButton;
	private TextView mPurchaseTextView;

	private LinearLayout mLayoutChallenge;
	private TextView mHeartTextView;
	private SequenceView mHeartSequenceView;
	private TextView mHeartCountTextView;

	private LinearLayout mCommentLayout;
	private ImageView mCenterLine;
	private ImageView mCommentImageView;
	private TextView mCommentCountTextView;
	public CustomImageView mBannerTieUpView;
	/**
	 * Kept from the last setContentListVO so a banner click can log its sno and open its link.
	 */
	private BannershareVO mBannertieup = null;
	/**
	 * True only while a tie-up banner is shown; cleared at the start of every setContentListVO.
	 */
	public boolean enableTieupNclick = false;

	private ImageView mButtonFavorite;
	private ImageView mButtonShare;
	private LinearLayout mNextLayout;
	private TextView mNextDate;
	private ImageView mNextImage;
	private TextView mNextTitle;
	private ImageView mNextButton;

	public RelativeLayout mFiveADLayoutArea;
	public RelativeLayout mFiveADLayoutArea01;
	public RelativeLayout mFiveADLayoutArea02;
	/**
	 * One ad view created in code and reused across episodes, moved into whichever of the two slot
	 * containers the episode's adIndex selects.
	 */
	private FiveADView mFiveAdView;
	private RelativeLayout mAdIMoblieLayout;

	/**
	 * These values are copied from the last ContentListVO because click handlers and async
	 * callbacks run later and need the episode's ids and share data.
	 */
	private int titleIndex = 0;
	private int articleIndex = 0;
	private String title = "";
	private String article = "";
	private String shareUrl = "";
	private String thumnailUrl = "";
	private String shareTitle = "";
	private String shareSno;
	private long supportPoint = 0L;
	private boolean isBestChallenge = false;
	private boolean enableGoodButton = false;
	/**
	 * productNo and price change only when the repurchase offer is shown; otherwise they keep the
	 * values from an earlier episode.
	 */
	private int productNo;
	private int price;
	/**
	 * Created on the first arrow turn and reused after that; destroy releases it and sets it back
	 * to null.
	 */
	private TweenManager.TweenObject mTweenOverScrollArrow = null;
	/**
	 * Starts true, so calling turnOverscrollArrow(true) before any other call changes nothing.
	 */
	private boolean isUpperOverScrollArrow = true;

	public DetailTailViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mActivity = (DetailMainActivity)context;
		initView();
	}

	public DetailTailViewLayout(Context context) {
		super(context);

		mActivity = (DetailMainActivity)context;
		initView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After the normal measure pass, the overscroll area is forced to the display height. Its
		// layout params must be RelativeLayout params or the cast fails. The new height is applied
		// by the layout request that setLayoutParams makes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mOverscrollArea != null && mOverscrollArea.getVisibility() == View.VISIBLE) {
			final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mOverscrollArea.getLayoutParams();
			param.height = DisplayUtil.getDiscplayHeight(getContext());
			mOverscrollArea.setLayoutParams(param);
		}
	}

	/**
	 * Inflates the layout with this view as root and attaches it, so every looked-up view is a
	 * descendant of this view.
	 */
	private void initView() {
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.toon_images_tail_view, this, true);

		mDetailRecommendView = (DetailRecommendView)view.findViewById(R.id.detail_recommend_page_layout);
		mAuthorImage = (ImageView) view.findViewById(R.id.ToonImageTailViewAuthorProfileImage);
		mAuthorName = (TextView) view.findViewById(R.id.ToonImageTailViewAuthorName);
		mAuthorComment = (TextView) view.findViewById(R.id.ToonImageTailViewAuthorComment);
		mGoodReportBtn = (LinearLayout) view.findViewById(R.id.challenge_detail_report_button);

		mPurchaseLayout = (LinearLayout) view.findViewById(R.id.detail_tail_purchase_layout);
		mPurchaseButton = (LinearLayout) view.findViewById(R.id.detail_tail_purchase_button);
		mPurchaseTextView = (TextView) view.findViewById(R.id.detail_tail_purchase_text);

		// The overscroll views are fetched only when the feature is on. With it off, the fields
		// stay null and setContentListVO can never show them.
		if(GlobalConfig.getIns().isEnableOverscroll()) {
			mOverscrollArea = view.findViewById(R.id.toon_image_tail_overscroll_area);
			mOverscrollArea.setVisibility(View.VISIBLE);
			mOverscrollArrow = (ImageView)view.findViewById(R.id.toon_image_tail_overscroll_arrow);
			mOverscrollArrow.setVisibility(View.VISIBLE);
			mOverscrollExplanationLayout = (RelativeLayout)view.findViewById(R.id.toon_image_tail_overscroll_explanation_layout);
			mOverscrollExplanationLayout.setVisibility(View.VISIBLE);
		}

		mLayoutChallenge = (LinearLayout)view.findViewById(R.id.tail_challenge_layout);
		// The challenge section and the next-episode section start hidden; setContentListVO
		// decides per episode whether to show them.
		mLayoutChallenge.setVisibility(View.GONE);
		mHeartTextView = (TextView)view.findViewById(R.id.heart_complete_text_view);
		mHeartSequenceView = (SequenceView)view.findViewById(R.id.heart_sequence_view);
		mHeartCountTextView = (TextView)view.findViewById(R.id.good_count_text);

		mCommentLayout = (LinearLayout)view.findViewById(R.id.comment_Layout);
		mCenterLine = (ImageView)view.findViewById(R.id.center_line);
		mCommentImageView = (ImageView)view.findViewById(R.id.comment_image_view);
		mCommentCountTextView = (TextView)view.findViewById(R.id.comment_count_text);
		mBannerTieUpView = (CustomImageView)view.findViewById(R.id.banner_tieup_view);
		mButtonFavorite = (ImageView)view.findViewById(R.id.detail_tail_favorite);
		mButtonShare = (ImageView)view.findViewById(R.id.detail_tail_share);

		mNextLayout = (LinearLayout)view.findViewById(R.id.detail_tail_next_layout);
		mNextDate = (TextView)view.findViewById(R.id.detail_tail_next_date);
		mNextImage = (ImageView)view.findViewById(R.id.detail_tail_next_image);
		mNextTitle = (TextView)view.findViewById(R.id.detail_tail_next_title);
		mNextButton = (ImageView)view.findViewById(R.id.detail_tail_next_button);
		mNextLayout.setVisibility(View.GONE);

		/**
		 * FiveAD
		 */
		mFiveADLayoutArea01 = (RelativeLayout)view.findViewById(R.id.detail_tail_ad_five_layout_01);
		mFiveADLayoutArea02 = (RelativeLayout)view.findViewById(R.id.detail_tail_ad_five_layout_02);
		// The ad view is not in the layout; it is created here so it can be attached to either
		// slot later.
		mFiveAdView = new FiveADView(getContext());
		mAdIMoblieLayout = (RelativeLayout)view.findViewById(R.id.detail_tail_imobile_layout);
		// The second ad container starts hidden and is filled only when an episode supplies an ad
		// tag.
		mAdIMoblieLayout.setVisibility(View.GONE);

		// This view is passed along with the clickable children. onClick compares the clicked view
		// against these same fields, so a button added here also needs a matching branch there.
		EffectUtil.addButtonClickEffect(this, mHeartSequenceView, mCommentImageView, mGoodReportBtn, mBannerTieUpView, mButtonFavorite, mButtonShare, mNextButton, mPurchaseButton );

		// All three registrations are removed in destroy; until then the event manager keeps a
		// reference to this view.
		EventManager.instance.addEventListener("setfavorite", this, true);
		EventManager.instance.addEventListener("login", this, true);
		EventManager.instance.addEventListener("purchasecomplete", this, true);
	}

	/**
	 * Returns 0 when overscroll is absent or hidden; otherwise returns the measured height, which
	 * onMeasure set to the display height.
	 */
	public int getHeightOverScrollArea(){
		if(mOverscrollArea == null || mOverscrollArea.getVisibility() != View.VISIBLE) {
			return 0;
		}
		return mOverscrollArea.getMeasuredHeight();
	}

	public int getMyMeasuredHeight(){
		// Height of the real content without the overscroll padding; e.g. a measured 3000 with a
		// 1920 area gives 1080.
		return getMeasuredHeight() - getHeightOverScrollArea();
	}

	public void turnOverscrollArrow(boolean isUpper) {

		// Acts only when the requested direction differs from the current one and the arrow
		// exists; a repeated direction is ignored.
		if(isUpperOverScrollArrow != isUpper && mOverscrollArrow != null) {
			isUpperOverScrollArrow = isUpper;

			if(mTweenOverScrollArrow == null) {
				// Rotates from the arrow's current angle to 180 when pointing up and 0 when not;
				// starting from the current angle keeps an interrupted turn smooth.
				mTweenOverScrollArrow = TweenManager.instance.create(true).setTarget(mOverscrollArrow)
						.setRotate(mOverscrollArrow.getRotation(), !isUpperOverScrollArrow ? 0F : 180F).start(100L);
			} else {
				// A reversal during a turn stops the running tween and restarts it from wherever
				// the arrow is now.
				mTweenOverScrollArrow.stop();
				mTweenOverScrollArrow.setRotate(mOverscrollArrow.getRotation(), !isUpperOverScrollArrow ? 0F : 180F).start();
			}
		}
	}

	/**
	 * Can be called again on the same view for another episode. Most sections are explicitly shown
	 * or hidden on each call, so the previous episode's state does not carry over.
	 */
	public void setContentListVO(final ContentListVO contentListVO) {
		this.title = contentListVO.title;
		this.article = contentListVO.article;
		this.titleIndex = contentListVO.titleNo;
		this.articleIndex = contentListVO.articleNo;
		this.thumnailUrl = contentListVO.articleThm;
		this.isBestChallenge = contentListVO.isChallenge;
		this.supportPoint = contentListVO.countGoodAll;
		this.enableGoodButton = contentListVO.enableVoteGood;
		this.shareUrl = contentListVO.shareUrl;
		this.shareTitle = contentListVO.getShareText();

		mLayoutChallenge.setVisibility(isBestChallenge?View.VISIBLE:View.GONE);

		if(isBestChallenge){
			// The format groups thousands and pads to width 3; e.g. 5 becomes "  5" and 1234
			// becomes "1,234".
			mHeartCountTextView.setText(String.format("%1$,3d", supportPoint));
			mCommentCountTextView.setText(String.format("%1$,3d", contentListVO.totalCommentCount));
		}

		// The ad view is reset and hidden before it is placed in a slot for the new episode.
		mFiveAdView.reset();
		mFiveAdView.setVisibility(View.GONE);
		try {
			// Detaching clears every child of the current parent slot, not only the ad view. Any
			// failure here is swallowed, leaving the ad detached.
			if(mFiveAdView.getParent() != null) {
				((RelativeLayout)mFiveAdView.getParent()).removeAllViews();
			}

			// adIndex 0 selects the first slot and 1 the second; any other value leaves the ad
			// view unattached.
			if( contentListVO.adIndex == 0 ) {
				mFiveADLayoutArea01.addView(mFiveAdView);
			} else if( contentListVO.adIndex == 1 ) {
				mFiveADLayoutArea02.addView(mFiveAdView);
			}

		} catch (Exception e) {}

		// The comment section is hidden only when comments are not approved and there are none
		// yet. Otherwise it is made visible again, so a reused view shows it for later episodes.
		if(contentListVO.cmtapprove == false && contentListVO.totalCommentCount == 0) {
			mCommentLayout.setVisibility(View.GONE);
			mCenterLine.setVisibility(View.GONE);
		} else {
			mCommentLayout.setVisibility(View.VISIBLE);
			mCenterLine.setVisibility(View.VISIBLE);
		}

		// With adIgnore set, the ad view stays reset and hidden and no load is requested.
		if(!contentListVO.adIgnore) {
			mFiveAdView.load(mActivity, Constant.adFiveAppID, Constant.adFiveDetailSlotID);
		}

		// The second ad container is emptied each time, and a fresh ad view is built only when
		// imbltaga is non-empty; imbltaga must not be null because isEmpty is called on it.
		mAdIMoblieLayout.removeAllViews();
		mAdIMoblieLayout.setVisibility(View.GONE);

		if(!contentListVO.adIgnore && !contentListVO.imbltaga.isEmpty()) {
			NClickUtil.nclick("plusApp.Detail.AD.Request", titleIndex+"", articleIndex+"", "", "iMobile");
			IMobileView imobileView = new IMobileView(getContext());
			mAdIMoblieLayout.addView(imobileView);
			imobileView.load(mActivity, contentListVO.imbltaga);
			mAdIMoblieLayout.setVisibility(View.VISIBLE);
		}

		// The heart is clickable only while voting is allowed. For challenge episodes, an allowed
		// vote parks the animation on frame 1, and a used vote plays it to show the voted state.
		mHeartSequenceView.setEnabled(enableGoodButton);
		if(isBestChallenge) {
			if(enableGoodButton == true){
				mHeartSequenceView.gotoAndStop(1);
			} else {
				mHeartSequenceView.play();
			}
		}
		mHeartTextView.setText(enableGoodButton?getResources().getString(R.string.good_text):getResources().getString(R.string.good_already));

		contentListVO.hasPrevActicle();
		// When a next episode exists, its date, thumbnail and title fill the next section;
		// otherwise the section is hidden.
		boolean enableNext = contentListVO.hasNextActicle();
		if(enableNext){
			mNextDate.setText(contentListVO.nextDate);
			DefaultImageLoader.getInstance().displayImage(contentListVO.nextImageURL, mNextImage);
			mNextTitle.setText(contentListVO.nextTitle);
			mNextLayout.setVisibility(View.VISIBLE);
		}else{
			mNextLayout.setVisibility(View.GONE);
		}

		// Per-episode overscroll visibility. It has an effect only when the global config created
		// the views; otherwise all three are null and nothing happens.
		if(contentListVO.enableOverscroll == false) {
			if(mOverscrollArea != null) {
				mOverscrollArea.setVisibility(View.GONE);
			}
			if(mOverscrollArrow != null) {
				mOverscrollArrow.setVisibility(View.GONE);
			}
			if(mOverscrollExplanationLayout != null) {
				mOverscrollExplanationLayout.setVisibility(View.GONE);
			}
		} else {
			if(mOverscrollArea != null) {
				mOverscrollArea.setVisibility(View.VISIBLE);
			}
			if(mOverscrollArrow != null) {
				mOverscrollArrow.setVisibility(View.VISIBLE);
			}
			if(mOverscrollExplanationLayout != null) {
				mOverscrollExplanationLayout.setVisibility(View.VISIBLE);
			}
		}

		mAuthorName.setText(contentListVO.authorName);
		// A new listener is set on every call and captures this contentListVO, so the author link
		// always opens the latest episode's author page.
		mAuthorName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( DrasaviaUtil.enableClickFastCheck() ){
					NClickUtil.nclick( "plusApp.Detail.AuthorInfoBT", "", contentListVO.titleNo+"", "" );
					ActivityUtil.startActivityWebviewNoAuth(getContext(),  GlobalInfoPath.getURLtoArtistPage( contentListVO.authorUserNo ), getContext().getString( R.string.author_page_title) );
				}
			}
		});
		mAuthorComment.setText( contentListVO.authorComment );
		// The report button appears only for challenge episodes.
		mGoodReportBtn.setVisibility( contentListVO.isChallenge ? View.VISIBLE : View.GONE );
		UserIconImageLoader.getInstance().displayImage(contentListVO.authorImageURL, mAuthorImage);

		//お気に入り
		if(contentListVO.isFavorite) {
			mButtonFavorite.setVisibility(View.GONE);
		}

		if(mDetailRecommendView != null) {
			mDetailRecommendView.initData(contentListVO.titleRecommendListVO, contentListVO.storeRecommendListVO,titleIndex,articleIndex,contentListVO.isChallenge);
			mDetailRecommendView.setFocusable(false);
		}

		// The banner is hidden and its flag cleared first. It is shown, and its display logged,
		// only when the episode has a banner tie-up whose isBanner is true.
		enableTieupNclick = false;
		mBannerTieUpView.setVisibility(View.GONE);
		mBannertieup = contentListVO.getBannerTieUPVO();
		if(null != mBannertieup) {
			if(mBannertieup.isBanner()) {
				enableTieupNclick = true;
				EmptyImageLoader.getInstance().displayImage(mBannertieup.getImgUrl(), mBannerTieUpView);
				mBannerTieUpView.setVisibility(View.VISIBLE);
				NClickUtil.nclick("plusApp.Detail.Show", String.valueOf(articleIndex), String.valueOf(titleIndex),""+mBannertieup.sno);
			}
		}

		// The repurchase offer shows only for a non-free episode with rental repurchase enabled,
		// not yet bought, and rented as current or master; e.g. price 30 shows "30coin".
		mPurchaseLayout.setVisibility(View.GONE);
		if(    contentListVO.isFreeContent == false
			&& contentListVO.enableRentedPurchase
			&& contentListVO.isPurchase == false
			&& (contentListVO.isRentCurrent || contentListVO.isRentMaster) ){

			productNo = contentListVO.productNo;
			price = contentListVO.price;

			mPurchaseTextView.setText( contentListVO.price + "coin");
			mPurchaseLayout.setVisibility(View.VISIBLE);
		}
	}

	public void destroy() {
		// Reverses the three registrations made in initView.
		EventManager.instance.removeEventListener("setfavorite", this);
		EventManager.instance.removeEventListener("login", this);
		EventManager.instance.removeEventListener("purchasecomplete", this);

		// Cancels pending image loads so they do not write into views being discarded.
		EmptyImageLoader.getInstance().cancelDisplayTask(mBannerTieUpView);
		UserIconImageLoader.getInstance().cancelDisplayTask(mAuthorImage);

		if(mHeartSequenceView != null) {
			mHeartSequenceView.destroy();
		}
		if(mDetailRecommendView != null) {
			mDetailRecommendView.destroy();
		}

		// The tween is released and nulled, so a later arrow turn would build a new one.
		if(mTweenOverScrollArrow != null) {
			mTweenOverScrollArrow.destroy();
			mTweenOverScrollArrow = null;
		}

		MemoryUtil.clear(mBannerTieUpView);
	}

	@Override
	public void onClick(View v) {

		// Every branch is gated by the fast-click check, so rapid repeated taps are dropped before
		// any branch runs.
		if( DrasaviaUtil.enableClickFastCheck() ) {

			// Challenge episodes share as the BARTICLE type and others as ARTICLE.
			DrasaviaUtil.ShareType shareType = isBestChallenge?DrasaviaUtil.ShareType.BARTICLE:DrasaviaUtil.ShareType.ARTICLE;

			if(v == mCommentImageView) {
				Intent comment = new Intent(mActivity, CommentActivity.class);
				comment.putExtra("action_type", "MANGA_COMMENT_ACTION");
				comment.putExtra("titleNo" ,titleIndex);
				comment.putExtra("articleNo" ,articleIndex);
				comment.setClass(mActivity, CommentActivity.class);
				NClickUtil.nclick("plusApp.Detail.CommentBT", String.valueOf(articleIndex), String.valueOf(titleIndex),"");

				// The comment screen's result comes back to DetailMainActivity under
				// RequestResultCode.COMMENT_LIST.
				mActivity.startActivityForResult(comment, RequestResultCode.COMMENT_LIST);

			} else if(v == mHeartSequenceView) {
				// A user who is not logged in goes to login with request code 4. A logged-in guest
				// on a non-challenge episode gets the login alert dialog, which only logs its
				// button taps. Everyone else sends the vote.
				if(DrasaviaState.isLogin) {
					if( !isBestChallenge && GlobalInfoUser.isGuest ){
						DialogActivity.startActivity(mActivity, LoginAlertFragment.newInstance("recommendAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
							@Override public void onBtn1() {
								NClickUtil.nclick( "plusCommonApp.DialogGuestLimitation.doneBT", "", "", "" );
							}
							@Override public void onBtn2() {
								NClickUtil.nclick( "plusCommonApp.DialogGuestLimitation.cancelBT", "", "", "" );
							}
							@Override public void onBtn3() {}
							@Override public void onCancel() {
								NClickUtil.nclick( "plusCommonApp.DialogGuestLimitation.closeBT", "", "", "" );
							}
						}), false, false, 9 );
					}else{
						NClickUtil.nclick("plusApp.Detail.OsusumeBT", String.valueOf(articleIndex), String.valueOf(titleIndex),"");
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ApiUtil.getIns().voteGood( titleIndex, articleIndex, new Api.IResponseListener() {

									@Override
									public void onComplete(final String ret, final @Nullable Object delivery) {
										mHeartSequenceView.setEnabled(false);
										// The count is updated from the cached total, not from the
										// response; e.g. 1,234 is shown as 1,235. The animation
										// plays only if it is still parked on frame 1.
										mHeartCountTextView.setText(String.format("%1$,3d", (supportPoint + 1L)));
										mHeartTextView.setText(getResources().getString(R.string.good_already));
										ToastUtil.show(mActivity.getString(R.string.good_text_challenge_thanks));
										if(mHeartSequenceView.currentframe == 1){
											mHeartSequenceView.play();
										}
									}

									@Override
									public void onError(final ConnectState state, final String errorMessage, final String ret, final @Nullable Object delivery) {
										// FORBIDDEN is shown as the already-voted message; any
										// other error shows the server's message.
										if (state == ConnectState.FORBIDDEN) {
											ToastUtil.show(mActivity.getString(R.string.good_text_challenge_already));
										} else {
											ToastUtil.show(errorMessage);
										}
									}
								});
							}
						});
					}
				} else {
					ActivityUtil.startActivityLoginForResult(mActivity, 4);
				}
			} else if(v == mGoodReportBtn) {
				if( DrasaviaState.isLogin ) {
					String url = GlobalInfoPath.getURLtoBestChallengeReportWEB(titleIndex, articleIndex);
					ActivityUtil.startActivityWebview(mActivity, url , "");
				} else {
					ActivityUtil.startActivityLoginForResult(mActivity, 4);
				}
			} else if(v == mButtonFavorite) {
				// The progress dialog is shown before the async favorite request and dismissed in
				// its callback whether the request succeeds or not.
				mActivity.progressDialogShow();
				DrasaviaUtil.setStateFavorite( true, mActivity, 0, titleIndex, isBestChallenge, new DrasaviaUtil.ReturnBooleanListener() {
					@Override public void returnValue(boolean bl) {
						if(bl) {
							if(bl) {
								ToastUtil.show(R.string.toast_add_favorite);
							}
							// On success, the activity result carries articleFav, and the
							// activity's own ContentListVO is marked favorite so it matches the
							// hidden button.
							Intent resultData = new Intent();
							resultData.putExtra("articleFav", bl);
							mActivity.setResult(Activity.RESULT_OK, resultData);
							mActivity.mContentListVO.isFavorite = bl;
							mButtonFavorite.setVisibility(View.GONE);
							NClickUtil.nclick("plusApp.Detail.FavoriteON", String.valueOf( articleIndex ), String.valueOf( titleIndex ),"");

							// The event also reaches this view's onEventListener, which hides the
							// same button again; other registered listeners get it too.
							EventManager.instance.dispatcher("setfavorite", bl);
						}
						mActivity.progressDialogDismiss();
					}
				});

			} else if(v == mButtonShare) {

				try{
					String url = "";
					// APP_SHARE_PARAM is appended only when the URL already has a query string; a
					// URL without '?' is shared unchanged.
					if(shareUrl.contains("?")) {
						url = shareUrl + GlobalInfoPath.APP_SHARE_PARAM;
					} else {
						url = shareUrl;
					}
					NClickUtil.nclick("plusApp.Detail.ShareBT", String.valueOf(articleIndex), String.valueOf(titleIndex),""+shareSno);
					DrasaviaUtil.showShareDialogFragment(
						getContext(),
						thumnailUrl,
						titleIndex,
						title,
						article,
						url,
						shareTitle,
						shareType,
						NClickUtil.SHARE_TAG_PREFIX_DETAILBUTTON,
						articleIndex,
						1);
				}catch (Exception e) {
					// A failure while building or showing the share dialog is only printed; the
					// tap then does nothing visible.
					e.printStackTrace();
				}

			} else if(v == mBannerTieUpView) {
				// This button is visible only when setContentListVO found a banner tie-up, so
				// mBannertieup is set whenever it can be tapped.
				NClickUtil.nclick("plusApp.Detail.Banner", String.valueOf(articleIndex), String.valueOf(titleIndex), ""+mBannertieup.sno);
				ActivityUtil.startBannerLink(getContext(), mBannertieup);
			} else if(v == mNextButton) {
				NClickUtil.nclick("plusApp.Detail.ThumbForwardBT", String.valueOf(articleIndex), String.valueOf(titleIndex),"");
				// Loading the next episode is left to the activity.
				mActivity.requestContent( true );
			} else if( v == mPurchaseButton ){
				NClickUtil.nclick("plusApp.Detail.ReBuyBT", titleIndex+"", articleIndex+"", "");
				// Repurchase chain: confirm, refresh the coin balance, then either offer the coin
				// purchase page or fetch a coin-use token and buy the rental. Every step after the
				// confirm button runs in async callbacks.
				PopupDialog.create(getContext())
				.setEnableCancel(false, true, true)
				.setContent( getResources().getString(R.string.detail_popup_rented_buy, price) )
				.setButton(R.string.detail_popup_button_buy, new OnClickListener() {
					@Override public void onClick(View v) {
						NClickUtil.nclick("plusApp.Detail.ReBuy.Purchase", titleIndex+"", articleIndex+"", "");
						ApiUtil.getIns().getPurchasedCoinInfo(
							new Api.IResponseListener() {
								@Override public void onComplete(String ret, @Nullable Object delivery) {
									try{
										// The parsed balance updates the user's free and purchased
										// coin counts before the price check; a null map leaves
										// the old counts.
										Map<String, Integer> userCoinMap = IAPServiceProvider.setConsumeResult(ret);
										if(userCoinMap != null){
											GlobalInfoUser.setPointCnt( userCoinMap.get("free"), userCoinMap.get("purchase") );
										}

										// Compares against the refreshed total; e.g. price 30 with
										// 20 coins shows the top-up dialog, and 30 with 30
										// proceeds to purchase.
										if( price > GlobalInfoUser.totalPointCnt ){
											PopupDialog.create(getContext())
											.setEnableCancel(false, true, true)
											.setContentText(R.string.detail_popup_notice_open)
											.setButton(R.string.detail_popup_button_open, new OnClickListener() {
												@Override public void onClick(View v) {
													NClickUtil.nclick("plusApp.Detail.ReBuy.ToBuy", titleIndex+"", articleIndex+"", "");
													ActivityUtil.startActivityWebviewForPurchase(getContext());
												}
											})
											.setButtonCancle(new OnClickListener() {
												@Override public void onClick(View v) {
													NClickUtil.nclick("plusApp.Detail.ReBuy.Cancel", titleIndex+"", articleIndex+"", "");
												}
											})
											.show();
										}else{
											ApiUtil.getIns().getPurchasePublishInfo(new Api.IResponseListener() {
												@Override public void onComplete(String ret, @Nullable Object delivery) {
													try{
														JSONObject json = new JSONObject(ret);
														if( json.has("data") ) {
															// The purchase is sent only when data.coinUseToken
															// is present; otherwise the chain ends silently.
															if( json.getJSONObject("data").has("coinUseToken") ){
																String coinUseToken = json.getJSONObject("data").getString("coinUseToken");
																ApiUtil.getIns().getPurchaseRentedContent(titleIndex, articleIndex, productNo, price, coinUseToken, new Api.IResponseListener() {
																	@Override public void onComplete(String ret, @Nullable Object delivery) {
																		try {
																			// The response is parsed again for its coin counts.
																			// Its failure is caught separately, so the server
																			// message below is still shown.
																			IAPServiceProvider.setConsumeResult(ret);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		try{
																			JSONObject json = new JSONObject(ret);
																			// A non-empty data.message from the server is shown
																			// in a dialog whose OK button only closes it.
																			if( !json.isNull( "data" ) ){
																				json = json.optJSONObject("data");
																				if( !json.isNull( "message" ) ){
																					String message = json.optString( "message" );
																					if( !message.isEmpty() ){
																						PopupDialog.create(getContext())
																						.setEnableCancel(false, true, false)
																						.setContent( message )
																						.setButton(R.string.ok, new OnClickListener() {
																							@Override public void onClick(View v) {}
																						})
																						.show();
																					}
																				}
																			}
																		}catch (Exception e) {
																			e.printStackTrace();
																		}

																		// requestCertification is called after both success
																		// and failure of the purchase request, so the
																		// activity refreshes either way.
																		mActivity.requestCertification();
																	}
																	@Override public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
																		mActivity.requestCertification();
																		ToastUtil.show( errorMessage );
																	}

																});
															}
														}

													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
													// A failed token fetch also triggers
													// requestCertification, but no message is shown.
													mActivity.requestCertification();
												}
											});
										}

									}catch (Exception e) {
										e.printStackTrace();
									}
								}

							@Override public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {}
							});
					}
				}).show();
			}
		}
	}

	@Override
	public void onEventListener(String type, Object data) {
		// Only "setfavorite" changes this view; it hides the favorite button whatever the data
		// value. "login" and "purchasecomplete" are matched but change nothing here.
		switch (type) {
			case "setfavorite":
				mButtonFavorite.setVisibility(View.GONE);
				break;
			case "login":
				break;
			case "purchasecomplete":
				break;
		}
	}

}

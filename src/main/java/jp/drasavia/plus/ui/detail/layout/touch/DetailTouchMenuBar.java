/*
 * Keeps a pair of bars in step with one episode of a page-turning comic and turns their taps into
 * calls on the hosting DetailMainActivity. setData must run before any tap, because it copies the
 * episode's ids, names, share data and page count into the fields that the click handlers and the
 * page text read later. Page changes flow both ways: in through setPageScrollBar, and out through
 * IDetailMenuBarListener when the user drags the bar. Favourite state arrives through the shared
 * "setfavorite" event, which this bar both sends and listens to, so destroy must be called to
 * unregister it.
 */
package jp.drasavia.plus.ui.detail.layout.touch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.comment.CommentActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.utils.ToastUtil;

/**
 * タッチ（ページめくり）漫画のメニューバー
 *
 * The top bar holds the episode name, favourite and bookmark; the bottom bar the previous and
 * next episode, a page bar counted from the reading start, comments and share. Moving the page
 * bar is passed to the fragment through IDetailMenuBarListener.
 */
public class DetailTouchMenuBar extends FrameLayout implements View.OnClickListener {

	/** ページバー操作の通知 */
	public interface IDetailMenuBarListener {
		/**
		 * page is the bar's progress, counted from the reading start, from 0 up to the page count
		 * minus one.
		 */
		void onScrollBarChange(int page);
	}

	/**
	 * Taken from the constructor's Context, so the bar only works when it is inflated inside a
	 * DetailMainActivity; it is used for dialogs, results, requests and the activity's content
	 * data.
	 */
	private DetailMainActivity mActivity;
	private IDetailMenuBarListener mListener;

	private RelativeLayout mLayoutTop, mLayoutBottom;
	private TextView mTextViewArticleName;
	private ImageButtonView mButtonFavorite, mButtonBookmark;
	private ImageView mButtonPrev, mButtonNext, mButtonComment, mButtonShare;
	private TextView mCommentbadgeTextView;
	private SeekBar mPageBar;
	private TextView mPageText;

	private boolean isOpenBar = false;
	/**
	 * True while a favourite or bookmark request waits for its callback; a tap on either button is
	 * ignored until the callback clears it.
	 */
	private boolean isNetworking = false;
	private boolean isFavorite = false;
	private boolean isBookmark = false;
	/**
	 * Set by setData when comments are not approved and there are none yet; it keeps the badge
	 * hidden and turns the comment button into a notice.
	 */
	private boolean isCommentStop = false;
	private boolean writeFlg = false;
	/**
	 * Pages of the episode plus one tail page, as set by setData.
	 */
	private int mPageCount = 0;
	private int mCurrentPage = 0;
	/**
	 * Page direction of the episode; used only to turn mCurrentPage into the pager index that a
	 * bookmark stores.
	 */
	private boolean isDirectionRTL = true;

	private int titleIndex = 0;
	private int articleIndex = 0;
	private String titleName = "";
	private String articleName = "";
	private String shareURL = "";
	private String shareWord = "";
	private String shareImage = "";
	private String challengeFlg = "";

	private EventManager.IEventListener mListenerFavorite;

	public DetailTouchMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (DetailMainActivity) context;

		View view = View.inflate(getContext(), R.layout.detail_touch_menu_bar, null);
		addView(view);

		mLayoutTop = (RelativeLayout) view.findViewById(R.id.detail_touch_menu_top);
		mLayoutBottom = (RelativeLayout) view.findViewById(R.id.detail_touch_menu_bottom);
		// The bars take their own touches so taps on them do not turn the page underneath.
		OnTouchListener consume = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		mLayoutTop.setOnTouchListener(consume);
		mLayoutBottom.setOnTouchListener(consume);

		mTextViewArticleName = (TextView) view.findViewById(R.id.detail_touch_menu_article_name);
		mButtonFavorite = (ImageButtonView) view.findViewById(R.id.detail_touch_menu_favorite);
		mButtonBookmark = (ImageButtonView) view.findViewById(R.id.detail_touch_menu_bookmark);
		mButtonPrev = (ImageView) view.findViewById(R.id.detail_touch_menu_prev);
		mButtonNext = (ImageView) view.findViewById(R.id.detail_touch_menu_next);
		mButtonComment = (ImageView) view.findViewById(R.id.detail_touch_menu_comment);
		mCommentbadgeTextView = (TextView) view.findViewById(R.id.detail_touch_menu_comment_count);
		mButtonShare = (ImageView) view.findViewById(R.id.detail_touch_menu_share);
		mPageBar = (SeekBar) view.findViewById(R.id.detail_touch_menu_page_bar);
		mPageText = (TextView) view.findViewById(R.id.detail_touch_menu_page_text);

		mButtonFavorite.setOnClickListener(this);
		mButtonBookmark.setOnClickListener(this);
		mButtonPrev.setOnClickListener(this);
		mButtonNext.setOnClickListener(this);
		mButtonComment.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
		// The badge stays hidden until setCommentCount finds a positive count.
		mCommentbadgeTextView.setVisibility(GONE);

		mPageBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setPageText(progress);
				// Only user drags update mCurrentPage and reach the listener, and only once
				// setData has given one; setProgress calls from setPageScrollBar change the text
				// alone, so the fragment is not told about a move it made itself.
				if (fromUser && mListener != null) {
					mCurrentPage = progress;
					mListener.onScrollBarChange(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Favourite changes made elsewhere (the tail page) are mirrored here.
		mListenerFavorite = new EventManager.IEventListener() {
			@Override
			public void onEventListener(String inType, Object inEvent) {
				setStateFavorite((Boolean) inEvent);
			}
		};
		// Registered for the bar's whole life, so destroy must remove it; the event's value must
		// be a non-null Boolean, since the listener unboxes it.
		EventManager.instance.addEventListener("setfavorite", mListenerFavorite, true);

		// The bars start closed; toggle or show opens them.
		hideBar();
	}

	/** コンテントデータ受取 */
	public void setData(ContentListVO contentListVO, IDetailMenuBarListener listener) {
		mListener = listener;

		// A button with no episode on its side gets the greyed image and stops taking clicks.
		boolean enablePrev = contentListVO.hasPrevActicle();
		mButtonPrev.setImageResource(enablePrev ? R.drawable.navi_before : R.drawable.navi_before_none);
		mButtonPrev.setEnabled(enablePrev);
		boolean enableNext = contentListVO.hasNextActicle();
		mButtonNext.setImageResource(enableNext ? R.drawable.navi_next : R.drawable.navi_next_none);
		mButtonNext.setEnabled(enableNext);

		titleIndex = contentListVO.titleNo;
		articleIndex = contentListVO.articleNo;
		titleName = contentListVO.title;
		articleName = contentListVO.article;
		shareURL = contentListVO.shareUrl;
		shareWord = contentListVO.shareWord;
		shareImage = contentListVO.articleThm;
		challengeFlg = contentListVO.challengeFlg;
		// Passed on to the comment screen as its ENABLECOMMENT extra.
		writeFlg = contentListVO.getEnableContent();
		isDirectionRTL = contentListVO.isPageDirectionRTL;
		mTextViewArticleName.setText(articleName);

		// The pages plus the tail page; the bar counts 0 .. count - 1.
		mPageCount = contentListVO.getCount() + 1;
		// Example: 10 pages give mPageCount 11, a bar from 0 to 10 and a text from "1/11" to
		// "11/11". With no pages the bar still has the single tail step, max 0.
		mPageBar.setMax(Math.max(0, mPageCount - 1));
		setPageScrollBar(0);

		isCommentStop = !contentListVO.cmtapprove && contentListVO.totalCommentCount == 0;
		setCommentCount(contentListVO.totalCommentCount);
		setStateBookmark(contentListVO.isBookmark);
		setStateFavorite(contentListVO.isFavorite);
	}

	/** ページバーの位置（読み始めからのページ） */
	public void setPageScrollBar(int page) {
		mCurrentPage = page;
		// setProgress reports fromUser as false, so this move is not echoed back to the listener.
		mPageBar.setProgress(page);
		setPageText(page);
	}

	private void setPageText(int page) {
		mPageText.setText((page + 1) + "/" + mPageCount);
	}

	/** コメント数を変更 */
	public void setCommentCount(int count) {
		// Hidden first, so a later call with zero, or one made after comments stop, removes a
		// badge shown earlier.
		mCommentbadgeTextView.setVisibility(GONE);
		if (count > 0 && !isCommentStop) {
			mCommentbadgeTextView.setText("" + count);
			mCommentbadgeTextView.setVisibility(VISIBLE);
		}
	}

	public void setStateBookmark(boolean state) {
		mButtonBookmark.setState(state);
		isBookmark = state;
	}

	public void setStateFavorite(boolean state) {
		mButtonFavorite.setState(state);
		isFavorite = state;
		try {
			// Mirrors the state into the activity's content data as well; any exception on the way
			// is swallowed, and then only the button and the flag change.
			mActivity.mContentListVO.isFavorite = state;
		} catch (Exception e) {
		}
	}

	public void toggle() {
		if (isOpenBar) hide();
		else show();
	}

	public void show() {
		isOpenBar = true;
		mLayoutTop.setVisibility(VISIBLE);
		mLayoutBottom.setVisibility(VISIBLE);
	}

	public void hide() {
		hideBar();
	}

	private void hideBar() {
		isOpenBar = false;
		mLayoutTop.setVisibility(GONE);
		mLayoutBottom.setVisibility(GONE);
	}

	/** バックキー：開いているバーを閉じたときだけ true */
	public boolean onBackKeyDown() {
		// Lets the activity consume the back key only when there was an open bar to close.
		if (isOpenBar) {
			hide();
			return true;
		}
		return false;
	}

	private void goMovePage(boolean isNext) {
		// Unlike favourite and bookmark, nothing in this bar dismisses this dialog; the bars close
		// and the activity's requestContent takes over.
		mActivity.progressDialogShow();
		if (isNext)
			NClickUtil.nclick("plusApp.Detail.Footer.ForwardBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
		else
			NClickUtil.nclick("plusApp.Detail.Footer.ReviousBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
		hide();
		mActivity.requestContent(isNext);
	}

	@Override
	public void onClick(View v) {
		// Page moves and share get a 1000 ms guard against repeated taps, the other buttons 300
		// ms; a tap inside that window does nothing.
		if (!DrasaviaUtil.enableClickFastCheck(v == mButtonPrev || v == mButtonNext || v == mButtonShare ? 1000L : 300L))
			return;

		if (v == mButtonPrev) {
			goMovePage(false);
		} else if (v == mButtonNext) {
			goMovePage(true);
		} else if (v == mButtonFavorite) {
			if (isNetworking) return;
			isNetworking = true;
			mActivity.progressDialogShow();
			DrasaviaUtil.setStateFavorite(!isFavorite, mActivity, 0, titleIndex, TextUtils.equals("Y", challengeFlg), new DrasaviaUtil.ReturnBooleanListener() {
				@Override
				public void returnValue(boolean isFavData) {
					// Only a real change is reported: the activity result carries articleFav for
					// the caller, and the setfavorite event updates this bar's own button through
					// its listener as well as any other listeners.
					if (isFavorite != isFavData) {
						Intent resultData = new Intent();
						resultData.putExtra("articleFav", isFavData);
						mActivity.setResult(Activity.RESULT_OK, resultData);
						EventManager.instance.dispatcher("setfavorite", Boolean.valueOf(isFavData));
						if (isFavData) ToastUtil.show(R.string.toast_add_favorite);
						NClickUtil.nclick(isFavData ? "plusApp.Detail.Header.FavoriteON" : "plusApp.Detail.Header.FavoriteOFF",
								String.valueOf(articleIndex), String.valueOf(titleIndex), "");
					}
					// Runs whether or not the state changed, so the dialog closes and both buttons
					// take taps again.
					mActivity.progressDialogDismiss();
					isNetworking = false;
				}
			});
		} else if (v == mButtonBookmark) {
			if (isNetworking) return;
			isNetworking = true;
			mActivity.progressDialogShow();
			// The bookmark keeps the pager index (as TouchFragment saves it), which setData takes
			// back as the start page.
			int pagerIndex = isDirectionRTL ? mPageCount - mCurrentPage - 1 : mCurrentPage;
			// Example: with 11 pages (10 plus the tail) and the bar at 3, a right-to-left episode
			// stores 11 - 3 - 1 = 7 and a left-to-right one stores 3.
			DrasaviaUtil.setStateBookmark(!isBookmark, mActivity, 0, titleIndex, articleIndex, pagerIndex, new DrasaviaUtil.ReturnBooleanListener() {
				@Override
				public void returnValue(boolean isBookData) {
					// Unlike the favourite, the bookmark button is set directly here, as no event
					// carries it.
					if (isBookmark != isBookData) {
						setStateBookmark(isBookData);
						if (isBookData) ToastUtil.show(R.string.toast_add_bookmark);
						NClickUtil.nclick(isBookData ? "plusApp.Detail.Header.BookmarkON" : "plusApp.Detail.Header.BookmarkOFF",
								String.valueOf(articleIndex), String.valueOf(titleIndex), "");
					}
					mActivity.progressDialogDismiss();
					isNetworking = false;
				}
			});
		} else if (v == mButtonComment) {
			// With comments stopped, the tap only shows a caution and opens nothing.
			if (isCommentStop) {
				ToastUtil.showShort(R.string.comment_input_caution);
				return;
			}
			NClickUtil.nclick("plusApp.Detail.Footer.CommentBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			Intent commentPostIntent = new Intent(mActivity, CommentActivity.class);
			commentPostIntent.putExtra("action_type", "MANGA_COMMENT_ACTION");
			commentPostIntent.putExtra("titleNo", titleIndex);
			commentPostIntent.putExtra("articleNo", articleIndex);
			commentPostIntent.putExtra("CHALLENGE_FLAG", challengeFlg);
			commentPostIntent.putExtra("ENABLECOMMENT", writeFlg);
			mActivity.startActivityForResult(commentPostIntent, RequestResultCode.COMMENT_LIST);
		} else if (v == mButtonShare) {
			NClickUtil.nclick("plusApp.Detail.Footer.ShareBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			DrasaviaUtil.ShareType t = "Y".equals(challengeFlg) ? DrasaviaUtil.ShareType.BARTICLE : DrasaviaUtil.ShareType.ARTICLE;
			String url = shareURL == null ? "" : shareURL;
			// The share parameter is appended only to a URL that already has a query string; a URL
			// with no "?" is shared as it is.
			if (url.contains("?")) url += GlobalInfoPath.APP_SHARE_PARAM;
			DrasaviaUtil.showShareDialogFragment(getContext(), shareImage, titleIndex, titleName, articleName, url, shareWord, t,
					NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, articleIndex, 0);
		}
	}

	public void destroy() {
		// Unregisters the favourite listener and drops the references, so no later event or page
		// callback reaches a torn-down bar.
		EventManager.instance.removeEventListener("setfavorite", mListenerFavorite);
		mListenerFavorite = null;
		mListener = null;
		if (mLayoutTop != null) mLayoutTop.setOnTouchListener(null);
		if (mLayoutBottom != null) mLayoutBottom.setOnTouchListener(null);
	}
}

/*
 * Shows a paged comment list for one title and article, with an input box for posting and
 * per-comment actions for liking, reporting, hiding and deleting. newInstance packs the arguments
 * into a Bundle, onCreateView reads them back, builds the views, wires the list's scroll listener
 * to fetch further pages and asks for the first page through initData. Every request result
 * arrives in one of the inner listener classes, which update the shared paging and flag fields.
 * After a successful post, hide or delete, the listener dispatches "responsereloadcomment", which
 * this fragment itself listens for, so onEventListener calls reload to clear the list and fetch it
 * again. The two event registrations made in onCreateView are removed in onDestroy.
 */
package jp.drasavia.plus.ui.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EmojiUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品詳細（コンテキスト）コメント一覧Fragment
 *
 */

public class ContentListFragment extends BaseFragment implements View.OnClickListener, ICommentClickListener, EventManager.IEventListener{

	// Common
	private BaseActivity mActivity;
	private ListView mCommentList;
	private CommentListAdapter mCommentAdapter;
	/**
	 * Set from each list response and still 0 before the first one, so onScroll asks for no
	 * further page until a response has arrived.
	 */
	private int totalPageCount;
	/**
	 * Starts at 1, is reset to 1 by reload and is afterwards overwritten by the page number the
	 * server reports.
	 */
	private int currentPageNo = 1;
	/**
	 * Checked only under Sort.Update: once the server reports no more data, loadComment returns
	 * without sending a request.
	 */
	private boolean isMoreData = true;
	private boolean isWriteFlg = false;
	/**
	 * Set when a load starts and cleared in both outcomes of EventGetCommentListenerOnRefresh, so
	 * the repeatedly firing onScroll cannot queue duplicate page requests.
	 */
	private boolean mIsUpdating = false;
	/**
	 * Raised after a post, hide or delete so that the next successful list response jumps to the
	 * first row, and lowered again there.
	 */
	private boolean mIsScrollToTop = false;
	/**
	 * Stays -1 until the first list response, then holds the server total, minus one for each row
	 * removed locally.
	 */
	private int mCommentTotalCnt = -1;
	/**
	 * Replaced by the server value on every list response; "Y" makes the confirm button require a
	 * user ID and a registered mail before posting.
	 */
	private String mChkAuth = "N";
	private boolean mCmtenable;
	private Context mContext;
	/**
	 * Blocks double submission: it is false from submitComment until AddCommentListener reports
	 * success or error.
	 */
	private boolean enableRequest = true;

	private int mTitleNo;
	private int mArticleNo;
	public int mCommentType;
	/**
	 * 0 selects Sort.Update and any other value selects Sort.GoodCnt.
	 */
	private int mSortInt = 0;
	private Sort mSort;
	private String mChallengeFlg;

	// comment list
	private EventGetCommentListenerOnRefresh mEventGetCommentListenerOnRefresh;

	// Comment Post
	private CommentInputView writeBox;
	private TextView writeCommentBtn;

	private RelativeLayout mLoadingProgress;

	private TextView countOfText;
	private TextView mCaution;

	/**
	 * Remembered when a login is started for a like or report, and also read by
	 * RemoveCommentListener to choose the adapter row it drops.
	 */
	private int commentNo;

	/**
	 * Cursor for Sort.Update paging: it is sent instead of a page number, taken from each response
	 * and reset to 0 by reload.
	 */
	private int lastCommentNo;

	/**
	 * Update pages with the lastCommentNo cursor, while GoodCnt pages with currentPageNo.
	 */
	static public enum Sort {
		Update,
		GoodCnt
	}

	/**
	 * "responsereloadcomment" rebuilds the whole list; "commentwriteevent" with a true parameter
	 * closes the input when the challenge flag is "N".
	 */
	@Override
	public void onEventListener(String event, final Object param) {
		if(event.equals("responsereloadcomment")){
			reload();
		}else if(event.equals("commentwriteevent")){
			boolean flg = (Boolean) param;
			if(flg){
				if(TextUtils.equals(mChallengeFlg, "N")){
					setCommentStop(R.string.comment_input_olny_onece_caution);
				}
			}
		}
	}

	/**
	 * The arguments go into the Bundle, not into fields, so a re-created fragment can read them
	 * again in onCreateView; sort 0 means newest first.
	 */
	public static final ContentListFragment newInstance(Context context, int titleNo, int articleNo, String challengeFlg, boolean isWriteFlg, int commentType, int sort){
		final ContentListFragment instance = new ContentListFragment();
		final Bundle args = new Bundle();
		args.putInt("titleNo", titleNo);
		args.putInt("articleNo", articleNo);
		args.putInt("sort", sort);
		args.putInt("commentType", commentType);
		args.putString("challengeFlg", challengeFlg);
		args.putBoolean("isWriteFlg", isWriteFlg);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mTitleNo = getArguments().getInt("titleNo");
		this.mArticleNo = getArguments().getInt("articleNo");
		this.mSortInt = getArguments().getInt("sort");
		this.mCommentType = getArguments().getInt("commentType");
		this.mChallengeFlg = getArguments().getString("challengeFlg");
		this.isWriteFlg = getArguments().getBoolean("isWriteFlg");

		if(mSortInt == 0){
			this.mSort = Sort.Update;
		}else{
			this.mSort = Sort.GoodCnt;
		}

		mActivity = (BaseActivity) getActivity();

		// Keeps this instance and its fields across configuration changes, but onCreateView still
		// runs again and starts a fresh first-page load.
		setRetainInstance(true);

		View view = inflater.inflate(R.layout.comment_list_input, container, false);
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.comment_list_layout);
		// Any press on the background takes focus away from the input box; returning false lets
		// the touch continue to the child views.
		layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					if(writeBox.isFocused()){
						writeBox.clearFocus();
					}
					break;
				}
				return false;
			}
		});

		countOfText = (TextView) view.findViewById(R.id.countOfText);

		writeBox = (CommentInputView) view.findViewById(R.id.comment_input_box);
		writeBox.setCountOfField(countOfText);
		// Challenge flag "N" allows 200 characters; any other value, null included, allows 400.
		if("N".equals(mChallengeFlg)){
			writeBox.setMaxLength(200);
		}else{
			writeBox.setMaxLength(400);
		}
		writeBox.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus == true){
					writeBox.setHint(getString( R.string.comment_hint_thanks));
				}else{
					writeBox.setHint(getString( R.string.comment_hint));
				}
			}
		});

		writeCommentBtn = (TextView) view.findViewById(R.id.writeComment);
		writeCommentBtn.setOnClickListener( this);

		// Both stay hidden until the first list response decides between showing them and showing
		// a caution through setCommentStop.
		writeBox.setVisibility(View.GONE);
		writeCommentBtn.setVisibility(View.GONE);

		mLoadingProgress = (RelativeLayout)view.findViewById( R.id.progress_layout);
		mLoadingProgress.setOnClickListener(this);

		mCaution = (TextView) view.findViewById( R.id.comment_input_caution);

		// コメント欄部分
		mCommentList = (ListView)view.findViewById(R.id.refresh_list);
		if(DrasaviaState.isLowSDK){
			mCommentList.setSelector(R.color.transparent);
		}
		// 0x000000 has zero alpha, so the scrolling cache hint is fully transparent.
		mCommentList.setCacheColorHint(0x000000);
		mCommentList.setOnScrollListener( new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState){
			}
			@Override
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ){
				if(!mIsUpdating){
					// Prefetches when the last visible row is within six of the end. Example: 20
					// rows, first visible 10, visible 5 gives 15 > 14, so page currentPageNo+1 is
					// requested if it is below totalPageCount.
					if( (firstVisibleItem + visibleItemCount) > (totalItemCount - 6) && currentPageNo < totalPageCount){
						loadComment(currentPageNo+1, false);
					}
				}
			}
		});

		mCommentList.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					if(writeBox.isFocused()){
						writeBox.clearFocus();
					}
				break;
			}
				return false;
			}
		});

		mCommentAdapter = new CommentListAdapter( getActivity(), ContentListFragment.this );
		mCommentList.setAdapter(mCommentAdapter);

		mEventGetCommentListenerOnRefresh = new EventGetCommentListenerOnRefresh();
		// Uses currentPageNo (1 here) with the full-screen progress view; initData ignores its own
		// arguments.
		initData(this.mTitleNo, this.mArticleNo, this.currentPageNo);

		EventManager.instance.addEventListener("commentwriteevent", this, true);
		EventManager.instance.addEventListener("responsereloadcomment", this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Drops clicks that arrive too soon after the previous one.
		if(DrasaviaUtil.enableClickFastCheck() == false){
			return;
		}

		switch ( v.getId() ){
		case R.id.writeComment://コメント入力
			// Not logged in: the login screen opens for a result tagged WRITE_COMMENT, and nothing
			// is posted now.
			if(!DrasaviaState.isLogin){
				DebugLog.v("not login");
				ActivityUtil.startActivityLoginForResult(getActivity(), RequestResultCode.WRITE_COMMENT);
				return;
			}
			// Guests cannot post; each button of the alert only logs its click.
			if(GlobalInfoUser.isGuest){
				DialogActivity.startActivity(getActivity(),LoginAlertFragment.newInstance("recommendAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {

					@Override
					public void onBtn1() {
						NClickUtil.nclick("plusCommonApp.DialogGuestLimitation.doneBT","","","");
					}

					@Override
					public void onBtn2() {
						NClickUtil.nclick("plusCommonApp.DialogGuestLimitation.cancelBT","","","");
					}

					@Override
					public void onBtn3() {

					}

					@Override
					public void onCancel() {
						NClickUtil.nclick("plusCommonApp.DialogGuestLimitation.closeBT","","","");
					}
				}),false, false, 9);
			}else{
			// Emoji are replaced, and any run of two or more newlines becomes exactly two; in the
			// regex replacement each backslash escapes the following newline. Example:
			// "a\n\n\n\nb" becomes "a\n\nb".
			final String comment = EmojiUtil.emojiReplaceQuestion(writeBox.getText().toString()).replaceAll("\\n\\n+", "\\\n\\\n");
			// Text that is empty or made only of newlines is refused with a toast before any
			// dialog opens.
			if(comment==null || "".equals(comment) || comment.replaceAll("\\n", "").equals("") ){
				ToastUtil.showShort(R.string.popup_comment_not_blank);
				return;
			}else{

				// The confirmation popup previews the user's profile image, nickname and the
				// cleaned text before anything is sent.
				ConfirmView confirmView = new ConfirmView(mActivity,GlobalInfoUser.getUserProfileUrl(),GlobalInfoUser.userNickname,comment);
				PopupDialog.create(mActivity)
				.setTitle(mActivity.getString(R.string.comment_conform))
				.setContent(confirmView)
				.setButton(R.string.comment_conform_yes, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// SNS再ログインでメール未登録時、コメントの投稿はメール登録を必須とする
						if("Y".equals(mChkAuth)){
							if(GlobalInfoUser.userID == null || "".equals(GlobalInfoUser.userID)){
								DebugLog.v("sns login but not regist mail");

								MailRegistDialogFragment dialog = MailRegistDialogFragment.newInstance("FROMSNS");
								dialog.show(getActivity().getSupportFragmentManager(), MailRegistDialogFragment.class.getSimpleName());

								return;
							}
							if("N".equals(GlobalInfoUser.registMail)){
								DebugLog.v("not regist mail: " + GlobalInfoUser.userID);

								MailRegistDialogFragment dialog = new MailRegistDialogFragment();
								dialog.show(getActivity().getSupportFragmentManager(),"");
								return;
							}
						}

						// -1 is treated as an unset title or article number, and then the popup
						// stays open with nothing sent.
						if(!TextUtils.isEmpty(comment) && ContentListFragment.this.mTitleNo != -1 && ContentListFragment.this.mArticleNo != -1)
						{
							// Comment Submit
							ContentListFragment.this.submitComment(comment);
							PopupDialog.close();
						}
					}
				}).show();
			}
			}
			break;
		}
	}


	/**
	 * Only comment type 0 has a hide request; for other types, or when logged out, the call does
	 * nothing.
	 */
	protected void addCommnetBlock(int commentNo) {
		if(DrasaviaState.isLogin){
			switch(mCommentType) {
			case 0:
				ApiUtil.getIns().sendCommnetBlock(commentNo, new SendCommnetBlockListener());
				break;
			default:
				break;
			}
		}
	}
	protected void deleteComment(int commentNo) {
		if(DrasaviaState.isLogin){
			switch(mCommentType) {
			case 0:
				ApiUtil.getIns().removeComment(commentNo, new RemoveCommentListener());
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Submit List Comment
	 */
	private void submitComment(String comment)
	{
			// The text is URL-encoded as UTF-8; if encoding fails, the raw text is sent instead.
			if(DrasaviaState.isLogin){
			try{
				comment = URLEncoder.encode(comment, "utf-8");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			// Add comment
			if( enableRequest ){
				mLoadingProgress.setVisibility( View.VISIBLE);
				// Reset only inside AddCommentListener, so a second confirm during the request is
				// ignored.
				enableRequest = false;
				switch(mCommentType) {
				case 0:
					ApiUtil.getIns().addComment(mTitleNo, mArticleNo, comment, new AddCommentListener());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Always starts from the current page number with the progress overlay visible.
	 */
	public void initData(int titleNo, int articleNo, int pageNo) {
		loadComment(currentPageNo, true);
	}

	// コメント一覧取得
	private void loadComment(int pageNo, boolean isUseLoadingPage) {
		// Returns before mIsUpdating is set, so an exhausted newest-first list leaves scrolling
		// free; GoodCnt sort never checks isMoreData.
		if(mSort == Sort.Update && !isMoreData){
			return;
		}
		if(isUseLoadingPage){
			mLoadingProgress.setVisibility( View.VISIBLE);
		}
		mIsUpdating = true;
		switch (mSort) {
		case Update:
			switch(mCommentType) {
			case 0:
				// For Sort.Update the pageNo argument is unused; the server continues after
				// lastCommentNo.
				ApiUtil.getIns().getCommentListNewGet( mTitleNo, mArticleNo, lastCommentNo, mEventGetCommentListenerOnRefresh);
				break;
			}
			break;
		case GoodCnt:
			switch(mCommentType) {
			case 0:
				ApiUtil.getIns().getCommentGoodCntSortList( mTitleNo, mArticleNo, pageNo, mEventGetCommentListenerOnRefresh);
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Reload Comment
	 */
	public void reload(){
		// Emptying the adapter first and then resetting page 1, isMoreData and the cursor makes
		// the next response rebuild the list from the start, not append to it.
		DebugLog.v("COMMENT reload", mCommentAdapter.getCount());
		mCommentAdapter.clear();
		mCommentAdapter.notifyDataSetChanged();
		currentPageNo = 1;
		isMoreData = true;
		lastCommentNo = 0;
		loadComment(currentPageNo, true);
	};


	// 不正報告
	@Override
	public void onBadClick(int commentNo) {
		// Logged in: BadCommentListener first asks the server whether a report is still allowed.
		// Logged out: the comment number is kept and a login is started.
		Log.e("onNoticeClick", "Notice commentNo = " + commentNo);
		if(DrasaviaState.isLogin){
			switch(mCommentType) {
			case 0:
				BadCommentListener listener = new BadCommentListener(commentNo);
				ApiUtil.getIns().badComment(commentNo, listener);
				break;
			}
		}else{
			this.commentNo = commentNo;
			ActivityUtil.startActivityLoginForResult(getActivity(), RequestResultCode.BAD_COMMENT);
		}
	}

	@Override
	public void onGoodClick(int commentNo, final TextView textView, int voPosition) {
		// Guests see the same login alert as for posting; other users go on to addGood, which
		// handles the logged-out case.
		if(GlobalInfoUser.isGuest){
			DialogActivity.startActivity(getActivity(),LoginAlertFragment.newInstance("recommendAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {

				@Override
				public void onBtn1() {
					NClickUtil.nclick("plusCommonApp.DialogGuestLimitation.doneBT","","","");
				}

				@Override
				public void onBtn2() {
					NClickUtil.nclick("plusCommonApp.DialogGuestLimitation.cancelBT","","","");
				}

				@Override
				public void onBtn3() {

				}

				@Override
				public void onCancel() {
					NClickUtil.nclick("plusCommonApp.DialogGuestLimitation.closeBT","","","");
				}
			}),false, false, 9);
		}else{
			addGood(commentNo, textView, voPosition);
		}
	}

	@Override
	public void onDeleteClick(final int commentNo) {
		// Deletion runs only after the user confirms; Cancel just closes the dialog.
		final AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
		ab.setMessage(R.string.delete_comment_tips);
		ab.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentListFragment.this.deleteComment(commentNo);
			}
		});
		ab.setNegativeButton( R.string.cancel, null );
		AlertDialog dialog = ab.create();
		dialog.show();
	}

	@Override
	public void onDestroy() {
		// Unregisters the listeners added in onCreateView so that later dispatches do not reach a
		// destroyed fragment.
		EventManager.instance.removeEventListener("commentwriteevent", this);
		EventManager.instance.removeEventListener("responsereloadcomment", this);
		if(writeBox != null){
			writeBox.destory();
		}
		super.onDestroy();
	}
	@Override
	public void onViewUserComment(long userid, String userNickName,
			String userThumnail) {
		// Opens the comment history of the tapped user, passing ID, nickname and thumbnail as
		// extras.
		Intent intent = new Intent(getActivity(), CommentHistoryActivity.class);
		intent.putExtra("comment_history_userid" , userid);
		intent.putExtra("usernickname", userNickName);
		intent.putExtra("userThumbnail", userThumnail);
		startActivity(intent);

	}

	/**
	 * The TextView and adapter position travel with the listener so that the shown count can be
	 * bumped when the like succeeds.
	 */
	private void addGood(int commentNo, TextView textView, int voPosition) {
		if(DrasaviaState.isLogin){
			switch(mCommentType) {
			case 0:
				ApiUtil.getIns().goodComment(commentNo, new GoodCommentListener(textView, voPosition));
				break;
			}
		}else{
			this.commentNo = commentNo;
			ActivityUtil.startActivityLoginForResult(getActivity(), RequestResultCode.GOOD);
		}
	}

	@Override
	public void onBadInvisibleClick(int commentNo) {
		// Logged-out users get a popup whose button starts a login with request code 8; logged-in
		// users get the per-comment dialog.
		if(!DrasaviaState.isLogin){
			PopupDialog.create(getActivity())
			.setContentText(R.string.popup_comment_invisible_login_needs)
			.setButton(R.string.popup_comment_invisible_login_ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.startActivityLoginForResult(mActivity,
							8);
				}
			})
			.show();
		}else{
			popupComment(commentNo);
		}
	}

	/*
	 * 選択されたコメントのダイアログ表示
	 */
	protected void popupComment(int commentNo) {

		// The dialog window is widened to fill the parent width before it is shown.
		final CommentCustomDialog commentCustomDialog = new CommentCustomDialog(mActivity, commentNo, this);
		final WindowManager.LayoutParams lp = commentCustomDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		commentCustomDialog.getWindow().setAttributes(lp);

		commentCustomDialog.show();
	}

	/**
	 * On success it sets RESULT_OK on the host activity, unlocks posting, clears the box and asks
	 * for a reload that scrolls to the top; on error it shows the server message and unlocks
	 * posting.
	 */
	private class AddCommentListener implements Api.IResponseListener {
		@Override
		public void onComplete(String result, Object o) {
			ToastUtil.show(R.string.commentSubmit_complete);
			mActivity.setResult(Activity.RESULT_OK);
			enableRequest = true;
			mIsScrollToTop = true;
			mLoadingProgress.setVisibility( View.GONE);
			writeBox.setText("");
			writeBox.clearFocus();
			EventManager.instance.dispatcher("responsereloadcomment");
		}

		@Override
		public void onError(ConnectState state, String errorMsg, String result, Object o) {
			ToastUtil.show(errorMsg);
			enableRequest = true;
			mLoadingProgress.setVisibility( View.GONE);
			writeBox.clearFocus();
		}
	}

	private class BadCommentListener implements Api.IResponseListener {
		private int mBadCommentNo;

		public BadCommentListener(int commentNo){
			this.mBadCommentNo = commentNo;
		}

	    @Override
	    public void onComplete(String result, Object o) {
			try {
				JSONObject json = new JSONObject(result);
				JSONObject data = json.getJSONObject("data");
				if(data.has("result")) {
					// A result of 0 means the report is allowed and opens the web report page for
					// the stored comment; any other value shows the duplicate-report popup; no
					// "result" key does nothing.
					final boolean enableReport = data.getInt("result")==0;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(enableReport) {
								final String path = GlobalInfoPath.getURLtoCommentReportWEB(mBadCommentNo);
								ActivityUtil.startActivityWebview(getActivity(), path, "");
							} else {
								PopupDialog.create(getActivity())
								.setContentText(R.string.popup_comment_duplicate_report)
								.setEnableCancel(true,true, false)
								.setButton(R.string.ok)
								.show();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }

		@Override
		public void onError(ConnectState state, String errorMsg, String result, Object o) {

		}
	}

	private class GoodCommentListener implements Api.IResponseListener {
        private int voPosition;
        private TextView mTextView;
        public GoodCommentListener(TextView textView,int position){
            voPosition = position;
            mTextView = textView;
        }
		@Override
		public void onComplete(String result, Object o) {
	        try {
	            final JSONObject json = (new JSONObject(result)).getJSONObject("data");
	            if(json.has("goodCnt")){
	                final int goodCount = json.getInt("goodCnt");
	                mActivity.runOnUiThread(new Runnable(){
	                    @Override
	                    public void run() {
	                        try{
	                            // Adds one to the displayed count and to the row's VO. Example:
	                            // "12" becomes "13". If the text is not a number string, the
	                            // server's goodCnt is shown instead.
	                            int goodcnt = Integer.valueOf((String)mTextView.getText())+1;
	                            mTextView.setText(goodcnt+"");
	                            CommentVO vo =  (CommentVO)mCommentAdapter.getItem(voPosition );
	                            vo.goodCount += 1;
	                        }catch(Exception e){
	                            mTextView.setText(goodCount+"");
	                        }
	                        ToastUtil.show(R.string.popup_comment_good);
	                    }
	                });
	            }

	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}

		@Override
		public void onError(ConnectState state, String errorMsg, String result, Object o) {
			ToastUtil.show(errorMsg);
		}
	}

	private class SendCommnetBlockListener implements Api.IResponseListener {

		@Override
		public void onComplete(String result, Object o) {
			// Guards against a response arriving after the fragment lost its activity reference.
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(R.string.popup_comment_invisible_complete);
						mIsScrollToTop = true;
						// comment list reload
						EventManager.instance.dispatcher("responsereloadcomment");
					}
				});
			}
		}

		@Override
		public void onError(ConnectState state, String errorMsg, String result, Object o) {
			if (mActivity == null) {
				return;
			}
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.show(R.string.popup_comment_invisible_already);
				}
			});
		}
	}
	private class RemoveCommentListener implements Api.IResponseListener {
		@Override
		public void onComplete(String result, Object o) {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread( new Runnable(){
		         @Override public void run(){
		        	 mIsScrollToTop = true;
		  			// The row is removed and the total decremented only if the adapter finds the
		  			// number in commentNo; the reload is dispatched either way.
		  			if(mCommentAdapter.deleteItem(commentNo)){
		  				mCommentTotalCnt--;
		  				mCommentAdapter.notifyDataSetChanged();
		  			}
		  			// comment list reload
		  			EventManager.instance.dispatcher("responsereloadcomment");
				}
			});
		}

		@Override
		public void onError(ConnectState state, String errorMsg, String result, Object o) {
		}
	}

	// get comment list
	private class EventGetCommentListenerOnRefresh implements Api.IResponseListener {
		@Override
		public void onComplete(String result, Object o) {
			// The response is parsed on the calling thread; only view and field updates are moved
			// to the UI thread.
			final CommentListVO vo = new CommentListVO(result);
			mActivity.runOnUiThread( new Runnable(){
		         @Override
		         public void run(){
		        	 mIsUpdating = false;
		  			Handler mHandler = new Handler();
		  			if(vo != null && mCommentAdapter != null &&  mCommentList != null){
			  			if(!vo.isServerError()){
				            // Order matters: server approval off shows the general caution;
				            // otherwise, with challenge flag "N", a spent single comment or a
				            // missing write permission shows its own caution; only then is the
				            // input shown.
				            if(!vo.isCmtapprove()){
				            	setCommentStop(R.string.comment_input_caution);
				            } else if(!vo.cmtenable && "N".equals(mChallengeFlg)){
				            	setCommentStop(R.string.comment_input_olny_onece_caution);
				            } else if(!isWriteFlg && "N".equals(mChallengeFlg)){
				            	setCommentStop(R.string.comment_input_no_caution);
				            } else {
				            	writeBox.setVisibility( View.VISIBLE);
				            	writeCommentBtn.setVisibility( View.VISIBLE);
				            }

				            mCommentAdapter.setCommentList(vo);
				            // These fields drive later requests: totalPageCount and currentPageNo
				            // gate onScroll, while isMoreData and lastCommentNo gate and position
				            // Update-sort loads.
				            totalPageCount = vo.getTotalPageCount();
				  			currentPageNo = vo.getCurrentPageNo();
				  			mCommentTotalCnt = vo.getTotalCount();
				  			mChkAuth = vo.getChkAuth();
				  			mCmtenable = vo.cmtenable;
				            isMoreData = vo.isMoreData();
				            lastCommentNo = vo.getLastcommentno();
				  			if(mIsScrollToTop){
				  				mIsScrollToTop = false;
				  				// Posted so that the jump to row 0 runs after the adapter change
				  				// has been laid out.
				  				mHandler.post( new Runnable(){
				 					@Override
				 					public void run() {
				 						mCommentList.setSelection(0);
				 					}
				 				});
				  			}
				  			mCommentAdapter.notifyDataSetChanged();
			  			}
		  			}

					// The progress view is hidden even when the response reported a server error.
					if(mLoadingProgress != null){
			 			mLoadingProgress.setVisibility( View.GONE);
					}
				}
			});
		}

		@Override
		public void onError(ConnectState state, String errorMsg, String result, Object o) {
			if (mActivity == null) {
				return;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the flag on failure lets the next scroll try the page again.
					mIsUpdating = false;
					if(mLoadingProgress != null){
						mLoadingProgress.setVisibility( View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Works only while the fragment is attached; it shows the given caution text and hides the
	 * input box and send button.
	 */
	private void setCommentStop(int moji){
		if(getActivity() != null && !isDetached()){
			mCaution.setVisibility(View.VISIBLE);
       		mCaution.setText(getResources().getString( moji));
       		writeBox.setVisibility(View.GONE);
       		writeCommentBtn.setVisibility(View.GONE);
	    }
	}
	/**
	 * Inflates the comment preview layout into itself and fills the profile image, nickname and
	 * comment text given to the constructor.
	 */
	public class ConfirmView extends FrameLayout{
	public ConfirmView(Context context, String path,String nickname,String comment) {
		super(context);
		initView(path, nickname, comment);
	}
	public void initView(String path,String nickname,String comment){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.common_popup_dialog_comment, this);
			ImageView profileView = (ImageView) view.findViewById(R.id.profile_image_view);
			TextView nicknameView = (TextView) view.findViewById(R.id.nickname_text_view);
			TextView commentView = (TextView) view.findViewById(R.id.comment_text_view);

			DefaultImageLoader.getInstance().displayImage(path, profileView);
			nicknameView.setText(nickname);
			commentView.setText(comment);
		}
	}

}

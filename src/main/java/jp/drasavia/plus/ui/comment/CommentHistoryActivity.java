/*
 * Shows a paged list of comment history: the signed-in user's own comments, or another user's when
 * the intent carries the extra "comment_history_userid". Each page is requested through ApiUtil
 * with a cursor taken from the last comic comment number seen so far. The response is parsed into
 * a CommentHistoryInfoListVO, appended to the shared list the adapter shows, and the scroll
 * listener asks for the next page when the list nears its end. mIsDownload lets only one page
 * request run at a time. Deleting a comment, or a "responsereloadcomment" event, resets the
 * cursors and adapter and loads again from the first page.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;

public class CommentHistoryActivity extends BaseActivity implements ICommentClickListener,EventManager.IEventListener {

	/**
	 * Page counter that starts at 1 and grows after each loaded page; the scroll listener stops
	 * paging once it passes mTotalPage.
	 */
	private int mCurrentPage = 1;
	/**
	 * Cursors sent with each history request; 0 starts from the newest comments, and after each
	 * page mComicCNo becomes the comment number of the last "C" item loaded.
	 */
	private int mComicCNo = 0,mNovelCNo = 0;
	/**
	 * Details of the tapped item, copied in the item click handler and read later by the popup
	 * button listeners.
	 */
	private int articleId,titleId;
	private ListView mListView;
	private  CommentHistoryAdapter mAdapter;
	/**
	 * True only after a page has arrived and before the next request starts; the scroll listener
	 * checks it so it cannot start overlapping requests.
	 */
	private boolean mIsDownload = false;
	/**
	 * Stays -1 until a non-empty page supplies totalPageCnt; while it is -1, mCurrentPage <=
	 * mTotalPage is false and scrolling loads nothing more.
	 */
	private int mTotalPage = -1;
	/**
	 * -1 means the viewer's own history; any other value is the user whose history is shown, which
	 * adds a profile header and hides delete buttons.
	 */
	private long userId = -1 ;
	private String articleName,titleName,ownerService;
	private View header = null;
	/**
	 * Holds every item loaded across pages; from the second page on, the adapter is given this
	 * object, so item clicks index into it.
	 */
	private CommentHistoryInfoListVO commentHistoryInfoListVO;
	private boolean isOfficial = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When the extra is missing, -1 is returned, which selects the own-history mode everywhere
		// below.
		userId = getIntent().getLongExtra("comment_history_userid", -1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_history_list);
		initView();
		initData();
		// Registered here and removed in onDestroy, so reloads only reach a live activity.
		EventManager.instance.addEventListener("responsereloadcomment", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), userId != -1 ? NClickUtil.LcsParamerter.CommentHistory : NClickUtil.LcsParamerter.CommentHistoryMine);
	}

	private void initView(){
		setActionBarTitle(R.string.comment_history);
		mListView  = (ListView)findViewById(R.id.comment_history_listview);
		// The header is added as a non-selectable row for another user's history only, so in that
		// mode every adapter position in the click handler is shifted by one.
		if(userId != -1){
			header = getLayoutInflater().inflate(R.layout.comment_history_list_header, null);
			mListView.addHeaderView(header, null, false);
		}
		mAdapter = new CommentHistoryAdapter(this,userId);
		mListView.setAdapter(mAdapter);
		mCurrentPage = 1;
		mIsDownload = false;
		commentHistoryInfoListVO = new CommentHistoryInfoListVO();
		setScrollEvent();
	}
	private void setScrollEvent(){
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 20 rows loaded, the first visible row at 10 and 5 rows visible, 15
				// > 14, so the next page is requested. Clearing mIsDownload right after the
				// request blocks further scroll callbacks until the response sets it again.
				if(mIsDownload && (firstVisibleItem + visibleItemCount > totalItemCount - 6) && (mCurrentPage <= mTotalPage)){
					initData();
					mIsDownload = false;
				}
			}
		});

	}

	private void initData() {
		// Reads the extra again rather than the field; both hold the same value.
		long userId = getIntent().getLongExtra("comment_history_userid", -1);
		if(userId == -1){
			getMyCommentList();
		}else{
			getOtherCommentList(userId);
		}


	}
	private void getOtherCommentList(final long userId) {
		ApiUtil.getIns().getUserCommentHistory(mComicCNo,mNovelCNo,userId ,new Api.IResponseListener() {

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
			}

			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				CommentHistoryInfoListVO vo = new CommentHistoryInfoListVO(ret,userId);
				// On the first page the adapter takes the new object and the shared list adopts
				// its items; later pages are appended to the shared list, which the adapter is
				// then pointed at.
				if(mAdapter.getCount() == 0){
					mAdapter.setData(vo);
					commentHistoryInfoListVO.commentHistoryList = vo.commentHistoryList;
					mAdapter.notifyDataSetChanged();
				}else{
					commentHistoryInfoListVO.commentHistoryList.addAll(vo.commentHistoryList);
					mAdapter.setData(commentHistoryInfoListVO);
					mAdapter.notifyDataSetChanged();
				}

				// Derives the next cursor from all loaded items. Example: "C" items with comment
				// numbers 50, 42 and 37 set mComicCNo to 37, the last one in the list.
				if(commentHistoryInfoListVO.commentHistoryList != null){
					List<Integer> comicCommentNoList = new ArrayList<Integer>();
					for(int index = 0; index < commentHistoryInfoListVO.commentHistoryList.size(); index ++){
						if("C".equals(commentHistoryInfoListVO.commentHistoryList.get(index).ownerService)){
							comicCommentNoList.add(commentHistoryInfoListVO.commentHistoryList.get(index).commentNo);
						}
					}
					if(comicCommentNoList.size()>0){
						mComicCNo = comicCommentNoList.get(comicCommentNoList.size()-1);
					}
				}

				if(userId != -1){
					createHeader();
				}
				// The total page count is read from the first item of each non-empty page.
				if(vo.commentHistoryList.size() != 0){
					setMTotalPage(vo.commentHistoryList.get(0).totalPageCnt);
				}

				// Set again after every page, so the handler always reads the shared list as it is
				// now.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int localposition, long id) {
						if (DrasaviaUtil.enableClickFastCheck()) {
							// skip the header row
							int position = 0;
							// Row 0 is the non-selectable header, so a tapped row 3 maps to list
							// index 2; row 0 is still mapped to 0 here.
							if(localposition == 0){
								position = 0;
							}else{
								position = localposition-1;
							}
							CommentHistoryInfoListVO.CommentHistoryInfo historyInfo = commentHistoryInfoListVO.commentHistoryList.get(position);
							titleName = historyInfo.comicTitle;
							articleName = historyInfo.storyTitle;
							articleId = historyInfo.articleId;
							titleId =historyInfo.titleNo;
							isOfficial = historyInfo.isOfficial;
							ownerService = historyInfo.ownerService;

							// Items flagged as web-only show a notice popup instead of the
							// navigation choices.
							if( historyInfo.isAppignoreflg ){
								PopupDialog.create(CommentHistoryActivity.this)
								.setContentText(R.string.web_limited_title_popup)
								.setEnableCancel(true, true, false)
								.setButton(R.string.web_limited_title_popup_button)
								.show();
							}else{

								// Offers two destinations, the article list or the article detail,
								// using the fields copied just above.
								PopupDialog.create(CommentHistoryActivity.this , 0)
								.setTitle(getResources().getString(R.string.popup_comment_article_detail_name, titleName))
								.setContent(articleName)
								.setButton(getResources().getString(R.string.popup_comment_move_article_list),new View.OnClickListener() {
									public void onClick(View btn) {
										if(DrasaviaUtil.enableClickFastCheck()){
										}
										ActivityUtil.startActivityArticleList(CommentHistoryActivity.this, titleId, isOfficial);
									}
								}, getResources().getString(R.string.popup_comment_move_detail),new View.OnClickListener() {
									public void onClick(View btn) {
										if(DrasaviaUtil.enableClickFastCheck()){
										}
										ActivityUtil.startActivityDetailMain(CommentHistoryActivity.this, titleId, articleId);

								}}).show();
							}
						}

					}
				});
				// Counts the page and re-arms paging.
				mCurrentPage++;
				mIsDownload = true;

			}

		});
	}

	private void getMyCommentList() {
		ApiUtil.getIns().getMyCommentHistory(mComicCNo,mNovelCNo,new Api.IResponseListener() {

			@Override
			public void onError(ConnectState state, String errorMessage, String ret,
					@Nullable Object delivery) {
				// Errors are shown on the top activity with the server's message.
				PopupDialog.create(BaseActivity.getTopActivity())
				.setEnableCancel(true, true,	false)
				.setContent(errorMessage)
				.setButton(R.string.ok)
				.show();
			}

			@Override
			public void onComplete(String ret, @Nullable Object delivery) {

				CommentHistoryInfoListVO vo = new CommentHistoryInfoListVO(ret);
				// An empty page shows a popup whose OK button closes this screen; the code below
				// still runs with the empty result.
				if(vo.commentHistoryList == null || vo.commentHistoryList.size() == 0){
					PopupDialog.create(BaseActivity.getTopActivity())
					.setEnableCancel(true, true,	false)
					.setContent(DrasaviaApplication.getIns().getString(R.string.comment_not_exist_history_text))
					.setButton(R.string.ok, new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					}).show();
				}
				if(mAdapter.getCount() == 0){
					mAdapter.setData(vo);
					commentHistoryInfoListVO.commentHistoryList = vo.commentHistoryList;
					mAdapter.notifyDataSetChanged();
				}else{
					commentHistoryInfoListVO.commentHistoryList.addAll(vo.commentHistoryList);
					mAdapter.setData(commentHistoryInfoListVO);
					mAdapter.notifyDataSetChanged();
				}

				if(commentHistoryInfoListVO.commentHistoryList != null){
					List<Integer> comicCommentNoList = new ArrayList<Integer>();
					for(int index = 0; index < commentHistoryInfoListVO.commentHistoryList.size(); index ++){
						if("C".equals(commentHistoryInfoListVO.commentHistoryList.get(index).ownerService)){
							comicCommentNoList.add(commentHistoryInfoListVO.commentHistoryList.get(index).commentNo);
						}
					}
					if(comicCommentNoList.size()>0){
						mComicCNo = comicCommentNoList.get(comicCommentNoList.size()-1);
					}
				}

				if(vo.commentHistoryList.size() != 0){
					setMTotalPage(vo.commentHistoryList.get(0).totalPageCnt);
				}
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (DrasaviaUtil.enableClickFastCheck()) {
							// The own-history list has no header row, so the adapter position is
							// used directly as the index.
							CommentHistoryInfoListVO.CommentHistoryInfo historyInfo = commentHistoryInfoListVO.commentHistoryList.get(position);
							if( historyInfo.isAppignoreflg ){
								PopupDialog.create(CommentHistoryActivity.this)
								.setContentText(R.string.web_limited_title_popup)
								.setEnableCancel(true, true, false)
								.setButton(R.string.web_limited_title_popup_button)
								.show();
							}else{
								int stitleName = historyInfo.titleNo;
								int sarticleId = historyInfo.articleId;
								Intent intent = new Intent();
								// Only "C" items get a target screen; for other services the
								// intent has no component and nothing is started.
								if("C".equals(historyInfo.ownerService)){
									intent.setClass(getApplicationContext(),DetailMainActivity.class);
								}
								intent.putExtra("titleNo", stitleName);
								intent.putExtra("articleNo", sarticleId);
								if(intent.getComponent() != null){
									startActivity(intent);
								}
							}
						}
					}
				});
				mCurrentPage++;
				mIsDownload = true;
			}

		});
	}



	public void onEventListener(String type, Object data) {
		if(TextUtils.equals(type, "responsereloadcomment")){
			reLoadData();
		}
	}

	/**
	 * Clears both cursors and the page count, and empties the adapter so the next response takes
	 * the first-page branch and replaces the shared list.
	 */
	public void reLoadData(){
		mComicCNo = 0;
		mNovelCNo = 0;
		mCurrentPage = 1;
		mAdapter.resetData();
		initData();
		mAdapter.notifyDataSetChanged();
	}


	public void setMTotalPage(int mTotalPage) {
		this.mTotalPage = mTotalPage;
	}

	public void onGoodClick(int commentNo, TextView txt , int voPosition) {
	}


	public void onBadClick(int commentNo) {
	}


	public void onBadInvisibleClick(int commentNo) {
	}

	/**
	 * Asks for confirmation before deleting; OK deletes the comment and closes the dialog.
	 */
	public void onDeleteClick(final int commentNo) {
		PopupDialog.create(this)
		.setTitle(getString(R.string.old_version_alert_title))
		.setContent(getString(R.string.delete_comment_tips))
		.setButton(R.string.ok , new View.OnClickListener() {
			public void onClick(View v) {
				deleteComment(commentNo);
				PopupDialog.close();
			}
		}).show();
	}


	protected void deleteComment(int commentNo) {
		ApiUtil.getIns().removeComment(commentNo, new RemoveCommentListener(commentNo));
	}
	private class RemoveCommentListener implements Api.IResponseListener {
		int commentNo;
		public RemoveCommentListener(int commentno) {
			commentNo = commentno;
		}
		public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {

		}

		public void onComplete(String ret, @Nullable Object delivery) {
			// Posts to the UI thread because the toast and the list reload touch views.
			runOnUiThread(new Runnable() {
				public void run() {
					ToastUtil.show(R.string.toast_comment_deleted);
					reLoadData();
				}
			});

		}

	}

	/**
	 * Fills the header with the nickname and thumbnail passed in the intent; an empty thumbnail
	 * string skips image loading.
	 */
	private void createHeader(){
		String nickName = getIntent().getStringExtra("usernickname");
		String userThumbnail = getIntent().getStringExtra("userThumbnail");

		TextView nicknameView =(TextView)header.findViewById(R.id.comment_history_profile_nickname);
		nicknameView.setText(nickName+"さんのコメント");

		ImageView thumbnailView = (ImageView)header.findViewById(R.id.comment_history_profile_image);
		if(!"".equals(userThumbnail)){
			DefaultImageLoader.getInstance().displayImage(userThumbnail, thumbnailView);
		}

	}

	public void onViewUserComment(long pUserNo, String profileNickname, String pathThumbnail) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.instance.removeEventListener(this);
	}
}

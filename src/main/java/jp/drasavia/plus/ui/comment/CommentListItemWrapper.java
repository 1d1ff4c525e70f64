/*
 * Binds the views of one comment row and turns taps on them into ICommentClickListener callbacks.
 * The constructor looks up the views and registers this object as click handler for the row root,
 * the like count, the notice button and the delete button. Setters fill the visible texts and also
 * store the comment number, position, user number, nickname and icon URL that onClick later passes
 * to the listener, so each callback reports the values from the most recent setter calls.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class CommentListItemWrapper implements View.OnClickListener{
	private TextView mCommentText;
	private TextView mModifyDate;
	private TextView mNickname;
	private TextView mGoodText;
	private TextView mDeleteBtn;
	private TextView mNoticBtn;
	private ImageView mThumbnail;
	private int voPosition;
	private int commentNo;
	private long userNo;
	private ICommentClickListener listener;
	private TextView dividerLine;
	private RelativeLayout mCommentHistoryLayout;
	private String nickName;
	private String userThumbnailUrl;

	public CommentListItemWrapper(View v, Context context) {
		mCommentText = (TextView)v.findViewById(R.id.comment_text_view);
		mModifyDate = (TextView)v.findViewById(R.id.modify_text_view);
		mNickname = (TextView)v.findViewById(R.id.nickname_text_view);
		mThumbnail = (ImageView)v.findViewById(R.id.profile_image_view);
		mGoodText = (TextView)v.findViewById(R.id.goodText);
		mDeleteBtn = (TextView)v.findViewById(R.id.commentDeleteBtn);
		mNoticBtn = (TextView)v.findViewById(R.id.notice_button);
		dividerLine = (TextView)v.findViewById(R.id.divider_line);
		mCommentHistoryLayout = (RelativeLayout)v.findViewById(R.id.comment_history_layout_root);
		mCommentHistoryLayout.setOnClickListener(this);
		mGoodText.setOnClickListener(this);
		mNoticBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}

	/**
	 * A null or empty URL resets the view to the bundled profile_icon instead of calling the image
	 * loader. This only displays the icon; setUserThumbnail separately stores the URL reported on
	 * clicks.
	 */
	public void setThumbnail(String url) {
		if (url != null && url.length() > 0) {
			UserIconImageLoader.getInstance().displayImage(url, mThumbnail);
		} else {
			Drawable resetDrawable = DrasaviaApplication.getIns().getResources().getDrawable(R.drawable.profile_icon);
			mThumbnail.setImageDrawable (resetDrawable);
		}
	}

	public void setComment(String text) {
		mCommentText.setText(text);
	}

	public void setMOdifyDate(String date) {
		mModifyDate.setText(date);
	}

	/**
	 * The nickname is kept as well as shown because onClick passes it to onViewUserComment.
	 */
	public void setNickname(String nickname) {
		mNickname.setText(nickname);
		nickName = nickname;
	}
	/**
	 * Appending an empty string turns the count into text, so 12 becomes "12"; passing the int
	 * straight to setText would be read as a string resource id.
	 */
	public void setGoodCount(int cnt) {
		mGoodText.setText(cnt+"");
	}
	public void setNoticeVisible(boolean visible){
		if(visible){
			mNoticBtn.setVisibility(View.VISIBLE);
		}else{
			mNoticBtn.setVisibility(View.GONE);
		}
	}
	public void setPosition(int pos) {
		voPosition = pos;
	}
	public void setCommentNo(int commentNo) {
		this.commentNo = commentNo;
	}
	public void setUserId(long userNo){
		this.userNo = userNo;
	}
	public void setUserThumbnail(String userThumbnailUrl){
		this.userThumbnailUrl = userThumbnailUrl;
	}
	public void setNotice(ICommentClickListener commentLister) {
		this.listener = commentLister;
	}

	/**
	 * Toggles the delete and notice buttons together. setNoticeVisible and setShowDivider also set
	 * the notice button, so whichever of the three runs last decides its visibility.
	 */
	public void setShowDelete(boolean canRemove) {
		if (canRemove) {
			mDeleteBtn.setVisibility(View.VISIBLE);
			mNoticBtn.setVisibility(View.VISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
			mNoticBtn.setVisibility(View.GONE);
		}
	}

	public void setShowDivider(boolean anable){
		if(anable){
			dividerLine.setVisibility(View.VISIBLE);
			mNoticBtn.setVisibility(View.VISIBLE);
		}else{
			dividerLine.setVisibility(View.GONE);
			mNoticBtn.setVisibility(View.GONE);
		}
	}

	public void setBackGroundResorce(int resrouce) {
		mCommentHistoryLayout.setBackgroundResource(resrouce);
	}
	@Override
	public void onClick(View view) {
		// No callback fires unless DrasaviaUtil.enableClickFastCheck() returns true, and none
		// fires while no listener has been given through setNotice.
		if(DrasaviaUtil.enableClickFastCheck()){
			switch (view.getId()) {
			case R.id.comment_history_layout_root:
				if(listener != null){
					listener.onViewUserComment(userNo, nickName, userThumbnailUrl);
				}
				break;
			case R.id.goodText:
				if(listener != null){
					listener.onGoodClick(commentNo,mGoodText, voPosition);
				}
				break;
			case R.id.notice_button:
				if(listener !=  null){
					listener.onBadInvisibleClick(commentNo);
				}
				break;
			case R.id.commentDeleteBtn:
				if(listener != null){
					listener.onDeleteClick(commentNo);
				}
				break;
			}
		}
	}
}

/*
 * Binds CommentHistoryInfoListVO entries to rows for CommentHistoryActivity. Each row is inflated
 * once and given a CommentHistoryListItemWrapper, stored as its tag with the activity as its
 * listener, and getView refills it from the current list every time. Delete buttons appear only
 * when userId is -1, the viewer's own history.
 */
package jp.drasavia.plus.ui.comment;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.plus.ui.adaptor.wrapper.CommentHistoryListItemWrapper;
import jp.drasavia.plus.utils.Utility;

public class CommentHistoryAdapter extends BaseAdapter {
	CommentHistoryActivity mActivity ;
	CommentHistoryInfoListVO historyList;
	long userId = -1;
	public CommentHistoryAdapter(CommentHistoryActivity activity,long userid){
		mActivity = activity;
		this.userId = userid;
	}
	@Override
	public int getCount() {
		// Reports 0 rows before setData and after resetData.
		return (historyList == null) ? 0: historyList.commentHistoryList.size();
	}
	@Override
	public Object getItem(int position) {
		return (historyList == null) ? null : historyList.commentHistoryList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every position returns 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView	= View.inflate(mActivity.getApplicationContext(), R.layout.comment_history_list_cell, null);
			CommentHistoryListItemWrapper wrapper = new CommentHistoryListItemWrapper(convertView);
			wrapper.setListener(mActivity);
			convertView.setTag(wrapper);
		}
		// Binding errors are printed and the recycled row is returned as it is, so it may still
		// show the data it had before.
		try{
			fillContent(position, convertView);
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	public void fillContent(int pos, View view) {
		CommentHistoryListItemWrapper contentView = (CommentHistoryListItemWrapper)view.getTag();

		contentView.historyTitle.setText(historyList.commentHistoryList.get(pos).comicTitle);
		contentView.articleTitle.setText(historyList.commentHistoryList.get(pos).storyTitle);
		String nowFormat = mActivity.getResources().getString(R.string.modify_date_befor);
		String returnFormat = mActivity.getResources().getString(R.string.modify_date_after);
		// The comment date is formatted with two string resources that Utility.getDateString
		// takes.
		String time = Utility.getDateString(historyList.commentHistoryList.get(pos).commentDate , nowFormat , returnFormat);
		contentView.commentDate.setText(time);
		contentView.commentText.setText(historyList.commentHistoryList.get(pos).commentText);
		contentView.goodCount.setText(""+historyList.commentHistoryList.get(pos).goodCount);
		contentView.commentIcon.setThumbnail(historyList.commentHistoryList.get(pos).commentIcon);
		contentView.setContentTypeIcon(historyList.commentHistoryList.get(pos).isMangaComment);
		contentView.setDeleteButtonVisible(userId == -1);
		contentView.setWebLimitedLabel(historyList.commentHistoryList.get(pos).isAppignoreflg);
		// The comment number and its type are stored on the wrapper so its click callbacks know
		// which comment they refer to.
		contentView.commentNo = historyList.commentHistoryList.get(pos).commentNo;
		if(historyList.commentHistoryList.get(pos).isMangaComment){
			contentView.commentType = CommentPagerAdapter.COMMENT_TYPE_TOON;
		}else{
			contentView.commentType = CommentPagerAdapter.COMMENT_TYPE_NOVEL;
		}
		// When valid is true the forced-deletion notice is shown. Its line count is only known
		// after layout, hence the post; two or more lines shrink the text to fs_11.
		if(historyList.commentHistoryList.get(pos).valid){
			contentView.forceDeletedMent.setVisibility(View.VISIBLE);
			// shrink the notice text when it wraps
			contentView.forceDeletedMent.post(new Runnable() {
				public void run() {
					if(contentView.forceDeletedMent.getLineCount() >= 2){
						contentView.forceDeletedMent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.fs_11));
					}
				}
			});
		}else{
			contentView.forceDeletedMent.setVisibility(View.GONE);
		}
	}

	/**
	 * Notifies the list itself; callers in the activity notify again afterwards.
	 */
	public void setData(CommentHistoryInfoListVO vo){
		historyList = vo;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged for the list to empty.
	 */
	public void resetData(){
		historyList = null;

	}
}

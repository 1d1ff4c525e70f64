/*
 * Keeps a list's comments in memory and binds each CommentVO to a comment_cell row through a
 * CommentListItemWrapper stored as the view's tag. setCommentList appends pages of comments. Items
 * can also be cleared, cut to the first three, or removed by comment number. The fragment given to
 * the constructor is handed to each row's wrapper through setNotice.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.utils.Utility;

/**
 * Cell用Adapter
 *
 */
public class CommentListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentVO> items;
	private ContentListFragment mFragment;

	/**
	 * This constructor leaves mFragment null, so each row's wrapper receives null through
	 * setNotice.
	 */
	public CommentListAdapter(Context context , ListView mListView) {
		mContext	= context;
		items		= new ArrayList<CommentVO>();
	}
	public CommentListAdapter(Context context , ContentListFragment fragment) {
		mContext	= context;
		items		= new ArrayList<CommentVO>();
		mFragment = fragment;
	}
	/**
	 * Appends the current page's items to those already held, without notifying the list; a null
	 * list adds nothing.
	 */
	public void setCommentList( CommentListVO list ){
		if(list != null){
			for(int i=0; i<list.getCurrentPageCount();i++ ){
				items.add(list.getCommentVO(i));
			}
		}

	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView	= View.inflate(mContext.getApplicationContext(), R.layout.comment_cell, null);
			CommentListItemWrapper wrapper = new CommentListItemWrapper(convertView,mContext);
			wrapper.setNotice(mFragment);
			convertView.setTag(wrapper);
			// Rows are made non-clickable when first created.
			convertView.setClickable(false);
		}
		try{
			fillComment(position, convertView);
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

	public void fillComment(int pos, View view) {
		CommentListItemWrapper commentView = (CommentListItemWrapper)view.getTag();
		CommentVO commentItem =  (CommentVO)this.getItem(pos);
		commentView.setPosition(pos);
		commentView.setUserId(commentItem.userNo);
		commentView.setCommentNo(commentItem.commentNo);
		commentView.setNickname(commentItem.nickname);
		commentView.setUserThumbnail(commentItem.pathThumbnail);
		String nowFormat = mContext.getResources().getString(R.string.modify_date_befor);
		String returnFormat = mContext.getResources().getString(R.string.modify_date_after);
		String time = Utility.getDateString(commentItem.modifyDate , nowFormat , returnFormat);
		commentView.setMOdifyDate(time);
		commentView.setComment(commentItem.text);
		commentView.setGoodCount(commentItem.goodCount);
		commentView.setThumbnail(commentItem.pathThumbnail);
		commentView.setShowDelete(commentItem.isSelf);
		// The divider and notice control appear only for a logged-in viewer on someone else's
		// comment; the viewer's own comments show the delete button instead.
		if(DrasaviaState.isLogin && !commentItem.isSelf){
			commentView.setShowDivider(true);
			commentView.setNoticeVisible(true);
		}else{
			commentView.setShowDivider(false);
			commentView.setNoticeVisible(false);
		}

	}
    @Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void clear(){
		if(items != null){
			items.clear();
		}

	}
	public void setSomeItems(){
		// Keeps the first three items as a view backed by the old list; it needs at least three
		// items, or subList throws.
		items = items.subList(0, 3);
	}
	public boolean deleteItem(int commentNo) {
		boolean isSuccess = false;
		if(items != null){
			// Stops right after the first removal, because going on with the loop after changing
			// the list would throw a ConcurrentModificationException.
			for(CommentVO item : items){
				if(item.commentNo == commentNo){
					items.remove(item);
					isSuccess = true;
					break;
				}
			}
		}
		return isSuccess;
	}

}

/*
 * Callbacks a comment row sends to its host, carrying the comment number or, for the row itself,
 * the author's details.
 */
package jp.drasavia.plus.ui.comment;

import android.widget.TextView;

public interface ICommentClickListener {
	public void onDeleteClick(int no);
	public void onGoodClick(int no, TextView view, int position);
	public void onBadInvisibleClick(int no);
	public void onViewUserComment(long userNo, String nickname, String userThumbnailUrl);
	public void onBadClick(int no);
}

/*
 * Holds the views of one comment history cell, along with the comment number and type of the
 * comment shown in it. The constructor looks up the views and registers this wrapper as the delete
 * button's click handler. A click then passes commentNo to the listener given to setListener, so
 * the adapter has to set both before the user can press delete.
 */
package jp.drasavia.plus.ui.adaptor.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.comment.ICommentClickListener;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

public class CommentHistoryListItemWrapper implements View.OnClickListener
{
	public TextView historyTitle;
	public TextView articleTitle;
	public TextView commentDate;
	public TextView commentText;
	public TextView goodCount;

	public ImageView deleteBnt;
	public ThumbnailImageView commentIcon;

	public TextView forceDeletedMent;

	/**
	 * Must be set to the shown comment before a click, because onClick reports this value.
	 */
	public int commentNo;
	public int commentType;

	private ICommentClickListener mCommentListener;

	public void setContentTypeIcon(boolean isMangaText)
	{
		// Puts the manga comment drawable at the left of the history title.
		historyTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_manga, 0, 0, 0);
	}

	public void setWebLimitedLabel(boolean isWebLimited)
	{
		// Shows the web-limited badge at the right of the thumbnail, or hides that badge when
		// false.
		if(isWebLimited)
		{
			commentIcon.setBulletRightImageResource(R.drawable.thumb_web_limited);
			commentIcon.setBulletRightImageVisibule(true);
		}
		else
		{
			commentIcon.setBulletRightImageVisibule(false);
		}
	}

	public CommentHistoryListItemWrapper(View root)
	{
		historyTitle = (TextView)root.findViewById(R.id.comment_history_title);
		articleTitle = (TextView)root.findViewById(R.id.comment_history_article_title);
		commentDate = (TextView)root.findViewById(R.id.comment_history_date);
		commentText = (TextView)root.findViewById(R.id.comment_history_comment);
		goodCount = (TextView)root.findViewById(R.id.comment_history_goodcount);

		deleteBnt = (ImageView)root.findViewById(R.id.commentDeleteBtn);
		// Only the delete button is registered with this listener, so every onClick is a delete
		// request.
		deleteBnt.setOnClickListener(this);
		commentIcon = (ThumbnailImageView)root.findViewById(R.id.comment_history_thumbnail_image);

		forceDeletedMent = (TextView)root.findViewById(R.id.comment_force_deleted_ment);
	}

	public void setDeleteButtonVisible(boolean visible)
	{
		deleteBnt.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setListener(ICommentClickListener listener)
	{
		mCommentListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// setListener must have been called before the first click.
		mCommentListener.onDeleteClick(commentNo);

	}
}

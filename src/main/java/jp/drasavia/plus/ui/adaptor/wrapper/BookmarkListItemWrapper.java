/*
 * Holds the views of one bookmark list cell, looked up once from the cell's root view, so an
 * adapter can set the titles, the thumbnail and the edit-mode checkbox without searching the view
 * tree again. The two thumbnail setters switch which image view shows, and checkBoxVisible keeps a
 * hidden checkbox unchecked.
 */
package jp.drasavia.plus.ui.adaptor.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

public class BookmarkListItemWrapper
{
	private TextView mTitleTextView;
	private TextView mArticleTitleTextView;
	private ThumbnailImageView mThumbnail;
	private ThumbnailImageView mStoreThumbnail;

	private LinearLayout mCheckLayout;
	private CheckBox mCheckBox;

	public BookmarkListItemWrapper(View root)
	{
		mArticleTitleTextView = (TextView)root.findViewById(R.id.title_text_view);
		// The article title goes to the title view, and the plain title goes to the synopsis view.
		mTitleTextView = (TextView)root.findViewById(R.id.synopsis_text_view);
		mThumbnail = (ThumbnailImageView)root.findViewById(R.id.thumbnail_image_view);
		mStoreThumbnail = (ThumbnailImageView)root.findViewById(R.id.store_thumbnail_image_view);

		mCheckLayout = (LinearLayout)root.findViewById(R.id.check_box_layout);
		mCheckBox = (CheckBox)root.findViewById(R.id.check_box);

	}

	/**
	 * After either thumbnail setter runs, only one of the two thumbnail views is visible.
	 */
	public void setThumbnail(String path){
		mStoreThumbnail.setVisibility(View.GONE);
		mThumbnail.setVisibility(View.VISIBLE);
		mThumbnail.setThumbnail(path);
	}

	public void setStoreThumbnail(String path){
		mThumbnail.setVisibility(View.GONE);
		mStoreThumbnail.setVisibility(View.VISIBLE);
		mStoreThumbnail.setThumbnail(path);
	}

	public void setArticleTitle(String title){
		mArticleTitleTextView.setText(title);
	}

	public void setTitle(String title){
		mTitleTextView.setText(title);
	}

	/**
	 * Passing GONE also unchecks the box, so a hidden box never stays checked; any other value
	 * only changes visibility.
	 */
	public void checkBoxVisible(int isVisible){
		if (isVisible == LinearLayout.GONE) {
			mCheckBox.setChecked(false);
		}

		mCheckLayout.setVisibility(isVisible);
	}

	public void setChecked(boolean isChecked){
		mCheckBox.setChecked(isChecked);
	}

	public CheckBox getCheckBox(){
		return mCheckBox;
	}

}

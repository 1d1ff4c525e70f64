/*
 * Holds the views of one favorite or bookshelf title cell, and turns raw title data into what they
 * show. It sets the title and artist text, a formatted update date, the bell image, the status
 * icon, and the choice between two thumbnail views. FavoriteListAdapter creates one for each drawn
 * cell and calls these setters from fillContentAll. One shared image view holds the up, rest and
 * holiday states, so the last setter called decides what it shows.
 */
package jp.drasavia.plus.ui.adaptor.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.DisplayUtil;

public class FavListItemWrapper
{
	private TextView mTitleTextView;
	private TextView mAuth;
	private ThumbnailImageView mThumbnail;
	/**
	 * The status icon shared by setIconUp, setIconReset and setIconHoliday; each call replaces the
	 * image and visibility set by the one before it.
	 */
	private ImageView mNewIcon;
	public TextView mUpdated;
	public ImageView mBellImageView;

	private ThumbnailImageView mStoreThumbnail;

	private LinearLayout mBellImageLayout;
	private LinearLayout mCheckLayout;
	private CheckBox mCheckBox;


	public FavListItemWrapper(View root)
	{
		mTitleTextView = (TextView)root.findViewById(R.id.title_text_view);
		mThumbnail = (ThumbnailImageView)root.findViewById(R.id.thumbnail_image_view);
		mStoreThumbnail = (ThumbnailImageView)root.findViewById(R.id.store_thumbnail_image_view);

		mNewIcon = (ImageView)root.findViewById(R.id.new_image_icon);

		mAuth = (TextView)root.findViewById(R.id.auther_text_view);

		mUpdated = (TextView)root.findViewById(R.id.update_date);

		mBellImageView = (ImageView)root.findViewById(R.id.push_on_off_icon);
		mBellImageLayout = (LinearLayout)root.findViewById(R.id.push_on_off_layout);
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

	public void setTitle(String title){
		mTitleTextView.setText(title);
	}

	public void setArtistName(String name){
		mAuth.setText(name);
	}

	public void setDate(long date){

		// Reads epoch milliseconds in the default time zone and shows them as year.month.day;
		// Calendar counts months from 0, so January's 0 becomes 1 before padding.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);

		int y = calendar.get( Calendar.YEAR );
		String m = DisplayUtil.pad( calendar.get( Calendar.MONTH ) + 1);
		String d = DisplayUtil.pad( calendar.get( Calendar.DATE ) );

		StringBuilder sb = new StringBuilder();
		sb.append(y);sb.append(".");
		sb.append(m);sb.append(".");
		sb.append(d);

		mUpdated.setText(sb.toString());
	}

	/** 更新アイコン true:表示 false:非表示 */
	public void setIconUp(boolean isUp){
		if(isUp){
			mNewIcon.setImageResource(R.drawable.up);
			mNewIcon.setVisibility(View.VISIBLE);
		}else{
			mNewIcon.setVisibility(View.GONE);
		}
	}

	/** 休載アイコン */
	public void setIconReset(boolean isRest){
		if(isRest){
			mNewIcon.setImageResource(R.drawable.rest);
			mNewIcon.setVisibility(View.VISIBLE);
		}else{
			mNewIcon.setVisibility(View.GONE);
		}
	}

	/** 休載アイコン */
	public void setIconHoliday(boolean isHoliday){
		// Shows the same rest drawable as setIconReset.
		if(isHoliday){
			mNewIcon.setImageResource(R.drawable.rest);
			mNewIcon.setVisibility(View.VISIBLE);
		}else{
			mNewIcon.setVisibility(View.GONE);
		}
	}


	public void checkBoxVisible(int isVisible){
		// Passing GONE also unchecks the box, and this fires any change listener attached to it.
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

	public LinearLayout getBellLayout(){
		return mBellImageLayout;
	}

	/** ベルアイコンのON/OFFを指定 */
	public void setBellView(boolean isOn)
	{
		// true shows the active bell image and false the off image; the bell's visibility is left
		// unchanged.
		mBellImageView.setImageResource((isOn ? R.drawable.notifications_active : R.drawable.notifications_off));
	}
}

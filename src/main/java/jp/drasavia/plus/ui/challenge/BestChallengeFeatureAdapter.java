/*
 * Turns a BestChallengeFeatureListVO into list rows, handing count and item lookup straight to it.
 * getView binds each row's thumbnail, new badge, title and description. It reuses recycled rows
 * through a ViewHolder kept as the view's tag, and BestChallengeFeatureActivity also reads that
 * tag in its click handler.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

public class BestChallengeFeatureAdapter extends BaseAdapter {

	private Context mContext;
	private BestChallengeFeatureListVO mListvo;
	
	public BestChallengeFeatureAdapter( Context context, BestChallengeFeatureListVO listvo ) {
		mContext = context;
		mListvo = listvo;
	}

	@Override
	public int getCount() {
		return mListvo.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mListvo.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById happen only for a new row; recycled rows get their holder
		// back from the tag.
		if( convertView == null ){
			convertView = View.inflate( mContext, R.layout.challenge_feature_page_cell_layout, null );

			holder = new ViewHolder();
			holder.mFeatureThumbnailView = (ThumbnailImageView)convertView.findViewById( R.id.thumbnail_image_view );
			holder.mTitleTextView = (TextView)convertView.findViewById( R.id.title_text_view );
			holder.mSynopsisTextView = (TextView)convertView.findViewById( R.id.synopsis_text_view );
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		BestChallengeFeatureVO vo = mListvo.getItem(position);
		holder.mFeatureThumbnailView.setThumbnail( vo.bannerLargePath );
		// The badge is set both on and off because a recycled row may still show the previous
		// item's badge.
		if( vo.isNew ){
			holder.mFeatureThumbnailView.setIconNew(true);
		}else{
			holder.mFeatureThumbnailView.setIconNew(false);
		}
		holder.mTitleTextView.setText( vo.title );
		holder.mSynopsisTextView.setText(vo.desc);
		return convertView;
	}
	
	/**
	 * Public and static so the activity can cast a row's tag to it and clear the badge in place.
	 */
	public static class ViewHolder {
		ThumbnailImageView mFeatureThumbnailView;
		TextView mTitleTextView;
		TextView mSynopsisTextView;
	}
}

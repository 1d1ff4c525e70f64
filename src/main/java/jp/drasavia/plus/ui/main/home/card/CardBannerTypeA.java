/*
 * Shows a banner card whose cells hold either a remote image or an ad view, each sized from the
 * item's "hrate". setData decides whether the card appears at all and passes the anonymous adapter
 * to createContentView. The adapter then reads the mListContent, columns and line fields set up by
 * the base class. On a non-smartphone with fewer items than the configured column count, the card
 * is hidden rather than showing a partial row.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.ad.imobile.IMobileView;
import jp.drasavia.core.State;
import jp.drasavia.plus.R;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBannerTypeA extends BaseCardView {

	public CardBannerTypeA(Context _context,View _view) {
		super(_context,_view);
	}

	@Override
	public void setData(JSONObject _data) {
		super.setData(_data);
		// Tablet rule: with 3 columns and only 2 items the card is hidden; on a smartphone the
		// card is built whatever the item count.
		if(State.isSmartphone == false && mListContent.length() < getContext().getResources().getInteger(R.integer.card_banner_a_columns)){
			setVisibleGone();
		}else {
			createContentView(i_contentAdapter, R.integer.card_banner_a_columns, R.integer.card_banner_a_line,0,0);
			((LinearLayout.LayoutParams)mContentView.getLayoutParams()).setMargins(0, 0, 0, 0);
			setVisibleContentBottomMargin(false);
			setVisibleCardBottomBorder(false);
		}
	}

	private BaseAdapter i_contentAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			int count = columns * line;
			if(count > mListContent.length()) {
				count = mListContent.length();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			try {
				obj = mListContent.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is built only when no recycled view is given. A non-null convertView is
			// returned as it is, and a null mListContent yields null.
			if(convertView == null && mListContent != null) {
				FrameLayout view = null;
				try {
					view = new FrameLayout(getContext());
				} catch (Exception e) {
					return convertView;
				}
				try{
					view.setForeground(DrasaviaUtil.getResDrawable(getContext(),R.drawable.list_selector_default));

					JSONObject data = mListContent.getJSONObject(position);

					float hrate = getFloat(data,"hrate");
					// Height follows the screen width, not the cell width: a 1080 px wide display
					// with hrate 0.5 gives 540 px.
					int height = (int)(DisplayUtil.getDisplayWidth(getContext()) * hrate);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

					setScheme(view, data);

					String imbltaga = JSONUtil.get(data,"imbltaga","");
					// The ad branch runs only on smartphones with a non-empty "imbltaga" tag. The
					// request is logged before the view loads, and load needs the context to be an
					// Activity.
					if(imbltaga.isEmpty() == false && State.isSmartphone == true) {
						NClickUtil.nclick("plusCommonApp.Home.AD.Request", "","",sno,"iMobile");
				        IMobileView imobileView = new IMobileView(getContext());
				        view.addView(imobileView,param);
				        imobileView.load((Activity) getContext(),imbltaga);
					}else {
				        CustomImageView i_image = new CustomImageView(getContext());
				        i_image.setRate(getFloat(data, "hrate"));
				        i_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				        String pathThm = getString(data, "thm");
				        view.addView(i_image,param);
				        DefaultImageLoader.getInstance().displayImage(pathThm, i_image);
					}
				}
				catch(Exception e) {
					convertView = view;
					return convertView;
				}
				convertView = view;
			}
			return convertView;
		}
	};
}

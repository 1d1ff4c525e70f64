/*
 * Builds a ranking card whose rows show a center-cropped thumbnail, a one-based rank number, a
 * title, a subtitle and an optional formatted count, from the entries of mListContent. setData
 * passes a ContentAdapter and the card_rank_a grid sizes to createContentView. The adapter
 * inflates and fills each row only when no recycled view is given.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ColorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ランキングカード
 */
public class CardRankTypeA extends BaseCardView {

	public CardRankTypeA(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);
		createContentView(new ContentAdapter(), R.integer.card_rank_a_columns, R.integer.card_rank_a_line, 16, 1);
	}

	private class ContentAdapter extends BaseAdapter {

		public ContentAdapter() {}

		@Override
		public int getCount() {
			// The row count is capped at the number of entries.
			int cnt = columns * line;
			if (cnt > mListContent.length()) {
				cnt = mListContent.length();
			}
			return cnt;
		}

		@Override
		public Object getItem(int position) {
			JSONObject json = null;
			try {
				json = mListContent.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.card_rank_a, null);
					JSONObject json = mListContent.getJSONObject(position);
					String url = getString(json, "thm");
					ImageView iv = (ImageView) convertView.findViewById(R.id.card_rank_image);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					TextView rank = (TextView) convertView.findViewById(R.id.card_rank_text);
					TextView title = (TextView) convertView.findViewById(R.id.text_title);
					TextView sub = (TextView) convertView.findViewById(R.id.text_sub);
					TextView count = (TextView)convertView.findViewById(R.id.card_rank_count);
					// The count is hidden up front and shown only once description parses as an
					// integer.
					count.setVisibility(View.GONE);
					title.setTextColor(colorA85);
					sub.setTextColor(colorA70);
					rank.setTextColor(ColorUtil.getAlphaColor(colorFont, 1f));

					title.setText(getString(json, "title"));
					sub.setText(getString(json, "subtitle"));
					// order is zero-based, so an order of 0 is shown as rank 1.
					rank.setText("" + (getInt(json, "order") + 1));

					String description = getString(json, "description");
					// An empty description leaves the count hidden.
					if(!description.equals("")){
						try{
							// Formats with grouping separators and a minimum width of 3 in the
							// default locale: in an English locale 1234 becomes "1,234" and 5
							// becomes "  5". Text that is not an int, or is out of int range,
							// keeps the count hidden.
							count.setText(String.format("%1$,3d", Integer.parseInt(description)));
							count.setVisibility(View.VISIBLE);
						}catch(NumberFormatException e){
							count.setVisibility(View.GONE);
						}
					}
						
					DefaultImageLoader.getInstance().displayImage(url, iv);
				}
			} catch (JSONException e) {
				// A JSON error returns the inflated row with whatever fields were set before it.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}

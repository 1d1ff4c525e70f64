/*
 * Builds a notice card whose grid cells each show a thumbnail, a colored category label, a title,
 * a subtitle and a description taken from the JSON entries of mListContent. setData hands a
 * ContentAdapter and the card_notice_a grid-size resources to createContentView. The adapter's
 * getView builds each cell through createView, which on smartphones also appends compact text rows
 * for further entries through createSubView. Both builders set the label text first, then call
 * setTypeColor, which picks the color from that text, and finally setScheme on the built view.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お知らせカードtype1(画像あり/タイトル/サブタイトル/説明)
 */
public class CardNoticeTypeA extends BaseCardView {

	public CardNoticeTypeA(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);
		// The content container's padding is zeroed before the adapter is attached.
		mContentView.setPadding(0, 0, 0, 0);
		createContentView(new ContentAdapter(), R.integer.card_notice_a_columns, R.integer.card_notice_a_line, 0, 0);
	}

	private class ContentAdapter extends BaseAdapter {

		public ContentAdapter() {}

		@Override
		public int getCount() {
			// Returns the full grid size without capping it at mListContent's length; a cell past
			// the end makes createView's getJSONObject throw, which is caught, so that cell stays
			// as the bare inflated layout.
			return columns * line;
		}

		@Override
		public Object getItem(int position) {
			JSONObject json = null;
			try {
				// A missing or non-object entry makes this return null instead of throwing.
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
			// Cells are built only once; a recycled convertView is returned unchanged, so its
			// content is never rebound to the new position.
			if (convertView == null) {
				convertView = createView(State.isSmartphone, position);
			}
			return convertView;
		}
	}

	private View createView(boolean isSmartphone, int position) {

		View v = View.inflate(getContext(), R.layout.card_notice_a, null);

		try {
			JSONObject json = mListContent.getJSONObject(position);

			String url = getString(json, "thm");

			CustomImageView iv = (CustomImageView) v.findViewById(R.id.card_notice_image);
			TextView type = (TextView) v.findViewById(R.id.card_notice_type_text);
			RelativeLayout typeLayout = (RelativeLayout) v.findViewById(R.id.card_notice_type_layout);

			TextView title = (TextView) v.findViewById(R.id.card_notice_title_text);
			TextView date = (TextView) v.findViewById(R.id.card_notice_date_text);
			TextView desc = (TextView) v.findViewById(R.id.card_notice_desc_text);

			type.setText(getString(json, "category"));
			title.setText(getString(json, "title"));
			date.setText(getString(json, "subtitle"));
			desc.setText(getString(json, "description"));

			// Must run after type.setText, because setTypeColor chooses the color from the label's
			// current text.
			setTypeColor(type, typeLayout);

			// The image view's rate is set from hrate before the load is started.
			iv.setRate(getFloat(json, "hrate"));
			DefaultImageLoader.getInstance().displayImage(url, iv);

			setScheme(v, json);

			// MEMO 2行目以降
			if (isSmartphone) {
				LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.card_notice_desc_text_layout);
				// Extra rows always come from entries 1 up to cnt-1, whatever this cell's position
				// is. With 5 entries cnt is capped to 3, so entries 1 and 2 are added, and entry
				// 2, being last, hides its bottom margin. With a single entry nothing is added.
				int cnt = mListContent.length();
				// MEMO 最再掲数は3件
				if (cnt > 3) {
					cnt = 3;
				}
				for (int i = 1; i < cnt; ++i) {
					layout1.addView(createSubView(i, i == cnt - 1));
				}
			}
		} catch (JSONException | NullPointerException e) {
			// A JSON error or a null view leaves the layout partly filled, and it is still
			// returned.
			e.printStackTrace();
		}
		return v;
	}

	private View createSubView(int position, boolean invisibleMargin) {
		View v = View.inflate(getContext(), R.layout.include_card_notice_text, null);
		try {
			JSONObject json = mListContent.getJSONObject(position);
			TextView type = (TextView) v.findViewById(R.id.card_notice_type_text);
			RelativeLayout typeLayout = (RelativeLayout) v.findViewById(R.id.card_notice_type_layout);

			TextView title = (TextView) v.findViewById(R.id.card_notice_title_text);
			TextView date = (TextView) v.findViewById(R.id.card_notice_date_text);
			// The last appended row drops its bottom spacer.
			if (invisibleMargin == true) {
				((RelativeLayout) v.findViewById(R.id.include_card_notice_bottom_margin)).setVisibility(View.GONE);
			}

			type.setText(getString(json, "category"));
			title.setText(getString(json, "title"));
			date.setText(getString(json, "subtitle"));

			setTypeColor(type, typeLayout);
			setScheme(v, json);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		return v;
	}

	private void setTypeColor(TextView view, RelativeLayout typeLayout) {
		Resources res = getContext().getResources();
		String type = view.getText().toString();
		// The color stays 0 when the text matches none of the categories, giving transparent text
		// and a transparent layout background.
		int c = 0;
		try {
			if (type.equals(res.getString(R.string.notice_list_notice))) {
				c = Color.parseColor("#ff3c00");
			} else if (type.equals(res.getString(R.string.notice_list_importance))) {
				c = Color.parseColor("#e60012");
			} else if (type.equals(res.getString(R.string.notice_list_events))) {
				c = Color.parseColor("#8957a1");
			} else if (type.equals(res.getString(R.string.notice_list_maintenance))) {
				c = Color.parseColor("#30c6a8");
			} else if (type.equals(res.getString(R.string.notice_list_cartoon_introduction))) {
				c = Color.parseColor("#00a8ff");
			} else if (type.equals(res.getString(R.string.notice_list_novel_introduction))) {
				c = Color.parseColor("#c000ff");
			}
		} catch (Exception e) {}
		// The category color goes to the label's text and to the surrounding layout, while the
		// label itself is painted with colorCard.
		view.setTextColor(c);
		view.setBackgroundColor(colorCard);
		typeLayout.setBackgroundColor(c);
	}
}

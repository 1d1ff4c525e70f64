/*
 * Builds a notice card whose grid cells each show a thumbnail, a title and a subtitle from the
 * entries of mListContent. setData passes a ContentAdapter and the card_notice_b grid-size
 * resources to createContentView, then turns off the content bottom margin. The adapter inflates
 * and fills each cell once.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お知らせカード(画像あり/タイトル/サブタイトル)
 */
public class CardNoticeTypeB extends BaseCardView {

	public CardNoticeTypeB(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);
		createContentView(new ContentAdapter(), R.integer.card_notice_b_columns, R.integer.card_notice_b_line, 0, 16);
		this.setVisibleContentBottomMargin(false);
	}

	private class ContentAdapter extends BaseAdapter {

		public ContentAdapter() {}

		@Override
		public int getCount() {
			// Caps the cell count at the number of entries. For example, a grid of 2 columns by 2
			// lines with 3 entries yields 3 cells, so getView never asks for an index past the
			// array.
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
				// Returns null when the entry is missing or not an object.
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
			// Only a freshly inflated view is filled; recycled views are returned with their
			// earlier content.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.card_notice_b, null);
				try {
					JSONObject json = mListContent.getJSONObject(position);
					String url = getString(json, "thm");
					ImageView imageView = (ImageView) convertView.findViewById(R.id.card_notice_image);
					TextView title = (TextView) convertView.findViewById(R.id.card_notice_title_text);
					TextView sub = (TextView) convertView.findViewById(R.id.card_notice_sub_text);
					title.setText(getString(json, "title"));
					sub.setText(getString(json, "subtitle"));
					DefaultImageLoader.getInstance().displayImage(url, imageView);
					setScheme(convertView, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}

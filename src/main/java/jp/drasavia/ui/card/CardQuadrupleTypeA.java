/*
 * Builds a card of tiles from the entries of mListContent, each tile a vertical stack of a
 * thumbnail layout with a title below it. setData passes a ContentAdapter and the card_quadruple_a
 * grid sizes to createContentView. The adapter creates each tile once, in code rather than from a
 * layout file, and reuses recycled tiles without rebinding them.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カードtype1(タイトルタイプ)
 */
public class CardQuadrupleTypeA extends BaseCardView implements AdapterView.OnItemClickListener {

	public CardQuadrupleTypeA(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);
		createContentView(new ContentAdapter(), R.integer.card_quadruple_a_columns, R.integer.card_quadruple_a_line, 16, 16);
	}

	private class ContentAdapter extends BaseAdapter {

		public ContentAdapter() {}

		@Override
		public int getCount() {
			// The cell count is the smaller of columns times line and the number of entries.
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
					// The layout is created before the entry is read, so a JSON failure still
					// returns an empty vertical LinearLayout.
					convertView = new LinearLayout(getContext());
					((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
					JSONObject json = mListContent.getJSONObject(position);
					// An empty string is passed as the default for absent thm and icon keys.
					String pathThm = JSONUtil.get(json, "thm", "");
					String pathIcon = JSONUtil.get(json, "icon", "");
					((LinearLayout) convertView).addView(DisplayUtil.createThumnailLayout(getContext(), contentsAspect, pathThm, pathIcon));
					TextView tv = DisplayUtil.createTextViewResSize(getContext(), R.dimen.fs_12, colorA50, 2, 2, JSONUtil.get(json, "title", ""));
					// 8 dp is converted to pixels for the display density and used as top padding
					// between the thumbnail and the title.
					tv.setPadding(0, (int) DisplayUtil.convertDpToPixel(8, getContext()), 0, 0);
					((LinearLayout) convertView).addView(tv);
				}
			} catch (Exception e) {
				// Any exception is printed, and the view built so far is returned.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}

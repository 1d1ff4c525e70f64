/*
 * Builds a horizontal reading-history card from locally stored last-read articles rather than from
 * server-supplied contents. setData queries ArticleDAO for the store or non-store service and
 * turns each ArticleState into a JSON content item. It also adds two header entries, a title and a
 * more-link, and writes them all into the card data. Only then does it call super.setData and
 * createContentView. ContentAdapter renders each cell from mListContent, using the base class's
 * text colours and aspect ratio.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardHistoryTypeA extends BaseCardView implements AdapterView.OnItemClickListener{

	public CardHistoryTypeA(Context _context,View _view) {
		super(_context,_view);
	}

	@Override
	public void setData(JSONObject _data) {
		try {
			ArticleDAO.Service service = isStoreType ? ArticleDAO.Service.STORE : ArticleDAO.Service.Toon;
			List<ArticleState> posList = ArticleDAO.getInstance(getContext()).selectLastReadArticleListForCard(service);
			int cnt = posList.size();
			// With fewer articles than the configured column count nothing is built and
			// super.setData is never called. Any exception in this block is swallowed with the
			// same result.
			if( cnt >= getContext().getResources().getInteger(R.integer.card_horizontal_a_columns) ) {
				int cardtype = _data.getInt("cardtype");
				int cardorder = _data.getInt("cardorder");
				int cardno = _data.getInt("cardno");

				JSONArray i_listContent = new JSONArray();
				for (int i = 0; i < cnt; i++) {
					JSONObject obj = new JSONObject();
					ArticleState state = posList.get(i);
					obj.put("icon", "");
					obj.put("title",state.getTitleName());
					obj.put("thm",state.getTitleThumbnailPath());
					// The tracking code joins card number, order, the index twice, and type:
					// cardno 3, cardorder 5, i 2 and cardtype 7 give "3_5_2_2_7".
					obj.put("sno",cardno + "_" + cardorder + "_" + i + "_" + i + "_" + cardtype);
					obj.put("order",i);
					// Store thumbnails are 480x684, so hrate is 684/480 = 1.425; the literal is
					// that value as a float widened to double. Other thumbnails are square, with
					// rate 1.
					if(isStoreType == true) {
						obj.put("thmw", 480);
						obj.put("thmh",684);
						obj.put("hrate",1.4249999523162842);
					}else {
						obj.put("thmw", 360);
						obj.put("thmh",360);
						obj.put("hrate",1);
					}
					if(isStoreType == true) {
						obj.put("contenturl","comicoplus://storearticlelist?titleno=" + state.getTitleNo());
					}else {
						// The non-store link also carries a Y or N flag taken from isBcFlg.
						obj.put("contenturl","comicoplus://articlelist?titleno=" + state.getTitleNo() + "&cf="+(state.isBcFlg() == true ? "Y" : "N"));
					}
					obj.put("subtitle",state.getAuthorName());
					i_listContent.put(obj);
				}
				_data.put("contents", i_listContent);

				JSONArray i_listHeader = new JSONArray();
				JSONObject obj_header = new JSONObject();
				obj_header.put("title", getContext().getResources().getString(R.string.tab_bookshelf_history));
				// Header codes put "H" in the index slot: "3_5_H_0_7" for the title and
				// "3_5_H_1_7" for the more-link.
				obj_header.put("sno",cardno + "_" + cardorder + "_H" + "_" + "0"+ "_" + cardtype);
				obj_header.put("order", 0);
				i_listHeader.put(obj_header);

				JSONObject obj_header_one = new JSONObject();
				obj_header_one.put("title",getContext().getResources().getString(R.string.more_view));
				obj_header_one.put("sno",cardno + "_" + cardorder + "_H" + "_" + "1"+ "_" + cardtype);
				obj_header_one.put("order", 1);
				if(isStoreType == true) {
					obj_header_one.put("contenturl","comicoplus://bookshelf?type=history&page=2");
				}else {
					obj_header_one.put("contenturl","comicoplus://bookshelf?type=history");
				}
				i_listHeader.put(obj_header_one);
				_data.put("header", i_listHeader);

				// contents and header must already be in _data when it reaches the base class.
				super.setData(_data);
				createContentView(i_contentAdapter, R.integer.card_horizontal_a_columns, R.integer.card_horizontal_a_line,8,4);

			}
		} catch (Exception e) {

		}
	}

	private class ContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always reports the full grid size, columns times line, whatever the number of items.
			return columns * line;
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
			// Views are filled only on first creation; a recycled view comes back unchanged.
			if(convertView == null) {
				try {
					convertView = View.inflate(getContext(), R.layout.card_horizontal_a, null);
					JSONObject data = mListContent.getJSONObject(position);
					String pathThm = getString(data, "thm");
					String pathIcon = getString(data,"icon");

					CustomImageView					i_image = (CustomImageView)convertView.findViewById(R.id.card_horizontal_image);
					ImageView						i_icon = (ImageView)convertView.findViewById(R.id.card_horizontal_icon);
					TextView						i_title = (TextView)convertView.findViewById(R.id.text_title);
					TextView						i_sub = (TextView)convertView.findViewById(R.id.text_sub);

					i_title.setTextColor(colorA85);
					i_sub.setTextColor(colorA50);
					i_title.setText(getString(data, "title"));
					i_sub.setText(getString(data, "subtitle"));

					i_image.setRate(contentsAspect);

					DefaultImageLoader.getInstance().displayImage(pathThm, i_image);
					// Icons are loaded only for values containing "http". The items built in
					// setData carry an empty icon, so this load is skipped for them.
					if(pathIcon.length() > 0 && pathIcon.contains("http")) DefaultImageLoader.getInstance().displayImage(pathIcon, i_icon);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private ContentAdapter i_contentAdapter = new ContentAdapter();
}

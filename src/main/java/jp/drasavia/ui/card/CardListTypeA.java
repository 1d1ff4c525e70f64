/*
 * Renders the card's items as list rows, each with a thumbnail, an optional icon and three text
 * lines. The rows sit in a grid from createContentView, with counts from integer resources and the
 * arguments 16 and 4. Each new row is inflated from card_list_a and filled from the item's JSON;
 * recycled rows are returned unchanged.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CardListTypeA extends BaseCardView{

    public CardListTypeA(Context context, View parent) {
        super(context, parent);
    }

    @Override
    public void setData(JSONObject param) {
        super.setData(param);

        createContentView(new ContentAdapter(), R.integer.card_list_a_columns, R.integer.card_list_a_line, 16,4);

    }

    private class ContentAdapter extends BaseAdapter{

        public ContentAdapter(){
        }

        @Override
        public int getCount() {

            // At most columns * line rows: a 1-column, 3-line card with 10 items shows 3.
            int count = columns * line;
            // 件数がcountより小さい場合は件数で
            if( count > mListContent.length() ){
                count = mListContent.length();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {

            // Null is returned for an entry that is not a JSON object.
            JSONObject jsonObject = null;
            try {
                jsonObject = mListContent.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                try {
                    View v = View.inflate(getContext(), R.layout.card_list_a, null);
                    // Set before the JSON read, so a JSONException returns the empty inflated row
                    // instead of null.
                    convertView = v;
                    JSONObject json = mListContent.getJSONObject(position);
                    String url = getString(json,"thm");
                    String pathIcon = getString(json,"icon");

                    // The icon is looked up by the card_horizontal_icon id inside the card_list_a
                    // layout.
                    CustomImageView iv =  (CustomImageView)v.findViewById(R.id.card_list_image);
                    CustomImageView icon =  (CustomImageView)v.findViewById(R.id.card_horizontal_icon);

                    TextView title = (TextView)v.findViewById(R.id.text_title);
                    TextView sub = (TextView)v.findViewById(R.id.text_sub);
                    TextView desc = (TextView)v.findViewById(R.id.text_desc);

                    title.setTextColor(colorA85);
                    sub.setTextColor(colorA70);
                    desc.setTextColor(colorA50);

                    title.setText(getString(json, "title"));
                    sub.setText(getString(json, "subtitle"));
                    // All three texts stay visible even when empty, unlike the horizontal type A
                    // tile, which collapses empty ones.
                    desc.setText(getString(json, "description"));

                    // The thumbnail takes the card-wide contentsAspect.
                    iv.setRate( contentsAspect );
                    DefaultImageLoader.getInstance().displayImage(url, iv);

                    // The icon loads only when its path is non-empty and contains http; otherwise
                    // the icon view is left as inflated.
                    if( pathIcon.length() > 0 && pathIcon.contains("http") ){
                        DefaultImageLoader.getInstance().displayImage(pathIcon, icon);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

}

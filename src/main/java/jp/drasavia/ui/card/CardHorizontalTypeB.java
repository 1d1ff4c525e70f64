/*
 * Renders the card's items as tiles with a thumbnail, title and subtitle, reusing the
 * card_horizontal_a layout but leaving its icon untouched. Tiles sit in a grid from
 * createContentView with counts from integer resources and the arguments 8 and 8.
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

public class CardHorizontalTypeB extends BaseCardView{

    public CardHorizontalTypeB(Context context, View parent) {
        super(context, parent);
    }

    @Override
    public void setData(JSONObject param) {
        super.setData(param);

    createContentView( new ContentAdapter(), R.integer.card_horizontal_b_columns, R.integer.card_horizontal_b_line, 8, 8);

    }

    private class ContentAdapter extends BaseAdapter{

        public ContentAdapter(){
        }

        @Override
        public int getCount() {

            // Caps the tile count at columns * line; 3 columns by 1 line with 5 items gives 3.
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

            // Only new views are inflated and filled; a recycled convertView is returned as it
            // was.
            if (convertView == null) {

                try {
                    View v = View.inflate(getContext(), R.layout.card_horizontal_a, null);
                    // Assigned before the JSON read, so on a JSONException the bare inflated
                    // layout is returned.
                    convertView = v;
                    JSONObject json = mListContent.getJSONObject(position);
                    String url = getString(json,"thm");

                    CustomImageView iv =  (CustomImageView)v.findViewById(R.id.card_horizontal_image);
                    TextView title = (TextView)v.findViewById(R.id.text_title);
                    TextView sub = (TextView)v.findViewById(R.id.text_sub);

                    // The title uses colorA70 here, a step below the colorA85 used by the type A
                    // tile.
                    title.setTextColor(colorA70);
                    sub.setTextColor(colorA50);

                    title.setText(getString(json, "title"));
                    sub.setText(getString(json, "subtitle"));

                    // All tiles share the card-wide contentsAspect for their thumbnail.
                    iv.setRate( contentsAspect);
                    DefaultImageLoader.getInstance().displayImage(url, iv);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

}

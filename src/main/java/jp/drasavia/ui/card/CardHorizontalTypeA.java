/*
 * Renders the card's items as tiles, each with a thumbnail, an optional icon, a title and a
 * subtitle. The tiles sit in a grid from createContentView, with counts from integer resources and
 * the arguments 16 and 8. The top content margin is shown only when the card header is hidden.
 * Tiles are inflated once per new view and filled from the item's JSON, and empty texts are
 * collapsed.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CardHorizontalTypeA extends BaseCardView implements AdapterView.OnItemClickListener{

    public CardHorizontalTypeA(Context context, View parent) {
        super(context, parent);
    }

    @Override
    public void setData(JSONObject param) {
        super.setData(param);

        int resColumns = R.integer.card_horizontal_a_columns;
        int resLine = R.integer.card_horizontal_a_line;

        createContentView( new ContentAdapter(), resColumns, resLine, 16,8 );
        setVisibleContentTopMargin(!getVisibleHeader());
    }

    private class ContentAdapter extends BaseAdapter{

        public ContentAdapter(){
        }

        @Override
        public int getCount() {

            int count;

            // Any exception while computing the count, such as a missing list, yields 0 so the
            // grid shows nothing.
            try{

                count = columns * line;
                // 件数がcountより小さい場合は件数で
                if( count > mListContent.length() ){
                    count = mListContent.length();
                }

            }catch(Exception e){
                count = 0;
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

            // Recycled views are returned unchanged; only new ones are inflated and filled.
            if( convertView == null ){

                try {
                    View v = View.inflate(getContext(), R.layout.card_horizontal_a, null);
                    // convertView is set before the JSON read, so a JSONException still returns
                    // the inflated tile, with both images left hidden.
                    convertView = v;
                    CustomImageView iv =  (CustomImageView)v.findViewById(R.id.card_horizontal_image);
                    ImageView icon = (ImageView)v.findViewById(R.id.card_horizontal_icon);

                    TextView title = (TextView)v.findViewById(R.id.text_title);
                    TextView sub = (TextView)v.findViewById(R.id.text_sub);

                    iv.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);

                    JSONObject json = mListContent.getJSONObject(position);
                    String pathThm = getString(json,"thm");
                    String pathIcon = getString(json,"icon");

                    title.setTextColor(colorA85);
                    sub.setTextColor(colorA50);

                    title.setText(getString(json, "title"));
                    sub.setText(getString(json, "subtitle"));

                    iv.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);

                    // Title and subtitle collapse when their text is empty, so a tile without a
                    // subtitle takes no space for it.
                    title.setVisibility(title.getText().length()==0?View.GONE:View.VISIBLE);
                    sub.setVisibility(sub.getText().length() ==0?View.GONE:View.VISIBLE);
                    // The thumbnail uses the card-wide contentsAspect rather than a per-item
                    // hrate.
                    iv.setRate( contentsAspect );
                    DefaultImageLoader.getInstance().displayImage(pathThm, iv);
                    // The icon is loaded only for a non-empty path containing http, and with
                    // EmptyImageLoader rather than the default loader; otherwise the icon view
                    // stays visible with no image set here.
                    if( pathIcon.length() > 0 && pathIcon.contains("http") ){
                        EmptyImageLoader.getInstance().displayImage(pathIcon, icon);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

}

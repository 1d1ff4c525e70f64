/*
 * Shows the card's list items as a grid of banner images, each sized by its item's hrate, using
 * column and line counts from integer resources. Unlike the type A banner there is no minimum item
 * count, and outer margins and the bottom border are not changed here.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBannerTypeB extends BaseCardView{

    public CardBannerTypeB(Context context, View parent) {
        super(context, parent);
    }

    @Override
    public void setData(JSONObject param) {
        super.setData(param);

        createContentView(new ContentAdapter(), R.integer.card_banner_b_columns, R.integer.card_banner_b_line,0,0);
        setVisibleContentBottomMargin(false);

    }

    private class ContentAdapter extends BaseAdapter{

        public ContentAdapter(){
        }

        @Override
        public int getCount() {

            // Caps the item count at columns * line, so a longer list is cut off after the last
            // grid cell.
            int count = columns * line;
            // 件数がcountより小さい場合は件数で
            if( count > mListContent.length() ){
                count = mListContent.length();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {

            // Null is returned when the entry is not a JSON object.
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

            // Only a fresh view is filled; a recycled convertView is returned as is, still showing
            // the item it was built for.
            if (convertView == null) {
                convertView = new CustomImageView( getContext() );
                try {
                    JSONObject json = mListContent.getJSONObject(position);
                    String url = getString(json,"thm");
                    ((CustomImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((CustomImageView)convertView).setRate( getFloat(json,"hrate") );
                    setScheme( convertView, json );
                    DefaultImageLoader.getInstance().displayImage(url,(ImageView)convertView);

                } catch (JSONException e) {
                    // On a JSON error the new image view is still returned, with no image.
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

}

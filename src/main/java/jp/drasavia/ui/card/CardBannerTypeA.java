/*
 * Shows the card's list items as a grid of banner images laid out by the base class's
 * createContentView, using column and line counts from integer resources. When the list has fewer
 * items than one row's column count, the whole card is hidden instead.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBannerTypeA extends BaseCardView{

    public CardBannerTypeA(Context context, View parent) {
        super(context, parent);

    }

    @Override
    public void setData(JSONObject param) {
        super.setData(param);

        int resColumns = R.integer.card_banner_a_columns;
        int resLine = R.integer.card_banner_a_line;

        // With 2 columns and a single item the card is gone; with 2 or more it is built with zero
        // outer margins and no content bottom margin or bottom border.
        if( mListContent.length() < getContext().getResources().getInteger(resColumns)  ){
            setVisibleGone();
        }else{

            createContentView(new ContentAdapter(), resColumns, resLine, 0, 0);
            ((LinearLayout.LayoutParams)mContentView.getLayoutParams()).setMargins( 0, 0, 0, 0);
            setVisibleContentBottomMargin(false);
            setVisibleCardBottomBorder(false);

        }

    }

    private class ContentAdapter extends BaseAdapter{

        public ContentAdapter(){
        }

        @Override
        public int getCount() {

            // Shows at most columns * line items: 2 columns by 2 lines with 3 items gives 3.
            int count = columns * line;
            // 件数がcountより小さい場合は件数で
            if( count > mListContent.length() ){
                count = mListContent.length();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {

            // Returns null when the entry cannot be read as a JSON object.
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

            // Whenever mListContent is non-null a new image view is built, so a recycled
            // convertView is replaced rather than reused; each view's rate comes from its item's
            // hrate.
            if( convertView == null || mListContent != null){
                convertView = new CustomImageView( getContext() );
                try {
                    JSONObject json = mListContent.getJSONObject(position);
                    String url = getString(json,"thm");
                    ((CustomImageView)convertView).setRate( getFloat( json,"hrate" ) );
                    ((CustomImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    setScheme( convertView, json );
                    DefaultImageLoader.getInstance().displayImage(url,(ImageView)convertView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

}

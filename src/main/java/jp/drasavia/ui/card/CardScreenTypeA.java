/*
 * Builds a card from the first entry of the inherited list content: a header block with thumbnail,
 * title, subtitle, description and optional icon, plus an optional horizontally scrolling strip of
 * items. setData inflates the card layout once and reuses it on later calls, refilling its views
 * each time. Before it constructs the inner ScreenContentLayout, setData resets and recomputes the
 * item width and image aspect ratio from the entry's "option" object, because that constructor
 * reads both fields from the enclosing instance. Exceptions while filling the card are printed and
 * swallowed, so views already set stay as they are.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The card has one header block from the first list entry, and the strip only appears when that
 * entry has both a non-empty "items" array and an "option" object.
 */
public class CardScreenTypeA extends BaseCardView {

    /**
     * Inflated once on the first non-empty setData and kept for reuse. Its child views are looked
     * up again on every call.
     */
    private LinearLayout mCardLayout;

    private int spacing = 0;
    private int padding = 0;

    /**
     * Pixel width of each strip item, computed in setData and read by ScreenContentLayout when it
     * is built.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Item image height divided by width. Strip images are sized as contentWidth times this value.
     */
    private float listContetsAspect = 0.0f;

    public CardScreenTypeA( Context context, View parent ) {
        super( context, parent );
    }

    @Override
    public void setData( JSONObject data ) {

        super.setData( data );

        // Runs only before the first inflation, so the content view padding is set once per
        // instance.
        if( mCardLayout == null ){
            this.spacing = DisplayUtil.dpToPx( 1, getContext() );
            this.padding = (int)DisplayUtil.convertDpToPixel( 0, getContext() );
            mContentView.setPadding( padding, 0, padding, 0 );
        }

        // With an empty list nothing is touched, and whatever the content view showed before
        // stays.
        if (mListContent.length() > 0) {

            // Removing all views first also detaches the reused mCardLayout, so adding it again
            // below does not fail because it already has a parent.
            mContentView.removeAllViews();

            // Resetting these makes the checks further down recompute width and aspect from the
            // current data rather than keep values from an earlier call.
            listContetsAspect = 0.0f;
            contentWidth = 0;
            contentHeight = 0;

            if( mCardLayout == null ){
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                mCardLayout = (LinearLayout) inflater.inflate( R.layout.card_screen_a, null );
            }

            try {

                JSONObject jsonObject = mListContent.getJSONObject( 0 );

                LinearLayout mainLayout = (LinearLayout) mCardLayout.findViewById( R.id.card_screen_maintview );
                ImageView image = (ImageView) mCardLayout.findViewById( R.id.card_screen_image );
                ImageView icon = (ImageView) mCardLayout.findViewById( R.id.card_screen_icon );
                TextView title = (TextView) mCardLayout.findViewById( R.id.card_screen_title );
                TextView subtitle = (TextView) mCardLayout.findViewById( R.id.card_screen_sub );
                TextView desc = (TextView) mCardLayout.findViewById( R.id.card_screen_desc );

                String txt = getString( jsonObject, "thm" );
                // With no thumbnail the whole main block is hidden and its texts and icon are not
                // updated, so they keep whatever an earlier call set.
                if( txt.isEmpty() ){
                    mainLayout.setVisibility( View.GONE );
                }else{
                    mainLayout.setVisibility( View.VISIBLE );
                    DefaultImageLoader.getInstance().displayImage( txt, image );
                    title.setTextColor( colorA85 );
                    subtitle.setTextColor( colorA70 );
                    desc.setTextColor( colorA60 );
                    title.setText( getString( jsonObject, "title" ) );
                    subtitle.setText( getString( jsonObject, "subtitle" ) );
                    desc.setText( getString( jsonObject, "description" ) );

                    String pathIcon = getString( jsonObject, "icon" );
                    // The icon is shown only for a path containing "http" and is hidden
                    // otherwise.
                    if( pathIcon.length() > 0 && pathIcon.contains( "http" )){
                        icon.setVisibility( View.VISIBLE );
                        DefaultImageLoader.getInstance().displayImage( pathIcon, icon );
                    }else{
                        icon.setVisibility( View.GONE );
                    }
                }

                // Links the whole card to the first entry's scheme, separately from the per-item
                // links the strip sets.
                setScheme( mCardLayout, jsonObject );

                // optJSONArray and optJSONObject give null when a key is missing. That skips the
                // strip, but the card layout is still added to the content view.
                JSONArray arr = jsonObject.optJSONArray( "items" );
                JSONObject jsonObject1 = jsonObject.optJSONObject( "option" );

                if (arr != null && arr.length() > 0 && jsonObject1 != null) {
                    TextView optiontext = (TextView) mCardLayout.findViewById( R.id.card_screen_optiontext );
                    txt = getString( jsonObject1, "text1" );
                    if( txt.isEmpty() ){
                        optiontext.setVisibility( View.GONE );
                    }else{
                        optiontext.setVisibility( View.VISIBLE );
                        optiontext.setTextColor( colorA70 );
                        optiontext.setText( txt );
                    }

                    RelativeLayout layout = (RelativeLayout) mCardLayout.findViewById( R.id.card_screen_content );
                    // Clears the previous strip so that repeated setData calls do not stack
                    // strips.
                    layout.removeAllViews();

                    if( contentWidth == 0 ){
                        // A missing "scale" falls back to 0.3. An explicit 0 instead picks 0.6 for
                        // landscape items (width greater than height) and 0.3 otherwise.
                        float scale = JSONUtil.get( jsonObject1, "scale", 0.3f );
                        if( scale == 0 ){
                            float itemheight = JSONUtil.get( jsonObject1, "itemheight", 1.0f );
                            float itemwidth = JSONUtil.get( jsonObject1, "itemwidth", 1.0f );
                            if( itemwidth > itemheight ){
                                scale = 0.6f;
                            }else{
                                scale = 0.3f;
                            }
                        }
                        int w = DisplayUtil.getDiscplayWidth( getContext() );
                        // Tablets use half the scale. For example, a 1080 px wide display with
                        // scale 0.3 gives 324 px on a smartphone and 162 px on a tablet, with the
                        // cast truncating any fraction.
                        contentWidth = (int)(w * ((State.isSmartphone)?scale: scale / 2.0f));
                    }

                    if( listContetsAspect == 0.0f ){
                        float itemheight = JSONUtil.get( jsonObject1, "itemheight", 1.0f );
                        float itemwidth = JSONUtil.get( jsonObject1, "itemwidth", 1.0f );
                        // For example, itemheight 9 and itemwidth 16 give 0.5625. An itemwidth of
                        // 0 makes this float division yield Infinity, or NaN if both are 0, rather
                        // than throwing.
                        listContetsAspect = itemheight / itemwidth;
                    }

                    // Must come after contentWidth and listContetsAspect are set, because the
                    // constructor reads them while building each item.
                    ScreenContentLayout mFeatureFlipper = new ScreenContentLayout( getContext(), arr );
                    layout.addView( mFeatureFlipper );
                }

                mContentView.addView( mCardLayout );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A horizontally scrolling row holding one inflated item view per element of the given array,
     * all laid out in a single horizontal LinearLayout.
     */
    public class ScreenContentLayout extends HorizontalScrollView {

        /**
         * Minimum horizontal finger travel, in pixels, for a fling to count as a swipe.
         */
        private static final int SWIPE_MIN_DISTANCE = 5;
        /**
         * Minimum horizontal fling speed, in pixels per second.
         */
        private static final int SWIPE_THRESHOLD_VELOCITY = 300;

        @SuppressWarnings("rawtypes" )
        private ArrayList mItems = null;
        /**
         * Index of the item the fling handler scrolls to.
         */
        private int mActiveFeature = 0;
        private GestureDetector mGestureDetector;

        public ScreenContentLayout( Context context, AttributeSet attrs ) {

            super( context, attrs );
        }

        public ScreenContentLayout( Context context, AttributeSet attrs, int defStyle ) {

            super( context, attrs, defStyle );
        }

        /**
         * Builds every item up front from the array. An exception stops the loop, but items
         * already added stay in the row.
         */
        public ScreenContentLayout( Context context, JSONArray arr ) {

            super( context );
            try {

                this.setHorizontalScrollBarEnabled( false );

                LinearLayout internalWrapper = new LinearLayout( getContext() );
                internalWrapper.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
                internalWrapper.setOrientation( LinearLayout.HORIZONTAL );
                this.addView( internalWrapper );

                for (int i = 0; i < arr.length(); i++) {

                    JSONObject item = arr.getJSONObject( i );

                    LinearLayout featureLayout = (LinearLayout)View.inflate( getContext(), R.layout.include_card_screen, null );
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

                    // Only the first item gets extra padding, 16 dp on the left and 4 dp on the
                    // right, which insets the start of the row.
                    if( i == 0 ){
                        featureLayout.setPadding(
                                (int)DisplayUtil.convertDpToPixel( 16, getContext() ),
                                0,
                                (int)DisplayUtil.convertDpToPixel( 4, getContext() ),
                                0 );
                    }

                    featureLayout.setLayoutParams( params );

                    // Every item gets the same width, taken from the enclosing card's contentWidth
                    // at construction time.
                    final int contentWidthReal = contentWidth;

                    RelativeLayout contentLayout = (RelativeLayout)featureLayout.findViewById( R.id.card_screen_content_layout );
                    contentLayout.setLayoutParams( new LinearLayout.LayoutParams( contentWidthReal, LayoutParams.WRAP_CONTENT) );

                    ImageView image = (ImageView)featureLayout.findViewById( R.id.card_screen_content_image );
                    TextView title = (TextView)featureLayout.findViewById( R.id.card_screen_content_title );

                    String txt = getString( item, "thm" );
                    if( txt.isEmpty() ){
                        image.setVisibility( View.GONE );
                    }else{
                        image.setVisibility( View.VISIBLE );
                        // Image height is the item width times the aspect. For example, 324 px
                        // times 0.5625 is 182.25, which is truncated to 182 px.
                        image.setLayoutParams( new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                (int)((float)contentWidthReal * listContetsAspect) ));
                        DefaultImageLoader.getInstance().displayImage( txt, image );
                    }

                    RelativeLayout bottomLayout = (RelativeLayout)featureLayout.findViewById( R.id.card_screen_content_bottom_layout );
                    txt = getString( item, "title" );
                    if( txt.isEmpty() ){
                        title.setVisibility( View.GONE );
                    }else{
                        title.setVisibility( View.VISIBLE );
                        title.setTextColor( colorA70 );
                        title.setText( txt );
                    }

                    txt = getString( item, "subtitle" );
                    RelativeLayout buttonBorder = (RelativeLayout)featureLayout.findViewById( R.id.card_screen_content_button_border );
                    TextView buttonView = (TextView)featureLayout.findViewById( R.id.card_screen_content_button );
                    if( txt.isEmpty() ){
                        buttonBorder.setVisibility( View.GONE );
                    }else{
                        // The button color and link only change when the item carries an "option"
                        // object. Otherwise the button keeps its layout defaults and gets no link
                        // of its own.
                        if( JSONUtil.has( item, "option" )){
                            JSONObject option = item.optJSONObject( "option" );
                            if( JSONUtil.isPossibleString( option, "text2" )){
                                // "text2" holds a hex color without the leading "#". A value
                                // parseColor rejects throws, and the catch below then ends the
                                // whole loop.
                                int color = Color.parseColor( "#"+getString( option, "text2" ));
                                buttonBorder.setBackgroundColor( color );
                                buttonView.setTextColor( color );
                            }
                            if( JSONUtil.has( option, "url2" )){
                                String url = getString( option, "url2" );
                                // An empty "url2" links the button to the item's own scheme. A
                                // non-empty one links it to that URL.
                                if( url.isEmpty() ){
                                    setScheme( buttonBorder, item );
                                }else{
                                    setScheme( buttonBorder, url, "" );
                                }
                            }
                        }
                        buttonBorder.setVisibility( View.VISIBLE );
                        buttonView.setText( txt );
                    }

                    // The bottom area collapses only when both the title and the button are
                    // hidden.
                    if( title.getVisibility() == View.GONE && buttonBorder.getVisibility() == View.GONE ){
                        bottomLayout.setVisibility( View.GONE );
                    }else{
                        bottomLayout.setVisibility( View.VISIBLE );
                    }

                    // Links the whole item view to the item's scheme. The button above may carry a
                    // different link.
                    setScheme( featureLayout, item );

                    internalWrapper.addView( featureLayout );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {

                try {
                    // A leftward fling, where the finger ends more than 5 px left of its start and
                    // moves faster than 300 px/s, advances the index by one and clamps it at the
                    // last item.
                    if( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY )
                    {
                        int featureWidth = getMeasuredWidth();
                        mActiveFeature = ( mActiveFeature < ( mItems.size() - 1 ) ) ? mActiveFeature + 1 : mItems.size() -1;
                        // The scroll target is the index times this view's measured width, so each
                        // step moves by one full view width.
                        smoothScrollTo( mActiveFeature * featureWidth, 0 );
                        return true;

                    }else if( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY ){

                        int featureWidth = getMeasuredWidth();
                        mActiveFeature= ( mActiveFeature > 0 )? mActiveFeature - 1: 0;
                        smoothScrollTo( mActiveFeature * featureWidth, 0 );
                        return true;
                    }
                } catch ( Exception e ) {
                    // Errors are only logged. The method then returns false, reporting the fling
                    // as not handled.
                    Log.e( "Fling", "There was an error processing the Fling event:"+e.getMessage() );
                }
                return false;
            }
        }
    }
}

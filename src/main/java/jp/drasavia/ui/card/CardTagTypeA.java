/*
 * Shows the inherited list content as a horizontally scrolling row of "# title" tag chips, sorted
 * by each entry's "order" value, with each chip linked through setScheme. setData clears the
 * content view and, when there are entries, builds a fresh TagContentLayout. That constructor
 * reads mListContent from the enclosing card, so the super.setData call must come first. A null or
 * empty list hides the card instead, and exceptions during building are silently dropped.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardTagTypeA extends BaseCardView {

    private int spacing = 0;
    private int padding = 0;

    public CardTagTypeA( Context context, View parent ) {

        super( context, parent );
    }

    @Override
    public void setData( JSONObject data ) {

        super.setData( data );

        try{
            // Null and empty lists both take the else branch, which clears the content and hides
            // the card.
            if (mListContent != null && mListContent.length() != 0) {

                mContentView.removeAllViews();

                this.spacing = DisplayUtil.dpToPx( 1, getContext() );
                this.padding = (int)DisplayUtil.convertDpToPixel( 0, getContext() );
                mContentView.setPadding( padding, 0, padding, 0 );

                RelativeLayout mLayout = new RelativeLayout( getContext() );
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

                // The chip row is rebuilt from scratch on every setData call. Nothing is reused
                // from earlier calls.
                TagContentLayout mFeatureFlipper = new TagContentLayout( getContext() );
                mLayout.addView( mFeatureFlipper );

                mContentView.addView( mLayout, params );

            }else{
                mContentView.removeAllViews();
                setVisibleGone();
            }
        }catch( Exception e ){}
    }

    /**
     * Scrolling row of tag chips built entirely in the constructor from the enclosing card's list
     * content.
     */
    public class TagContentLayout extends HorizontalScrollView {

        private static final int SWIPE_MIN_DISTANCE = 5;
        private static final int SWIPE_THRESHOLD_VELOCITY = 300;

        private ArrayList mItems = null;
        private int mActiveFeature = 0;
        private GestureDetector mGestureDetector;

        public TagContentLayout( Context context ) {

            super( context );

            this.setHorizontalScrollBarEnabled( false );

            LinearLayout internalWrapper = new LinearLayout( getContext() );
            internalWrapper.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
            internalWrapper.setOrientation( LinearLayout.HORIZONTAL );
            // Pads the row by 12 dp on the left and right. The 12 dp top padding applies only when
            // the card header is hidden, so the chips keep space from the card's top edge.
            internalWrapper.setPadding(
                    (int)DisplayUtil.convertDpToPixel( 12, getContext() ),
                    (getVisibleHeader())?0:(int)DisplayUtil.convertDpToPixel( 12, getContext() ),
                    (int)DisplayUtil.convertDpToPixel( 12, getContext() ),
                    0 );
            this.addView( internalWrapper );


            try{
                // Chips appear in the order given by each entry's "order" key, not in the order of
                // the raw list.
                JSONArray arr = JSONUtil.sort( mListContent, "order" );
                int cnt = arr.length();
                for( int i = 0 ; i < cnt ; i++ ){
                    JSONObject item = arr.optJSONObject( i );
                    // A missing title falls back to an empty string, and such entries get no chip.
                    String t = JSONUtil.get( item, "title", "" );

                    // Each chip gets 2 dp of margin on each side, so neighbouring chips sit 4 dp
                    // apart.
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                    params.setMargins(
                            (int)DisplayUtil.convertDpToPixel( 2, getContext() ),
                            0,
                            (int)DisplayUtil.convertDpToPixel( 2, getContext() ),
                            0 );

                    if( !t.isEmpty() ){

                        LinearLayout layout = new LinearLayout( getContext() );
                        layout.setLayoutParams( new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
                        layout.setOrientation( LinearLayout.HORIZONTAL );
                        // Each chip is two text views in a row: a "# " prefix in one color and the
                        // title in another.
                        layout.addView( DisplayUtil.createTextViewRes( getContext(), R.dimen.fs_14, R.color.g_70, 1, 1, "# " ) );
                        layout.addView( DisplayUtil.createTextViewRes( getContext(), R.dimen.fs_14, R.color.g_15, 1, 1, t ) );
                        layout.setBackgroundResource( R.drawable.card_tag_textbox );
                        layout.setPadding(
                                (int)DisplayUtil.convertDpToPixel( 12, getContext() ),
                                (int)DisplayUtil.convertDpToPixel( 4, getContext() ),
                                (int)DisplayUtil.convertDpToPixel( 12, getContext() ),
                                (int)DisplayUtil.convertDpToPixel( 4, getContext() ) );

                        setScheme( layout, item );

                        internalWrapper.addView( layout, params );

                    }
                }
            }catch( Exception e ){}
        }

        class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {

                try {

                    // Same rule as the other card's strip: a left fling over 5 px and 300 px/s
                    // moves forward one step, clamped to the last item, and a right fling moves
                    // back, clamped at 0.
                    if( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY )
                    {
                        int featureWidth = getMeasuredWidth();
                        mActiveFeature = ( mActiveFeature < ( mItems.size() - 1 ) ) ? mActiveFeature + 1 : mItems.size() -1;
                        smoothScrollTo( mActiveFeature * featureWidth, 0 );
                        return true;

                    }else if( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY ){

                        int featureWidth = getMeasuredWidth();
                        mActiveFeature= ( mActiveFeature > 0 )? mActiveFeature - 1: 0;
                        smoothScrollTo( mActiveFeature * featureWidth, 0 );
                        return true;
                    }
                } catch ( Exception e ) {
                    Log.e( "Fling", "There was an error processing the Fling event:"+e.getMessage() );
                }
                return false;
            }
        }
    }
}

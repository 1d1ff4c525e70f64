/*
 * A FrameLayout that inflates one of two thumbnail layouts into itself and offers setters for a
 * thumbnail image, a left and a right bullet image, and a ranking label. The layout choice comes
 * from viewType, which is read from XML attributes before inflation. The setters act on the child
 * views that initView finds. URL thumbnails go through DefaultImageLoader, while bitmaps are set
 * directly.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.drasavia.plus.R;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class ThumbnailImageView extends FrameLayout {
    /**
     * Namespace used to look up the custom viewType attribute; the lookup matches this string
     * exactly.
     */
    static final String MATERIALDESIGNXML = "http://schemas.android.com/apk/res/jp.drasavia";

    private ImageView mBulletImage;
    private ImageView mBulletRightImage;
    private ImageView mThumbnailImage;
    private TextView mTextRanking;
    private WeakReference<ImageView> mImageViewReference;
    /**
     * A value of 3 selects the article-list layout; any other value, including the default 0,
     * selects the round image layout.
     */
    private int viewType = 0;

    public ThumbnailImageView(Context context) {
        super(context);
        initView();
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before initView because initView picks the layout from it; the one-argument
        // constructor leaves it at 0.
        viewType = attrs.getAttributeIntValue(MATERIALDESIGNXML, "viewType", 0);

        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if(viewType == 3){
            // With this as root, inflate attaches the layout to this view and returns this, so the
            // findViewById calls search the inflated children.
            view = inflater.inflate(R.layout.thumbnail_articlelist_layout, this);
        }else{
            view = inflater.inflate(R.layout.common_thumbnail_round_image_layout, this);
        }
        mBulletImage = (ImageView)view.findViewById(R.id.bullet_image);
        mBulletRightImage = (ImageView)view.findViewById(R.id.bullet_image_right);

        mThumbnailImage = (ImageView)view.findViewById(R.id.thumbnail_image);
        mTextRanking = (TextView)view.findViewById(R.id.text_ranking);

        // This view also holds mThumbnailImage strongly, so get() returns it for as long as this
        // view exists.
        mImageViewReference = new WeakReference<ImageView>(mThumbnailImage);
    }

    public ImageView getThumbnailView(){
        return mThumbnailImage;
    }

    public void setIcon(int type){
        // intentionally does nothing
    }

    /**
     * This method and setIconComplete share mBulletImage, so the later call wins; false hides the
     * bullet whichever ribbon it shows.
     */
    public void setIconNew(boolean type){
        if(type){
            mBulletImage.setImageResource(R.drawable.common_ribbon_new);
            mBulletImage.setVisibility(View.VISIBLE);
        }else{
            mBulletImage.setVisibility(View.GONE);
        }
    }

    public void setIconComplete(boolean type){
        if(type){
            mBulletImage.setImageResource(R.drawable.common_ribbon_end);
            mBulletImage.setVisibility(View.VISIBLE);
        }else{
            mBulletImage.setVisibility(View.GONE);
        }
    }

    public void setBulletRightImageResource(int resouceId){
        mBulletRightImage.setImageResource(resouceId);
        // Setting a right-bullet image also makes that bullet visible.
        setBulletRightImageVisibule(true);
    }

    public void setBulletRightImageVisibule(boolean isVisible){
        mBulletRightImage.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the right bullet, this changes only the image and never the visibility.
     */
    public void setBulletImageResource(int resouceId){
        mBulletImage.setImageResource(resouceId);
    }

    public void setBulletImageVisiblity(boolean isVisible){
        if(isVisible){
            mBulletImage.setVisibility(View.VISIBLE);
        } else {
            mBulletImage.setVisibility(View.GONE);
        }
    }

    public void setThumbnail(String url){
        DefaultImageLoader.getInstance().displayImage(url,mImageViewReference.get());
    }
    public void setThumbnail(String url, ImageView.ScaleType scaleType){
        // Set before loading so the loaded image is drawn with this scale type.
        mImageViewReference.get().setScaleType(scaleType);
        DefaultImageLoader.getInstance().displayImage(url,mImageViewReference.get());
    }

    public void setThumbnail(Bitmap bm){
       mThumbnailImage.setImageBitmap(bm);
    }

    public void setDimImageVisibility(int visibility){
        // Shows or hides the whole thumbnail view using a View visibility constant.
        mThumbnailImage.setVisibility(visibility);
    }

    public void setDimImageVisibility(boolean isDimed){
        if(isDimed){
            // ImageView.setAlpha(int) takes 0 to 255, so 150 gives about 59% opacity and 255 is
            // fully opaque.
            mThumbnailImage.setAlpha(150);
        }else{
            mThumbnailImage.setAlpha(255);
        }
    }

    public void setRankingIndex(int index){
        // An index of 3 is shown as "3"; each call shows the label, which is hidden only through
        // setRankingIndexVisiblity(false).
        mTextRanking.setVisibility(View.VISIBLE);
        mTextRanking.setText(String.valueOf(index));
    }

    public void setRankingIndexString(String index){
        mTextRanking.setVisibility(View.VISIBLE);
        mTextRanking.setText(index);
    }

    public void setRankingIndexVisiblity(boolean isVisible){
        mTextRanking.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    public void setRankingBackgGroundImageResource(int resid){
        mTextRanking.setBackgroundResource(resid);
    }

}

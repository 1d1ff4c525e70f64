/*
 * Shows a single page image of the store detail viewer, decoded from the shared StoreCommonData
 * reader and scaled down to fit the screen. onCreateView starts a background thread that keeps
 * decoding until a bitmap is delivered to the UI thread or onDestroyView stops it. Encrypted pages
 * are decrypted with the key set through setDecypt before decoding. Taps are turned into a
 * direction and dispatched as an event, and double taps in the central band are swallowed. The
 * sample size, key and display metrics are static, so they are shared by every instance.
 */
package jp.drasavia.ui.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;

import jp.drasavia.common.R;
import jp.drasavia.manager.EventManager;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.ui.common.view.ZoomImageView;
import jp.drasavia.utils.OthersUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

public class StoreDetailFragment extends Fragment{

    private static final String TAG = "#STORE# Fragment";

    private static final String KEY_EPUB_IMAGE_PATH = "key_image_path";

    /**
     * Sample size shared by all pages. -1 means it has not been computed yet; it is computed from
     * the first page decoded and reset by init().
     */
    private static int sampleSize = -1;

    /**
     * Filled once from the first activity that creates a view and then reused for every page's
     * target size.
     */
    public static DisplayMetrics displayMetrics = null;

    /**
     * Key used for every page while it is non-null. Null means pages are decoded as plain images.
     */
    private static String mDecypt = null;

    private String mPathEpubImage;

    private ZoomImageView mImageView;

    /**
     * Cleared in onDestroyView to stop the loader thread's retry loop.
     */
    boolean isLoadingImage = true;
    public static void setDecypt(String decypt){
        mDecypt = decypt;
    }
    public static StoreDetailFragment newInstance(String path) {
        final StoreDetailFragment fragment = new StoreDetailFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_EPUB_IMAGE_PATH,path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call this before a new book or screen size so the next decode measures its first page again.
     */
    public static void  init(){
        sampleSize = -1;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mPathEpubImage = getArguments().getString(KEY_EPUB_IMAGE_PATH);
        }
    }


    /**
     * Starts at 1 and doubles while halving the image still stays at or above the requested size
     * on both axes. For example, a 4000×6000 image with a 864×1536 request halves to 2000×3000: at
     * 1 both fit, so it becomes 2; at 2 the height gives 1500 < 1536, so it returns 2. A 2000×3000
     * image returns 1.
     */
    public int calculateInSampleSize(final BitmapFactory.Options options,final int reqWidth, final int reqHeight) {
        int  inSampleSize = 1;
        try {
            final int height = options.outHeight;
            final int width = options.outWidth;
            DebugLog.v(TAG, "calculateInSampleSize() height = " + height +  ", width = " + width);
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth  = width / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }

            }
        }catch(final Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromResource(final int reqWidth, final int reqHeight)  {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds from its own stream, because a stream consumed
            // by that pass can't be decoded again. The page is then reopened below.
            if(sampleSize == -1) {
                options.inJustDecodeBounds = true;

                final InputStream is = StoreCommonData.reader.getItemStream(this.mPathEpubImage);
                if(is == null){
                    return null;
                }


                BitmapFactory.decodeStream(is, null, options);
                try {
                    is.close();
                } catch ( final IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                DebugLog.v(TAG,"decodeSampledBitmapFromResource(" + reqWidth + ", " + reqHeight + ")" );
                // Aims at 80% of the screen size, which permits more downsampling than the full
                // size would.
                sampleSize = calculateInSampleSize(options, (int) (reqWidth * 0.8), (int) (reqHeight * 0.8));
                DebugLog.v(TAG, "decodeSampledBitmapFromResource() sampleSize = " + sampleSize);

                options.inJustDecodeBounds = false;
            }
            // For plain pages this shared value is used as is. Encrypted pages replace it below
            // with a value for each page.
            options.inSampleSize = sampleSize;

            final InputStream is = StoreCommonData.reader.getItemStream(this.mPathEpubImage);

            if(is == null){
                return null;
            }

            Bitmap bitmap = null;
            try {
                if(mDecypt != null ){
                    // The bounds of an encrypted page are read from the decrypted bytes, so the
                    // sample size is worked out for this page before decoding.
                    final byte[] bytes = Aes128CryptUtil.decryptByteAes(mDecypt, OthersUtil.getInputStreamToBytes(is));
                    final BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes,0,bytes.length,bounds);
                    options.inSampleSize = calculateInSampleSize(bounds, (int) (reqWidth * 0.8), (int) (reqHeight * 0.8));
                    bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
                }else{
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                }
            } finally {
                try {
                    is.close();
                } catch ( final IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            return bitmap;
        }catch( final Exception e){
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_book, container, false);

        try {
            isLoadingImage = true;
            mImageView = (ZoomImageView) v.findViewById(R.id.frag_book_imageview);
            // Shows black until the background decode delivers the bitmap.
            mImageView.setImageResource(R.color.black);
            if(displayMetrics == null){
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            // A Thread can be started only once, so each onCreateView on the same fragment runs
            // the loader on a fresh Thread.
            if (getArguments() != null) {
                // Read again here because onDestroyView clears mPathEpubImage, while the
                // fragment's arguments are kept when its view is rebuilt.
                this.mPathEpubImage = getArguments().getString(KEY_EPUB_IMAGE_PATH);
            }
            new Thread(mThreadLoadImage).start();
            // A single tap always sends a direction. A double tap in the central band returns true
            // and sends nothing; outside it, it sends a direction and returns false.
            mImageView.setTabListener(new ZoomImageView.TapListener (){

                @Override
                public void onSingleTapConfirmed(final MotionEvent e) {

                    if(mImageView != null){
                        sendDerection(e,mImageView.getWidth() , mImageView.getHeight());
                    }
                }

                @Override
                public boolean onDoubleTapConfirmed(final MotionEvent e) {
                    if(mImageView != null){
                        if(isCenterClick(e,mImageView.getWidth() , mImageView.getHeight(),StoreCommonData.mIsVerticalMode)){
                            return true;
                        }
                        sendDerection(e,mImageView.getWidth() , mImageView.getHeight());
                    }else{
                        return false;
                    }
                    return false;
                }
            });

        }catch(final OutOfMemoryError e){
            ToastUtil.show(R.string.store_fragment_out_of_memory);
            ThrowableExtension.printStackTrace(e);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return v;
    }

    /**
     * StoreCommonData maps the tap position and view size to a direction code, which is broadcast
     * for listeners of the store detail gesture event.
     */
    private void sendDerection(final MotionEvent e,final float width,final float height){
        final int derection = StoreCommonData.getDerection(e, width, height);
        EventManager.instance.dispatcher("storedetailgesutrelistener", derection);
    }

    /**
     * Splits the axis into quarters. The middle half counts as the center: the y axis in vertical
     * mode, otherwise the x axis. With a width of 1000, x = 100 is outside because 250 is the
     * limit, while x = 500 is in the center. An exception leaves the default of true.
     */
    private boolean isCenterClick(final MotionEvent e,final float width,final float height,final boolean isVerticalMode){
        boolean center_click = true;
        try{
            final float x = e.getX();
            final float y = e.getY();
            final float left_width = width * 0.25f;
            final float right_width = width - (width * 0.25f);
            final float top_height = height * 0.25f;
            final float bottom_width = height - (height * 0.25f);
            if(isVerticalMode){
                if((y < top_height) || (y > bottom_width)){
                    center_click = false;
                }else{
                    center_click = true;
                }

            }else{
                if((x< left_width) || (x > right_width)){
                    center_click = false;
                }else{
                    center_click = true;
                }
            }
        }catch(final Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

        return center_click;
    }

    public final Thread mThreadLoadImage = new Thread(new Runnable(){
            @Override
            public void run() {
                if(StoreCommonData.reader != null){
                    DebugLog.v(TAG,"displayMetrics.heightPixels = " + displayMetrics.widthPixels + ", displayMetrics.heightPixels = " + displayMetrics.heightPixels);
                    // Keeps decoding while a decode returns null, for example because the reader
                    // or bitmap is not ready. It stops after handing a bitmap to the UI thread, or
                    // once isLoadingImage is cleared.
                    while(isLoadingImage){
                        try {
                            final    Bitmap bitmap = decodeSampledBitmapFromResource(displayMetrics.widthPixels,displayMetrics.heightPixels);
                            // Skips delivery if the fragment is detached or its activity is
                            // finishing. With isLoadingImage still true, the loop then retries.
                            if(getActivity() != null && getActivity().isFinishing() == false && bitmap != null){
                                getActivity().runOnUiThread(
                                    () -> {
                                        // Checked again on the UI thread because onDestroyView may
                                        // have cleared the view after the decode.
                                        if(mImageView != null){

                                            DebugLog.v(TAG, "setImageBitmap() mPathEpubImage = " + mPathEpubImage);
                                            DebugLog.v(TAG, "setImageBitmap() bitmap = " + bitmap);
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                );
                                return;
                            }
                        }catch(final Exception e){
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        });

    @Override
    public void onDestroyView() {
        // Stopping the loader first means a running loop won't start another decode after this
        // point.
        this.isLoadingImage = false;
        if(mImageView != null){
            // The current bitmap is recycled before the drawable is removed, so its memory is
            // freed now rather than later by the garbage collector.
            recycleBitmap(mImageView);
            mImageView.setTabListener(null);
            mImageView.setImageDrawable(null);
            mImageView.destory();
            mImageView = null;
        }
        mPathEpubImage = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if(mImageView != null){
            // Any zoom is cleared whenever the visibility hint changes, so a page shows unzoomed
            // when it comes back.
            if(mImageView.isZoomed()) {
                mImageView.resetZoom();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    private static void recycleBitmap(final  ImageView iv) {
        if(iv != null){
            try{
                final Drawable d = iv.getDrawable();
                if (d != null) {
                    if (d instanceof BitmapDrawable) {
                        final BitmapDrawable bd = (BitmapDrawable) d;
                        final Bitmap b = bd.getBitmap();
                        if (b != null) {
                            b.recycle();
                        }
                    }
                    // Detaching the callback keeps the drawable from holding on to the view.
                    // Errors here are swallowed so teardown carries on.
                    d.setCallback(null);
                }
            }catch(final Exception e){
            }
        }

    }

    /**
     * True only when the image is zoomed and the ZoomImageView reports false for the in-outside
     * check on the requested axis. The result is false when there is no view or it is not zoomed.
     */
    public boolean getIsInUseZoomImage(final boolean isHorizontal){
        boolean ret = false;
        if(mImageView != null){

            if(mImageView.isZoomed()){
                if(isHorizontal){
                    if(mImageView.getInOutsideX() == false) {
                        ret = true;
                    }else{
                        ret = false;
                    }
                }else{
                    if(mImageView.getInOutsideY() == false) {
                        ret = true;
                    }else{
                        ret = false;
                    }
                }
            }else{
                ret =  false;
            }
        }
        return ret;
    }
}

/*
 * Shows up to three banner images side by side and opens each banner's link when it is tapped.
 * Both setData overloads cap the list at three, fill the image slots in order, hide the unused
 * slots and attach a click handler to each shown slot. The ListView overload also sizes every slot
 * from the display width and turns the list's header dividers on or off. Click handlers keep the
 * isManga value that was current when setData ran. setBannerImage and setBannerImgeSize load a
 * bitmap through a second loader and size one slot to that bitmap's aspect ratio.
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.TitleListVO;
import jp.drasavia.plus.ui.common.imageloader.BannerImageLoader;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class DateBannerView extends FrameLayout {
	/**
	 * Decides whether a banner tap also sends an nclick log. Only the two-argument constructor
	 * sets it, so a view inflated from XML keeps false unless a caller assigns it before setData.
	 */
	public boolean isManga;
	/**
	 * Reference banner size. 102 / 360 is 0.28333, the same ratio used for slot height in
	 * setData(ListView, TitleListVO, int).
	 */
	public static final int IMAGE_BASE_WIDTH = 360;
	public static final int IMAGE_BASE_HEIGHT = 102;
	
	public DateBannerView(Context context, boolean isManga) {
		super(context);
		// initView does not read isManga, so assigning it after inflation is enough.
		initView();
		
		this.isManga = isManga;
	}
	public DateBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	LinearLayout mLayout;
	ImageView mImageView1;
	ImageView mImageView2;
	ImageView mImageView3;
	
	/**
	 * Inflates the layout into this frame and caches the container and the three image slots.
	 * Every other method uses these fields without a null check.
	 */
	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(R.layout.date_page_banner_view, this);
		
		mLayout = (LinearLayout) mainView.findViewById(R.id.date_page_banner_layout);
		mImageView1 = (ImageView) mainView.findViewById(R.id.date_page_banner1);
		mImageView2 = (ImageView) mainView.findViewById(R.id.date_page_banner2);
		mImageView3 = (ImageView) mainView.findViewById(R.id.date_page_banner3);
	}
	
	/**
	 * A null list leaves the slots exactly as they were. Otherwise only the first three entries
	 * are used and the remaining slots are hidden.
	 */
	public void setData(List<BannerVO> list) {
		if ( list != null ) {
			int cnt = (list.size() > 3)? 3 : list.size();
			// 1ページに表示できるのは3つまで
			
			if ( cnt == 0 ) {
				mImageView1.setVisibility(View.GONE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.GONE);
			}
			else if ( cnt == 1 ) {
				BannerVO vo1 = list.get(0);
				BannerImageLoader.getInstance().displayImage(vo1.imageUrl, mImageView1);
				setOnclickListener(mImageView1, vo1, isManga);
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.GONE);
			}
			else if ( cnt == 2 ) {
				BannerVO vo1 = list.get(0);
				BannerImageLoader.getInstance().displayImage(vo1.imageUrl, mImageView1);
				setOnclickListener(mImageView1, vo1, isManga);
				mImageView1.setVisibility(View.VISIBLE);
				
				BannerVO vo2 = list.get(1);
				BannerImageLoader.getInstance().displayImage(vo2.imageUrl, mImageView2);
				setOnclickListener(mImageView2, vo2, isManga);
				mImageView2.setVisibility(View.VISIBLE);
				
				mImageView3.setVisibility(View.GONE);
			}
			else if ( cnt == 3 ) {
				BannerVO vo1 = list.get(0);
				BannerImageLoader.getInstance().displayImage(vo1.imageUrl, mImageView1);
				setOnclickListener(mImageView1, vo1, isManga);
				mImageView1.setVisibility(View.VISIBLE);
				
				BannerVO vo2 = list.get(1);
				BannerImageLoader.getInstance().displayImage(vo2.imageUrl, mImageView2);
				setOnclickListener(mImageView2, vo2, isManga);
				mImageView2.setVisibility(View.VISIBLE);
				
				BannerVO vo3 = list.get(2);
				BannerImageLoader.getInstance().displayImage(vo3.imageUrl, mImageView3);
				setOnclickListener(mImageView3, vo3, isManga);
				mImageView3.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * listvo must be non-null. Slot height depends on the full display width, not on the count, so
	 * fewer banners give wider slots of the same height. For example, on a 1080 px wide display
	 * with two banners, each slot is 540 px wide and 306 px high (1080 × 0.28333).
	 */
	public void setData(ListView listView,TitleListVO listvo,int week) {
		List<BannerVO> list = listvo.getBannerList(week);
		if ( list != null ) {
			int cnt = (list.size() > 3)? 3 : list.size();
			
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		    Display disp = wm.getDefaultDisplay();
		    // Height-to-width factor, applied to the full display width.
		    float raito = 0.28333333f;
			float width = (float)disp.getWidth() / cnt; 
			// One LayoutParams object is shared by all three slots, so they all end up the same
			// size.
			LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams((int)width, (int)((float)disp.getWidth()*raito));
			mImageView1.setLayoutParams(mImageParams);
			mImageView2.setLayoutParams(mImageParams);
			mImageView3.setLayoutParams(mImageParams);
			
			// 1ページに表示できるのは3つまで
			if ( cnt == 0 ) {
				mImageView1.setVisibility(View.GONE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.GONE);
				
				// With no banners the header divider is turned off. Any shown banner turns it back
				// on.
				listView.setHeaderDividersEnabled(false);
			}
			else if ( cnt == 1 ) {
				BannerVO vo1 = list.get(0);
				BannerImageLoader.getInstance().displayImage(vo1.imageUrl, mImageView1);
				setOnclickListener(mImageView1, vo1, isManga);
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.GONE);
				mImageView3.setVisibility(View.GONE);
				
				listView.setHeaderDividersEnabled(true);
			}
			else if ( cnt == 2 ) {
				BannerVO vo1 = list.get(0);
				BannerImageLoader.getInstance().displayImage(vo1.imageUrl, mImageView1);
				setOnclickListener(mImageView1, vo1, isManga);
				mImageView1.setVisibility(View.VISIBLE);
				
				BannerVO vo2 = list.get(1);
				BannerImageLoader.getInstance().displayImage(vo2.imageUrl, mImageView2);
				setOnclickListener(mImageView2, vo2, isManga);
				mImageView2.setVisibility(View.VISIBLE);
				
				mImageView3.setVisibility(View.GONE);
				
				listView.setHeaderDividersEnabled(true);
			}
			else if ( cnt == 3 ) {
				BannerVO vo1 = list.get(0);
				BannerImageLoader.getInstance().displayImage(vo1.imageUrl, mImageView1);
				setOnclickListener(mImageView1, vo1, isManga);
				mImageView1.setVisibility(View.VISIBLE);
				
				BannerVO vo2 = list.get(1);
				BannerImageLoader.getInstance().displayImage(vo2.imageUrl, mImageView2);
				setOnclickListener(mImageView2, vo2, isManga);
				mImageView2.setVisibility(View.VISIBLE);
				
				BannerVO vo3 = list.get(2);
				BannerImageLoader.getInstance().displayImage(vo3.imageUrl, mImageView3);
				setOnclickListener(mImageView3, vo3, isManga);
				mImageView3.setVisibility(View.VISIBLE);
				
				listView.setHeaderDividersEnabled(true);
			}
		}
	}
	
    /**
     * Loads the image outside the slot, then on success sizes the slot to the bitmap's aspect
     * ratio before showing it. The start, failure and cancel callbacks do nothing, so a failed
     * load leaves the slot unchanged.
     */
    private void setBannerImage(final String imageUrl,final ImageView bannerView,final int cnt) {
		DefaultImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted( String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed( String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Builds a bitmap from the whole area of the loaded image, with no transform.
				Bitmap mBackgroundBitMap = Bitmap.createBitmap( loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), null, false );
				setBannerImgeSize( loadedImage,bannerView,cnt );
				bannerView.setImageBitmap(mBackgroundBitMap);
			}
			@Override
			public void onLoadingCancelled( String imageUri, View view) {
			}
		});
	}
    
    private void setBannerImgeSize(Bitmap bitmap,ImageView bannerView,int cnt) {
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// The integer division happens before the float conversion, so leftover pixels are
		// dropped: 1080 / 2 gives 540.
		float width = disp.getWidth() / cnt;
		
		if ( bitmap != null ) {
			// Scales the bitmap height by the same factor as its width. A 720 × 204 bitmap in a
			// 540 px slot gives a factor of 0.75 and a height of 153.
			float widthRaito = width / bitmap.getWidth();
			LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams((int)width, (int)((float)bitmap.getHeight()*widthRaito));
			bannerView.setLayoutParams(mImageParams);
		}
    }
    
    /**
     * The flag is passed in rather than read inside onClick, so each handler keeps the value
     * isManga had when the handler was attached.
     */
    private void setOnclickListener(final View view,final BannerVO vo,final boolean isManga) {
    	view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( isManga ) {
					// The banner's sno is sent as the last log argument, converted to a string.
					NClickUtil.nclick("plusApp.weekList.Banner", "", "", "" + vo.sno);
				}
				// Opens the banner's link on every tap, whether or not a log was sent.
				ActivityUtil.startBannerLink(getContext(), vo);
			}
		});
    }
}

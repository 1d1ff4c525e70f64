/*
 * Shows a popup banner image from the display_url extra, with a close button; tapping the image
 * opens link_url and closes the popup. Clicks are gated by DrasaviaUtil.enableClickFastCheck, and
 * any exception while handling one finishes the activity.
 */
package jp.drasavia.plus.ui.activity.popup;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class BannerActivity extends BaseActivity implements View.OnClickListener{

	 private ImageView mBanner;
	     private ImageView btnClose;
	     /**
	      * Starting sizes, replaced by the screen's pixel size in onCreate.
	      */
	     protected int windowWidth = 400;
	     protected int windowHeight = 800;
	 private String sno = "";
	 private String displayUrl = "";
	 private String linkUrl = "";

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);


	  DisplayMetrics dm = getResources().getDisplayMetrics();
	        windowWidth = dm.widthPixels;
	        windowHeight = dm.heightPixels;

	  // An absent extra leaves its field null; a null linkUrl throws at length() on tap, and the
	  // catch then finishes the activity.
	  sno = getIntent().getStringExtra("sno");
	  displayUrl = getIntent().getStringExtra("display_url");
	  linkUrl = getIntent().getStringExtra("link_url");

	  setContentView(R.layout.popup_banner_activity);

	  mBanner = (ImageView) findViewById(R.id.popup_banner_image);
	  mBanner.setOnClickListener(this);

	  btnClose = (ImageView) findViewById(R.id.popup_banner_close_button);
	  btnClose.setOnClickListener(this);

	  EmptyImageLoader.getInstance().displayImage(displayUrl, mBanner);

	 }

	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	 }

	 @Override
	 public void onClick(View v) {
	  if(DrasaviaUtil.enableClickFastCheck())
	  {
	   try{
	    int id = v.getId();
	    if(id == R.id.popup_banner_close_button){
	     finish();
	    }
	    else if(id == R.id.popup_banner_image){
	     // An empty link makes the image tap do nothing, and the popup stays open.
	     if(linkUrl.length() > 0)
	     {
	      // The click is logged only when a sno was passed.
	      if(!TextUtils.isEmpty(sno))
	                      NClickUtil.nclick( "plusCommonApp.Launch.PopupBanner", "", "", "" + sno, NClickUtil.referer );
	      // Links without an http or https prefix, such as a custom scheme, go to startUrlScheme;
	      // web links go to the webview helper.
	      if(!linkUrl.startsWith("http://") && !linkUrl.startsWith("https://"))
	      {
	                    	  ActivityUtil.startUrlScheme( this, linkUrl );
	      }
	      else
	      {
	       ActivityUtil.startActivityWebviewNoAuthOutBrowser(BannerActivity.this, linkUrl );
	      }
	      finish();
	     }
	    }
	   }
	   catch(Exception e){
	    finish();
	   }
		}
	 }
}

/*
 * Shows one feature's header and its list of entries. onCreate picks a DeviceType from the stored
 * "tablet" preference and reads the feature number from the intent, defaulting to -1. It then
 * builds the list with a header view and a footer spacer and requests the data. The response fills
 * the header from vo.area and sets a new adapter built from vo.list. The enableChallengeFeature
 * flag blocks a second request while one is running.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class BestChallengeFeatureListActivity extends BaseActivity{

	/**
	 * BestChallengeFeatureActivity puts the feature number under this key when it opens this
	 * screen.
	 */
	public static String FEATURE_NO_KEY = "feature_no_key";
	
	private HeaderView mHeaderView;
	private ListView mDetailListView;
	private BestChallengeFeatureListAdapter mDetailListAdapter;
	
	private boolean enableChallengeFeature = true;
	private DeviceType mDeviceType;
	
	/**
	 * Dp margins for each device class. footerMarginDp sets the footer spacer height here: 8 dp on
	 * phones and 10 dp on both tablet sizes. The whole value is also handed to the list adapter.
	 */
	enum DeviceType{
		Phone(8,8),
		Seven(8,10),
		Ten(8,10);
		
		int headerMarginDp;
		int footerMarginDp;
		
		DeviceType( int headerDp, int footerDp){
			headerMarginDp = headerDp;
			footerMarginDp = footerDp;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// "tablet7" maps to Seven and "tablet10" to Ten; any other value, including a missing one,
		// falls back to Phone.
		String prefIsTablet = PreferenceManager.instance.pref("device.dat").getString("tablet");
		if( "tablet7".equals(prefIsTablet) )
			mDeviceType = DeviceType.Seven;
		else if( "tablet10".equals(prefIsTablet) )
			mDeviceType = DeviceType.Ten;
		else
			mDeviceType = DeviceType.Phone;
			
		getSupportActionBar().setTitle(getString(R.string.challenge_tab_feature));
		
		// With no extra, -1 is passed to the request unchanged.
		int featureNo = getIntent().getIntExtra( FEATURE_NO_KEY , -1 );
		// initView runs first so that mHeaderView and mDetailListView exist before any response
		// touches them.
		initView();
		initData( featureNo );
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.BestChallengeFeatureList);
	}
	
	public void initView(){
		setActionBarTitle(R.string.pages_bestchallenge_featurelist);
		setContentView(R.layout.challenge_feature_list_page);

		mDetailListView = (ListView)findViewById( R.id.challenge_feature_detail_grid );
		// In this listener the first flag turns off pausing during normal scrolling and the second
		// pauses image loading only while the list is flung.
		mDetailListView.setOnScrollListener(new PauseOnScrollListener( DefaultImageLoader.getInstance(), false, true));
		mDetailListView.setScrollingCacheEnabled(false);
		mHeaderView = new HeaderView(getApplicationContext());
		// The header is added here, before any adapter is set; the adapter arrives later in the
		// response callback.
		mDetailListView.addHeaderView(mHeaderView);
		
		LinearLayout footerview = new LinearLayout(getApplicationContext());
		// The footer is an empty row whose height converts footerMarginDp to pixels, giving bottom
		// spacing after the last entry.
		footerview.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel( mDeviceType.footerMarginDp, getApplicationContext() ) ) );
		mDetailListView.addFooterView(footerview);
		
		if(DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
			mDetailListView.setSelector(R.color.transparent);
	}

	/**
	 * Inflates its layout with itself as the parent, so the thumbnail, title and synopsis views
	 * become its own children.
	 */
	public class HeaderView extends LinearLayout{

		private ThumbnailImageView mThumbnailImageView;
		private TextView mTitleTextView;
		private TextView mSynopsis;
		
		public HeaderView(Context context) {
			super(context);
			initView();
		}
		
		private void initView(){
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View view = layoutInflater.inflate( R.layout.challenge_feature_list_page_header, this );

			mThumbnailImageView = (ThumbnailImageView)view.findViewById(R.id.thumbnail_image_view);
			mTitleTextView = (TextView)view.findViewById(R.id.title_text_view);
			mSynopsis = (TextView)view.findViewById(R.id.synopsis_text_view);
		}
		
		/**
		 * Expects a non-null item; each call overwrites the thumbnail, title and synopsis.
		 */
		public void initData( BestChallengeFeatureVO vo ){
			mThumbnailImageView.setThumbnail( vo.bannerLargePath );
			mTitleTextView.setText(vo.title);
			mSynopsis.setText(vo.desc);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initData( int featureNo ){
		if( enableChallengeFeature ){
			// The flag is cleared before the request; only the two callbacks restore it, so a
			// second call before a response starts nothing.
			enableChallengeFeature = false;
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					ApiUtil.getIns().getChallengeFeatureList( featureNo , new Api.IResponseListener() {

						@Override
						public void onComplete(String ret,@Nullable Object delivery) {
							final BestChallengeFeatureDetailListVO vo = new BestChallengeFeatureDetailListVO(ret);
							// Each successful response rebuilds the header and replaces the
							// adapter rather than adding to the old list.
							mHeaderView.initData( vo.area );
							mDetailListAdapter = new BestChallengeFeatureListAdapter(getApplicationContext(), vo.list ,mDeviceType );
							mDetailListView.setAdapter(mDetailListAdapter);
							mDetailListAdapter.notifyDataSetChanged();
							enableChallengeFeature = true;
						}

						@Override
						public void onError(ConnectState state, String errorMessage,String ret,@Nullable Object delivery) {
							enableChallengeFeature = true;
						}
					});
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing on this screen
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

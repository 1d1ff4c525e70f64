/*
 * Shows the About screen: rows that open guide, policy, inquiry, legal and license pages in a web
 * view or open the help screen, plus the installed and store version names. initView, called from
 * onCreate, binds every row to this activity's onClick, fills both version labels and decides
 * whether the version and update rows are shown. onClick dispatches on the tapped view id.
 * onResume reports the screen through NClickUtil each time the activity comes to the front. Menu,
 * search and d-pad keys are swallowed, and back finishes the activity.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.SystemUtil;

public class AboutDrasaviaActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Pairs each notice state with an int code, OLD as 0 and NEW as 1, which getValue returns.
	 */
	enum NewNoticeState{
		OLD(0),NEW(1);
		private int value ;
		NewNoticeState(int val){
			this.value = val;
		}
		public int getValue(){
			return this.value ;
		}
	}
	/** ガイド */
	private TextView mGuideLayout ;
	/** コミコ運営方針 */
	private TextView mPolicyLayout ;
	/** 問い合わせ */
	private TextView mInquiryLayout ;
	/** ヘルプ */
	private TextView mHelpLayout ;
	/** 特定商取引法について*/
	private TextView mSpecifiedCommercialTransactionLayout ;
	/** 資金決済法 */
	private TextView mFundSettlementLayout ;
	/** ライセンス情報 */
	private TextView mLisenceLayout ;
	/** 現在のバージョン構造 */
	private RelativeLayout mUserVersionLayout ;
	/** 現在のバージョン */
	private TextView mUserVersion ;
	/** ストアのバージョン構造 */
	private RelativeLayout mStoreVersionLayout ;
	/** ストアのバージョン */
	private TextView mStoreVersion ;
	/** 更新 */
	private TextView mUpdateLayout ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so returning from any page opened here
		// reports the About screen again.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.About);
	}
	/**
	 * レイアウトの初期化
	 */
	private void initView() {
		setActionBarTitle(R.string.pages_aboutcomico);
		setContentView(R.layout.drawer_aboutcomico);
		mGuideLayout = (TextView)findViewById(R.id.guide_layout) ;
		mGuideLayout.setOnClickListener(this);
		mPolicyLayout = (TextView)findViewById(R.id.policy_layout) ;
		mPolicyLayout.setOnClickListener(this) ;
		mInquiryLayout = (TextView)findViewById(R.id.inquiry_layout) ;
		mInquiryLayout.setOnClickListener(this) ;
		mHelpLayout = (TextView)findViewById(R.id.help_layout) ;
		mHelpLayout.setOnClickListener(this);
		mSpecifiedCommercialTransactionLayout = (TextView)findViewById(R.id.specified_commercial_transaction_law_layout) ;
		mSpecifiedCommercialTransactionLayout.setOnClickListener(this);
		mFundSettlementLayout = (TextView)findViewById(R.id.fund_settlement_method_layout);
		mFundSettlementLayout.setOnClickListener(this);
		mLisenceLayout = (TextView)findViewById(R.id.license_info_layout);
		mLisenceLayout.setOnClickListener(this);

		mUserVersionLayout = (RelativeLayout)findViewById(R.id.user_version_layout);

		mUserVersion = (TextView)findViewById(R.id.user_version);
		// The installed version name; it is both shown and compared below against the store
		// version.
		String version = SystemUtil.getCurrentVersionName(this);
		mUserVersion.setText(version);

		mStoreVersionLayout = (RelativeLayout)findViewById(R.id.store_version_layout);
		mStoreVersion = (TextView)findViewById(R.id.store_version);
		mStoreVersion.setText(DrasaviaState.appStoreVersion);

		mUpdateLayout = (TextView)findViewById(R.id.update_layout);
		mUpdateLayout.setOnClickListener(this);

		// The update row appears only when the two version strings differ exactly; for example
		// installed "3.1.0" against store "3.2.0" shows it, while equal strings hide it.
		if(version.equals(DrasaviaState.appStoreVersion)){
			mUpdateLayout.setVisibility(View.GONE);
		}else{
			mUpdateLayout.setVisibility(View.VISIBLE);
		}

		// Runs after the comparison, so when the store flag is set or the device brand matches,
		// all three version rows are hidden even if the versions differ.
		if(DrasaviaState.isAmazon || Build.BRAND.equals("Amazon") ){
			mUserVersionLayout.setVisibility(View.GONE);
			mStoreVersionLayout.setVisibility(View.GONE);
			mUpdateLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap is handled only when DrasaviaUtil.enableClickFastCheck returns true; otherwise it
		// is dropped with no effect.
		if(DrasaviaUtil.enableClickFastCheck()){
			final int id = v.getId();
			if (id == R.id.guide_layout) {
				ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getURLtoGuidePage(),
				                                        getResources().getString(R.string.terms_and_conditions));
			} else if (id == R.id.policy_layout) {
				ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getURLtoPolicyPage(),
				                                        getResources().getString(R.string.privacy_policy));
			} else if (id == R.id.inquiry_layout) {
				// Only the inquiry page uses startActivityWebview; the other web pages here go
				// through startActivityWebviewNoAuth.
				ActivityUtil.startActivityWebview(this, GlobalInfoPath.getURLtoInquiryPage(),
				                                  getResources().getString(R.string.inquiry));
			} else if (id == R.id.help_layout) {
				ActivityUtil.startActivity(this, HelpActivity.class);
			} else if (id == R.id.specified_commercial_transaction_law_layout) {
				ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getLegalSp(),
				                                        getResources().getString(R.string.specified_commercial_transaction_law));
			} else if (id == R.id.fund_settlement_method_layout) {
				ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getSettlementSp(),
				                                        getResources().getString(R.string.fund_settlement_method));
			} else if (id == R.id.license_info_layout) {
				ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getURLtoLicensePage(),
				                                        getResources().getString(R.string.license_info));
			} else if(id == R.id.update_layout){
				// Opens the app's store listing through ActivityUtil; this row can be tapped only
				// while it is visible, which initView decides.
				ActivityUtil.startActivityMarket(this);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes menu, search and d-pad keys, so neither the base activity nor
		// the system acts on them.
		if(keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP){
			// these keys are consumed and ignored
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is routed to onBackPressed and then falls through to return false; every other
			// key goes to the superclass.
			onBackPressed();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		this.finish();
		this.setResult(RESULT_OK);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

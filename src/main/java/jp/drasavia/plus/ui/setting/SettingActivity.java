/*
 * Builds the settings screen from setting_activity and shows the stored public and rental push
 * flags from DrasaviaState on two switches. The activity is the listener for both switches and for
 * the account, cache delete and share rows, and it tells the rows apart by view id. Each switch
 * change goes straight to its DrasaviaState setter.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

/**
 * 設定画面。アカウント設定、お知らせPUSHとレンタルPUSHの切り替え、キャッシュ削除、アプリのシェア。
 * ドロワーや作品ページから request 101 (CLEAR_TOP) で開かれ、閉じると RESULT_OK を返す。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private SwitchCompat mPublicPushSwitch;
	private SwitchCompat mRentalPushSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the account screen logs the settings screen
		// again.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Setting);
	}

	private void initView() {
		setActionBarTitle(R.string.drawer_menu_setting);
		setContentView(R.layout.setting_activity);

		mPublicPushSwitch = (SwitchCompat) findViewById(R.id.setting_public_push_switch);
		// The stored value is set before the listener is attached, so loading it does not call
		// onCheckedChanged and write the same value back.
		mPublicPushSwitch.setChecked(DrasaviaState.isEnablePublicPush);
		mPublicPushSwitch.setOnCheckedChangeListener(this);

		mRentalPushSwitch = (SwitchCompat) findViewById(R.id.setting_rental_push_switch);
		mRentalPushSwitch.setChecked(DrasaviaState.isEnableRentalPush);
		mRentalPushSwitch.setOnCheckedChangeListener(this);

		findViewById(R.id.setting_account).setOnClickListener(this);
		findViewById(R.id.setting_cache_delete).setOnClickListener(this);
		findViewById(R.id.setting_share_app).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 値はすぐに setting.dat に保存され、次の起動でも DrasaviaState.initialize が読む
		if (buttonView == mPublicPushSwitch) {
			DrasaviaState.setEnablePublicPush(isChecked);
		} else if (buttonView == mRentalPushSwitch) {
			DrasaviaState.setEnableRentalPush(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		// When enableClickFastCheck returns false the tap does nothing, not even its click log.
		if (!DrasaviaUtil.enableClickFastCheck()) return;
		int id = v.getId();
		if (id == R.id.setting_account) {
			NClickUtil.nclick(NClickUtil.ETC_SETTING_ACCOUNT, "", "", "");
			ActivityUtil.startActivityForResult(this, new Intent(this, AccountSettingActivity.class), 3);
		} else if (id == R.id.setting_cache_delete) {
			// The tag "cache_delete" names the dialog fragment in the support fragment manager.
			new CacheDeleteDialog().show(getSupportFragmentManager(), "cache_delete");
		} else if (id == R.id.setting_share_app) {
			NClickUtil.nclick(NClickUtil.CONFIG_SHARE, "", "", "");
			DrasaviaUtil.showShareDialogFragment(this, "", 0, "", "", GlobalInfoPath.getURLtoAppRedirectUrl(), "", DrasaviaUtil.ShareType.ALL, NClickUtil.SHARE_TAG_PREFIX_SETTING);
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, because a result set
		// after finishing is not delivered.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}

package jp.drasavia.plus.manager;

import static jp.drasavia.TestSupport.idle;
import static jp.drasavia.TestSupport.start;
import static jp.drasavia.TestSupport.startNext;
import static jp.drasavia.TestSupport.startToMain;
import static jp.drasavia.TestSupport.tap;
import static jp.drasavia.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.activity.popup.BannerActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.notice.DashboardActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

	private static Activity startedWithin(int rounds) {
		for (int i = 0; i < rounds; i++) {
			idle();
			Activity next = startNext();
			if (next != null) return next;
		}
		return null;
	}

	/** data/popups.tsv: banner 1, an image shown once (repeat N) on the notice list ("plusCommonApp/info_lst"). */
	@Test
	public void theMetaDataBannerShowsOnItsScreenOnlyAndOnce() {
		MainActivity main = startToMain();
		start(SettingActivity.class, new Intent(main, SettingActivity.class));
		assertNull(startedWithin(100));

		start(DashboardActivity.class, new Intent(main, DashboardActivity.class));
		BannerActivity banner = waitForStart(BannerActivity.class);
		assertEquals("http://images.reader-service.example/banner/popup/1.png", banner.getIntent().getStringExtra("display_url"));
		tap(banner.findViewById(R.id.popup_banner_close_button));

		start(SettingActivity.class, new Intent(main, SettingActivity.class));
		start(DashboardActivity.class, new Intent(main, DashboardActivity.class));
		assertNull(startedWithin(100));
	}
}

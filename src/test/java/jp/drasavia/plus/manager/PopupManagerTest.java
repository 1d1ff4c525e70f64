/*
 * Checks that a popup banner defined for the notice list opens only when DashboardActivity starts,
 * never on the settings screen. It also checks the banner opens only once: after it is closed, a
 * later visit to the dashboard starts nothing. startedSoon polls for an activity the app launches,
 * and null means none appeared within the wait.
 */
package jp.drasavia.plus.manager;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.nextOf;
import static jp.drasavia.TestSupport.start;
import static jp.drasavia.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.activity.popup.BannerActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.notice.DashboardActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

	/** The activity the app starts within a few seconds, or null. */
	private static Intent startedSoon() throws InterruptedException {
		// Forty rounds of 50 ms of looper time plus 50 ms of real sleep give about two seconds of
		// each for a launch to appear.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		return null;
	}

	/** data/popups.tsv: banner 1, an image shown once (repeat N) on the notice list ("plusCommonApp/info_lst"). */
	@Test
	public void theMetaDataBannerShowsOnItsScreenOnlyAndOnce() throws Exception {
		MainActivity main = startMain();
		start(new Intent(main, SettingActivity.class));
		// The settings screen is not the banner's screen, so no activity may start.
		assertNull(startedSoon());

		start(new Intent(main, DashboardActivity.class));
		BannerActivity banner = nextOf(BannerActivity.class);
		// The banner activity must be sent the image address of banner 1 from the popup data.
		assertEquals("http://images.reader-service.example/banner/popup/1.png", banner.getIntent().getStringExtra("display_url"));
		click(banner, R.id.popup_banner_close_button);

		start(new Intent(main, SettingActivity.class));
		start(new Intent(main, DashboardActivity.class));
		// Having been shown and closed once, banner 1 must not open again on a second visit to the
		// dashboard.
		assertNull(startedSoon());
	}
}

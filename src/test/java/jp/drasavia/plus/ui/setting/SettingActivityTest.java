/*
 * Checks that the two push switches on the settings screen are saved. Both switches start on, the
 * test turns them off, then resets the static DrasaviaState flags to on and calls initialize to
 * read the saved values back. Because the flags are static and shared by every test in the same
 * JVM, they are set back to on at the end.
 */
package jp.drasavia.plus.ui.setting;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.start;
import static jp.drasavia.TestSupport.startMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void thePushSwitchesAreStoredAndALaterStartReadsThem() {
		MainActivity main = startMain();
		SettingActivity settings = (SettingActivity) start(new Intent(main, SettingActivity.class));
		// Both switches start checked.
		assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_public_push_switch)).isChecked());
		assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_rental_push_switch)).isChecked());
		// One click on each switch turns it off, which the later read shows has been stored.
		click(settings, R.id.setting_public_push_switch);
		click(settings, R.id.setting_rental_push_switch);
		settings.finish();

		// a later start: the process begins with the defaults and the application reads the settings
		DrasaviaState.isEnablePublicPush = DrasaviaState.isEnableRentalPush = true;
		DrasaviaState.initialize(RuntimeEnvironment.getApplication());
		assertFalse(DrasaviaState.isEnablePublicPush || DrasaviaState.isEnableRentalPush);
		// A fresh settings screen must show the stored off state too.
		settings = (SettingActivity) start(new Intent(main, SettingActivity.class));
		assertFalse(((SwitchCompat) settings.findViewById(R.id.setting_public_push_switch)).isChecked());
		assertFalse(((SwitchCompat) settings.findViewById(R.id.setting_rental_push_switch)).isChecked());
		// later tests in this JVM start with the defaults again
		DrasaviaState.isEnablePublicPush = DrasaviaState.isEnableRentalPush = true;
	}
}

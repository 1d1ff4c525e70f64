/*
 * Saves a string and a long into the preference file named login.dat through chained setters and
 * save, then reads both back through the manager. It also reads them with Android's own
 * SharedPreferences of the same name, and shows that a file with another name does not see the
 * key.
 */
package jp.drasavia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;


@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {
	@Test
	public void valuesAreSavedToTheNamedFileAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.instance.pref(context, "login.dat").setString("token", "abc").setLong("time", 42L).save();

		assertEquals("abc", PreferenceManager.instance.pref(context, "login.dat").getString("token"));
		assertEquals(42L, PreferenceManager.instance.pref(context, "login.dat").getLong("time"));
		// Reading through the platform API shows the value reached the named SharedPreferences
		// file itself.
		assertEquals("abc", context.getSharedPreferences("login.dat", Context.MODE_PRIVATE).getString("token", null));
		assertTrue(!PreferenceManager.instance.pref(context, "other").contains("token"));
	}
}

/*
 * Starts the main screen on page 0 and presses each bottom-bar button in turn. After each press,
 * shown() finds the single visible fragment in the page container, and the test checks that
 * fragment's class along with the title bar's text, image or switch. On the official page the
 * title switch moves between the week list and the challenge list. Returning home checks that the
 * very same home fragment instance is shown again.
 */
package jp.drasavia.plus.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.bestchallenge.MainBestChallengeFragment;
import jp.drasavia.plus.ui.main.bookshelf.MainBookshelfFragment;
import jp.drasavia.plus.ui.main.home.MainHomeFragment;
import jp.drasavia.plus.ui.store.MainStoreFragment;
import jp.drasavia.ui.main.fragment.MainWeekFragment;

/** The main screen: the bottom bar (GlobalMenuView) switches the pages, the title (TitleStateView) follows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theBottomBarSwitchesThePagesAndTheTitleFollows() {
		// The "maincurrentpage" extra set to 0 makes the screen open on the home page.
		MainActivity main = TestSupport.startMain(new Intent().putExtra("maincurrentpage", 0));
		// The title bar's parts are looked up inside the action bar's custom view.
		View title = main.getSupportActionBar().getCustomView();
		Fragment home = shown(main);
		assertTrue(home instanceof MainHomeFragment);
		assertTrue(title.findViewById(R.id.title_image).isShown());

		click(main, R.id.button_store);
		assertTrue(shown(main) instanceof MainStoreFragment);
		assertEquals(main.getString(R.string.menu_store), ((TextView) title.findViewById(R.id.title_text)).getText().toString());
		// Pages other than home show a text title, so the logo image must be hidden.
		assertFalse(title.findViewById(R.id.title_image).isShown());

		click(main, R.id.button_official);
		SwitchCompat weekOrChallenge = title.findViewById(R.id.title_state_view_switch);
		// The official page shows the switch unchecked, which selects the week list.
		assertTrue(weekOrChallenge.isShown() && !weekOrChallenge.isChecked());
		assertTrue(shown(main) instanceof MainWeekFragment);
		// Checking the switch directly swaps the page for the challenge titles.
		weekOrChallenge.setChecked(true);
		assertTrue(shown(main) instanceof MainBestChallengeFragment);

		click(main, R.id.button_bookshelf);
		assertTrue(shown(main) instanceof MainBookshelfFragment);
		assertEquals(main.getString(R.string.main_title_bookshelf), ((TextView) title.findViewById(R.id.title_text)).getText().toString());

		click(main, R.id.button_home);
		// Reference equality proves home was kept and shown again rather than rebuilt.
		assertTrue(shown(main) == home && title.findViewById(R.id.title_image).isShown());
	}

	/**
	 * Clicks are made through TestSupport.guarded.
	 */
	private static void click(MainActivity main, int button) {
		TestSupport.guarded(main.findViewById(button)::performClick);
	}

	/** The one page on show */
	private static Fragment shown(MainActivity main) {
		// Pending transactions are run first, so a page switch just requested by a click is
		// applied before the fragments are read.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The fragment list may hold nulls, and only fragments in the page container that are
			// not hidden count as shown.
			if (f != null && f.getId() == R.id.main_fragment_layout && !f.isHidden()) {
				// A second visible fragment fails here, which enforces that at most one page is
				// shown.
				assertEquals(null, shown);
				shown = f;
			}
		}
		// Gives null when no page in the container is visible.
		return shown;
	}
}

/*
 * Switches the official page to its challenge titles and compares the titles on the first tab and
 * on the third tab with fixed orders. The test then taps a title and checks that the started
 * intent opens the title page in challenge mode. The titles() helper waits until a pager page's
 * fragment exists and has title cells, then collects their texts. The very tall screen
 * configuration gives room for every row to be laid out, so no scrolling is needed.
 */
package jp.drasavia.plus.ui.main.bestchallenge;

import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;

/** Page 1 switched to challenge titles: each sort order's tab lists the stand-in's challenge titles in that order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class MainBestChallengeFragmentTest {

	@Test
	public void challengeTabsListTitlesInTheirOrder() {
		MainActivity main = TestSupport.startMain();
		TestSupport.guarded(main.findViewById(R.id.button_official)::performClick);
		((SwitchCompat) main.findViewById(R.id.title_state_view_switch)).setChecked(true);
		// The pager exists only after the challenge fragment's view has been inflated, so the test
		// waits for it.
		waitFor(() -> main.findViewById(R.id.frag_best_challenge_view_pager) != null);
		ViewPager pager = main.findViewById(R.id.frag_best_challenge_view_pager);
		TabLayout tabs = main.findViewById(R.id.frag_best_challenge_tabs);

		// popular (male readers) first, then newest titles first
		assertEquals(List.of("ねこ町日記", "消えた時計塔", "はじめての冒険", "空飛ぶ教室"), titles(pager, 0));
		// Selecting tab 2 makes the pager build that page; titles() then waits for its rows.
		tabs.getTabAt(2).select();
		assertEquals(List.of("空飛ぶ教室", "消えた時計塔", "ねこ町日記", "はじめての冒険"), titles(pager, 2));

		// a challenge title opens its title page as a challenge title
		TestSupport.click(((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(2).getView(), "空飛ぶ教室");
		// Robolectric records the started intent instead of launching the activity, so the test
		// inspects it here.
		Intent title = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleListMainActivity.class.getName(), title.getComponent().getClassName());
		// The view type is passed as the enum's string form, so the test compares it against
		// toString().
		assertEquals(ArticleListMainActivity.ViewType.BestChallenge.toString(), title.getStringExtra("viewtype"));
	}

	/**
	 * getRegisteredFragment gives null for a page not yet built, so the wait needs a fragment, its
	 * view and at least one title cell. Only then are all texts of cell_list_title_title read, in
	 * row order.
	 */
	private static List<String> titles(ViewPager pager, int page) {
		SmartFragmentStatePagerAdapter adapter = (SmartFragmentStatePagerAdapter) pager.getAdapter();
		waitFor(() -> {
			Fragment f = adapter.getRegisteredFragment(page);
			return f != null && f.getView() != null && f.getView().findViewById(R.id.cell_list_title_title) != null;
		});
		return texts(adapter.getRegisteredFragment(page).getView(), R.id.cell_list_title_title);
	}
}

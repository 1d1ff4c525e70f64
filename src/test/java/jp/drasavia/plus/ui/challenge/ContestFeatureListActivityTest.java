/*
 * Goes from the main screen's official button and switch to the challenge feature list, opens a
 * contest, and checks the titles its two tabs show. titles finds a tab's fragment by its "order"
 * argument and reads both text views of each grid cell. The two tabs hold the same three titles in
 * opposite orders, by update and by hearts.
 */
package jp.drasavia.plus.ui.challenge;

import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.MainActivity;

/** From the challenge page's features to a contest: its tabs list the contest's titles by update and by hearts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class ContestFeatureListActivityTest {

	@Test
	public void contestTabsListItsTitles() {
		MainActivity main = TestSupport.startMain();
		TestSupport.guarded(main.findViewById(R.id.button_official)::performClick);
		((SwitchCompat) main.findViewById(R.id.title_state_view_switch)).setChecked(true);
		waitFor(() -> main.findViewById(R.id.frag_best_challenge_feature_text) != null);
		TestSupport.guarded(main.findViewById(R.id.frag_best_challenge_feature_text)::performClick);

		ListView list = TestSupport.next(BestChallengeFeatureActivity.class).findViewById(R.id.challenge_feature_list);
		// The feature list holds two entries; the contest row is picked by its text.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TestSupport.clickRow(list, "第1回 新人マンガコンテスト");
		ContestFeatureListActivity contest = TestSupport.next(ContestFeatureListActivity.class);

		// Waiting on the hearts tab ensures the contest's titles have loaded before both tabs are
		// compared.
		waitFor(() -> !titles(contest, ContestPagerAdapter.Order.GoodCountOrder).isEmpty());
		assertEquals(List.of("空飛ぶ教室", "はじめての冒険", "消えた時計塔"), titles(contest, ContestPagerAdapter.Order.ModifyDtOrder));
		assertEquals(List.of("消えた時計塔", "はじめての冒険", "空飛ぶ教室"), titles(contest, ContestPagerAdapter.Order.GoodCountOrder));
	}

	private static List<String> titles(ContestFeatureListActivity contest, ContestPagerAdapter.Order order) {
		for (Fragment f : contest.getSupportFragmentManager().getFragments()) {
			// Enum constants keep their identity, so == matches the tab's Bundle argument.
			if (f.getArguments().getSerializable("order") == order) {
				return texts(f.getView(), R.id.challenge_grid_cell_text, R.id.challenge_grid_cell_text2);
			}
		}
		// An empty list lets waitFor keep polling until the tab's fragment exists.
		return List.of();
	}
}

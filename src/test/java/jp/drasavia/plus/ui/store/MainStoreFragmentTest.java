/*
 * Opens the main screen's store page and checks, against the stub server, the order of the book
 * cards and where each button and link leads. Each intent is taken from the shadow queue as soon
 * as it is started, so every check reads only its own intent.
 */
package jp.drasavia.plus.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.ranking.StoreRankingActivity;
import jp.drasavia.plus.ui.search.StoreSearchActivity;
import jp.drasavia.plus.ui.tag.TagActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class MainStoreFragmentTest {

	/** Page 2 shows the stand-in's store cards: the newest books first, then the books' tags; its buttons and links open the store screens. */
	@Test
	public void storePageShowsTheStoreCards() {
		MainActivity main = TestSupport.startMain();
		// Switches the bottom menu to the store page.
		TestSupport.guarded(main.findViewById(R.id.button_store)::performClick);
		View root = main.getWindow().getDecorView();
		// The page has loaded once the tag label SF is on screen.
		TestSupport.waitFor(() -> TestSupport.texts(root).contains("SF"));
		List<String> books = List.of("星降る町の郵便屋 2巻", "星降る町の郵便屋 1巻", "料理の手帖 完全版", "鋼鉄の守り手 設定資料集");
		// Not sorted: volume 2 must come before volume 1, because newer books come first.
		assertEquals(books, TestSupport.texts(root).stream().filter(books::contains).toList());

		TestSupport.click(root, "SF");
		// getNextStartedActivity removes the intent from the queue, so the menu checks below each
		// see only their own.
		Intent tag = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
		// The clicked tag's text is passed on as the tag screen's extra.
		assertEquals("SF", tag.getStringExtra(TagActivity.PARAM_KEY_TAG));

		TestSupport.menu(main, R.id.ranking_icon_menu);
		assertEquals(StoreRankingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestSupport.menu(main, R.id.search_icon_menu);
		assertEquals(StoreSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the newest books' ランキング link comes back to the store page, which opens the store ranking on the link's tab
		TestSupport.click(root, "ランキング");
		// The link first starts the main screen again, and that screen then starts the ranking
		// with the link's tab title as the PARAM_KEY_TITLE extra.
		TestSupport.nextOf(MainActivity.class);
		assertEquals("男性向け", TestSupport.nextOf(StoreRankingActivity.class).getIntent().getStringExtra(StoreRankingActivity.PARAM_KEY_TITLE));
	}
}

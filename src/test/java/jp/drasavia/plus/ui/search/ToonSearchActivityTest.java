/*
 * Opens the toon search from the main screen's official page and types two keywords in turn. After
 * each one, it checks the counts on the tab labels and the titles in the pager. The intent the
 * main screen starts is built into a controlled activity, so the test can destroy it at the end.
 */
package jp.drasavia.plus.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ToonSearchActivityTest {

	/** The serials page's search button opens the search: a keyword lists only the official titles whose name holds it; a keyword that matches nothing leaves both tabs empty. */
	@Test
	public void keywordListsOnlyMatchingTitles() {
		MainActivity main = TestSupport.startMain();
		// Switches the main screen to its official page, whose menu holds the search item.
		TestSupport.guarded(main.findViewById(R.id.button_official)::performClick);
		TestSupport.menu(main, R.id.search_icon_menu);
		// Robolectric does not start activities on its own, so the intent that main started is
		// built here, and the search screen gets main's extras.
		ActivityController<ToonSearchActivity> screen = Robolectric.buildActivity(ToonSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ToonSearchActivity search = screen.get();
		View tabs = search.findViewById(R.id.sliding_tabs), pager = search.findViewById(R.id.pager);
		SearchView[] box = {null};
		TestSupport.waitFor(() -> (box[0] = StoreSearchActivityTest.searchView(search.getWindow().getDecorView())) != null);
		// Passing false only sets the text without submitting it; the waits below show that the
		// tabs update as the text changes.
		box[0].setQuery("星降る", false);
		// The tab label carries the result count, and the string must match exactly, including its
		// spaces.
		TestSupport.waitFor(() -> TestSupport.texts(tabs).contains("公式 ( 1 ) "));
		List<String> titles = List.of("星降る町の郵便屋", "竜と歩く旅", "はじめての冒険");
		assertEquals(titles.subList(0, 1), TestSupport.texts(pager).stream().filter(titles::contains).toList());

		// A keyword that matches nothing must bring both counts down to zero.
		box[0].setQuery("存在しない作品", false);
		TestSupport.waitFor(() -> TestSupport.texts(tabs).contains("公式 ( 0 ) "));
		// Comparing the whole list also proves that these two labels are the only tabs.
		assertEquals(List.of("公式 ( 0 ) ", "チャレンジ ( 0 ) "), TestSupport.texts(tabs));
		assertEquals(List.of(), TestSupport.texts(pager).stream().filter(titles::contains).toList());
		screen.destroy(); // its pages stop listening to the search events
	}
}

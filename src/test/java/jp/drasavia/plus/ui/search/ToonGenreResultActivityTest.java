/*
 * Picks a genre on the toon search screen, follows the app into the genre result screen, and
 * checks the known titles on each of its three pages. The test waits until all three page
 * fragments exist and each shows more than one text, because the pages load after the screen
 * opens. Unlike the store search test, it does not sort, so the order on screen is checked as
 * well.
 */
package jp.drasavia.plus.ui.search;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ToonGenreResultActivityTest {

	/** A genre chosen on the search screen shows that genre's titles, most popular first, on each tab, and no others. */
	@Test
	public void genreShowsItsTitlesOnly() {
		StubServer.ensureStarted();
		ActivityController<ToonSearchActivity> screen = Robolectric.buildActivity(ToonSearchActivity.class).setup();
		ToonSearchActivity search = screen.get();
		View root = search.getWindow().getDecorView();
		// The genre labels load asynchronously, so the click waits until the label is on screen.
		TestSupport.waitFor(() -> TestSupport.texts(root).contains("ファンタジー"));
		TestSupport.click(root, "ファンタジー");
		ToonGenreResultActivity genre = TestSupport.next(ToonGenreResultActivity.class);
		screen.destroy(); // its result pages stop listening to the search events
		List<Fragment> pages = genre.getSupportFragmentManager().getFragments();
		// The fragment list is live, so this keeps polling until three pages exist and each has a
		// view with more than one text in it.
		TestSupport.waitFor(() -> pages.size() == 3 && pages.stream().allMatch(p -> p.getView() != null && TestSupport.texts(p.getView()).size() > 1));
		// Page 0 must show the first two titles in this order, page 1 the third, and page 2 the
		// fourth and fifth; the last three titles belong to other genres and must appear on no
		// page.
		List<String> titles = List.of("竜と歩く旅", "星降る町の郵便屋", "はじめての冒険", "星降る町の郵便屋 1巻", "星降る町の郵便屋 2巻",
				"鋼鉄の守り手", "ねこ町日記", "料理の手帖 完全版");
		// No sort here, so the titles must be listed in exactly this order, with the most popular
		// first.
		assertEquals(titles.subList(0, 2), TestSupport.texts(pages.get(0).getView()).stream().filter(titles::contains).toList());
		assertEquals(titles.subList(2, 3), TestSupport.texts(pages.get(1).getView()).stream().filter(titles::contains).toList());
		assertEquals(titles.subList(3, 5), TestSupport.texts(pages.get(2).getView()).stream().filter(titles::contains).toList());
	}
}

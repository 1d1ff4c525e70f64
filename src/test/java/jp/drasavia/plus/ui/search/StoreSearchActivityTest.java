/*
 * Drives the store search screen against the stub server. The test waits for the search box,
 * submits a keyword, and checks which known book names appear in the result layout. searchView is
 * a depth-first lookup for the search box, and the toon search test reuses it.
 */
package jp.drasavia.plus.ui.search;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreSearchActivityTest {

	/** A keyword lists only the store books whose name holds it. */
	@Test
	public void searchListsOnlyMatchingBooks() {
		// Started before the activity is built, so the requests the screen sends during setup have
		// a server to answer them.
		StubServer.ensureStarted();
		ActivityController<StoreSearchActivity> screen = Robolectric.buildActivity(StoreSearchActivity.class).setup();
		StoreSearchActivity search = screen.get();
		View root = search.getWindow().getDecorView();
		// A one-element array lets the lambda store the view it finds, since a plain local
		// captured by a lambda must be effectively final.
		SearchView[] box = {null};
		TestSupport.waitFor(() -> (box[0] = searchView(root)) != null);
		// Passing true submits the query instead of only typing it.
		box[0].setQuery("星降る", true);
		View result = search.findViewById(R.id.store_search_result_layout);
		TestSupport.waitFor(() -> TestSupport.texts(result).size() > 1);
		List<String> books = List.of("星降る町の郵便屋 1巻", "星降る町の郵便屋 2巻", "料理の手帖 完全版", "鋼鉄の守り手 設定資料集");
		// Only known names are kept, then sorted, so the check ignores result order: volumes 1 and
		// 2 must both appear, and the two other books must not.
		assertEquals(books.subList(0, 2), TestSupport.texts(result).stream().filter(books::contains).sorted().toList());
		screen.destroy(); // its result page stops listening to the search events
	}

	/**
	 * Searches depth-first in child order and returns the first SearchView found, or null when the
	 * tree holds none.
	 */
	static SearchView searchView(View view) {
		if (view instanceof SearchView) return (SearchView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SearchView found = searchView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}

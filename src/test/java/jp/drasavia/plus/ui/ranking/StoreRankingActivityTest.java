/*
 * Starts the store ranking screen on its own, with the test server running, and checks the book
 * order on its first two pages. The second test rebuilds the activity, as a rotation does, and
 * checks that the rows come back.
 */
package jp.drasavia.plus.ui.ranking;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class StoreRankingActivityTest {

	/** The male and female tabs list the stand-in's store books, each in its own ranking order. */
	@Test
	public void listsTheBooksInRankingOrder() {
		// The activity is built without startMain, so the server is started here first.
		StubServer.ensureStarted();
		// setup() takes the activity through create, start and resume.
		StoreRankingActivity ranking = Robolectric.buildActivity(StoreRankingActivity.class).setup().get();
		List<Fragment> pages = ranking.getSupportFragmentManager().getFragments();
		// Page 1's view must exist before its texts are read, and more than four texts on each
		// page means the rows have arrived.
		TestSupport.waitFor(() -> pages.size() > 1 && pages.get(1).getView() != null && TestSupport.texts(pages.get(0).getView()).size() > 4
				&& TestSupport.texts(pages.get(1).getView()).size() > 4);
		// The four titles serve both as the filter and as the expected order for the first tab.
		List<String> books = List.of("星降る町の郵便屋 1巻", "星降る町の郵便屋 2巻", "鋼鉄の守り手 設定資料集", "料理の手帖 完全版");
		assertEquals(books, TestSupport.texts(pages.get(0).getView()).stream().filter(books::contains).toList());
		assertEquals(List.of("料理の手帖 完全版", "星降る町の郵便屋 1巻", "星降る町の郵便屋 2巻", "鋼鉄の守り手 設定資料集"),
				TestSupport.texts(pages.get(1).getView()).stream().filter(books::contains).toList());
	}

	/** The ranking rows still show after the screen is rebuilt, as on rotation. */
	@Test
	public void theRankingStillShowsAfterTheScreenIsRebuilt() {
		StubServer.ensureStarted();
		ActivityController<StoreRankingActivity> controller = Robolectric.buildActivity(StoreRankingActivity.class).setup();
		TestSupport.waitFor(() -> TestSupport.texts(controller.get().findViewById(R.id.act_store_ranking_viewpager)).contains("星降る町の郵便屋 1巻"));
		// recreate() replaces the activity, so the check after it reads views through
		// controller.get() again.
		controller.recreate();
		TestSupport.waitFor(() -> TestSupport.texts(controller.get().findViewById(R.id.act_store_ranking_viewpager)).contains("星降る町の郵便屋 1巻"));
	}
}

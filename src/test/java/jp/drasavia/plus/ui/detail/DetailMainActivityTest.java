/*
 * Tests the episode reader. It covers opening from the title page and going to the next episode,
 * the favourite and bookmark toggles, a coin unlock, a wait-free key and reward video, and saving
 * the read position. read builds the reader from the intent that tapEpisode returns and waits
 * until either page images or the unlock popup show. fragment, loadedPages and episodeName read
 * the ComicFragment's fields and the toolbar directly. Title 101 supplies free five-page episodes
 * and title 104 the locked ones.
 */
package jp.drasavia.plus.ui.detail;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.coins;
import static jp.drasavia.TestSupport.grantCoins;
import static jp.drasavia.TestSupport.guarded;
import static jp.drasavia.TestSupport.latestDialog;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.openTitle;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.tapEpisode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.detail.item.content.DetailImageView;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailMainActivityTest {

	/** Starts the reader the title page asked for and waits until its episode is shown (page images or the unlock popup). */
	static ActivityController<DetailMainActivity> read(Intent intent) {
		// Robolectric does not launch activities that a page starts, so the reader is built from
		// the intent. The controller is returned so a test can drive its lifecycle.
		ActivityController<DetailMainActivity> reader = Robolectric.buildActivity(DetailMainActivity.class, intent).setup();
		// The fragment and its menu view must exist before mReadPopup is read. The wait ends on a
		// visible popup or at least one loaded page.
		waitFor(() -> fragment(reader.get()) != null && fragment(reader.get()).mMenuView != null
				&& (fragment(reader.get()).mReadPopup.getVisibility() == View.VISIBLE || loadedPages(reader.get()) > 0));
		return reader;
	}

	static ComicFragment fragment(Activity reader) {
		return (ComicFragment) ((DetailMainActivity) reader).mFragment;
	}

	/** How many of the episode's page images have their picture. */
	static int loadedPages(Activity reader) {
		ViewGroup content = fragment(reader).mScrollView.mContentLayout;
		int loaded = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			// Only DetailImageViews that already have a drawable count, so images still loading
			// and other children do not.
			if (content.getChildAt(i) instanceof DetailImageView && ((DetailImageView) content.getChildAt(i)).getDrawable() != null) loaded++;
		}
		return loaded;
	}

	static String episodeName(Activity reader) {
		return texts(reader.findViewById(R.id.toonbarArticleTextView)).get(0);
	}

	@Test
	public void anEpisodeOpensFromTheTitlePageWithItsPagesAndNextOpensTheNextOne() {
		Activity reader = read(tapEpisode(openTitle(startMain(), 101), 0)).get();
		// Title 101's first episode has five page images.
		waitFor(() -> loadedPages(reader) == 5);
		assertEquals("第1話", episodeName(reader));

		guarded(reader.findViewById(R.id.toonbarButtonNext)::performClick);
		// Both the name and the page count are checked, so the wait cannot end on the previous
		// episode's pages.
		waitFor(() -> episodeName(reader).equals("第2話") && loadedPages(reader) == 5);
	}

	@Test
	public void favouriteAndBookmarkTogglesReachTheStandInAndShowTheirState() throws Exception {
		Activity reader = read(tapEpisode(openTitle(startMain(), 101), 0)).get();
		ImageButtonView favourite = reader.findViewById(R.id.toonbarMenuStateFavorite);
		ImageButtonView bookmark = reader.findViewById(R.id.toonbarMenuStateBookmark);

		guarded(favourite::performClick);
		waitFor(() -> favourite.isStateOn);
		guarded(bookmark::performClick);
		waitFor(() -> bookmark.isStateOn);
		// The backend's data object starts with both flags set to 1.
		assertTrue(status().startsWith("{\"bookmark\":1,\"favorite\":1,"));

		guarded(bookmark::performClick);
		// Removing a bookmark asks for confirmation first.
		click(latestDialog(), "OK");
		waitFor(() -> !bookmark.isStateOn);
		assertTrue(status().startsWith("{\"bookmark\":0,\"favorite\":1,"));
	}

	/** The stand-in's bookmark and favourite flags for the app's user on 101001. */
	private static String status() throws Exception {
		return post("https://api.reader-service.example/plus/article/getActivityStatus.nhn",
				"titleNo", "101", "articleNo", "101001", "accessToken", GlobalInfoUser.accessToken).replaceAll(".*\"data\":", "");
	}

	@Test
	public void aLockedEpisodeOpensOnlyWhenItsCoinsArePaid() throws Exception {
		// Index 5 is episode 6, the first one that costs coins.
		Activity reader = read(tapEpisode(openTitle(startMain(), 104), 5)).get(); // 第6話, 30 coins
		View popup = fragment(reader).mReadPopup;
		assertTrue(texts(popup).contains("30コインで読む"));
		// A locked episode loads no page images.
		assertEquals(0, loadedPages(reader));

		guarded(reader.findViewById(R.id.detail_layout_purchase)::performClick);
		waitFor(() -> latestDialog() != null);
		// The user starts with no coins, so paying 30 opens the not-enough-coins dialog.
		assertEquals("コインが足りません。コインを購入しますか？", texts(latestDialog()).get(0));
		click(latestDialog(), "Cancel");
		assertEquals(View.VISIBLE, popup.getVisibility());

		// 50 coins pay for the episode, leaving 50 − 30 = 20.
		grantCoins(50);
		guarded(reader.findViewById(R.id.detail_layout_purchase)::performClick);
		waitFor(() -> latestDialog() != null);
		click(latestDialog(), "購入する");
		// Episode 6 has four page images.
		waitFor(() -> popup.getVisibility() == View.GONE && loadedPages(reader) == 4);
		assertEquals(20, coins());
	}

	@Test
	public void aWaitFreeEpisodeOpensWithTheTitlesKeyAndTheNextOneAfterARewardVideo() {
		Activity reader = read(tapEpisode(openTitle(startMain(), 104), 2)).get(); // 第3話, wait-free
		View popup = fragment(reader).mReadPopup;
		// A wait-free episode offers the title's rental key for three days, or 30 coins.
		assertEquals(List.of("レンタルキーで3日間レンタル", "30コインで読む"), texts(popup));
		guarded(reader.findViewById(R.id.detail_button_rental)::performClick);
		waitFor(() -> popup.getVisibility() == View.GONE && loadedPages(reader) == 4);

		// A test movie makes a reward video available; the finally block clears it so other tests
		// do not see it.
		AdfurikunMovieReward.setTestMovie(new MovieRewardData("test", "movie"));
		try {
			// Episode 3 used the key, so episode 4 offers watching a video instead.
			guarded(reader.findViewById(R.id.toonbarButtonNext)::performClick); // 第4話: the key is used
			waitFor(() -> popup.getVisibility() == View.VISIBLE && texts(popup).contains("動画を見て無料で読む"));
			guarded(reader.findViewById(R.id.detail_button_rental)::performClick);
			waitFor(() -> popup.getVisibility() == View.GONE && loadedPages(reader) == 4);
		} finally {
			AdfurikunMovieReward.setTestMovie(null);
		}
		assertEquals("第4話", episodeName(reader));
	}

	@Test
	public void theReadPositionIsSavedAndOfferedAgainOnTheTitlePage() {
		ArticleListMainActivity page = openTitle(startMain(), 101);
		Intent detail = tapEpisode(page, 0);
		ActivityController<DetailMainActivity> reader = read(detail);
		waitFor(() -> loadedPages(reader.get()) == 5);
		fragment(reader.get()).mScrollView.scrollToFast(0.5f);
		// The reader goes through pause, stop and destroy as leaving it would. Its result is then
		// handed to the title page by hand, which then offers to continue reading.
		reader.pause().stop().destroy();
		shadowOf(page).receiveResult(detail, Activity.RESULT_OK, null);
		waitFor(() -> texts(page.findViewById(R.id.article_list_prev_button_layout)).contains("続きを読む"));

		guarded(page.findViewById(R.id.article_list_prev_button_layout)::performClick);
		Activity again = read(shadowOf(page).getNextStartedActivity()).get();
		assertEquals("第1話", episodeName(again));
		// The reopened episode returns to the saved half-way position, within 0.01.
		waitFor(() -> Math.abs(fragment(again).mScrollView.getPosition() - 0.5f) < 0.01f);
	}
}

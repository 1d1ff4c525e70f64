/*
 * Tests the bookshelf page of the main screen against the user's library held by the test server.
 * library() writes or reads that library through a server endpoint. shelf() finds the list of the
 * pager page now on screen, sideButton() presses an entry of that page's side menu, and icon()
 * tells which drawable resource an image shows. Each test seeds the library or the local read
 * history first, then opens a shelf and waits for the expected texts. Some tests also read the
 * library back to check what the app changed.
 */
package jp.drasavia.plus.ui.main.bookshelf;

import static jp.drasavia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.ActivityUtil;

/** MainActivity's page 3, the bookshelf, on the guest's library kept by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookshelfTest {

	/**
	 * Builds the post parameters as the access token pair followed by the caller's name/value
	 * pairs. For example, library("favorites", "101") posts accessToken, the token, favorites and
	 * 101. With no arguments it only reads, and it returns the response's "data" object.
	 */
	private static JSONObject library(String... lists) throws Exception {
		String[] params = new String[lists.length + 2];
		params[0] = "accessToken";
		params[1] = GlobalInfoUser.accessToken;
		System.arraycopy(lists, 0, params, 2, lists.length);
		return new JSONObject(post("http://api.reader-service.example/__stub/library", params)).getJSONObject("data");
	}

	/** The shown shelf's list (the pager's current page). */
	private static View shelf(Activity main) {
		ViewPager pager = main.findViewById(R.id.frag_bookshelf_vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pager pages sit side by side, so the one on screen is the page whose left edge
			// equals the pager's scroll offset.
			if (page.getLeft() == pager.getScrollX()) return page.findViewById(R.id.recyclerView);
		}
		throw new AssertionError("no page shown");
	}

	private static void sideButton(Activity main, int index) {
		// Climbs two parents from the shown list to its page layout, finds that page's side menu
		// there, and clicks the menu child at the given index.
		guarded(((ViewGroup) ((View) shelf(main).getParent().getParent()).findViewById(R.id.top_side_menu)).getChildAt(index)::performClick);
	}

	private static int icon(View image) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so the bell's
		// state can be compared with R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shelvesListTheUsersFavouritesPurchasesAndBookmarks() throws Exception {
		MainActivity main = startMain();
		// The library is seeded before the bookshelf button is pressed, so the first load already
		// sees it; each list is a comma-separated string of ids.
		library("favorites", "101,201,301", "purchased", "103004,103005,301001", "bookmarks", "102003,202001");
		guarded(main.findViewById(R.id.button_bookshelf)::performClick);

		waitFor(() -> texts(shelf(main)).contains("星降る町の郵便屋"));
		// Comparing the whole text list pins the header with its count as well as every text of
		// the row, in order.
		assertEquals("[お気に入り(1), 星降る町の郵便屋, 青木ソラ, 2026.12.07更新]", texts(shelf(main)).toString());
		// Side menu entries 1 and 2 switch the shelf to purchases and to bookmarks.
		sideButton(main, 1);
		waitFor(() -> texts(shelf(main)).contains("鋼鉄の守り手"));
		assertTrue(texts(shelf(main)).contains("2話購入"));
		sideButton(main, 2);
		waitFor(() -> texts(shelf(main)).contains("第3話"));
		assertEquals("[しおり(1), 第3話, 放課後レシピ帖]", texts(shelf(main)).toString());

		((ViewPager) main.findViewById(R.id.frag_bookshelf_vp)).setCurrentItem(2, false);
		waitFor(() -> texts(shelf(main)).contains("星降る町の郵便屋 1巻"));
	}

	@Test
	public void historyListsTheEpisodesReadOfItsShelf() throws Exception {
		MainActivity main = startMain();
		// Two read records are written straight into the local history store, one for each of two
		// services.
		ArticleReadHistoryDAO history = ArticleReadHistoryDAO.getInstance(main);
		history.mergeAndDeleteLimitedArticle(new ArticleReadHistory(ArticleDAO.Service.Toon.getCode(), 105, 0, "恋する図書館", "",
				105002, "第2話", "", "森ユイ", "N", new Date()));
		history.mergeAndDeleteLimitedArticle(new ArticleReadHistory(ArticleDAO.Service.BEST.getCode(), 202, 0, "ねこ町日記", "",
				202001, "第1話", "", "みけ", "N", new Date()));

		// The URL scheme opens a new main screen on the history shelf, which is why the test takes
		// the next started MainActivity.
		ActivityUtil.startUrlScheme(main, "comicoplus://bookshelf?type=history");
		MainActivity shown = next(MainActivity.class);
		waitFor(() -> texts(shelf(shown)).contains("恋する図書館"));
		// Of the two records written, only one row is expected on this shelf.
		assertEquals("[閲覧履歴(1), 恋する図書館, 森ユイ, 第2話]", texts(shelf(shown)).toString());
	}

	@Test
	public void bulkDeleteRemovesTheSelectedFavourites() throws Exception {
		MainActivity main = startMain();
		library("favorites", "101,102,103");
		guarded(main.findViewById(R.id.button_bookshelf)::performClick);
		waitFor(() -> texts(shelf(main)).contains("鋼鉄の守り手"));

		menu(main, R.id.go_edit);
		BookShelfEditModeActivity edit = next(BookShelfEditModeActivity.class);
		ListView list = edit.findViewById(R.id.bookshelf_list_view);
		// Waits until all three favourite rows are laid out, so that children 0 and 2 exist.
		waitFor(() -> list.getChildCount() == 3);
		guarded(list.getChildAt(0).findViewById(R.id.check_box)::performClick);
		guarded(list.getChildAt(2).findViewById(R.id.check_box)::performClick);
		guarded(edit.findViewById(R.id.delete_button)::performClick);
		// The test confirms the deletion with the dialog's left button, then expects the rows to
		// go.
		guarded(ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_left)::performClick);

		waitFor(() -> list.getChildCount() == 1);
		// Reading the library back shows that only the unselected favourite, 102, is left on the
		// server.
		assertEquals("[102]", library().getJSONArray("favorites").toString());
		assertTrue(texts(list).contains("放課後レシピ帖"));
		// The main screen's shelf must also drop the deleted titles, not just the edit list.
		waitFor(() -> !texts(shelf(main)).contains("鋼鉄の守り手"));
		assertEquals("[お気に入り(1), 放課後レシピ帖, 佐藤ミナ, 2026.12.10更新]", texts(shelf(main)).toString());
	}

	@Test
	public void theEditScreenLeftBeforeItsListArrivesTakesTheListQuietly() throws Exception {
		MainActivity main = startMain();
		library("favorites", "101");
		guarded(main.findViewById(R.id.button_bookshelf)::performClick);
		waitFor(() -> texts(shelf(main)).contains("星降る町の郵便屋"));
		// The server's favourites change after the shelf has loaded, so only a new fetch can show
		// 102.
		library("favorites", "101,102");

		menu(main, R.id.go_edit);
		// Takes the edit screen's intent without letting the app start it, so the test drives that
		// activity's whole life itself.
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Opened and left before the main looper runs, so its list arrives after it is gone: the shelf still takes it.
		Robolectric.buildActivity(BookShelfEditModeActivity.class, edit).create().start().resume().pause().stop().destroy();
		// The main shelf must still pick up the list that arrived after the edit screen was
		// destroyed.
		waitFor(() -> texts(shelf(main)).contains("放課後レシピ帖"));
	}

	@Test
	public void theBellTurnsAFavouritesUpdateNoticeOnAndOff() throws Exception {
		MainActivity main = startMain();
		library("favorites", "106");
		guarded(main.findViewById(R.id.button_bookshelf)::performClick);
		waitFor(() -> texts(shelf(main)).contains("竜と歩く旅"));
		// The bell is taken from the list's second child.
		View bell = ((ViewGroup) shelf(main)).getChildAt(1).findViewById(R.id.push_on_off_icon);

		guarded(bell::performClick);
		// Each tap flips the icon, and the server's "bells" list gains or loses the title to
		// match.
		waitFor(() -> icon(bell) == R.drawable.notifications_active);
		assertEquals("[106]", library().getJSONArray("bells").toString());
		guarded(bell::performClick);
		waitFor(() -> icon(bell) == R.drawable.notifications_off);
		assertEquals("[]", library().getJSONArray("bells").toString());
	}
}

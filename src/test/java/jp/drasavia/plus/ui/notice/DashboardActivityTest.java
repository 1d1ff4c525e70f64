/*
 * Opens the notice board from the main screen and checks its list against fixed expected values.
 * notices() reads every adapter item as category and document number, so rows off screen count
 * too. The first test checks newest-first order, narrowing by one genre, and opening a notice's
 * web page. The second test chooses a genre while the previous choice is still loading and expects
 * only the later genre's rows.
 */
package jp.drasavia.plus.ui.notice;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.clickRow;
import static jp.drasavia.TestSupport.nextOf;
import static jp.drasavia.TestSupport.start;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.NoticeListVO;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/**
	 * Rows come from the adapter's items, not the views, so the result is the full list formatted
	 * as "category:documentNo".
	 */
	private static List<String> notices(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			NoticeListVO.NoticeVO vo = (NoticeListVO.NoticeVO) list.getAdapter().getItem(i);
			rows.add(vo.category + ":" + vo.documentNo);
		}
		return rows;
	}

	/** data/noticecategories.tsv and data/notices.tsv */
	@Test
	public void theNoticesComeNewestFirstAGenreNarrowsThemAndANoticeOpensItsPage() {
		MainActivity main = startMain();
		DashboardActivity dashboard = (DashboardActivity) start(new Intent(main, DashboardActivity.class));
		ListView list = dashboard.findViewById(R.id.dashboard_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Document numbers 107 down to 101 give the newest-first order.
		assertEquals(List.of("お知らせ:107", "小説紹介:106", "重要:105", "イベント:104", "作品紹介:103", "メンテナンス:102", "お知らせ:101"),
				notices(list));

		// the genres in the stand-in's order; choosing one shows its notices only
		click(dashboard, R.id.sorting_button_layout);
		// The sorting button opens the genre list as an AlertDialog, so the test takes the latest
		// dialog shown.
		AlertDialog genres = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter names = genres.getListView().getAdapter();
		List<String> genreNames = new ArrayList<>();
		for (int i = 0; i < names.getCount(); i++) genreNames.add(names.getItem(i).toString());
		assertEquals(List.of("すべて", "お知らせ", "重要", "イベント", "メンテナンス", "作品紹介", "小説紹介"), genreNames);
		// Item 0 is the all-genres entry, so item 1 is the first real genre.
		shadowOf(genres).clickOnItem(1);
		// Only the two notices of that genre may remain.
		waitFor(() -> notices(list).equals(List.of("お知らせ:107", "お知らせ:101")));

		// The row is picked by its text; it is notice 101.
		clickRow(list, "アプリをリニューアルしました");
		NoticeActivity page = nextOf(NoticeActivity.class);
		String url = GlobalInfoPath.getURLtoNoticeDetailPage(101);
		assertEquals(url, page.getIntent().getStringExtra("WEB_URL"));
		WebView web = page.findViewById(R.id.drasavia_webview);
		// The activity receives the notice page URL as an extra, and its web view loads the relay
		// URL built around it.
		assertEquals(GlobalInfoPath.getURLtoRelayAppToWeb(url), shadowOf(web).getLastLoadedUrl());
	}

	/** A genre chosen while the one chosen before is still loading shows its own notices only. */
	@Test
	public void aGenreChosenWhileTheGenreBeforeIsLoadingShowsOnlyItsNotices() {
		MainActivity main = startMain();
		DashboardActivity dashboard = (DashboardActivity) start(new Intent(main, DashboardActivity.class));
		ListView list = dashboard.findViewById(R.id.dashboard_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		click(dashboard, R.id.sorting_button_layout);
		AlertDialog genres = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 picks the second genre, whose page is then still in flight.
		shadowOf(genres).clickOnItem(2);
		// chosen again at once: the main looper does not run, so the page of 重要 has not come yet
		dashboard.findViewById(R.id.sorting_button_layout).performClick();
		shadowOf(genres).clickOnItem(1);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// When the first answer comes in late, it must not replace or add to the rows of the genre
		// chosen last.
		assertEquals(List.of("お知らせ:107", "お知らせ:101"), notices(list));
	}
}

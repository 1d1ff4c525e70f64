/*
 * Drives a title's episode list page through Robolectric. The tests cover opening a title, reading
 * each row's state, sorting, resuming the last recorded episode, the rental notice toggle with its
 * alarm, and a bulk coin purchase. openTitle and tapEpisode are public static so the reader's
 * tests can reach a title page and the reader intent it starts. rows turns the RecyclerView into
 * "title state" strings that the assertions here compare. rows only sees children the RecyclerView
 * has laid out, so the results depend on the screen size set by @Config.
 */
package jp.drasavia.plus.ui.article;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.coins;
import static jp.drasavia.TestSupport.grantCoins;
import static jp.drasavia.TestSupport.guarded;
import static jp.drasavia.TestSupport.latestDialog;
import static jp.drasavia.TestSupport.next;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.type.EnumContentType;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleListMainActivityTest {

	/** Opens a title with the app's list helper, as a title list does, and waits for its episodes. */
	public static ArticleListMainActivity openTitle(Activity from, int titleNo) {
		// This is the same helper call the app makes. next then picks up the started page, and a
		// non-empty rows list means the episodes have loaded, because rows skips children without
		// a status view.
		ActivityUtil.startActivityArticleList(from, titleNo);
		ArticleListMainActivity page = next(ArticleListMainActivity.class);
		waitFor(() -> !rows(page).isEmpty());
		return page;
	}

	/** Taps an episode's row on the title page; returns the intent of the reader it starts. */
	public static Intent tapEpisode(ArticleListMainActivity page, int index) {
		RecyclerView list = page.findViewById(R.id.recyclerView);
		// Child 0 is the header row, which has no status view, so episode index i is child i + 1.
		// Only laid-out children exist, so the episode must be on screen.
		guarded(list.getChildAt(index + 1)::performClick); // under the header row
		// The intent is taken from the application's queue rather than the page's, and
		// getNextStartedActivity removes it, so a later call returns the following one.
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailMainActivity.class.getName(), reader.getComponent().getClassName());
		return reader;
	}

	/** The shown episode rows: "title state", the state being the status button's text, or "wait" for the wait-free icon. */
	static List<String> rows(Activity page) {
		RecyclerView list = page.findViewById(R.id.recyclerView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ViewGroup status = row.findViewById(R.id.cell_list_article_status);
			// Rows without a status view, such as the header, add nothing.
			if (status == null) continue;
			// An empty status view is its own badge. An ImageView child is the wait-free icon and
			// reads "wait"; otherwise the badge's texts are joined, giving for example "第6話
			// 30コイン".
			View badge = status.getChildCount() > 0 ? status.getChildAt(0) : status;
			rows.add(texts(row.findViewById(R.id.cell_list_article_title)).get(0) + " " + (badge instanceof ImageView ? "wait" : String.join("", texts(badge))));
		}
		return rows;
	}

	@Test
	public void opensWithEpisodeStatesAndSortReversesTheOrder() {
		ArticleListMainActivity page = openTitle(startMain(), 104);
		// Title 104's first six episodes are two free ones, three wait-free ones and one that
		// costs 30 coins.
		assertEquals(List.of("第1話 無料", "第2話 無料", "第3話 wait", "第4話 wait", "第5話 wait", "第6話 30コイン"), rows(page).subList(0, 6));

		guarded(page.findViewById(R.id.articlelist_sort_button_layout)::performClick);
		// After one tap on sort, the first row is episode 8, so the order is reversed.
		assertEquals("第8話 30コイン", rows(page).get(0));
	}

	@Test
	public void continueReadingOpensTheLastEpisodeTheAppRecorded() {
		Activity main = startMain();
		// Saves a read state for episode 104005 straight into the local database. Its 4200 reaches
		// the reader as position 0.42 (4200 / 10000), as asserted below.
		ArticleDAO.getInstance(main).margeArticleState(new ArticleState(ArticleDAO.Service.Toon.getCode(), 104, 104005, 0, 0, 4200, new Date(), false));
		ArticleListMainActivity page = openTitle(main, 104);
		// The continue button shows its label, the recorded episode's name and that episode's
		// wait-free state.
		assertEquals(List.of("続きを読む", "第5話", "待てば無料"), texts(page.findViewById(R.id.article_list_prev_button_layout)));

		guarded(page.findViewById(R.id.article_list_prev_button_layout)::performClick);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(104005, detail.getIntExtra("articleNo", 0));
		assertEquals(0.42f, detail.getFloatExtra("detailpsition", 0), 0.001f);
	}

	@Test
	public void rentalNoticeToggleStoresTheSettingAndSetsOrClearsTheAlarm() throws Exception {
		Activity main = startMain();
		// The title's key is in use, so the next one comes back later: that is when the notice rings.
		post("https://api.reader-service.example/plus/key/useKey.nhn", "titleNo", "104", "articleNo", "104003", "accessToken", GlobalInfoUser.accessToken);
		ArticleListMainActivity page = openTitle(main, 104);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
		View toggle = page.findViewById(R.id.articlelist_ticket_image);

		// The notice is on when the page opens, so the first tap turns it off. The setting is
		// stored as disabled and no alarm is left.
		guarded(toggle::performClick);
		assertFalse(LocalPushReceive.enableRegistered(104, EnumContentType.MANGA));
		assertEquals(0, alarms.getScheduledAlarms().size());

		guarded(toggle::performClick);
		assertTrue(LocalPushReceive.enableRegistered(104, EnumContentType.MANGA));
		// The second tap schedules the alarm about 23 hours ahead: 23 × 3,600,000 = 82,800,000 ms,
		// allowed to be one minute off.
		long inOneDay = System.currentTimeMillis() + 23 * 3600_000L;
		assertEquals(inOneDay, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60_000);

		// The third tap clears the alarm again.
		guarded(toggle::performClick);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void bulkPurchaseWithTooFewCoinsIsRefusedAndWithEnoughMarksTheEpisodesBought() throws Exception {
		Activity main = startMain();
		// 50 coins pay for one 30-coin episode but not two (60).
		grantCoins(50);
		ArticleListMainActivity page = openTitle(main, 104);
		guarded(page.findViewById(R.id.article_list_purchase_button)::performClick);
		// peek leaves the intent queued, unlike getNextStartedActivity. It is kept so the purchase
		// result can be handed back as this request at the end.
		Intent purchaseIntent = shadowOf(page).peekNextStartedActivity();
		Activity purchase = next(ArticleListPurchaseActivity.class);
		ListView list = purchase.findViewById(R.id.article_list_purchase_list);
		waitFor(() -> list.getCount() == 6 && texts(purchase.findViewById(R.id.article_list_purchase_coin)).contains("50コイン"));

		// List positions 3 and 4 are episodes 6 and 7, so 2 × 30 = 60 coins exceeds the 50 held.
		list.performItemClick(null, 3, 0); // 第6話
		list.performItemClick(null, 4, 0); // 第7話
		click(purchase.findViewById(android.R.id.content), "まとめて購入する");
		assertEquals(List.of("コインが足りません。コインを購入しますか？", "コインを購入", "Cancel"), texts(latestDialog()));
		assertEquals(50, coins());

		click(latestDialog(), "Cancel");
		// Tapping position 4 again deselects episode 7, leaving 30 coins to pay out of 50.
		list.performItemClick(null, 4, 0);
		click(purchase.findViewById(android.R.id.content), "まとめて購入する");
		click(latestDialog(), "購入する");
		waitFor(purchase::isFinishing);
		// 50 − 30 = 20 coins remain.
		assertEquals(20, coins());

		// Robolectric does not deliver the result by itself, so it is handed to the page, which
		// then reloads. Row 5 is episode 6.
		shadowOf(page).receiveResult(purchaseIntent, Activity.RESULT_OK, null);
		waitFor(() -> rows(page).get(5).equals("第6話 購入済"));
	}
}

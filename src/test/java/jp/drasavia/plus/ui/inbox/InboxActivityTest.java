/*
 * Opens the inbox from the side drawer's row and waits for the three messages every user has. It
 * checks that the welcome coin gift has a receive button and that the news row has none. It then
 * claims the gift and checks that the list shrinks, a toast confirms it and the message text is
 * gone. Finally it reopens the drawer and waits for the header to show the 10 free coins.
 */
package jp.drasavia.plus.ui.inbox;

import static jp.drasavia.TestSupport.clickRow;
import static jp.drasavia.TestSupport.guarded;
import static jp.drasavia.TestSupport.lastToast;
import static jp.drasavia.TestSupport.nextOf;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {
	/**
	 * The exact text of the coin gift, used both to find its row and to prove it has left the
	 * screen.
	 */
	private static final String WELCOME = "ようこそ！はじめてのプレゼントです。無料コイン10枚をお受け取りください。";

	@Test
	public void theInboxListsTheUsersMessagesAndAClaimedGiftIsAddedAndLeavesTheList() {
		MainActivity main = startMain();
		DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
		// Passing false opens the drawer without animation, so the menu is laid out at once.
		drawer.openDrawer(GravityCompat.START, false);
		ListView menu = main.findViewById(R.id.common_drawer_view_listview);
		// The menu rows load later, so the click waits until more than two rows exist.
		waitFor(() -> menu.getAdapter().getCount() > 2);
		clickRow(menu, "受け取りBOX");
		InboxActivity inbox = nextOf(InboxActivity.class);

		// data/messages.tsv: every user gets a coin gift, a ticket gift and a news message
		ListView list = inbox.findViewById(R.id.inbox_list);
		// A child count above zero is also required, so that getChildAt(0) returns a laid-out row
		// and not null.
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
		List<String> first = texts(list.getChildAt(0));
		assertTrue(first.toString(), first.contains(WELCOME) && first.contains("受け取る"));
		// getView(2, null, list) builds the third row afresh, so the news row is checked even if
		// it is not on screen.
		assertFalse(texts(list.getAdapter().getView(2, null, list)).contains("受け取る"));

		View receive = list.getChildAt(0).findViewById(R.id.inbox_cell_receive);
		guarded(receive::performClick);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("無料コイン10枚を受け取りました。", lastToast());
		// The whole window is searched, so the gift text must be absent from every view, not just
		// the list.
		assertFalse(texts(inbox.getWindow().getDecorView()).contains(WELCOME));

		// the side menu shows the free coins
		drawer.closeDrawer(GravityCompat.START, false);
		drawer.openDrawer(GravityCompat.START, false);
		View header = main.findViewById(R.id.main_drawer_view);
		// Polls until the header reflects the claimed gift's 10 free coins.
		waitFor(() -> texts(header).contains("うち無料 10コイン"));
	}
}

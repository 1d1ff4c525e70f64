/*
 * Sets a coin and ticket balance on the stub server, opens the main screen's side menu, and checks
 * the header texts, the number of rows, and that the settings row opens the settings screen. The
 * balance is set before the menu opens so that the header shows it.
 */
package jp.drasavia.plus.ui.views;

import static jp.drasavia.TestSupport.clickRow;
import static jp.drasavia.TestSupport.nextOf;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerViewTest {

	@Test
	public void theSideMenuShowsTheUsersNicknameCoinsAndTicketsAndOpensSettings() throws Exception {
		MainActivity main = startMain();
		// The server stores 120 coins and 2 master keys for this guest's token, and the header
		// later shows them as 120コイン and 2枚.
		post("http://api.reader-service.example/__stub/coins", "accessToken", GlobalInfoUser.accessToken, "coins", "120", "masterKeys", "2");

		((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(GravityCompat.START, false);
		DrawerView menu = main.findViewById(R.id.main_drawer_view);
		waitFor(() -> texts(menu).contains("120コイン"));
		List<String> header = texts(menu);
		// On failure, the message shows every header text that was found.
		assertTrue(header.toString(), header.containsAll(List.of("ゲスト", "120コイン", "うち無料 0コイン", "2枚")));

		// the stand-in's sister apps (data/apps.tsv) follow the menu's own rows: a header and 12 rows
		ListView rows = menu.findViewById(R.id.common_drawer_view_listview);
		// The menu fills its rows asynchronously; 1 + 12 + 2 makes 15 entries in the adapter.
		waitFor(() -> rows.getAdapter().getCount() == 1 + 12 + 2);

		clickRow(rows, "設定");
		assertEquals(SettingActivity.class, nextOf(SettingActivity.class).getClass());
	}
}

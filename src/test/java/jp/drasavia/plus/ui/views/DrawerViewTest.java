package jp.drasavia.plus.ui.views;

import static jp.drasavia.TestSupport.idle;
import static jp.drasavia.TestSupport.pass;
import static jp.drasavia.TestSupport.startNext;
import static jp.drasavia.TestSupport.startToMain;
import static jp.drasavia.TestSupport.stub;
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
	public void theSideMenuShowsTheUsersNicknameCoinsAndTicketsAndOpensSettings() {
		MainActivity main = startToMain();
		stub("coins", "accessToken", GlobalInfoUser.accessToken, "coins", 120, "free", 30, "keys", 2);

		DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		DrawerView menu = main.findViewById(R.id.main_drawer_view);
		waitFor("the balance", () -> texts(menu).contains("150コイン"));
		List<String> header = texts(menu);
		assertTrue(header.toString(), header.containsAll(List.of("ゲスト", "150コイン", "うち無料 30コイン", "2枚")));

		// the stand-in's sister apps follow the menu's own rows (a header and 12 rows)
		ListView rows = menu.findViewById(R.id.common_drawer_view_listview);
		waitFor("the app banners", () -> rows.getAdapter().getCount() == 1 + 12 + 2);

		int setting = 1 + 3; // after the header: login, inbox, comments, settings
		pass(1000);
		rows.performItemClick(rows.getAdapter().getView(setting, null, rows), setting, 0);
		idle();
		assertEquals(SettingActivity.class, startNext().getClass());
	}
}

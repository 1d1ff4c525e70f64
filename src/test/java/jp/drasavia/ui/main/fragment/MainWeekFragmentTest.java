/*
 * Opens the main screen's official page and checks the title names that the first two weekday tabs
 * list, in order. The very tall screen size lets a weekday list lay out all of its rows at once,
 * since a RecyclerView creates views only for rows that fit. titles waits until the adapter has
 * built the page and drawn at least one title, then reads the names from that page's list.
 */
package jp.drasavia.ui.main.fragment;

import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter;
import jp.drasavia.plus.ui.main.MainActivity;

/** Page 1 from the bottom menu: each weekday tab lists the stand-in's titles of that weekday. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class MainWeekFragmentTest {

	@Test
	public void weekdayTabsListThatWeekdaysTitles() {
		MainActivity main = TestSupport.startMain();
		TestSupport.guarded(main.findViewById(R.id.button_official)::performClick);
		// The weekday pager is created only after the page switch, so the test waits for it before
		// looking it up.
		waitFor(() -> main.findViewById(R.id.frag_main_date_view_pager) != null);
		ViewPager pager = main.findViewById(R.id.frag_main_date_view_pager);
		TabLayout tabs = main.findViewById(R.id.frag_main_date_tabs);

		// Selecting a tab moves the pager to that page, and the tab index matches the page index.
		tabs.getTabAt(0).select();
		// Exact order: the first tab's titles, as listed on screen.
		assertEquals(List.of("星降る町の郵便屋", "放課後レシピ帖"), titles(pager, 0));
		tabs.getTabAt(1).select();
		assertEquals(List.of("鋼鉄の守り手", "月曜日の探偵"), titles(pager, 1));
	}

	/** The title names on the weekday page, once it shows any. */
	private static List<String> titles(ViewPager pager, int page) {
		// getRegisteredFragment returns null until the adapter has built that page, which the wait
		// below covers.
		SmartFragmentStatePagerAdapter adapter = (SmartFragmentStatePagerAdapter) pager.getAdapter();
		// Polls until the page exists, has a view, and shows at least one title item.
		waitFor(() -> {
			Fragment f = adapter.getRegisteredFragment(page);
			return f != null && f.getView() != null && f.getView().findViewById(R.id.home_title_item_name) != null;
		});
		View list = adapter.getRegisteredFragment(page).getView().findViewById(R.id.frag_main_date_recyclerview);
		// Only views with the title id are read, so other texts in the rows are left out.
		return texts(list, R.id.home_title_item_name);
	}
}

/*
 * Opens the ranking from the official page's menu and reads its four pages. The first two tabs
 * must list the nine official titles in two different fixed orders. On the genre tab, open() shows
 * one genre's group at a time, and its titles must come in popularity order. Every text list is
 * filtered through TITLES, so ranks, authors and counts drop out and only title order is compared.
 */
package jp.drasavia.plus.ui.ranking;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO.RankingGenreTitleListVO;
import jp.drasavia.plus.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2560dp")
public class RankingActivityTest {
	/**
	 * The nine official titles, used as a filter so that only titles remain in the compared lists.
	 */
	private static final List<String> TITLES = List.of("恋する図書館", "となりの妖怪さん", "鋼鉄の守り手", "竜と歩く旅", "星降る町の郵便屋",
			"放課後レシピ帖", "夜明けのバンド", "月曜日の探偵", "深海都市");

	/** The serials page's ranking button opens the ranking: its male and female tabs rank the official titles by their own figures; on the genre tab each genre opens to its own titles in popularity order. */
	@Test
	public void rankingListsTitlesInRankingOrderPerGenre() {
		MainActivity main = TestSupport.startMain();
		TestSupport.guarded(main.findViewById(R.id.button_official)::performClick);
		TestSupport.menu(main, R.id.ranking_icon_menu);
		RankingActivity ranking = TestSupport.next(RankingActivity.class);
		List<Fragment> pages = ranking.getSupportFragmentManager().getFragments();
		// More than nine texts on each of the first two pages means their rows have loaded, not
		// just headers.
		TestSupport.waitFor(() -> pages.size() == 4 && TestSupport.texts(pages.get(0).getView()).size() > 9
				&& TestSupport.texts(pages.get(1).getView()).size() > 9);
		assertEquals(List.of("鋼鉄の守り手", "竜と歩く旅", "となりの妖怪さん", "深海都市", "星降る町の郵便屋", "月曜日の探偵", "夜明けのバンド",
				"放課後レシピ帖", "恋する図書館"), TestSupport.texts(pages.get(0).getView()).stream().filter(TITLES::contains).toList());
		assertEquals(List.of("恋する図書館", "放課後レシピ帖", "となりの妖怪さん", "星降る町の郵便屋", "夜明けのバンド", "月曜日の探偵", "竜と歩く旅",
				"鋼鉄の守り手", "深海都市"), TestSupport.texts(pages.get(1).getView()).stream().filter(TITLES::contains).toList());

		// The genre tab is selected by the position its enum gives, and the genre page is the
		// fourth fragment.
		ranking.mTabLayout.getTabAt(RankingPagerAdapter.Order.Genre.getPosition()).select();
		ExpandableListView genres = (ExpandableListView) pages.get(3).getView().findViewById(R.id.expandable_list);
		// Groups are filled asynchronously, so the test waits for at least one group before
		// opening any.
		TestSupport.waitFor(() -> genres.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(List.of("竜と歩く旅", "星降る町の郵便屋"), open(genres, "ファンタジー"));
		assertEquals(List.of("鋼鉄の守り手", "深海都市"), open(genres, "SF・アクション"));
	}

	/** Opens the genre's group alone and gives the titles shown. */
	private static List<String> open(ExpandableListView list, String genre) {
		// Each group is collapsed and only the one whose genre name matches is expanded, so the
		// texts come from that genre alone.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.collapseGroup(i);
			if (((RankingGenreTitleListVO) list.getExpandableListAdapter().getGroup(i)).mCategoryVO.genreName.equals(genre)) list.expandGroup(i);
		}
		TestSupport.waitFor(() -> true);
		return TestSupport.texts(list).stream().filter(TITLES::contains).toList();
	}
}

/*
 * Opens the tag screen through the app's URL scheme with the keyword SF. It waits until both sVo
 * and mVo are set and the second page shows text, then checks which known titles each of the two
 * pages lists, and in what order.
 */
package jp.drasavia.plus.ui.tag;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class TagActivityTest {

	/** A tag link opens the tag screen: the official tab lists the official and challenge titles with the tag, the store tab its books. */
	@Test
	public void tagShowsTheTitlesCarryingIt() {
		StubServer.ensureStarted();
		// The keyword query parameter becomes the tag the screen searches for.
		ActivityUtil.startUrlScheme(RuntimeEnvironment.getApplication(), "comicoplus://tagsearch?keyword=SF");
		TagActivity tag = TestSupport.next(TagActivity.class);
		List<Fragment> pages = tag.getSupportFragmentManager().getFragments();
		// Both fields are set only once their answers arrive, and the pages fill from them.
		TestSupport.waitFor(() -> tag.sVo != null && tag.mVo != null);
		// The second page renders later than the first, so the test waits until it shows any text.
		TestSupport.waitFor(() -> TestSupport.texts(pages.get(1).getView()).size() > 0);
		// Page 0 must list the first three titles in this order and page 1 the fourth; the last
		// two carry no SF tag and must appear on neither page.
		List<String> titles = List.of("鋼鉄の守り手", "深海都市", "空飛ぶ教室", "鋼鉄の守り手 設定資料集", "星降る町の郵便屋", "恋する図書館");
		assertEquals(titles.subList(0, 3), TestSupport.texts(pages.get(0).getView()).stream().filter(titles::contains).toList());
		assertEquals(titles.subList(3, 4), TestSupport.texts(pages.get(1).getView()).stream().filter(titles::contains).toList());
	}
}

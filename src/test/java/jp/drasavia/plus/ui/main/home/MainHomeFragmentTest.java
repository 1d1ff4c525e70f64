package jp.drasavia.plus.ui.main.home;

import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;

/** The home page from the start: pulled down, it shows the stand-in's cards, and a card's title opens that title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class MainHomeFragmentTest {

	@Test
	public void homeShowsServerCardsAndATapOpensTheTitle() {
		MainActivity main = TestSupport.startMain();
		TestSupport.guarded(main.findViewById(R.id.button_home)::performClick);
		// The home list is built after the click is handled, so it is waited for.
		waitFor(() -> main.findViewById(R.id.frag_home_recyclerview) != null);
		RecyclerView list = main.findViewById(R.id.frag_home_recyclerview);
		// Pulling the list down asks the server again (a start in an earlier test asked it less than 10 minutes ago).
		pullDown(main.findViewById(R.id.frag_home_swipelayout));
		waitFor(() -> texts(list).contains("人気ランキング"));
		List<String> texts = texts(list);
		// The ranking card (rank, title, author, popularity; most popular official titles first) and the
		// challenge card (last updated first).
		int ranking = texts.indexOf("人気ランキング"), challenge = texts.indexOf("チャレンジ作品 新着");
		// Six texts after the heading: all four texts of rank 1 (popularity with a thousands
		// separator), then rank and title of rank 2.
		assertEquals(texts.toString(), List.of("1", "恋する図書館", "森ユイ", "1,430", "2", "となりの妖怪さん"), texts.subList(ranking + 1, ranking + 7));
		assertEquals(texts.toString(), "ねこ町日記", texts.get(challenge + 1));

		TestSupport.click(list, "恋する図書館");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleListMainActivity.class.getName(), started.getComponent().getClassName());
		// The titleNo extra must be that of the title tapped.
		assertEquals(105, started.getIntExtra("titleNo", 0));
	}

	private static void pullDown(View layout) {
		// The finger moves from y 10 to 200 to 900, a pull of 890 pixels, and lifts at 900; the
		// events are 20 ms apart at x 100.
		float[] ys = {10, 200, 900, 900};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0);
			layout.dispatchTouchEvent(event);
			// Each event is recycled once dispatched, since obtain hands out a new one each time.
			event.recycle();
		}
	}
}

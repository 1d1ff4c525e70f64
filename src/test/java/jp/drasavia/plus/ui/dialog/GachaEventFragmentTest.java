/*
 * Opens the gacha dialog from the main screen's floating button and plays once, all on whatever
 * content the test server supplies. It checks that the message shown is one of the messages in the
 * prize table file. It checks that the play button then turns off and a countdown appears. Last,
 * it asks the server for the user's coin and key balances to see that the prize was credited.
 */
package jp.drasavia.plus.ui.dialog;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.nextOf;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GachaEventFragmentTest {

	@Test
	public void theGachaShowsAPrizeDrawnFromTheTableAndThenTheWait() throws Exception {
		MainActivity main = startMain();
		View button = main.findViewById(R.id.floating_gacha);
		// The floating button is clicked only once it is visible, so the click is not made before
		// it shows.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		click(main, R.id.floating_gacha);
		DialogActivity gacha = nextOf(DialogActivity.class);
		TextView play = gacha.findViewById(R.id.gacha_play_button);
		// Before any draw the play button must be on; the test later checks that the draw turns it
		// off.
		assertTrue(play.isEnabled());

		click(gacha, R.id.gacha_play_button);
		TextView result = gacha.findViewById(R.id.gacha_result_message);
		// The result arrives through the looper, so the test polls until the message view is shown
		// rather than reading it at once.
		waitFor(result::isShown);
		// data/gacha.tsv: weight kind amount prizeImageURL message
		List<String> prizes = Files.readAllLines(Path.of("stubs/server/data/gacha.tsv")).stream().skip(1)
				.map(l -> l.split("\t")[4]).toList();
		// skip(1) drops the header row, and column index 4 is the message column named in that
		// header. The shown text is also the failure message, so a wrong prize is printed.
		assertTrue(result.getText().toString(), prizes.contains(result.getText().toString()));
		assertFalse(play.isEnabled());
		String wait = ((TextView) gacha.findViewById(R.id.gacha_time_text)).getText().toString();
		// Either of two adjacent minute readings is accepted, so the check does not depend on
		// exactly when the countdown text is read.
		assertTrue(wait, wait.equals("07 : 59") || wait.equals("08 : 00"));

		JSONObject data = new JSONObject(post("https://api.reader-service.example/coin/userinfo/get.nhn", "accessToken", GlobalInfoUser.accessToken))
				.getJSONObject("data");
		JSONObject keys = new JSONObject(post("https://api.reader-service.example/plus/key/getMasterKey.nhn", "accessToken", GlobalInfoUser.accessToken))
				.getJSONObject("data");
		// Free coins and master keys are summed so the check holds whichever of the two balances
		// the drawn prize went to.
		assertTrue("the prize is credited", data.getJSONObject("coin").getInt("free") + keys.getInt("mkey") > 0);
	}
}

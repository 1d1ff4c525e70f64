package jp.drasavia.plus.ui.dialog;

import static jp.drasavia.TestSupport.pass;
import static jp.drasavia.TestSupport.startToMain;
import static jp.drasavia.TestSupport.stub;
import static jp.drasavia.TestSupport.tap;
import static jp.drasavia.TestSupport.waitFor;
import static jp.drasavia.TestSupport.waitForStart;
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
		MainActivity main = startToMain();
		View button = main.findViewById(R.id.floating_gacha);
		pass(1500); // the floating button waits a second for the login bonus check
		waitFor("the gacha button", () -> button.getVisibility() == View.VISIBLE);
		tap(button);
		DialogActivity gacha = waitForStart(DialogActivity.class);
		TextView play = gacha.findViewById(R.id.gacha_play_button);
		assertTrue(play.isEnabled());

		tap(play);
		TextView result = gacha.findViewById(R.id.gacha_result_message);
		waitFor("the prize", () -> result.isShown());
		// data/gacha.tsv: weight kind amount prizeImageURL message
		List<String> prizes = Files.readAllLines(Path.of("stubs/server/data/gacha.tsv")).stream().skip(1)
				.map(l -> l.split("\t")).map(p -> p[4]).toList();
		assertTrue(result.getText().toString(), prizes.contains(result.getText().toString()));
		assertFalse(play.isEnabled());
		assertEquals("07 : 59", ((TextView) gacha.findViewById(R.id.gacha_time_text)).getText().toString());

		JSONObject wallet = stub("coins", "accessToken", GlobalInfoUser.accessToken).getJSONObject("data");
		assertTrue("the prize is credited", wallet.getJSONObject("coin").getInt("free") + wallet.getInt("mkey") > 0);
	}
}

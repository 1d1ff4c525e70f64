package jp.drasavia.plus.manager;

import static jp.drasavia.TestSupport.pass;
import static jp.drasavia.TestSupport.startToMain;
import static jp.drasavia.TestSupport.stub;
import static jp.drasavia.TestSupport.tap;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static jp.drasavia.TestSupport.waitForStart;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

@RunWith(RobolectricTestRunner.class)
public class LoginEventManagerTest {

	@After
	public void noCampaignNoMovie() {
		stub("loginbonus", "rewardKey", "");
		AdfurikunMovieReward.setTestMovie(null);
	}

	@Test
	public void theLoginBonusPopupShowsOnlyWhenTheStandInGrantsOne() {
		AdfurikunMovieReward.setTestMovie(new MovieRewardData("test", "test movie"));
		MainActivity main = startToMain();
		View gift = main.findViewById(R.id.floating_gift), gacha = main.findViewById(R.id.floating_gacha);
		pass(1500);
		waitFor("the gacha button instead", () -> gacha.getVisibility() == View.VISIBLE);
		assertTrue(gift.getVisibility() != View.VISIBLE);

		// data/loginbonus.tsv: the campaign "spring" gives 3 free coins after its movie
		stub("loginbonus", "rewardKey", "spring");
		MainActivity later = startToMain();
		View laterGift = later.findViewById(R.id.floating_gift);
		waitFor("the gift button", () -> laterGift.getVisibility() == View.VISIBLE);
		tap(laterGift);
		DialogActivity campaign = waitForStart(DialogActivity.class);
		tap(campaign.findViewById(R.id.login_event_play_button));
		DialogActivity prize = waitForStart(DialogActivity.class);
		assertTrue(texts(prize.getWindow().getDecorView()).contains("ログインボーナス！無料コイン3枚をプレゼント"));
	}
}

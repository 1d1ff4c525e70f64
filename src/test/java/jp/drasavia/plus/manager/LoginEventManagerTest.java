/*
 * Checks that the login-bonus popup appears only after the test server's control endpoint is given
 * a reward key. With no key the gacha button shows and the gift button stays hidden. After the key
 * is posted, a new start shows the gift button. Its click opens the campaign DialogActivity, and
 * that dialog's play button leads to a second dialog holding the prize message.
 */
package jp.drasavia.plus.manager;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

@RunWith(RobolectricTestRunner.class)
public class LoginEventManagerTest {
	private static final String CONTROL = "http://api.reader-service.example/__stub/loginbonus";

	/**
	 * The reward key and the movie SDK's test movie outlive a test, so both are cleared
	 * afterwards: an empty key and a null movie.
	 */
	@After
	public void noCampaignNoMovie() throws Exception {
		post(CONTROL, "rewardKey", "");
		AdfurikunMovieReward.setTestMovie(null);
	}

	/**
	 * Waits until the application has queued an activity start and takes that intent off the
	 * queue; the one-element array lets the lambda keep the value it saw.
	 */
	private static Intent started() {
		Intent[] next = {null};
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void theLoginBonusPopupShowsOnlyWhenTheStandInGrantsOne() throws Exception {
		// Supplies the test movie that the campaign's play button later plays.
		AdfurikunMovieReward.setTestMovie(new MovieRewardData("test", "test movie"));
		MainActivity main = startMain();
		View gacha = main.findViewById(R.id.floating_gacha);
		waitFor(() -> gacha.getVisibility() == View.VISIBLE);
		// Without a reward key the gift button must stay hidden even once the gacha button is
		// visible.
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.floating_gift).getVisibility());

		// data/loginbonus.tsv: the campaign "spring" gives 3 free coins after its movie
		post(CONTROL, "rewardKey", "spring");
		MainActivity later = startMain();
		View gift = later.findViewById(R.id.floating_gift);
		waitFor(() -> gift.getVisibility() == View.VISIBLE);
		click(later, R.id.floating_gift);
		// The gift click only queues the intent; the campaign dialog is built from it by hand.
		ActivityController<DialogActivity> campaign = Robolectric.buildActivity(DialogActivity.class, started()).setup();
		// the movie plays and the popup closes; the prize comes over the screen below it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		campaign.get().findViewById(R.id.login_event_play_button).performClick();
		// The campaign dialog is taken through pause, stop and destroy before the next queued
		// intent, the prize dialog, is built.
		campaign.pause().stop().destroy();
		DialogActivity prize = Robolectric.buildActivity(DialogActivity.class, started()).setup().get();
		// The full prize message is matched, so any change to its wording or coin count fails
		// here.
		assertTrue(texts(prize.getWindow().getDecorView()).contains("ログインボーナス！無料コイン3枚をプレゼント"));
	}
}

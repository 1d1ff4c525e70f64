package jp.drasavia.plus.core;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.loginInfo;
import static jp.drasavia.TestSupport.next;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.restartMain;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.activity.DialogActivity;

/** A start whose saved login the server no longer knows leads to the account-error dialog (accountInfoError). */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorTest {

	/** The stand-in changes the account; the program starts again and shows the account-error dialog. */
	private static DialogActivity restartAfter(String change, long userNo) throws Exception {
		// change is "expire" or "leave", applied to the account with that user number.
		post("http://api.reader-service.example/__stub/account", change, String.valueOf(userNo));
		restartMain();
		// peek leaves the intent in place, so next() takes it and checks it is DialogActivity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(DialogActivity.class);
	}

	@Test
	public void aGuestIsRecoveredUnderItsNumberAndAWithdrawnOneIsReplacedByANewGuest() throws Exception {
		startMain();
		// Kept to compare against after each restart.
		long guestNo = GlobalInfoUser.userNo;
		String token = GlobalInfoUser.accessToken;

		// the session expired: "recover" gets the same guest a new token
		DialogActivity recover = restartAfter("expire", guestNo);
		click(recover, R.id.login_alert_btn1);
		waitFor(recover::isFinishing);
		assertEquals(guestNo, GlobalInfoUser.userNo);
		assertNotEquals(token, GlobalInfoUser.accessToken);
		// The server maps the new token to the same user number.
		assertEquals(guestNo, loginInfo(GlobalInfoUser.accessToken).getLong("userNo"));

		// the account was withdrawn: "reset" registers a new guest
		DialogActivity reset = restartAfter("leave", guestNo);
		click(reset, R.id.login_alert_btn1);
		// Both must hold: the new guest's number is set and the dialog has closed.
		waitFor(() -> GlobalInfoUser.userNo != guestNo && reset.isFinishing());
		assertTrue(GlobalInfoUser.isGuest);
		// The new token belongs to the new guest's number on the server.
		assertEquals(GlobalInfoUser.userNo, loginInfo(GlobalInfoUser.accessToken).getLong("userNo"));
	}
}

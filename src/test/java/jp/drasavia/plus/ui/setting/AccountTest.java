/*
 * Runs account jobs against the stub server. A guest registers and keeps its user number, then
 * logs in again with one tap. A member logs in by mail and password after a wrong entry is
 * refused. Login fields trim trailing spaces, and a nickname change reaches both the profile and
 * the server. Each result is checked on the static GlobalInfoUser fields and again through
 * loginInfo, which reads what the server holds for the current access token. The helpers start
 * screens, wait for the next started activity, type into fields, and read the latest dialog's
 * text.
 */
package jp.drasavia.plus.ui.setting;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.loginInfo;
import static jp.drasavia.TestSupport.next;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;

/** Account jobs from the side menu's account and profile screens, against the stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The side menu's account entry (DrawerView, request 3). */
	private static AccountSettingActivity accountSettings(MainActivity main) {
		main.startActivityForResult(new Intent(main, AccountSettingActivity.class), 3);
		return next(AccountSettingActivity.class);
	}

	/** The screen the app starts next, once it has started one. */
	private static <T extends Activity> T started(Class<T> type) {
		// Screens are often started after a server answer, so this polls; peek leaves the intent
		// in place for next to take.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	/**
	 * setText fires the field's text watchers just as typing would, which the trimming test relies
	 * on.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String dialogText() {
		// Joining every text of the latest dialog lets a single contains() find a message anywhere
		// in it.
		return String.join("\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void registeringConvertsTheGuestUnderItsUserNumberAndKeepsItForOneTapLogin() throws Exception {
		MainActivity main = startMain();
		// The guest number is kept to prove that registration converts this user instead of
		// creating a new one.
		long guestNo = GlobalInfoUser.userNo;
		AccountSettingActivity settings = accountSettings(main);
		assertEquals(String.valueOf(guestNo), ((TextView) settings.findViewById(R.id.account_setting_guest_no)).getText().toString());

		click(settings, R.id.account_setting_signin_btn);
		RegistrationActivity form = next(RegistrationActivity.class);
		// nanoTime makes the address new on each run, so no earlier registration on the same
		// server already holds it.
		String mail = "mika" + System.nanoTime() + "@example.jp";
		type(form, R.id.email_input_box, mail);
		type(form, R.id.password_input_box, "secret123");
		type(form, R.id.nickname_input_box, "ミカ");
		click(form, R.id.sex_input_box);
		// Picks the second entry of the list that the sex field opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(form, R.id.birth_input_box);
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so month 3 is April, and the server later reports
		// 1990.04.01.
		birth.updateDate(1990, 3, 1);
		// Calls the dialog's positive-button handler directly, as tapping OK would, so the form
		// receives the date.
		birth.onClick(birth, DialogInterface.BUTTON_POSITIVE);
		click(form, R.id.reg_button);
		// The guest flag clears only after the server accepts the registration.
		waitFor(() -> !GlobalInfoUser.isGuest);
		// performClick returns true only if the button has a click listener, so this proves that
		// the mail-check dialog's button is wired.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.auth_mail_chk_button).performClick());
		assertTrue(form.isFinishing());

		assertEquals(guestNo, GlobalInfoUser.userNo);
		JSONObject member = loginInfo(GlobalInfoUser.accessToken);
		assertEquals(guestNo, member.getLong("userNo"));
		assertEquals("N", member.getString("guest"));
		assertEquals(mail, member.getString("email"));
		assertEquals("ミカ", member.getString("nickname"));
		assertEquals("1990.04.01", member.getString("birthday"));

		// the member's account screen, from the settings screen's account row: "change account" offers the
		// one-tap login with the account the device keeps
		click((SettingActivity) TestSupport.start(new Intent(main, SettingActivity.class)), R.id.setting_account);
		click(next(AccountSettingActivity.class), R.id.change_button);
		SmartLoginActivity smart = next(SmartLoginActivity.class);
		// The one-tap login screen shows the nickname of the account the device kept from the
		// registration above.
		assertEquals("ミカ", ((TextView) smart.findViewById(R.id.nickname)).getText().toString());
		click(smart, R.id.login_button);
		waitFor(smart::isFinishing);
		// The one-tap login must land on the same user number the guest had, both locally and on
		// the server.
		assertEquals(guestNo, GlobalInfoUser.userNo);
		assertEquals(guestNo, loginInfo(GlobalInfoUser.accessToken).getLong("userNo"));
	}

	@Test
	public void aMemberLogsInWithMailAndPasswordAfterTheFormAndTheServerRefuseWrongOnes() throws Exception {
		String mail = "ken" + System.nanoTime() + "@example.jp";
		// Registers the member straight through the server under a different uuid, so this device
		// starts as a guest; the member's number is read from data.userNo.
		long memberNo = new JSONObject(post("https://id.reader-service.example/rpc/regist.nhn", "email", mail, "password", "secret123",
				"nickname", "ケン", "gender", "M", "birthday", "19900401", "mailsendplus", "N", "uuid", "another-device"))
				.getJSONObject("data").getLong("userNo");
		MainActivity main = startMain();
		// The number of the guest this device starts as, which a refused login must leave
		// unchanged.
		long guestNo = GlobalInfoUser.userNo;
		click(accountSettings(main), R.id.account_setting_login_btn);
		LoginActivity login = next(LoginActivity.class);

		// an empty mail address: the form's own check, before anything is sent
		type(login, R.id.login_password_edit, "secret123");
		click(login, R.id.login_button);
		// The form shows its own empty-mail message before it sends anything.
		assertTrue(dialogText().contains(login.getString(R.string.temp_empty_email)));
		assertNull("nothing sent: a guest's login would first ask to confirm", shadowOf(login.getApplication()).getNextStartedActivity());

		// a wrong password: the guest confirms the account change, the stand-in refuses with its message
		type(login, R.id.login_email_edit, mail);
		type(login, R.id.login_password_edit, "wrong-pass");
		click(login, R.id.login_button);
		// The first button of the confirmation screen accepts switching away from the guest
		// account.
		click(next(DialogActivity.class), R.id.login_alert_btn1);
		// The server's refusal message appears in a dialog, the user stays the guest, and the
		// login screen stays open.
		waitFor(() -> dialogText().contains("メールアドレスまたはパスワードが正しくありません。"));
		assertEquals(guestNo, GlobalInfoUser.userNo);
		assertFalse(login.isFinishing());

		type(login, R.id.login_password_edit, "secret123");
		click(login, R.id.login_button);
		click(next(DialogActivity.class), R.id.login_alert_btn1);
		// With the right password, the login screen closes, and both the local state and the
		// server now name the member.
		waitFor(login::isFinishing);
		assertEquals(memberNo, GlobalInfoUser.userNo);
		assertFalse(GlobalInfoUser.isGuest);
		assertEquals(memberNo, loginInfo(GlobalInfoUser.accessToken).getLong("userNo"));
	}

	@Test
	public void anAddressAndAPasswordEndingInSpacesAreTrimmedOnTheLoginScreen() {
		click(accountSettings(startMain()), R.id.account_setting_login_btn);
		LoginActivity login = next(LoginActivity.class);
		// Both values end in two spaces.
		type(login, R.id.login_email_edit, "ken@example.jp  ");
		type(login, R.id.login_password_edit, "secret123  ");
		// Reading the fields back shows that the spaces are stripped in the fields themselves as
		// the text is set.
		assertEquals("ken@example.jp", ((EditText) login.findViewById(R.id.login_email_edit)).getText().toString());
		assertEquals("secret123", ((EditText) login.findViewById(R.id.login_password_edit)).getText().toString());
	}

	@Test
	public void aNicknameChangeIsStoredAndShownOnTheProfile() throws Exception {
		MainActivity main = startMain();
		// the side menu's profile picture (DrawerView, request 100); a guest first sees the profile notice
		main.startActivityForResult(new Intent(main, PersonalInfoActivity.class), 100);
		PersonalInfoActivity profile = next(PersonalInfoActivity.class);
		// Closes the notice a guest sees first, leaving the profile screen in front.
		next(DialogActivity.class).finish();

		click(profile, R.id.layout_modify_nickname);
		// The same intent is used both to start the nickname screen and to return its result to
		// the profile.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		NicknameActivity nickname = (NicknameActivity) TestSupport.start(request);
		type(nickname, R.id.nick_name_edit, "ハル");
		click(nickname, R.id.register_button);
		waitFor(nickname::isFinishing);
		// Robolectric does not pass results back between activities, so RESULT_OK is delivered by
		// hand, and the profile then shows the new nickname.
		shadowOf(profile).receiveResult(request, Activity.RESULT_OK, null);

		assertEquals("ハル", ((TextView) profile.findViewById(R.id.textview_nickname)).getText().toString());
		assertEquals("ハル", loginInfo(GlobalInfoUser.accessToken).getString("nickname"));
	}
}

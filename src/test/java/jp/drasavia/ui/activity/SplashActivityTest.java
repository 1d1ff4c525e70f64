/*
 * Launches the app's start screen after setting the stub server's appinfo answer, then checks
 * where the launch leads: guest registration and the main screen, a forced or optional update
 * popup, the maintenance screen, or a network error with no next screen. The server is started
 * before each test and its appinfo reset after, so each test begins from the server's default
 * answer. Small helpers wait for a new popup and read text out of views.
 */
package jp.drasavia.ui.activity;

import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.common.fragment.MaintenanceFragment;

/** The program's start: guest registration, update check, maintenance and the start without network. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private static final String API = "http://api.reader-service.example", ID = "https://id.reader-service.example";

	@Before
	public void startServer() {
		StubServer.ensureStarted();
	}

	@After
	public void resetServer() throws Exception {
		// Without the reset, version and maintenance settings would carry over into later tests.
		post(API + "/__stub/appinfo", "reset", "Y");
	}

	@Test
	public void aFreshInstallRegistersAGuestAndOpensMainWithTheLaunchExtras() throws Exception {
		// The launch extras must reach the main screen unchanged.
		MainActivity main = TestSupport.startMain(new Intent().putExtra("maincurrentpage", 2).putExtra("tabtitle", "new"));

		assertEquals(2, main.getIntent().getIntExtra("maincurrentpage", -1));
		assertEquals("new", main.getIntent().getStringExtra("tabtitle"));
		// Page 2 is the store page, so the action bar shows the store title.
		assertEquals(main.getString(R.string.menu_store), text(main.getSupportActionBar().getCustomView().findViewById(R.id.title_text)));
		assertTrue(GlobalInfoUser.isGuest);
		// Asks the server which user this access token belongs to, which must be the guest just
		// registered.
		JSONObject known = new JSONObject(post(ID + "/appinfo/get.nhn", "appid", "20021", "accessToken", GlobalInfoUser.accessToken));
		assertEquals(GlobalInfoUser.userNo, known.getJSONObject("data").getLong("userNo"));
	}

	@Test
	public void aMinVersionAboveTheAppForcesTheUpdateAndAMaxVersionAboveItOffersOne() throws Exception {
		// With both bounds set to 2, the app counts as too old.
		post(API + "/__stub/appinfo", "minVersion", "2", "maxVersion", "2");
		SplashActivity splash = TestSupport.launch(null);
		Dialog force = updatePopup(null);
		assertEquals(splash.getString(R.string.popup_update_required), text(force, R.id.drasavia_dialog_content_text));
		// The left button opens the store listing, and the start screen finishes instead of going
		// on.
		TestSupport.guarded(force.findViewById(R.id.drasavia_dialog_button_left)::performClick);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=jp.drasavia.plus", market.getDataString());
		assertTrue(splash.isFinishing());

		// between min and max: the optional update, whose "no" goes on to the main screen
		post(API + "/__stub/appinfo", "minVersion", "1", "maxVersion", "2");
		splash = TestSupport.launch(null);
		// Passing the earlier popup keeps the wait from returning it while it is still the latest
		// dialog.
		Dialog optional = updatePopup(force);
		assertEquals(splash.getString(R.string.popup_updates_available), text(optional, R.id.drasavia_dialog_content_text));
		// The right button declines the update, and the app continues to the main screen.
		TestSupport.guarded(optional.findViewById(R.id.drasavia_dialog_button_right)::performClick);
		TestSupport.next(MainActivity.class);
	}

	@Test
	public void aMaintenanceAnswerOpensTheMaintenanceScreen() throws Exception {
		post(API + "/__stub/appinfo", "mainte", "Y", "mainteMessage", "back soon");
		TestSupport.launch(null);
		// Maintenance is shown only after the server answers, so the test waits until a screen has
		// been started.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		DialogActivity screen = TestSupport.next(DialogActivity.class);
		MaintenanceFragment mainte = (MaintenanceFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.dialog_activity_flagment_layout);
		// The server's maintenance message is shown in the fragment's main text.
		assertEquals("back soon", ((TextView) mainte.getView().findViewById(jp.drasavia.common.R.id.maintenance_main)).getText().toString());
	}

	@Test
	public void withoutNetworkTheGuestStepIsSkippedWithTheNetworkErrorMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = TestSupport.launch(null);

		waitFor(() -> splash.findViewById(android.support.design.R.id.snackbar_text) != null);
		assertEquals(splash.getString(R.string.network_connect_err_msg), text(splash.findViewById(android.support.design.R.id.snackbar_text)));
		// No access token was obtained, so the guest step did not run.
		assertEquals("", GlobalInfoUser.accessToken);
		// Nothing is started, and the app stays on the start screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Dialog updatePopup(Dialog before) {
		// The dialog must be new, present, and showing, so a popup from an earlier launch or one
		// still opening is not taken.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.findViewById(id));
	}

	/**
	 * Takes Object so that findViewById results from both dialogs and activities can be passed in;
	 * anything that is not a TextView fails the cast.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}

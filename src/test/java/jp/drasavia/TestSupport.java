package jp.drasavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;

/** Shared test steps: start the program to its main screen, wait on the main looper, follow started screens, talk to the stand-in. */
public final class TestSupport {
	private TestSupport() {}

	/** The application the program last started in. */
	private static Application started;

	/**
	 * Starts the stand-in and the program (SplashActivity, as the launcher does) and follows it to MainActivity.
	 * A test's first start is that of a new install; a later one, in the same test, that of the program started again.
	 */
	public static ActivityController<MainActivity> startToMain() throws Exception {
		StubServer.ensureStarted();
		if (started != RuntimeEnvironment.getApplication()) {
			started = RuntimeEnvironment.getApplication();
			newInstall();
		}
		// This host has no Google Play services: binding the advertising-id service fails, as on such a device.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent[] main = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
				main[0] = next;
			}
			return main[0] != null;
		});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
		idle();
		return controller;
	}

	/**
	 * Robolectric keeps the app's classes, and their static state, from one test to the next: GlobalInfoUser's
	 * preferences still hold the last test's login, which the application's start has just taken up. They are
	 * bound to this test's application and the start's login set-up is done again, on no saved login.
	 */
	private static void newInstall() throws Exception {
		Field pref = GlobalInfoUser.class.getDeclaredField("pref");
		pref.setAccessible(true);
		pref.set(null, PreferenceManager.instance.pref("login.dat"));
		DrasaviaState.isLoginTokenError = false;
		// the guard against double taps waits on a timer of the last test's looper, which never ends
		Field clickGuard = DrasaviaUtil.class.getDeclaredField("timerClickCheck");
		clickGuard.setAccessible(true);
		clickGuard.set(null, null);
		LoginManager.instance.deleteAllLoginFile();
		LoginManager.instance.initLogin();
	}

	/**
	 * Runs the main looper (where the HTTP answers arrive), its clock going with the real one, until the
	 * condition holds; fails after about 15 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain");
	}

	/** Lets answers in flight arrive. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
	}

	/** Sets up the screen the app started next, which must be of the given type. */
	public static <T extends Activity> ActivityController<T> next(Class<T> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
		idle();
		return controller;
	}

	/** Taps the view, after the 600 ms in which the app ignores a second tap (DrasaviaUtil.enableClickFastCheck). */
	public static void click(Activity activity, int id) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		assertTrue(view.performClick());
		idle();
	}

	/** The texts of the dialog shown last, joined by new lines. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		StringBuilder b = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(View view, StringBuilder b) {
		if (view instanceof TextView) {
			b.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), b);
			}
		}
	}

	/** POSTs form parameters (name, value, ...) to the stand-in and returns its JSON answer. */
	public static JSONObject post(String url, String... params) throws Exception {
		StubServer.ensureStarted();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The stand-in's login info for an access token (empty of userNo when it knows no such token). */
	public static JSONObject loginInfo(String accessToken) throws Exception {
		return post("https://id.reader-service.example/appinfo/get.nhn", "appid", "20021", "accessToken", accessToken).getJSONObject("data");
	}
}

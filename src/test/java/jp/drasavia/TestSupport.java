package jp.drasavia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.utils.ToastUtil;

/** Shared steps of the job tests: the program's start, the main looper, the stand-in's test controls. */
public final class TestSupport {
	private TestSupport() {}

	/** Starts the stand-in server and the program at SplashActivity (a new guest), and runs it until MainActivity shows. */
	public static MainActivity startToMain() throws Exception {
		freshProcess();
		StubServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		for (int i = 0; i < 400 && !(current instanceof MainActivity); i++) {
			idleFor(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				current = started(next);
			}
			Thread.sleep(20);
		}
		assertTrue("MainActivity shows", current instanceof MainActivity);
		return (MainActivity) current;
	}

	/**
	 * Each test is a new process to the app, but Robolectric keeps the app's static fields from the test
	 * before, and the application's start has already read them: the login GlobalInfoUser holds (in the
	 * preferences of that test's application), the click guard's timer and the toast (of that test's
	 * looper and application), the listeners of that test's screens. They are made new, the login
	 * cleared as the app clears it, and the application's login start (LoginManager.initLogin) runs again.
	 */
	private static void freshProcess() throws Exception {
		EventManager.instance.initialize();
		set(GlobalInfoUser.class, "pref", PreferenceManager.instance.pref("login.dat"));
		set(DrasaviaUtil.class, "timerClickCheck", null);
		set(ToastUtil.class, "toast", null);
		GlobalInfoUser.reset();
		LoginManager.instance.deleteLoginFile();
		LoginManager.instance.initLogin();
	}

	private static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Builds and sets up the activity an intent the app started names. */
	public static Activity started(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper, its clock moving on by ms. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds (answers from the server arrive there), at most about 20 s. */
	public static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			idleFor(50);
			Thread.sleep(50);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** The guest of this run becomes a member with the nickname (stand-in control), and the app reads its login info again. */
	public static void becomeMember(String nickname) throws Exception {
		post("http://api.reader-service.example/__stub/member", "accessToken", GlobalInfoUser.accessToken, "nickname", nickname);
		AtomicBoolean done = new AtomicBoolean();
		ApiUtil.getIns().setLogin(new Api.IResponseListener() {
			@Override public void onComplete(String ret, Object delivery) { done.set(true); }
			@Override public void onError(ConnectState state, String message, String ret, Object delivery) {}
		});
		idleUntil("login info read again", done::get);
		assertFalse(GlobalInfoUser.isGuest);
	}

	/** POSTs form parameters (name, value, ...) to the stand-in and returns the answer. */
	public static String post(String url, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Taps the view as a person would: not within the app's click guard (600 ms) of the tap before. */
	public static void tap(View view) {
		idleFor(700);
		view.performClick();
	}

	/** Taps the row of a list that shows the text, as a person would. */
	public static void clickRow(ListView list, String text) {
		idleFor(700);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (hasText(row, text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}

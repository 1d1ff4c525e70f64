package jp.drasavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;

/** Shared test steps: the stand-in server, the app's start from SplashActivity, waiting on the main looper. */
public final class TestSupport {
	public static final String API = "http://api.reader-service.example", ID = "https://id.reader-service.example";

	private TestSupport() {}

	/**
	 * Before a test starts the app: the stand-in server (once per JVM), a host without Google Play services (the
	 * advertising-id service cannot be bound) and a fresh install. Robolectric keeps the app's static fields from
	 * test to test, but not the preferences, files and main looper messages they refer to: GlobalInfoUser's
	 * login.dat still reads an earlier test's preferences (whose login the application's onCreate took over), and
	 * the app's quick-click guard may wait for a message that is gone. Both are set anew and the login read again.
	 */
	public static void beforeStart() {
		StubServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		setStatic(GlobalInfoUser.class, "pref", PreferenceManager.instance.pref("login.dat"));
		setStatic(DrasaviaUtil.class, "timerClickCheck", null);
		LoginManager.instance.deleteAllLoginFile();
		LoginManager.instance.initLogin();
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper, with short sleeps, until the condition holds (20 s at most); returns whether it does. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			sleep(50);
		}
		return false;
	}

	/** Launches SplashActivity with the launch intent's extras, as the launcher does. */
	public static SplashActivity launch(Intent extras) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		if (extras != null) launch.putExtras(extras);
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	/** Runs the app from the activity on, building each activity it starts, until one of the given type shows; returns the last one built. */
	public static Activity follow(Activity current, Class<? extends Activity> until) {
		Activity[] last = {current};
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					last[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			return until.isInstance(last[0]);
		});
		return last[0];
	}

	/** A fresh install's start: the stand-in server, SplashActivity (guest registration), then MainActivity. */
	public static MainActivity startToMain(Intent extras) {
		beforeStart();
		Activity main = follow(launch(extras), MainActivity.class);
		if (!(main instanceof MainActivity)) throw new AssertionError("the start stopped at " + main);
		return (MainActivity) main;
	}

	/** POSTs a form (e.g. to API + "/__stub/appinfo") and returns the answer's body. */
	public static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

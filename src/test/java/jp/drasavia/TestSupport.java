package jp.drasavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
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
import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;

/** Shared test steps: the program's start up to MainActivity, waiting on the main looper, the stand-in's controls. */
public final class TestSupport {
	private TestSupport() {}

	/** Starts the stand-in and SplashActivity as the launcher does (a new guest), and follows the app to MainActivity. */
	public static MainActivity startToMain() throws Exception {
		StubServer.ensureStarted();
		newProcess();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity[] current = {Robolectric.buildActivity(SplashActivity.class, launch).setup().get()};
		waitFor(() -> {
			Activity next = startNext();
			if (next != null) current[0] = next;
			return current[0] instanceof MainActivity;
		});
		return (MainActivity) current[0];
	}

	/**
	 * Robolectric keeps the app's static fields from one test to the next in a JVM, while each test gets a new
	 * application with empty files. What a new process would not have is dropped: the login (and login.dat as the
	 * first application saw it), the main screen's last page, the previous screens' event listeners, and the tap
	 * guard's timer whose end went with the previous test's looper. The start then registers a new guest, as on a
	 * new install.
	 */
	private static void newProcess() throws Exception {
		Field pref = GlobalInfoUser.class.getDeclaredField("pref");
		pref.setAccessible(true);
		pref.set(null, PreferenceManager.instance.pref("login.dat"));
		GlobalInfoUser.reset();
		LoginManager.instance.deleteAllLoginFile();
		LoginManager.instance.initLogin();
		DrasaviaState.indexInitViewMain = 0;
		EventManager.instance.initialize();
		Field tapGuard = DrasaviaUtil.class.getDeclaredField("timerClickCheck");
		tapGuard.setAccessible(true);
		tapGuard.set(null, null);
	}

	/** Builds and shows the activity the app started last, or returns null if it started none. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What waitFor waits for; it may ask the stand-in. */
	public interface Condition {
		boolean met() throws Exception;
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds (about 20 s at most); fails otherwise. */
	public static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.met()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** Taps a view after the app's guard against quick repeated taps (600 ms, DrasaviaUtil.enableClickFastCheck) has run out. */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** POSTs form parameters (name, value, ...) to a /__stub/ control of api.reader-service.example; returns its "data". */
	public static JSONObject stub(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.reader-service.example/__stub/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (!answer.has("data")) throw new AssertionError(path + " " + form + ": " + answer);
			return answer.getJSONObject("data");
		}
	}
}

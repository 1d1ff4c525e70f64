package jp.drasavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;

/** Shared test steps: the program's start up to the main screen, waiting on the main looper, and the stand-in's test controls. */
public final class TestSupport {
	private TestSupport() {
	}

	/** The activities started through here, the top last; a finished one is destroyed and the one below resumed. */
	private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/**
	 * Starts the stand-in server and runs the start of a fresh install (SplashActivity, a new guest)
	 * until MainActivity shows. The app's static user state outlives a test in this JVM (and the
	 * application's start read it), while each test has its own application and main looper:
	 * GlobalInfoUser's login.dat is taken from this test's application, the tap guard's timer (left
	 * running on the last test's looper) is dropped, the user is logged out and a guest is to be
	 * registered, as LoginManager.initLogin decides on a fresh install.
	 */
	public static MainActivity startToMain() {
		StubServer.ensureStarted();
		setStatic(GlobalInfoUser.class, "pref", PreferenceManager.instance.pref("login.dat"));
		setStatic(DrasaviaUtil.class, "timerClickCheck", null);
		GlobalInfoUser.reset();
		DrasaviaState.isGuestRegist = true;
		// This host has no Google Play services: binding the advertising-id service fails, as on such a device.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		stack.clear();
		Activity current = start(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		for (int i = 0; i < 400 && !(current instanceof MainActivity); i++) {
			idle();
			Activity next = startNext();
			if (next != null) current = next;
		}
		if (!(current instanceof MainActivity)) throw new AssertionError("the start did not reach MainActivity");
		return (MainActivity) current;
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

	/**
	 * Starts an activity over the one on top, as the system does: the one below pauses, and one that
	 * finished meanwhile is destroyed only after the new one has come up.
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (!stack.isEmpty() && !stack.peekLast().get().isFinishing()) stack.peekLast().pause();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext(); ) {
			ActivityController<? extends Activity> below = i.next();
			if (below.get().isFinishing()) {
				i.remove();
				below.pause().stop().destroy();
			}
		}
		stack.addLast(controller);
		return controller.get();
	}

	/**
	 * Runs the main looper once and sleeps a little, so that answers from the server come in. A
	 * finished activity on top is destroyed and the one below resumes, unless the app has started
	 * another one, which comes up first.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
			while (!stack.isEmpty() && stack.peekLast().get().isFinishing()) {
				stack.removeLast().pause().stop().destroy();
				if (!stack.isEmpty()) stack.peekLast().resume();
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the app's clock run on (timers fire), e.g. past the guard against fast repeated taps. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Taps the view as a user would, after the app's guard against fast repeated taps has passed. */
	public static void tap(View view) {
		pass(1000);
		view.performClick();
	}

	/** Idles until the condition holds (at most about 10 s). */
	public static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) return;
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The activity the app started last, built and resumed, or null when it started none. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) return null;
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts an activity of the given type, and builds it. */
	public static <T extends Activity> T waitForStart(Class<T> type) {
		for (int i = 0; i < 500; i++) {
			idle();
			Activity next = startNext();
			if (type.isInstance(next)) return type.cast(next);
		}
		throw new AssertionError("timed out waiting for " + type.getSimpleName());
	}

	/** POSTs a test control to the stand-in (http://api.reader-service.example/__stub/...) and returns its answer. */
	public static JSONObject stub(String path, Object... params) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.reader-service.example/__stub/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the last toast shown in this test ("" if none); ToastUtil reuses one toast and sets the text in its view. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : String.join("", texts(toast.getView()));
	}

	/** The texts of the visible TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}

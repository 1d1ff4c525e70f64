package jp.drasavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;

/**
 * Shared test steps: start the program up to MainActivity, tap, run the loopers until a condition holds,
 * read the screen. The tests of a run share one Robolectric sandbox, so the app's static state (singletons,
 * request intervals, the page last shown) carries over from earlier tests as in a long-running process:
 * a test does not count on a first start.
 */
public final class TestSupport {
	private TestSupport() {}

	/** Starts the stand-in server and SplashActivity as the launcher does, and follows the started activities to MainActivity. */
	public static MainActivity startMain() {
		StubServer.ensureStarted();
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

	/** A user's tap: the app drops a tap within 600 ms of the last one (DrasaviaUtil.enableClickFastCheck), so time passes first. */
	public static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		view.performClick();
	}

	/** Builds and shows the activity last started, if any. */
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

	/**
	 * Runs the main looper with short sleeps until the condition holds; fails after about 20 seconds.
	 * The looper's clock moves on as the sleeps go by, so delayed messages (the start screen's
	 * timeout, timers) come in due time, as on a device.
	 */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** The texts of the visible text views under the view with one of the ids (any view when none is given), in layout order. */
	public static List<String> texts(View view, int... ids) {
		List<String> texts = new ArrayList<>();
		collect(view, ids, texts);
		return texts;
	}

	private static void collect(View view, int[] ids, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& (ids.length == 0 || IntStream.of(ids).anyMatch(id -> id == view.getId()))) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), ids, texts);
		}
	}
}

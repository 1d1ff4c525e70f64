package jp.drasavia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.orm.DatabaseInfo;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;

/** Shared test steps: the program's start to MainActivity, following started activities, waiting, the stand-in's controls. */
public final class TestSupport {
	private TestSupport() {}

	/** Starts the stand-in server and the program from SplashActivity (a new guest) and runs it until MainActivity shows. */
	public static Activity startToMain() {
		StubServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		freshInstall();
		// This host has no Google Play services: binding the advertising-id service fails, as on such a device.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, SplashActivity.class.getName());
		Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		for (int i = 0; i < 300 && !(current instanceof MainActivity); i++) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) current = start(next).get();
		}
		assertTrue("MainActivity shows", current instanceof MainActivity);
		return current;
	}

	/**
	 * Robolectric keeps the app's static fields from one test to the next, but not the main looper's messages nor
	 * the app's files: GlobalInfoUser would still read the login preferences of the previous test's app (which
	 * this test's app has already written into its login file), its database (DatabaseManager and the DAOs), and the click guard's
	 * timer would never end. A fresh install has none of them, so its start registers a new guest.
	 */
	private static void freshInstall() {
		setStatic(GlobalInfoUser.class, "pref", PreferenceManager.instance.pref("login.dat"));
		setStatic(DrasaviaUtil.class, "timerClickCheck", null);
		setStatic(DatabaseManager.class, "ins", null);
		DatabaseManager.init(RuntimeEnvironment.getApplication(), "comicodb.db", 9, DatabaseInfo.getCreateTables(), DatabaseInfo.getUpgradeTables(), null);
		for (Class<?> dao : List.of(ArticleDAO.class, ArticleReadHistoryDAO.class, DownloadDAO.class, NewItemDAO.class)) {
			setStatic(dao, "instance", null);
		}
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

	/** Creates, starts and resumes the activity of an intent the app started. */
	public static ActivityController<? extends Activity> start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity the app starts, which must be of the given type, and returns its intent. */
	public static Intent nextStarted(Class<? extends Activity> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitFor("an activity started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertTrue("started " + type.getSimpleName() + ", not " + next[0].getComponent(), next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	/** Runs the main looper for 100 ms of its clock, giving the stand-in server a moment to answer. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper until the condition holds; fails after about 30 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 250; i++) {
			if (condition.getAsBoolean()) return;
			idle();
		}
		fail("timed out waiting for " + what);
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Clicks the visible view under root whose text is the given one. */
	public static void click(View root, String text) {
		View view = find(root, text);
		assertTrue("no \"" + text + "\" in " + texts(root), view != null);
		click(view);
	}

	/** Clicks a view once the app's guard against fast repeated clicks (DrasaviaUtil.enableClickFastCheck) lets it. */
	public static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The content of the dialog shown last, or null. */
	public static View latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** Sets the coins of the app's user on the stand-in server (its /__stub/coins control). */
	public static void grantCoins(int coins) {
		post("http://api.reader-service.example/__stub/coins", "coins=" + coins + "&accessToken=" + GlobalInfoUser.accessToken);
	}

	/** The app's user's coins on the stand-in server. */
	public static int coins() {
		String answer = post("https://api.reader-service.example/coin/userinfo/get.nhn", "accessToken=" + GlobalInfoUser.accessToken);
		return Integer.parseInt(answer.replaceAll(".*\"purchase\":(\\d+).*", "$1"));
	}

	/** POSTs form parameters to the stand-in server (e.g. its /__stub/ controls) and returns its answer. */
	public static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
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
}

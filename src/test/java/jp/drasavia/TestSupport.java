package jp.drasavia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.orm.DatabaseInfo;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.utils.ToastUtil;

/** Shared steps of the screen tests: start the program, run the looper until something shows, read and tap the screen. */
public final class TestSupport {
	/**
	 * Only static helpers; never instantiated.
	 */
	private TestSupport() {}

	/** Starts the stand-in and SplashActivity as the launcher does, and follows the started activities to MainActivity. */
	public static MainActivity startMain() {
		return startMain(null);
	}

	/** The same with the launch intent's extras. */
	public static MainActivity startMain(Intent extras) {
		return toMain(launch(extras));
	}

	/** Starts the program again on the login it saved, as after its process ended: the old screens' listeners are gone. */
	public static MainActivity restartMain() {
		// Only the listeners are dropped here; the saved login stays, so this start reads it again
		// instead of registering a new guest.
		EventManager.instance.initialize();
		return toMain(splash(null));
	}

	private static MainActivity toMain(Activity from) {
		// One-element array, so the lambda can replace the activity it follows.
		Activity[] current = {from};
		waitFor(() -> {
			// Each started intent is built and shown in turn, so every screen between
			// SplashActivity and MainActivity runs its own start.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) current[0] = start(next);
			// Checked after each looper run, so an activity that is already MainActivity ends the
			// wait on the first round.
			return current[0] instanceof MainActivity;
		});
		return (MainActivity) current[0];
	}

	/** A new process to the app: the stand-in started and SplashActivity launched as the launcher does, with the extras (or null). */
	public static SplashActivity launch(Intent extras) {
		freshProcess();
		return splash(extras);
	}

	private static SplashActivity splash(Intent extras) {
		StubServer.ensureStarted();
		// Binding to this service action fails in the test, as no such service exists here.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// The same action and category the launcher sends, so SplashActivity sees a launcher
		// start.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		if (extras != null) launch.putExtras(extras);
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	/**
	 * Each test is a new process to the app, but Robolectric keeps the app's static fields from the test
	 * before, and the application's start has already read them: the login GlobalInfoUser holds (in the
	 * preferences of that test's application), the click guard's timer and the toast (of that test's
	 * looper and application), the listeners of that test's screens, the main screen's last page,
	 * RequestManager's times of the last requests (a page skips its request for minutes after one, and that
	 * test's data are gone), the database and its DAOs (that test's files). They are made new, the login
	 * cleared as the app clears it (and a login error of that test forgotten), and the application's login
	 * start (LoginManager.initLogin) runs again, so that each start registers its own guest on the first page.
	 */
	private static void freshProcess() {
		try {
			// Old screens' listeners go first, before anything below can call them.
			EventManager.instance.initialize();
			set(GlobalInfoUser.class, "pref", PreferenceManager.instance.pref("login.dat"));
			set(DrasaviaUtil.class, "timerClickCheck", null);
			set(ToastUtil.class, "toast", null);
			set(DatabaseManager.class, "ins", null);
			for (Class<?> dao : List.of(ArticleDAO.class, ArticleReadHistoryDAO.class, DownloadDAO.class, NewItemDAO.class)) {
				set(dao, "instance", null);
			}
			// Each request's temp is set to -1 and enable to true, so every page may send its
			// request again at once.
			Field requests = RequestManager.class.getDeclaredField("map");
			requests.setAccessible(true);
			for (Object request : ((Map<?, ?>) requests.get(RequestManager.instance)).values()) {
				Field last = request.getClass().getDeclaredField("temp"), inFlight = request.getClass().getDeclaredField("enable");
				last.setAccessible(true);
				inFlight.setAccessible(true);
				last.setLong(request, -1);
				inFlight.setBoolean(request, true);
			}
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test here instead of leaving the previous
			// test's state in place.
			throw new AssertionError(e);
		}
		// Must follow clearing ins and the DAO instances, so the database opens anew on this
		// test's files (version 9).
		DatabaseManager.init(RuntimeEnvironment.getApplication(), "comicodb.db", 9, DatabaseInfo.getCreateTables(), DatabaseInfo.getUpgradeTables(), null);
		GlobalInfoUser.reset();
		DrasaviaState.isLoginTokenError = false;
		// The login file is deleted before initLogin, or initLogin would find the previous test's
		// login instead of registering a guest.
		LoginManager.instance.deleteLoginFile();
		LoginManager.instance.initLogin();
		// The main screen opens on its first page.
		DrasaviaState.indexInitViewMain = 0;
	}

	/**
	 * Static fields only: the value is set with a null target.
	 */
	private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The guest of this run becomes a member with the nickname (stand-in control), and the app reads its login info again. */
	public static void becomeMember(String nickname) throws Exception {
		// Uses the current token, so it must run after a start has registered the guest.
		post("http://api.reader-service.example/__stub/member", "accessToken", GlobalInfoUser.accessToken, "nickname", nickname);
		AtomicBoolean done = new AtomicBoolean();
		ApiUtil.getIns().setLogin(new Api.IResponseListener() {
			@Override public void onComplete(String ret, Object delivery) { done.set(true); }
			// Errors are ignored; waitFor then fails after its 20 s.
			@Override public void onError(ConnectState state, String message, String ret, Object delivery) {}
		});
		waitFor(done::get);
		// Passes only if the new login info says member.
		assertFalse(GlobalInfoUser.isGuest);
	}

	/** Sets the coins of this run's user (stand-in control). */
	public static void grantCoins(int coins) throws Exception {
		post("http://api.reader-service.example/__stub/coins", "accessToken", GlobalInfoUser.accessToken, "coins", String.valueOf(coins));
	}

	/** The coins of this run's user on the stand-in. */
	public static int coins() throws Exception {
		String answer = post("https://api.reader-service.example/coin/userinfo/get.nhn", "accessToken", GlobalInfoUser.accessToken);
		// Takes the digits after "purchase", e.g. {"data":{"purchase":12}} gives 12; without that
		// key the whole answer stays and parseInt throws.
		return Integer.parseInt(answer.replaceAll(".*\"purchase\":(\\d+).*", "$1"));
	}

	/** The content of the dialog shown last, or null when none shows. */
	public static View latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so it is also checked for showing.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** POSTs form parameters (name, value, ...) to the stand-in and returns the answer. */
	public static String post(String url, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Params come in name, value pairs; only values are URL-encoded, and an odd count throws.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Status 400 or above is read from the error stream, so the body still comes back.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The stand-in's login info for an access token (no userNo when the token is unknown to it). */
	public static JSONObject loginInfo(String accessToken) throws Exception {
		return new JSONObject(post("https://id.reader-service.example/appinfo/get.nhn", "appid", "20021", "accessToken", accessToken))
				.getJSONObject("data");
	}

	/** Runs the main looper, its clock going on, until the condition holds (20 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// 400 rounds of 50 ms of looper clock is 20 s; the real sleep lets network threads post
		// their results.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("the screen did not get there");
	}

	/** Creates and shows the activity that the intent names. */
	public static Activity start(Intent intent) {
		try {
			// The intent must name a component that is an Activity subclass.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity the app started last, of the given type, created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// The failure message shows the class actually started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return type.cast(start(intent));
	}

	/** Waits until the app starts an activity of the type (passing over others it starts meanwhile), and creates and shows it. */
	public static <T extends Activity> T nextOf(Class<T> type) {
		Activity[] found = {null};
		waitFor(() -> {
			// Drains every intent started so far; those of other types, or without a component,
			// are dropped for good.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = start(next);
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** The text of the toast shown last (ToastUtil shows its one toast again with the text in its own view). */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// No toast gives ""; the texts of its view are joined with no separator.
		return toast == null ? "" : String.join("", texts(toast.getView()));
	}

	/** The texts of the shown text views under the view (only those with one of the ids, when ids are given), in layout order. */
	public static List<String> texts(View view, int... ids) {
		List<String> texts = new ArrayList<>();
		collect(view, ids, texts);
		return texts;
	}

	private static void collect(View view, int[] ids, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped; with no ids every text view counts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& (ids.length == 0 || IntStream.of(ids).anyMatch(id -> id == view.getId()))) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), ids, texts);
		}
	}

	/** Taps the text: the nearest view holding it that takes clicks. */
	public static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull("no " + text + " on the screen", view);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		View tapped = view;
		guarded(tapped::performClick);
	}

	/** Taps the row of a list that shows the text (a list's row takes the tap through the list). */
	public static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row; the tap goes through the list with position
			// and id, as the list passes a real row tap.
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && find(row, text) != null) {
				int position = i;
				guarded(() -> list.performItemClick(row, position, list.getAdapter().getItemId(position)));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the view of the id. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		guarded(view::performClick);
	}

	/** Chooses the menu item, as its button in the tool bar does. */
	public static void menu(Activity activity, int id) {
		// Goes through the activity's menu handling, as the tool bar button does.
		guarded(() -> shadowOf(activity).clickMenuItem(id));
	}

	/**
	 * A tap between runs of the main looper's clock past the app's guard against double taps (a 600 ms
	 * timer on the main looper): one second before it, so the tap counts, and after it, so the timer ends
	 * within the test (Robolectric drops the looper's pending messages between tests).
	 */
	public static void guarded(Runnable tap) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// Whole-text match only; a view that merely contains the text does not count.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				// The first match in depth-first layout order wins.
				if (found != null) return found;
			}
		}
		return null;
	}
}

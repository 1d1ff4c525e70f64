/*
 * Runs the debug screens under an application subclass whose resources report R.bool.debug as
 * true, and the first test confirms the app's debug flag follows it. Each test builds a
 * DebugActivity and uses page() to move the pager to one page and fetch its fragment. Page 0
 * switches the server and stores the choice for the next start. Page 1 lists saved log files and
 * opens one in LogViewerActivity. Page 2 lists the app's saved preferences and edits them through
 * a dialog. idle() gives main-looper tasks and other threads time to finish between steps, while
 * editText and text search view trees for a dialog's input field and a row's visible strings.
 */
package jp.drasavia.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.utils.DebugLog;

/** The debug tools, in a debug build: the app's own start with R.bool.debug true. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugToolsTest.DebugBuild.class)
public class DebugToolsTest {

	/** The app as a debug build compiles it: R.bool.debug is true. */
	public static class DebugBuild extends DrasaviaApplication {
		/**
		 * Created on the first call and returned on every later one, so all callers share the one
		 * overriding Resources object.
		 */
		private Resources debugResources;

		@Override
		public Resources getResources() {
			// The base resources supply the assets, metrics and configuration for the wrapper.
			// They are fetched on every call but used only the first time.
			Resources base = super.getResources();
			if (debugResources == null) {
				debugResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public boolean getBoolean(int id) {
						// R.bool.debug always reads as true; any other id falls through to its
						// real value.
						return id == R.bool.debug || super.getBoolean(id);
					}
				};
			}
			return debugResources;
		}
	}

	/**
	 * Runs queued main-looper tasks twenty times with a 20 ms sleep between rounds, about 400 ms
	 * in all, so work on other threads can post its results back. An interrupt is rethrown
	 * unchecked, which fails the test.
	 */
	private static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The fragment is taken by position in the fragment manager's list, which assumes the pages
	 * were added in index order. The idle after setCurrentItem lets the page be created before its
	 * view is read.
	 */
	private static Fragment page(DebugActivity activity, int index) {
		activity.mViewPager.setCurrentItem(index);
		idle();
		return activity.getSupportFragmentManager().getFragments().get(index);
	}

	@Test
	public void serverSwitchIsStoredAndUsedByTheNextStart() {
		// Confirms the overridden R.bool.debug reached the app's debug flag before the rest of the
		// test relies on it.
		assertTrue(DebugLog.isDebugMode);
		DebugNotification.getIns().showNotification(RuntimeEnvironment.getApplication(), GlobalInfoPath.serverState, R.drawable.ic_launcher);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
		// Clicking the beta button on the first page should store server state 2 in the debug-mode
		// preference file, which the next assertion reads.
		page(activity, 0).getView().findViewById(jp.drasavia.common.R.id.debug_act_beta).performClick();

		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences(DebugActivity.KEY_DEBUG_MODE, Context.MODE_PRIVATE)
				.getInt(DebugActivity.KEY_DEBUG_MODE_SERVER_STATE, -1));
		// Resetting to master and running onCreate again shows the stored choice is reloaded at
		// start: serverState returns to 2 and the inquiry URL points at the beta host.
		GlobalInfoPath.serverState = GlobalInfoPath.server_state_master;
		RuntimeEnvironment.getApplication().onCreate();
		try {
			assertEquals(2, GlobalInfoPath.serverState);
			assertTrue(GlobalInfoPath.getURLtoInquiryPage().contains("beta-"));
		} finally {
			// serverState is static, so it is put back to master even when an assertion fails,
			// keeping later tests on the master server.
			GlobalInfoPath.serverState = GlobalInfoPath.server_state_master;
		}
	}

	@Test
	public void savedLogFileIsListedAndOpensInTheViewer() throws Exception {
		// The crash file is written into the app's log folder before the activity is built, so it
		// is already there when the log page lists the folder.
		File folder = new File(BaseDrasaviaApplication.getPathLogFile());
		folder.mkdirs();
		try (FileWriter out = new FileWriter(new File(folder, "CRASH_20261212.txt"))) {
			out.write("java.lang.IllegalStateException: broken reader\n");
			out.write("Reader <init> failed\n");
		}
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
		ListView list = (ListView) page(activity, 1).getView().findViewById(jp.drasavia.common.R.id.frag_debug_log_listview);
		// The list is filled asynchronously, so up to 100 idle rounds wait for its adapter before
		// the rows are counted.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) idle();
		assertEquals(1, list.getAdapter().getCount());
		// getView with no recycled view builds row 0 as the list would, so its name and click
		// handling can be checked without a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("CRASH_20261212.txt", ((TextView) row.findViewById(jp.drasavia.common.R.id.cell_list_log_file_tv_name)).getText().toString());

		row.performClick();
		// Robolectric only records the start request. The intent is taken from that queue and used
		// to build the viewer by hand, carrying the chosen file with it.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		LogViewerActivity log = Robolectric.buildActivity(LogViewerActivity.class, viewer).setup().get();
		WebView page = (WebView) log.findViewById(jp.drasavia.common.R.id.act_log_view_text);
		// The viewer hands HTML to the WebView later, so the loop waits until loadData has been
		// called.
		for (int i = 0; i < 100 && shadowOf(page).getLastLoadData() == null; i++) idle();
		String data = shadowOf(page).getLastLoadData().data;
		assertTrue(data.contains("broken reader"));
		// the page is read as a data URL, so a raw '#' would cut it; log text is shown as text
		assertFalse(data.contains("#"));
		// Angle brackets must arrive as entities, for example <init> as &lt;init&gt;.
		assertTrue(data.contains("&lt;init&gt;"));
	}

	@Test
	public void preferencePageShowsAndEditsAValueTheAppSaved() {
		// The value is saved through the app's own preference manager into login.dat, so the page
		// has to list a file the app itself wrote.
		PreferenceManager.instance.pref("login.dat").setString("nickname", "taro").save();
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
		ListView list = (ListView) page(activity, 2).getView().findViewById(jp.drasavia.common.R.id.frag_debug_preference_listview);
		// row stays -1 when no row's text contains the key; the loop stops at the first match.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
			if (text(list.getAdapter().getView(i, null, list)).contains("nickname")) row = i;
		}
		View cell = list.getAdapter().getView(row, null, list);
		assertTrue(text(cell).contains("taro"));

		cell.findViewById(jp.drasavia.common.R.id.cell_list_preference_tv_value).performClick();
		// Clicking the value text opens the edit dialog, and ShadowDialog hands back the most
		// recently shown dialog, which is that one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) editText(dialog.getWindow().getDecorView())).setText("hanako");
		// Pressing the positive button should write the typed text back through the preference
		// manager; the idle lets any posted save run before the value is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("hanako", PreferenceManager.instance.pref("login.dat").getString("nickname"));

		((EditText) page(activity, 2).getView().findViewById(jp.drasavia.common.R.id.frag_debug_preference_search)).setText("nick");
		// Typing in the search field filters the list, which must leave exactly one row, the
		// nickname entry.
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains("nickname"));
	}

	@Test
	public void textThatIsNoNumberLeavesAnIntPreferenceAsItWas() {
		// count is stored as an int, so the edit dialog has to turn the typed text into a number.
		PreferenceManager.instance.pref("login.dat").setInt("count", 3).save();
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
		ListView list = (ListView) page(activity, 2).getView().findViewById(jp.drasavia.common.R.id.frag_debug_preference_listview);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
			if (text(list.getAdapter().getView(i, null, list)).contains("count")) row = i;
		}
		list.getAdapter().getView(row, null, list).findViewById(jp.drasavia.common.R.id.cell_list_preference_tv_value).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) editText(dialog.getWindow().getDecorView())).setText("abc");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// abc is not a number, so the saved 3 must be left as it was.
		assertEquals(3, PreferenceManager.instance.pref("login.dat").getInt("count"));
	}

	/**
	 * Depth-first search that returns the first EditText under the view, or null when the tree
	 * holds none.
	 */
	private static View editText(View view) {
		if (view instanceof EditText) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Joins the text of every TextView under the view depth first, one per line. A view that is
	 * neither a TextView nor a ViewGroup gives an empty string. This lets a row be matched by key
	 * or value whichever child holds it.
	 */
	private static String text(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
		}
		return sb.toString();
	}
}

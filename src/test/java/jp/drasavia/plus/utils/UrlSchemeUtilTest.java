/*
 * Runs UrlSchemeUtil.parse(...).execute() from a bare BaseActivity and checks which activity it
 * starts. Other tests follow notifications from a rental alarm, a GCM push and a OneSignal tap to
 * the screen each one ends on. The notification tests share openFromNotification, which waits for
 * a posted notification and replays its content intent. They also share open, which starts the
 * stub server and then starts each next activity in turn until an ArticleListMainActivity appears.
 * Static state such as DrasaviaState.isEnableRentalPush is set directly before the code under test
 * runs.
 */
package jp.drasavia.plus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.TestSupport;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.push.gcm.MyGcmListenerService;
import jp.drasavia.plus.push.onesignal.NotificationOpenedHandler;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.stub.server.StubServer;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.activity.SplashActivity;

/** The app's own links (comicoplus://host?...), and the notifications whose taps carry them. */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeUtilTest {

	@Test
	public void everyLinkHostOpensItsScreenAndAnUnknownOneAsksForAnUpdate() {
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A null in the third column checks the screen only. An extra is written as key=value and
		// split on '=', so its value must not contain that sign.
		String[][] links = { // link, screen, an extra it carries
				{"home", "MainActivity", "maincurrentpage=0"},
				{"titlelist?weekday=tue", "MainActivity", "maincurrentpage=1"},
				{"rankinglist", "RankingActivity", null},
				{"bestchallenge?title=new", "MainActivity", "ischallenge=true"},
				{"articlelist?titleno=101", "ArticleListMainActivity", "titleNo=101"},
				{"article?titleno=101&articleno=101001", "DetailMainActivity", "articleNo=101001"},
				{"storearticlelist?titleno=301", "ArticleListMainActivity", "viewtype=Store"},
				{"storebookviewer?titleno=301&articleno=301001", "DetailMainActivity", "isstoredetail=true"},
				{"storetop", "MainActivity", "maincurrentpage=2"},
				{"storeranking?title=all", "MainActivity", "tabtitle=all"},
				{"login", "LoginActivity", "ACTIVATE_MODE=1"},
				{"appslist", "AppListActivity", null},
				{"webbrowser?url=https%3A%2F%2Fwww.reader-service.example%2Fabout", "NoticeActivity", "WEB_URL=https://www.reader-service.example/about"},
				{"genre?genreno=1&genrename=fantasy", "ToonGenreResultActivity", "genreno=1"},
				{"noticelist?category=event", "DashboardActivity", "notice_genre=event"},
				{"bookshelf?type=comic", "MainActivity", "maincurrentpage=3"},
				{"postbox", "InboxActivity", null},
				{"purchaselist", "PurchaseWebViewActivity", null},
				{"smarttoonviewer?titleno=101&articleno=101002", "DetailMainActivity", "articleNo=101002"},
				{"authorinfo?userno=5", "NoticeActivity", null},
				{"tagsearch?keyword=SF", "TagActivity", "param_key_tag=SF"},
				{"help", "HelpActivity", null},
				{"purchasebulk?titleno=101", "ArticleListPurchaseActivity", "titleNo=101"},
				{"gacha", "DialogActivity", null},
				{"limiteditemlist", "PurchaseHistActivity", "viewtype=true"},
		};
		for (String[] link : links) {
			// Each link is matched with the next started intent in order, so a link that started
			// two screens would shift every check after it.
			UrlSchemeUtil.parse(from, "comicoplus://" + link[0]).execute();
			Intent started = shadowOf(from).getNextStartedActivity();
			// The package is cut from the class name so the table can hold bare names, and the
			// link is the failure message.
			assertEquals(link[0], link[1], started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			if (link[2] != null) {
				String[] extra = link[2].split("=");
				// The extra is compared as text, so an int 101 or a boolean true matches the
				// strings 101 and true.
				assertEquals(link[0], extra[1], String.valueOf(started.getExtras().get(extra[0])));
			}
		}

		UrlSchemeUtil.parse(from, "comicoplus://nosuchhost").execute();
		// An unknown host starts no screen and shows a PopupDialog instead.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialog);

		// a mail link goes to the app that handles it
		UrlSchemeUtil.parse(from, "mailto:help@reader-service.example").execute();
		assertEquals("mailto:help@reader-service.example", shadowOf(from).getNextStartedActivity().getDataString());
	}

	@Test
	public void aWebLinkToAnotherSiteOpensItWithoutTheCertificationHeader() {
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		String site = "https://other-site.example/page";
		// The target address is percent-encoded in the url parameter and opened in NoticeActivity.
		UrlSchemeUtil.parse(from, "comicoplus://webbrowser?url=https%3A%2F%2Fother-site.example%2Fpage").execute();
		NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		WebView web = page.findViewById(R.id.drasavia_webview);
		// the login relay on the service's own host gets the header, then sends the page on to the site
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("cheader"));
		// Calling the client by hand stands for the relay's redirect to the outside site.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site);

		assertEquals(site, shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// The last load may carry no extra header map at all, which counts as a pass, and the
		// message prints the map on failure.
		assertTrue(String.valueOf(headers), headers == null || !headers.containsKey("cheader"));
	}

	@Test
	public void rentalAlarmNotificationOpensTheTitlePageThroughTheStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DrasaviaState.isEnableRentalPush = true;
		// registerPush schedules an alarm. Firing its PendingIntent and idling the main looper
		// lets the receiver post the notification, which is looked up under id 101, the title
		// number.
		LocalPushReceive.registerPush(101, "星降る町の郵便屋", 60, EnumContentType.MANGA);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ArticleListMainActivity.class, openFromNotification(101).getClass());
	}

	/** A push that opens title 102's page; its number must differ from the last push received. */
	private static Bundle linkPush(String pushNo) {
		Bundle push = new Bundle();
		push.putString("title", "新しいお知らせ");
		push.putString("content", "更新しました");
		push.putString("openoption", "2");
		push.putString("openurl", "comicoplus://articlelist?titleno=102");
		push.putString("pushno", pushNo);
		return push;
	}

	@Test
	public void pushWithALinkOpensThatLinksScreen() throws Exception {
		// onMessageReceived is called directly with a sender name and the push bundle, standing in
		// for delivery.
		Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("server", linkPush("77"));

		// -1 takes the first posted notification, since the push's id is not known here.
		Activity target = openFromNotification(-1);
		assertEquals(ArticleListMainActivity.class, target.getClass());
		assertEquals(102, target.getIntent().getIntExtra("titleNo", 0));
	}

	@Test
	public void pushWhoseBannerFailsToLoadIsStillShownAndOpensItsLink() throws Exception {
		StubServer.ensureStarted();
		Bundle push = linkPush("79");
		// The banner address is expected to fail to load, and the test then checks that the
		// notification is still posted and keeps its link.
		push.putString("bannerurl", "https://api.reader-service.example/banner/missing.png");
		Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("server", push);

		assertEquals(102, openFromNotification(-1).getIntent().getIntExtra("titleNo", 0));
	}

	@Test
	public void oneSignalTapOpensItsLinksScreen() throws Exception {
		// The open result is built by hand with an action, a notification and a payload holding
		// the link, and pushno 78 differs from the 77 and 79 used by the GCM tests.
		OSNotificationOpenResult tap = new OSNotificationOpenResult();
		tap.action = new OSNotificationAction();
		tap.notification = new OSNotificationOpenResult.Notification();
		tap.notification.payload = new OSNotificationOpenResult.Payload();
		tap.notification.payload.additionalData = new JSONObject()
				.put("openoption", "2").put("openurl", "comicoplus://articlelist?titleno=102").put("pushno", "78");
		new NotificationOpenedHandler().notificationOpened(tap);

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A OneSignal tap starts SplashActivity from the application with no notification in
		// between, so its intent is handed to open directly.
		assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(102, open(start).getIntent().getIntExtra("titleNo", 0));
	}

	/** Taps the notification (the one with this id, or the only one), runs the start and returns the screen it ends on. */
	private static Activity openFromNotification(int id) {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the manager holds at least one notification before reading it.
		TestSupport.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = id >= 0 ? shadowOf(manager).getNotification(id) : shadowOf(manager).getAllNotifications().get(0);
		// The content intent is not sent; instead, the intent it wraps is started through open.
		return open(shadowOf(notification.contentIntent).getSavedIntent());
	}

	/** Runs the start that the notification's intent begins and returns the title page it ends on. */
	private static Activity open(Intent start) {
		StubServer.ensureStarted();
		// Makes binding to the advertising-id service action fail in this test app.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// A one-element array lets the waiting lambda replace the current activity.
		Activity[] current = {TestSupport.start(start)};
		TestSupport.waitFor(() -> {
			// Intents started from the application are taken first, then those from the current
			// activity. Each one found is started and becomes current, until an
			// ArticleListMainActivity is reached.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) next = shadowOf(current[0]).getNextStartedActivity();
			if (next != null) current[0] = TestSupport.start(next);
			return current[0] instanceof ArticleListMainActivity;
		});
		return current[0];
	}
}

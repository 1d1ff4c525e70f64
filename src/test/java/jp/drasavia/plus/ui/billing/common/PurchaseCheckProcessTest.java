/*
 * Follows a coin purchase from the drawer's purchase button through the shop web page to the
 * purchase history. The shop starts a purchase through a custom-scheme link, which buyOnThePage
 * hands straight to the page's WebViewClient. The purchase library's static test purchase decides
 * whether the store pays. An unpaid attempt is refused and credits nothing. Then a payment made on
 * the backend is set, consumed and credited, and the @After hook clears it so it cannot carry into
 * other tests.
 */
package jp.drasavia.plus.ui.billing.common;

import static jp.drasavia.TestSupport.click;
import static jp.drasavia.TestSupport.coins;
import static jp.drasavia.TestSupport.lastToast;
import static jp.drasavia.TestSupport.nextOf;
import static jp.drasavia.TestSupport.post;
import static jp.drasavia.TestSupport.startMain;
import static jp.drasavia.TestSupport.texts;
import static jp.drasavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.pridalio.android.iap.InAppPurchases;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.setting.PurchaseWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckProcessTest {

	@After
	public void unpaid() {
		// Resets the library's static test purchase; otherwise a later test would still find this
		// payment.
		InAppPurchases.setTestPurchase(null);
	}

	/** The shop page's link to an item (data/coinitems.tsv: 1002 is 500 coins and 30 free ones, 600 yen). */
	private static void buyOnThePage(PurchaseWebViewActivity shop) {
		WebView page = shop.findViewById(R.id.drasavia_webview);
		// Calls the client's URL override directly, as a tap on the page's link for item 1002
		// would.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "comicoplus://purchase?item=1002");
	}

	@Test
	public void aGuestIsAlertedFirstAndOnlyAPaidPurchaseIsCreditedAndListed() throws Exception {
		MainActivity main = startMain();
		((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(GravityCompat.START, false);
		// The drawer opens without animation, and its button is waited for before the click.
		waitFor(() -> main.findViewById(R.id.drawer_purchase_button) != null);
		click(main, R.id.drawer_purchase_button);
		PurchaseWebViewActivity shop = nextOf(PurchaseWebViewActivity.class);
		// The shop loads the coin items page through the app-to-web relay address.
		assertEquals(GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.getCoinItems()),
				shadowOf((WebView) shop.findViewById(R.id.drasavia_webview)).getLastLoadedUrl());

		// unpaid: the guest alert, the age check, then the store refuses (its text under the purchase
		// library's fixed resource id) and nothing is credited
		buyOnThePage(shop);
		DialogActivity guestAlert = nextOf(DialogActivity.class);
		assertTrue(texts(guestAlert.getWindow().getDecorView()).contains("ゲストのままご購入されますか？"));
		// Button 1 of the guest alert goes on as a guest; the next dialog is the age check.
		click(guestAlert, R.id.login_alert_btn1);
		click(nextOf(DialogActivity.class), R.id.login_alert_btn2); // 18 or over
		// The refusal text is read from the purchase library's resources. Its wording is pinned
		// before the test waits for that toast.
		String refused = shop.getString(jp.drasavia.libs.purchase.R.string.purchase_error_unsupported_market);
		assertEquals("サポートしないストアです。", refused);
		waitFor(() -> refused.equals(lastToast()));
		assertEquals(0, coins());

		// paid: the store took the payment; consume credits it once and the shop closes
		JSONObject payment = new JSONObject(post("http://api.reader-service.example/__stub/iap/pay",
				"accessToken", GlobalInfoUser.accessToken, "itemSeq", "1002"));
		InAppPurchases.setTestPurchase(payment);
		buyOnThePage(shop);
		waitFor(shop::isFinishing);
		// The balance reads 500, while the history lists the bought 500 and the free 30 as
		// separate rows.
		assertEquals(500, coins());

		click(main, R.id.drawer_purchase_history_button);
		PurchaseHistActivity history = nextOf(PurchaseHistActivity.class);
		// texts is read once afterwards, so the history must have loaded first.
		waitFor(() -> texts(history.getWindow().getDecorView()).contains("500コイン 購入"));
		List<String> rows = texts(history.getWindow().getDecorView());
		assertTrue(rows.toString(), rows.contains("+500コイン") && rows.contains("+30コイン"));
	}
}

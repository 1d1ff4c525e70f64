package jp.drasavia.plus.ui.detail.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import jp.drasavia.TestSupport;
import jp.drasavia.common.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.ui.common.view.DirectionalViewPager;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.ui.store.StoreDetailFragment;

/**
 * Native graphics mode makes decoded bitmaps hold real pixels, so getPixel can be compared; the
 * fixed screen qualifier keeps page sizes the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreDetailMainFragmentTest {
	private static final String API = "http://api.reader-service.example";

	/**
	 * A bought book opened as the title page opens it is downloaded and shows its first page decoded from
	 * the encrypted EPUB; a tap on the left edge turns to the next page; the favourite button adds the
	 * store favourite, the bookmark button adds the store bookmark on the stand-in and, confirmed, removes it.
	 */
	@Test
	public void boughtBookReadsPageByPageWithFavouriteAndBookmark() throws Exception {
		MainActivity main = TestSupport.startMain();
		DetailMainActivity detail = openBook(main);
		ImageView first = waitForPage(detail, 0);
		// Only the centre pixel is compared, and each side takes the centre of its own bitmap, so
		// the check holds even if the shown page is scaled.
		assertEquals(plainPage(1), centre(first));

		// A tap at a tenth of the width lands on the left edge, which the reader takes as "next
		// page".
		tap(first, 0.1f);
		assertEquals(plainPage(2), centre(waitForPage(detail, 1)));

		ImageButtonView favorite = detail.findViewById(R.id.layout_book_detail_top_button_favorite);
		TestSupport.guarded(favorite::performClick);
		TestSupport.waitFor(() -> favorite.isStateOn);
		assertEquals(1, status("favorite"));

		ImageButtonView bookmark = detail.findViewById(R.id.layout_book_detail_top_button_bookmark);
		TestSupport.guarded(bookmark::performClick);
		TestSupport.waitFor(() -> bookmark.isStateOn);
		assertEquals(1, status("bookmark"));
		// The second click asks for confirmation; without pressing OK in that dialog the bookmark
		// flag stays 1.
		TestSupport.guarded(bookmark::performClick);
		TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.ok));
		TestSupport.waitFor(() -> !bookmark.isStateOn);
		assertEquals(0, status("bookmark"));
	}

	/**
	 * The code only opens a book whose address and key carry the same stamp: an expired one still opens
	 * (its age is not checked), stamps that differ download nothing.
	 */
	@Test
	public void onlyMatchingStampsOpenTheBookHoweverOld() throws Exception {
		MainActivity main = TestSupport.startMain();
		try {
			// Key/value pairs for the server: the first gives the stamp a negative validity, the
			// second makes the address and key stamps differ.
			TestSupport.post(API + "/__stub/store/epub", "valid", "-86400", "skew", "1");
			DetailMainActivity detail = openBook(main);
			// With nothing downloaded there is no page to wait for, so the wait is only for the
			// fragment's view.
			TestSupport.waitFor(() -> detail.mFragment != null && detail.mFragment.getView() != null);
			assertFalse(detail.findViewById(R.id.frag_book_main_downloader).isShown());
			assertNull(((DirectionalViewPager) detail.findViewById(R.id.frag_book_main_viewpager)).getAdapter());
			// list() gives null when the directory does not exist, so both null and empty count as
			// nothing saved.
			String[] saved = new File(detail.getFilesDir(), "data").list();
			assertFalse(saved != null && saved.length > 0);
			detail.finish();

			// Only the skew is reset, so the validity set above still holds and the book opened
			// here has an old but matching stamp.
			TestSupport.post(API + "/__stub/store/epub", "skew", "0");
			assertEquals(plainPage(1), centre(waitForPage(openBook(main), 0)));
		} finally {
			// Reset in finally so later tests get the default server state even when this one
			// fails.
			TestSupport.post(API + "/__stub/store/epub", "reset", "Y");
		}
	}

	/** Buys book 301 for the guest, then opens it from the main screen as the title page does. */
	private static DetailMainActivity openBook(MainActivity main) throws Exception {
		// Each open buys the book first; the second open in the stamp test goes through this
		// again.
		TestSupport.post(API + "/__stub/store/purchase", "accessToken", GlobalInfoUser.accessToken, "titleNo", "301", "articleNo", "301001");
		ActivityUtil.startActivityStoreDetailMain(main, 20, 301, 301001, 0);
		return TestSupport.next(DetailMainActivity.class);
	}

	/** The image of the pager's page once it is the current item and shows its bitmap. */
	private static ImageView waitForPage(DetailMainActivity detail, int page) {
		// A one-element array lets the lambda hand the view out, since captured locals must be
		// effectively final.
		ImageView[] image = new ImageView[1];
		TestSupport.waitFor(() -> {
			DirectionalViewPager pager = detail.findViewById(R.id.frag_book_main_viewpager);
			if (pager == null || pager.getAdapter() == null || pager.getCurrentItem() != page || !pager.isShown()) return false;
			Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
			image[0] = f instanceof StoreDetailFragment && f.getView() != null ? f.getView().findViewById(R.id.frag_book_imageview) : null;
			// centre() can read only a BitmapDrawable, so the wait lasts until the image holds
			// one.
			return image[0] != null && image[0].getDrawable() instanceof BitmapDrawable;
		});
		return image[0];
	}

	private static int centre(ImageView image) {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Integer halves: a 720x1280 bitmap is read at (360, 640).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The centre of the page's picture as the stand-in serves it unencrypted. */
	private static int plainPage(int page) throws Exception {
		try (InputStream in = new URL("http://images.reader-service.example/store/301001/" + page + ".png").openStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		float px = view.getWidth() * x, py = view.getHeight() / 2f;
		// DOWN and UP at the same point 50 ms apart, with no move between, so the view sees a tap
		// rather than a swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
	}

	/** The stand-in's bookmark or favourite flag of book 301 for the guest. */
	private static int status(String flag) {
		try {
			String status = TestSupport.post(API + "/store/article/getActivityStatus.nhn", "accessToken", GlobalInfoUser.accessToken, "titleNo", "301", "articleNo", "301001");
			// The reply holds the flag as an int under "data", for example
			// {"data":{"bookmark":1}}.
			return new JSONObject(status).getJSONObject("data").getInt(flag);
		} catch (Exception e) {
			// Wrapped so callers need not declare checked exceptions; a failed request fails the
			// test.
			throw new AssertionError(e);
		}
	}
}

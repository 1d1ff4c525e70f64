/*
 * Exercises an episode's comment screen and the comment history as a signed-in member. It covers
 * posting, refusing blank text, likes, who may delete, and a writer's history. @Before starts the
 * main screen and becomes a member before each test. openComments builds CommentActivity with the
 * reader menu's extras, tab finds a list fragment by its "sort" argument, and list and text read
 * its rows. writeOverHttp posts comments for the same user straight to the backend, so the screens
 * show them without going through the input box.
 */
package jp.drasavia.plus.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import jp.drasavia.TestSupport;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.main.MainActivity;

/**
 * Comments of an episode, opened as the reader's menu bar opens them (request 12), and comment
 * history, against the stand-in (data/comments.tsv: episode 101001 of the official title 101 has three
 * comments of other users).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	/**
	 * Title 101's episode 101001; writeOverHttp gets a title number back as articleNo / 1000.
	 */
	private static final int TITLE = 101, ARTICLE = 101001;
	private MainActivity main;

	@Before
	public void startAsMember() throws Exception {
		main = TestSupport.startMain();
		// The nickname given here is the one the posted comment's row must show.
		TestSupport.becomeMember("よみねこ");
	}

	@Test
	public void postedCommentTopsNewTabAndItsCountGoesBackToTheReader() throws Exception {
		CommentActivity activity = openComments();
		ContentListFragment newTab = tab(activity, 0);
		ListView list = list(newTab);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		// The count before posting; the post must add exactly one row.
		int count = list.getAdapter().getCount();
		TextView box = newTab.getView().findViewById(R.id.comment_input_box);
		View write = newTab.getView().findViewById(R.id.writeComment);

		// A blank comment must open no confirmation dialog, so the latest dialog must stay the one
		// held here.
		Dialog before = ShadowDialog.getLatestDialog();
		// Text made only of line breaks is refused as blank, the same as empty text.
		for (String blank : new String[] {"", "\n\n"}) {
			box.setText(blank);
			TestSupport.guarded(write::performClick);
			assertEquals(activity.getString(R.string.popup_comment_not_blank), ShadowToast.getTextOfLatestToast());
			assertSame("nothing to confirm, nothing sent", before, ShadowDialog.getLatestDialog());
		}

		box.setText("郵便屋さんがかっこいい");
		TestSupport.guarded(write::performClick);
		// The confirmation dialog's left button sends the comment.
		TestSupport.guarded(ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_left)::performClick);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count + 1);
		// A fresh view for position 0 shows the newest comment, which is the one just posted.
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("郵便屋さんがかっこいい", text(top, R.id.comment_text_view));
		assertEquals("よみねこ", text(top, R.id.nickname_text_view));
		// The time is shown as a four-digit year, month and day joined by dots, then hours and
		// minutes.
		assertTrue(text(top, R.id.modify_text_view).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		// The result intent is set after the post completes, so it is waited for.
		TestSupport.waitFor(() -> shadowOf(activity).getResultIntent() != null
				&& shadowOf(activity).getResultIntent().hasExtra("commentCount"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(count + 1, shadowOf(activity).getResultIntent().getIntExtra("commentCount", 0));
		// an official title's episode takes one comment per user
		assertEquals(View.GONE, write.getVisibility());
	}

	@Test
	public void likeCountsAndOnlyMyOwnCommentIsDeleted() throws Exception {
		// The user's own comment is posted first, so it is row 0 and row 1 belongs to another
		// user.
		writeOverHttp(ARTICLE, "また読みたい");
		ContentListFragment newTab = tab(openComments(), 0);
		ListView list = list(newTab);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		int count = list.getAdapter().getCount();
		CommentVO other = (CommentVO) list.getAdapter().getItem(1);
		int likes = other.goodCount;
		// The row view is built once, and the like count must update in that same view.
		View otherRow = list.getAdapter().getView(1, null, list);

		TestSupport.guarded(otherRow.findViewById(R.id.goodText)::performClick);
		TestSupport.waitFor(() -> other.goodCount == likes + 1);
		assertEquals("" + (likes + 1), text(otherRow, R.id.goodText));
		// Reloading fetches the list again, which shows the like was stored on the backend with
		// the row count unchanged.
		newTab.reload();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count
				&& ((CommentVO) list.getAdapter().getItem(1)).goodCount == likes + 1);

		// The delete button is hidden on another user's row. Calling the API directly shows the
		// backend also refuses, with FORBIDDEN.
		assertEquals(View.GONE, otherRow.findViewById(R.id.commentDeleteBtn).getVisibility());
		AtomicReference<ConnectState> refused = new AtomicReference<>();
		ApiUtil.getIns().removeComment(other.commentNo, new Api.IResponseListener() {
			@Override public void onComplete(String ret, Object delivery) {}
			@Override public void onError(ConnectState state, String message, String ret, Object delivery) { refused.set(state); }
		});
		TestSupport.waitFor(() -> refused.get() == ConnectState.FORBIDDEN);

		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("また読みたい", text(mine, R.id.comment_text_view));
		TestSupport.guarded(mine.findViewById(R.id.commentDeleteBtn)::performClick);
		// The confirmation alert's positive button deletes the comment.
		TestSupport.guarded(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)::performClick);
		// After deletion there is one row fewer and the other user's comment is on top.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count - 1
				&& ((CommentVO) list.getAdapter().getItem(0)).commentNo == other.commentNo);
	}

	@Test
	public void historyListsMyCommentsAndAnotherUsers() throws Exception {
		writeOverHttp(ARTICLE, "続きが気になる");
		// Episode 201001 belongs to title 201; it was written last, so it is history row 0.
		writeOverHttp(201001, "応援しています");
		TestSupport.clickRow(main.findViewById(R.id.common_drawer_view_listview), main.getString(R.string.drawer_menu_comment_history));
		CommentHistoryActivity mine = TestSupport.next(CommentHistoryActivity.class);
		ListView rows = mine.findViewById(R.id.comment_history_listview);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("応援しています", text(newest, R.id.comment_history_comment));
		assertEquals("はじめての冒険", text(newest, R.id.comment_history_title));
		assertTrue(text(newest, R.id.comment_history_date).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		assertEquals("続きが気になる", text(rows.getAdapter().getView(1, null, rows), R.id.comment_history_comment));

		// a comment's row in the list opens its writer's history
		ListView list = list(tab(openComments(), 0));
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		int row = 0;
		while (!"ほしぞら".equals(((CommentVO) list.getAdapter().getItem(row)).nickname)) row++;
		TestSupport.guarded(list.getAdapter().getView(row, null, list).findViewById(R.id.comment_history_layout_root)::performClick);
		CommentHistoryActivity theirs = TestSupport.next(CommentHistoryActivity.class);
		ListView theirRows = theirs.findViewById(R.id.comment_history_listview);
		// one header row (the writer) above the comments
		TestSupport.waitFor(() -> theirRows.getAdapter().getCount() == 1 + 3);
		assertEquals("ほしぞらさんのコメント", text(theirRows.getAdapter().getView(0, null, theirRows), R.id.comment_history_profile_nickname));
		View first = theirRows.getAdapter().getView(1, null, theirRows);
		assertEquals("続きが楽しみです！", text(first, R.id.comment_history_comment));
		// These are not the current user's comments, so their delete button is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.commentDeleteBtn).getVisibility());
	}

	/** As the reader's menu bar opens the comments (DetailMenuBar). */
	private CommentActivity openComments() {
		Intent intent = new Intent(main, CommentActivity.class);
		// These are the extras the reader's menu bar passes; "N" marks the episode as not from a
		// challenge title.
		intent.putExtra("action_type", "MANGA_COMMENT_ACTION");
		intent.putExtra("titleNo", TITLE);
		intent.putExtra("articleNo", ARTICLE);
		intent.putExtra("CHALLENGE_FLAG", "N");
		intent.putExtra("ENABLECOMMENT", true);
		// setup runs the lifecycle through resume, so the tab fragments and their views exist on
		// return.
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private static ContentListFragment tab(CommentActivity activity, int sort) {
		for (Object f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ContentListFragment && ((ContentListFragment) f).getArguments().getInt("sort") == sort) {
				return (ContentListFragment) f;
			}
		}
		// A missing tab fails with its sort value rather than returning null.
		throw new AssertionError("no tab " + sort);
	}

	private static ListView list(ContentListFragment tab) {
		return tab.getView().findViewById(R.id.refresh_list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Posts as this user, the text encoded as the app encodes it before sending. */
	private static void writeOverHttp(int articleNo, String text) throws Exception {
		// titleNo comes from articleNo / 1000, for example 201001 / 1000 = 201.
		String answer = TestSupport.post("http://api.reader-service.example/plus/comment/write.nhn", "titleNo", "" + articleNo / 1000,
				"articleNo", "" + articleNo, "comment", URLEncoder.encode(text, "utf-8"), "accessToken", GlobalInfoUser.accessToken);
		// The backend's answer is the failure message, so a refusal shows what came back.
		assertTrue(answer, answer.contains("\"result\":200"));
	}
}

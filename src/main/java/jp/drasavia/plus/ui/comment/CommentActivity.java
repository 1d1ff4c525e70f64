/*
 * Hosts the comment tabs for one title and article and keeps the comment count to hand back to the
 * caller. The values read from the launching Intent go unchanged to CommentPagerAdapter. A
 * "responsereloadcomment" event, whether sent by a fragment or dispatched here after a login or
 * registration result, starts a new count request, and the total it returns is set as the activity
 * result. The listener is added in onCreate and removed in onDestroy.
 */
package jp.drasavia.plus.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.utils.du;

/**
 * 作品詳細のコメント画面
 * 新着順・いいね順の2タブ（CommentPagerAdapter → ContentListFragment）を表示する。
 * コメント数が変わった時（投稿・削除・非表示）は件数を取り直し、
 * 結果 "commentCount" として呼び出し元（request 12）へ返す。
 */
public class CommentActivity extends BaseActivity implements EventManager.IEventListener {

	/** ContentListFragment がログイン画面を開く時のリクエストコード */
	private static final int REQUEST_CODE_LOGIN_GOOD = 6;
	private static final int REQUEST_CODE_LOGIN_WRITE = 8;
	private static final int REQUEST_CODE_LOGIN_BAD = 9;
	/** LoginAlertFragment で会員登録が選ばれた時の結果コード */
	private static final int RESULT_CODE_REGISTRATION = 901;

	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private CommentPagerAdapter mPagerAdapter;

	private int mTitleNo;
	private int mArticleNo;
	private String mChallengeFlg;
	private boolean mIsWriteFlg;
	private int mCommentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// A missing extra leaves -1, which is passed on to the pager and to the count request
		// without a check.
		mTitleNo = intent.getIntExtra("titleNo", -1);
		mArticleNo = intent.getIntExtra("articleNo", -1);
		mChallengeFlg = intent.getStringExtra("CHALLENGE_FLAG");
		mIsWriteFlg = intent.getBooleanExtra("ENABLECOMMENT", false);
		// Any action_type other than NOVEL_COMMENT_ACTION, including none, gives the toon type.
		mCommentType = TextUtils.equals(intent.getStringExtra("action_type"), "NOVEL_COMMENT_ACTION")
				? CommentPagerAdapter.COMMENT_TYPE_NOVEL : CommentPagerAdapter.COMMENT_TYPE_TOON;
		du.v("CommentActivity", mTitleNo, mArticleNo, mChallengeFlg, mIsWriteFlg, mCommentType);

		initView();
		// Paired with the removal in onDestroy; from here on, every reload event also refreshes
		// the count.
		EventManager.instance.addEventListener("responsereloadcomment", this);
	}

	private void initView() {
		setContentView(R.layout.comment_activity);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(R.string.comment);
		}

		mViewPager = (ViewPager) findViewById(R.id.comment_pager);
		mPagerAdapter = new CommentPagerAdapter(this, getSupportFragmentManager(),
				mTitleNo, mArticleNo, mChallengeFlg, mIsWriteFlg, mCommentType);
		mViewPager.setAdapter(mPagerAdapter);

		mTabLayout = (TabLayout) findViewById(R.id.comment_tabs);
		// setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
		// be set on the pager first.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	@Override
	public void onEventListener(String type, Object data) {
		if (TextUtils.equals(type, "responsereloadcomment")) {
			requestCommentCount();
		}
	}

	/**
	 * 最新のコメント総数を取得し、呼び出し元へ返す結果に入れる
	 */
	private void requestCommentCount() {
		// Only toon comments get a new count, so for novel comments no result is set here.
		if (mCommentType != CommentPagerAdapter.COMMENT_TYPE_TOON) {
			return;
		}
		ApiUtil.getIns().getCommentListNewGet(mTitleNo, mArticleNo, 0, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				final CommentListVO vo = new CommentListVO(ret);
				// On a server error, or in onError below, the earlier result stays in place, so
				// the caller gets the last count that succeeded or none at all.
				if (!vo.isServerError()) {
					final Intent result = new Intent();
					result.putExtra("commentCount", vo.getTotalCount());
					// Each call replaces the previous result; the one set last before the activity
					// finishes is what the caller receives.
					setResult(Activity.RESULT_OK, result);
				}
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		du.v("CommentActivity onActivityResult", requestCode, resultCode);
		// Choosing registration in the guest dialog comes back only under the report request code;
		// the registration screen it opens returns under REGRISTRATION, and its RESULT_OK then
		// falls into the reload branch below.
		if (requestCode == REQUEST_CODE_LOGIN_BAD && resultCode == RESULT_CODE_REGISTRATION) {
			// ゲスト制限ダイアログで「会員登録」が選ばれた
			ActivityUtil.startActivityRegistrationForResult(this, RequestResultCode.REGRISTRATION);
		} else if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_LOGIN_GOOD
				|| requestCode == REQUEST_CODE_LOGIN_WRITE || requestCode == REQUEST_CODE_LOGIN_BAD
				|| requestCode == RequestResultCode.REGRISTRATION)) {
			// ログイン状態が変わったので一覧を取り直す（自分のコメント・書き込み可否が変わる）
			EventManager.instance.dispatcher("responsereloadcomment");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up button finishes the activity like Back does, so the result set by the count
			// request still reaches the caller.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		EventManager.instance.removeEventListener("responsereloadcomment", this);
		super.onDestroy();
	}
}

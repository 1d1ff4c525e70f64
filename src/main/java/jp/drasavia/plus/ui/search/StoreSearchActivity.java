package jp.drasavia.plus.ui.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.SearchTitleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

/**
 * ストア作品検索. Hosts StoreSearchResultFragment and sends it the results through EventManager:
 * "responsesearch" for a new result, "responsesearchrefine" when the word only grew (the last
 * result is filtered by the new word, kept in message), "responsesearchclear" before a request.
 */
public class StoreSearchActivity extends BaseActivity implements EventManager.IEventListener {

	private SearchView mSearchView;
	private View mResultLayout;

	private String mSearchWord = "";
	private String mLatestWord = "";
	public SearchTitleListVO mResultVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search_activity);

		getSupportActionBar().setTitle("");

		mResultLayout = findViewById(R.id.store_search_result_layout);
		// The fragment retains itself, so after a rotation the one already added is kept.
		if (getSupportFragmentManager().findFragmentById(R.id.store_search_result_layout) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.store_search_result_layout, StoreSearchResultFragment.Companion.getInstance(this))
					.commit();
		}
		showEmpty();

		EventManager.instance.addEventListener("responsesearchkeybord", this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.StoreSearch);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_input_mune, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setSubmitButtonEnabled(false);

		((ImageView) mSearchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.search);
		((ImageView) mSearchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close);
		mSearchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.input_text_search);

		mSearchView.setQueryHint(getString(R.string.hint_search));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				searchData(text);
				mSearchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				// As in the official search: an empty word hides the result, and a search starts
				// at two characters.
				if (text.length() == 0) {
					showEmpty();
				} else if (text.length() >= 2) {
					searchData(text);
				}
				return false;
			}
		});
		mSearchView.setFocusable(true);

		SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
		autoComplete.setHintTextColor(getResources().getColor(R.color.white));
		autoComplete.setTextColor(getResources().getColor(R.color.white));
		mSearchView.requestFocusFromTouch();
		return true;
	}

	private void showEmpty() {
		mResultLayout.setVisibility(View.GONE);
		mResultVO = null;
		mSearchWord = "";
	}

	private void showSearchResult() {
		mResultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 検索関連処理
	 */
	private void searchData(final String word) {
		showSearchResult();
		mLatestWord = word;

		if (mSearchWord.equals(word)) {
			// Same word: the kept result is sent again without a request.
			if (mResultVO != null) EventManager.instance.dispatcher("responsesearch", mResultVO);
		} else if (!mSearchWord.equals("") && word.indexOf(mSearchWord) != -1) {
			// The new word contains the last one, so its titles are a part of the last result.
			if (mResultVO != null) {
				mResultVO.message = word;
				EventManager.instance.dispatcher("responsesearchrefine", mResultVO);
			}
		} else if (NetworkState.getIns().isNetworkConnected()) {
			EventManager.instance.dispatcher("responsesearchclear");
			mResultVO = null;
			ApiUtil.getIns().getStoreSearchTitleList(word, new Api.IResponseListener() {
				@Override
				public void onComplete(String ret, @Nullable Object delivery) {
					if (!word.equals(mSearchWord)) return;
					SearchTitleListVO vo = new SearchTitleListVO(ret);
					// A result without store titles shows as an empty list.
					if (vo.officialTitleList == null) vo.officialTitleList = new ArrayList<TitleVO>();
					mResultVO = vo;
					if (!word.equals(mLatestWord) && mLatestWord.indexOf(word) != -1) {
						mResultVO.message = mLatestWord;
						EventManager.instance.dispatcher("responsesearchrefine", mResultVO);
					} else {
						EventManager.instance.dispatcher("responsesearch", mResultVO);
					}
				}

				@Override
				public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
					if (!word.equals(mSearchWord)) return;
					if (state == ConnectState.NOT_FOUND) {
						mResultVO = null;
					} else {
						mSearchWord = "";
						ToastUtil.show(R.string.network_connect_err_msg);
					}
				}
			});
			mSearchWord = word;
		} else {
			ToastUtil.show(R.string.network_connect_err_msg);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mSearchView != null) {
			mSearchView.clearFocus();
		}
	}

	@Override
	public void onEventListener(String type, Object data) {
		// The result list was touched: the keyboard goes away.
		if ("responsesearchkeybord".equals(type) && mSearchView != null) {
			mSearchView.clearFocus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.instance.removeEventListener(this);
	}
}

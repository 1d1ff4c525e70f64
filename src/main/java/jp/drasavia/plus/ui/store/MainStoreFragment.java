package jp.drasavia.plus.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.refresh.RecyclerSvgRefreshLayout;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.MainFragmentListener;
import jp.drasavia.plus.ui.main.home.CardAdapter;
import jp.drasavia.plus.ui.main.home.MainHomeFragment;
import jp.drasavia.plus.ui.ranking.StoreRankingActivity;
import jp.drasavia.plus.ui.search.StoreSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;

import org.json.JSONObject;

/**
 * ストアトップ画面 (MainActivity page 2). Shows the server's store cards ("responsestore") as a
 * list like the home page does, with the home page's card classes (MainHomeFragment.listCardType),
 * marked as store cards. The title bar's ranking and search buttons open the store ranking and
 * the store search. Opened by a store ranking link ("tabtitle" argument), it opens the store
 * ranking on the tab of that title.
 */
public class MainStoreFragment extends BaseFragment implements EventManager.IEventListener {

	private static final String ARG_TAB_TITLE = "tabtitle";

	private RecyclerSvgRefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private CardAdapter mAdapter;
	private RecyclerView.OnScrollListener mScrollListener;
	private MainFragmentListener listenerMainFragment;
	/** The response the list was built from; the same response again keeps the list as it is. */
	private String mJson = null;

	public static MainStoreFragment newInstance() {
		return new MainStoreFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This listener is removed in onDestroyView. Responses may arrive off the UI thread, so
		// onEventListener posts them.
		EventManager.instance.addEventListener("responsestore", this, true);

		mRefreshLayout = (RecyclerSvgRefreshLayout) view.findViewById(R.id.frag_store_swipelayout);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.frag_store_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mRefreshLayout.initRefreshView(R.raw.list_refresh_comic);
		mRefreshLayout.setRecyclerView(mRecyclerView);
		mRefreshLayout.setTermsEnableScroll(new RecyclerSvgRefreshLayout.TermsEnableScroll() {
			@Override
			public boolean getEnable() {
				// Outside MainActivity, pull-to-refresh is always allowed. Inside it, MainActivity
				// decides for this list.
				return !(getActivity() instanceof MainActivity) || ((MainActivity) getActivity()).enablePageRefresh(mRecyclerView);
			}
		});
		mRefreshLayout.setOnRefreshListener(new RecyclerSvgRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is hidden at once. The list changes only when the "responsestore"
				// event arrives. A refresh passes true where loadData passes false.
				mRefreshLayout.setRefreshing(false);
				RequestManager.instance.requestStore(true);
			}
		});

		mScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The floating view shows while the list is scrolled up or stands still (dy <= 0),
				// and hides on a downward scroll. Exceptions are ignored, so a scroll never
				// throws.
				try {
					if (getActivity() instanceof MainActivity)
						((MainActivity) getActivity()).setShowFloatingView(dy <= 0);
				} catch (Exception e) {
				}
			}
		};
		mRecyclerView.addOnScrollListener(mScrollListener);

		// 前回のカードを先に表示する
		mJson = null;
		// mJson was cleared just above, so the cached copy is never skipped as a repeat. If the
		// server then sends the same text, setCards leaves the list as it is.
		setCards(ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_STORE));
		loadData();
		setColorToolbar();
		// This runs after the list is set up, so the store page is already built under the ranking
		// screen.
		direct();
	}

	@Override
	public void loadData() {
		RequestManager.instance.requestStore(false);
	}

	/**
	 * A store ranking link opens the store ranking on the tab whose title it names, once.
	 */
	private void direct() {
		Bundle args = getArguments();
		if (args == null || getActivity() == null) return;
		String tabTitle = args.getString(ARG_TAB_TITLE);
		// The argument is removed before it is used. A later onViewCreated on the same fragment
		// does not open the ranking again.
		args.remove(ARG_TAB_TITLE);
		if (!TextUtils.isEmpty(tabTitle)) {
			Intent intent = new Intent(getActivity(), StoreRankingActivity.class);
			intent.putExtra(StoreRankingActivity.PARAM_KEY_TITLE, tabTitle);
			ActivityUtil.startActivity(getActivity(), intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden page is not logged here. onHiddenChanged logs it when it is shown.
		if (!isHidden()) {
			NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.StoreTop);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setColorToolbar();
			NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.StoreTop);
			// The store is asked for again each time the page is shown. An unchanged response
			// keeps the list.
			loadData();
		}
	}

	private void setColorToolbar() {
		if (listenerMainFragment != null) {
			listenerMainFragment.onColorChange(getResColor(R.color.primary));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		MenuItem ranking = menu.findItem(R.id.ranking_icon_menu);
		if (ranking != null) ranking.setVisible(true);
		MenuItem search = menu.findItem(R.id.search_icon_menu);
		if (search != null) search.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When detached or tapped too fast, the item falls through to super and is not handled
		// here.
		if (getActivity() != null && DrasaviaUtil.enableClickFastCheck()) {
			int id = item.getItemId();
			if (id == R.id.ranking_icon_menu) {
				NClickUtil.nclick(NClickUtil.STORE_HOME_RANKING_BTN, "", "", "");
				ActivityUtil.startActivity(getActivity(), StoreRankingActivity.class);
				return true;
			} else if (id == R.id.search_icon_menu) {
				NClickUtil.nclick(NClickUtil.STORE_HOME_SEARCH_BTN, "", "", "");
				ActivityUtil.startActivity(getActivity(), StoreSearchActivity.class);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MainFragmentListener) {
			listenerMainFragment = (MainFragmentListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listenerMainFragment = null;
	}

	@Override
	public void onEventListener(final String type, final Object obj) {
		// The fragment may already be detached when a response arrives.
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view can be destroyed between the post and the run. onDestroyView sets
				// mRecyclerView to null.
				if (mRecyclerView == null) return;
				if ("responsestore".equals(type)) {
					setCards((String) obj);
				}
			}
		});
	}

	/**
	 * Builds the list again from a store card response: {"data":{"cards":[card, ...]}}, in the
	 * order of "cardorder". Cards of a type this app does not know are left out. A response that
	 * cannot be read keeps the list.
	 */
	private void setCards(String json) {
		if (TextUtils.isEmpty(json) || json.equals(mJson)) return;
		List<JSONObject> cards = CardAdapter.cardsOf(json);
		// mJson is taken only after the response parses, so an unreadable response does not
		// replace the one the list was built from.
		if (cards == null) return;
		mJson = json;

		// A new adapter makes new card holders: a card fills its views once, so a holder is not
		// bound to other data again.
		CardAdapter old = mAdapter;
		mAdapter = new CardAdapter(getActivity(), cards, mCardClickListener, true);
		mRecyclerView.setAdapter(mAdapter);
		// The old adapter is destroyed only after the new one is set, so the list never holds a
		// destroyed adapter.
		if (old != null) old.destroy();
	}

	@Override
	public void onDestroyView() {
		// The listener is removed first, so no response is handled while the views are torn down.
		EventManager.instance.removeEventListener("responsestore", this);
		if (mRefreshLayout != null) {
			mRefreshLayout.setRecyclerView(null);
			mRefreshLayout.setTermsEnableScroll(null);
			mRefreshLayout.setOnRefreshListener(null);
			mRefreshLayout = null;
		}
		if (mRecyclerView != null) {
			mRecyclerView.removeOnScrollListener(mScrollListener);
			mRecyclerView.setAdapter(null);
			mRecyclerView = null;
		}
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		mScrollListener = null;
		// Cleared so that a new view builds its list even from the same response.
		mJson = null;
		super.onDestroyView();
	}

	/**
	 * A card tap: logged with the card's sno, then the card's link is opened.
	 */
	private BaseCardView.OnCardClickListener mCardClickListener = new BaseCardView.OnCardClickListener() {
		@Override
		public void onClick(String scheme, String sno) {
			if (!DrasaviaUtil.enableClickFastCheck() || getActivity() == null) return;
			// The sno is logged even when the card has no scheme.
			NClickUtil.nclick(NClickUtil.STORE_HOME_CARD_CONTENT, "", "", sno);
			if (!TextUtils.isEmpty(scheme)) {
				ActivityUtil.startUrlScheme(getActivity(), scheme);
			}
		}
	};
}

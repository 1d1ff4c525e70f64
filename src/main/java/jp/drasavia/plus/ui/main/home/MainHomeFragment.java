package jp.drasavia.plus.ui.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import jp.drasavia.plus.ui.main.home.card.CardHistoryTypeA;
import jp.drasavia.plus.ui.main.home.card.CardMailBoxTypeA;
import jp.drasavia.plus.ui.main.home.card.CardMovieTypeA;
import jp.drasavia.plus.ui.main.home.card.CardMovieTypeB;
import jp.drasavia.plus.ui.main.home.card.CardShareBottom;
import jp.drasavia.plus.ui.main.home.card.CardUpdateTypeA;
import jp.drasavia.plus.ui.main.home.card.CardWebviewTypeA;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.card.CardBannerTop;
import jp.drasavia.ui.card.CardBannerTypeB;
import jp.drasavia.ui.card.CardHorizontalTypeA;
import jp.drasavia.ui.card.CardHorizontalTypeB;
import jp.drasavia.ui.card.CardListTypeA;
import jp.drasavia.ui.card.CardNoticeTypeA;
import jp.drasavia.ui.card.CardNoticeTypeB;
import jp.drasavia.ui.card.CardQuadrupleTypeA;
import jp.drasavia.ui.card.CardRankTypeA;
import jp.drasavia.ui.card.CardRankTypeB;
import jp.drasavia.ui.card.CardRankTypeC;
import jp.drasavia.ui.card.CardReviewTypeA;
import jp.drasavia.ui.card.CardScreenTypeA;
import jp.drasavia.ui.card.CardTagTypeA;

import org.json.JSONObject;

/**
 * ホーム画面. Shows the server's home cards ("responsehome") as a list, one card per row in the
 * order of "cardorder". The card class comes from listCardType by the card's "cardtype"; a card
 * asks to leave the list with "homecardremove" and its adapter position. The cached response is
 * shown first, and pulling the list down asks the server again.
 */
public class MainHomeFragment extends BaseFragment implements EventManager.IEventListener {

	/**
	 * Card classes by "cardtype"; index 0 is no card. ApiUtil sends length - 1 as "cardcnt", the
	 * highest card type this app can show, so new types go at the end.
	 */
	public static final Class<?>[] listCardType = {
			null,
			CardBannerTop.class,						// 1 top banner carousel
			jp.drasavia.plus.ui.main.home.card.CardBannerTypeA.class,	// 2 banner grid (with i-mobile ads)
			CardBannerTypeB.class,						// 3
			CardHorizontalTypeA.class,					// 4
			CardHorizontalTypeB.class,					// 5
			CardListTypeA.class,						// 6
			CardNoticeTypeA.class,						// 7
			CardNoticeTypeB.class,						// 8
			CardQuadrupleTypeA.class,					// 9
			CardRankTypeA.class,						// 10
			CardRankTypeB.class,						// 11
			CardRankTypeC.class,						// 12
			CardReviewTypeA.class,						// 13
			CardScreenTypeA.class,						// 14
			CardTagTypeA.class,							// 15
			CardHistoryTypeA.class,						// 16 reading history (local data)
			CardMailBoxTypeA.class,						// 17 inbox
			CardMovieTypeA.class,						// 18
			CardMovieTypeB.class,						// 19
			CardShareBottom.class,						// 20
			CardUpdateTypeA.class,						// 21 app update
			CardWebviewTypeA.class,						// 22
	};

	private RecyclerSvgRefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private CardAdapter mAdapter;
	private RecyclerView.OnScrollListener mScrollListener;
	private MainFragmentListener listenerMainFragment;
	/** The response the list was built from; the same response again keeps the list as it is. */
	private String mJson = null;

	public static MainHomeFragment newInstance() {
		return new MainHomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventManager.instance.addEventListener("responsehome", this, true);
		EventManager.instance.addEventListener("homecardremove", this, true);

		mRefreshLayout = (RecyclerSvgRefreshLayout) view.findViewById(R.id.frag_home_swipelayout);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.frag_home_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mRefreshLayout.initRefreshView(R.raw.list_refresh_comic);
		mRefreshLayout.setRecyclerView(mRecyclerView);
		mRefreshLayout.setTermsEnableScroll(new RecyclerSvgRefreshLayout.TermsEnableScroll() {
			@Override
			public boolean getEnable() {
				return !(getActivity() instanceof MainActivity) || ((MainActivity) getActivity()).enablePageRefresh(mRecyclerView);
			}
		});
		mRefreshLayout.setOnRefreshListener(new RecyclerSvgRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshLayout.setRefreshing(false);
				RequestManager.instance.requestHome(true);
			}
		});

		mScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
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
		setCards(ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_HOME));
		loadData();
		setColorToolbar();
	}

	@Override
	public void loadData() {
		RequestManager.instance.requestHome(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.Home);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setColorToolbar();
			NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.Home);
			loadData();
		}
	}

	private void setColorToolbar() {
		if (listenerMainFragment != null) {
			listenerMainFragment.onColorChange(getResColor(R.color.primary));
		}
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
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRecyclerView == null) return;
				if ("responsehome".equals(type)) {
					setCards((String) obj);
				} else if ("homecardremove".equals(type) && obj instanceof Integer && mAdapter != null) {
					mAdapter.remove((Integer) obj);
				}
			}
		});
	}

	/**
	 * Builds the list again from a home card response: {"data":{"cards":[card, ...]}}. Cards of a
	 * type this app does not know are left out. A response that cannot be read keeps the list.
	 */
	private void setCards(String json) {
		if (TextUtils.isEmpty(json) || json.equals(mJson)) return;
		List<JSONObject> cards = CardAdapter.cardsOf(json);
		if (cards == null) return;
		mJson = json;

		// A new adapter makes new card holders: a card fills its views once, so a holder is not
		// bound to other data again.
		CardAdapter old = mAdapter;
		mAdapter = new CardAdapter(getActivity(), cards, mCardClickListener, false);
		mRecyclerView.setAdapter(mAdapter);
		if (old != null) old.destroy();
	}

	@Override
	public void onDestroyView() {
		EventManager.instance.removeEventListener("responsehome", this);
		EventManager.instance.removeEventListener("homecardremove", this);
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
			NClickUtil.nclick(NClickUtil.HOME_CARD_CONTENT, "", "", sno);
			if (!TextUtils.isEmpty(scheme)) {
				ActivityUtil.startUrlScheme(getActivity(), scheme);
			}
		}
	};
}

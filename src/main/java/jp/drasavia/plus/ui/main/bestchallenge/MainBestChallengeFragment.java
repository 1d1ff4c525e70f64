package jp.drasavia.plus.ui.main.bestchallenge;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.main.MainFragmentListener;
import jp.drasavia.plus.ui.views.GenreLayoutView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;

/**
 * チャレンジ作品. One tab per sort order (MainBestChallengePagerAdapter), all showing the genre
 * chosen in the genre list above the tabs' pages; the bar above also opens the challenge features.
 * The "tabtitle" argument opens the tab whose title contains it.
 */
public class MainBestChallengeFragment extends BaseFragment implements EventManager.IEventListener, GenreLayoutView.OnGenreClickListener {

	private static final String SAVE_GENRE = "save_genre";

	/**
	 * The genre the lists show, 0 for every genre. Each list page reads it before its requests.
	 */
	public int mGenre = 0;

	private MainBestChallengePagerAdapter mPagerAdapter;
	private DrasaviaViewPager mViewPager;
	private TabLayout mTabLayout;
	private TextView mGenreText;
	private GenreLayoutView mGenreLayout;
	private boolean isGenreLoaded = false;
	private MainFragmentListener listenerMainFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_best_challenge, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			mGenre = savedInstanceState.getInt(SAVE_GENRE, 0);
		}
		EventManager.instance.addEventListener("responsecategory", this, true);

		mViewPager = (DrasaviaViewPager) view.findViewById(R.id.frag_best_challenge_view_pager);
		mTabLayout = (TabLayout) view.findViewById(R.id.frag_best_challenge_tabs);
		mGenreText = (TextView) view.findViewById(R.id.frag_best_challenge_genre_text);
		mGenreLayout = (GenreLayoutView) view.findViewById(R.id.frag_best_challenge_genre_view);

		mPagerAdapter = new MainBestChallengePagerAdapter(getActivity(), getChildFragmentManager());
		mPagerAdapter.setGenre(mGenre);
		mViewPager.setAdapter(mPagerAdapter);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setBackgroundColor(getResColor(R.color.primary));

		mGenreLayout.setOnGenreClickListener(this);
		mGenreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				visibleGenre(mGenreLayout.getVisibility() != View.VISIBLE);
			}
		});

		view.findViewById(R.id.frag_best_challenge_feature_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					ActivityUtil.startActivity(getActivity(), BestChallengeFeatureActivity.class);
				}
			}
		});

		if (getArguments() != null) {
			direct(getArguments().getString("tabtitle"));
		}
		setColorToolbar();
	}

	/**
	 * Opens the first tab whose title contains tabTitle; null, empty or no match keeps the tab.
	 */
	private void direct(String tabTitle) {
		if (TextUtils.isEmpty(tabTitle)) return;
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			if (String.valueOf(mPagerAdapter.getPageTitle(i)).contains(tabTitle)) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}
	}

	/**
	 * The genre list is asked from the server the first time it is opened.
	 */
	private void visibleGenre(boolean visible) {
		mGenreLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			mGenreLayout.fullScroll(ScrollView.FOCUS_UP);
			if (!isGenreLoaded) {
				RequestManager.instance.requestCategory(true);
			}
		}
	}

	@Override
	public void onSelectGenre(CategoryListVO.CategoryVO vo) {
		visibleGenre(false);
		mGenreText.setText(vo.genreName);
		if (mGenre != vo.genreNo) {
			mGenre = vo.genreNo;
			mPagerAdapter.setGenre(mGenre);
			// Only the live pages load again; pages made later read the genre when they start.
			mPagerAdapter.reload();
		}
	}

	@Override
	public void onEventListener(final String type, final Object obj) {
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGenreLayout != null && "responsecategory".equals(type) && obj instanceof CategoryListVO) {
					mGenreLayout.init((CategoryListVO) obj, GenreLayoutView.UseType.Challenge);
					isGenreLoaded = true;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BestChallengeManga);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setColorToolbar();
			NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BestChallengeManga);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVE_GENRE, mGenre);
	}

	@Override
	public void onDestroyView() {
		EventManager.instance.removeEventListener("responsecategory", this);
		if (mGenreLayout != null) {
			mGenreLayout.destory();
			mGenreLayout = null;
		}
		if (mViewPager != null) {
			mViewPager.destroy();
			mViewPager = null;
		}
		if (mPagerAdapter != null) {
			mPagerAdapter.destory();
			mPagerAdapter = null;
		}
		isGenreLoaded = false;
		super.onDestroyView();
	}
}

/*
 * Supplies the two comment tabs of a ViewPager. Position 0 lists comments with sort value
 * UPDATE_SORTINT and position 1 with GOODCNT_SORTINT, each a ContentListFragment built from the
 * same title, article, challenge flag, write flag and comment type. Tab titles come from string
 * resources in the same order.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import jp.drasavia.plus.R;

public class CommentPagerAdapter extends FragmentPagerAdapter {

	private static final int UPDATE_SORTINT = 0;
	private static final int GOODCNT_SORTINT = 1;

	private Context mContext;
	private int mTitleNo;
	private int mArticleNo;
	private String mChallengeFlg;
	private boolean mIsWriteFlg=false;
	private int mCommentType;
	public static final int PAGE_CNT = 2;
	public static final int COMMENT_TYPE_TOON = 0;
	public static final int COMMENT_TYPE_NOVEL = 1;

	public CommentPagerAdapter(Context context, FragmentManager fm,
			int titleNo, int articleNo, String challengeFlg,
			boolean isWriteFlg, int commentType) {
		super(fm);
		mContext = context;
		mTitleNo = titleNo;
		mArticleNo = articleNo;
		mChallengeFlg = challengeFlg;
		mCommentType = commentType;
		mIsWriteFlg = isWriteFlg;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		// Any position other than 1 falls back to the update-sorted list, so an out-of-range index
		// still yields a fragment.
		switch (position) {
		case UPDATE_SORTINT:
			fragment = ContentListFragment.newInstance(mContext, mTitleNo, mArticleNo,
					mChallengeFlg,mIsWriteFlg, mCommentType, UPDATE_SORTINT);
			break;
		case GOODCNT_SORTINT:
			fragment = ContentListFragment.newInstance(mContext, mTitleNo, mArticleNo,
					mChallengeFlg,mIsWriteFlg, mCommentType, GOODCNT_SORTINT);
			break;
		default:
			fragment = ContentListFragment.newInstance(mContext, mTitleNo, mArticleNo,
					mChallengeFlg,mIsWriteFlg, mCommentType, UPDATE_SORTINT);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_CNT;
	}

	@Override
	public CharSequence getPageTitle (int position) {
		String title = null;

		switch (position) {
		case UPDATE_SORTINT:
			title = mContext.getResources().getString(R.string.comment_tab_update);
			break;
		case GOODCNT_SORTINT:
			title = mContext.getResources().getString(R.string.comment_tab_good);
			break;
		}

		// Positions other than 0 and 1 return a null title.
		return title;
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * instantiateItem returns the fragment already registered for that position when there is one,
	 * and creates it through getItem otherwise.
	 */
	public Fragment findFragmentByPosition(ViewPager pager, int position) {
		return (Fragment) instantiateItem(pager, position);
	}

	private int currentPos = -1;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Each primary-item change is passed to screenTrack, which stores the position in
		// currentPos only when it differs from the stored one.
		screenTrack(position);
	}

	private void screenTrack(int position){
		if(currentPos != position){
			currentPos = position;
		}
	}
}

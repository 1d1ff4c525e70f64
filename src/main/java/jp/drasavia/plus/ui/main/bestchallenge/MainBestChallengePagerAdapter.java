/*
 * Supplies the best challenge tabs to a pager. Each position i creates a
 * MainBestChallengeListFragment for MANGA_ORDERS[i] and takes its title from MANGA_TITLES[i], so
 * the two arrays must keep the same length and order. Order carries the numeric code sent with
 * each list request, and it also decides whether a tab shows rank icons. reload asks each
 * registered list fragment whose genre differs from the one given to setGenre to fetch its list
 * again.
 */
package jp.drasavia.plus.ui.main.bestchallenge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter;

public class MainBestChallengePagerAdapter extends SmartFragmentStatePagerAdapter {

    /**
     * Each constant's code is passed to getChallengeCategoryList as the order of the list.
     */
    public enum Order {
        TOTAL(10),
        UPDATE(1),
        NEWARRIVED(5),
        HEART(11),
        VIEW(8),
        COMMENT(9),
        NEW(6),
        POPULAR(12),
        POPULARMALE(15),
        POPULARFEMALE(16);

        public int code;

        Order(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * リストレイアウトの判別を行う<br>
         * trueはランキングアイコンのないレイアウト<br>
         */
        public boolean isDefaultLayout() {
            boolean isDefault = false;
            // The list adapter shows New, Complete or plain cells for these orders and numbered
            // rank icons for all others.
            switch (this) {
                case NEWARRIVED:
                case UPDATE:
                case VIEW:
                case COMMENT:
                case HEART:
                    isDefault = true;
                    break;

                default:
                    isDefault = false;
                    break;
            }

            return isDefault;
        }
    }

    /**
     * Indexed by tab position, in step with MANGA_ORDERS.
     */
    public static int[] MANGA_TITLES = {
            R.string.challenge_tab_populer_male,
            R.string.challenge_tab_populer_female,
            R.string.challenge_tab_new,
            R.string.challenge_tab_total,
            R.string.challenge_tab_newarrived,
            R.string.challenge_tab_update,
            R.string.challenge_tab_comment,
            R.string.challenge_tab_heart,};

    public static Order[] MANGA_ORDERS = {
            Order.POPULARMALE,
            Order.POPULARFEMALE,
            Order.NEW,
            Order.TOTAL,
            Order.NEWARRIVED,
            Order.UPDATE,
            Order.COMMENT,
            Order.HEART
    };

    private Context mContext;
    /**
     * Genre set by the owner; reload compares it with each fragment's own mGenre.
     */
    private int mGenre;

    public MainBestChallengePagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        mContext = c;
    }

    public void setGenre(int genre) {
        this.mGenre = genre;
    }

    @Override
    public Fragment getItem(int i) {


        return MainBestChallengeListFragment.newInstance(MANGA_ORDERS[i]);
    }

    @Override
    public int getCount() {
        return MANGA_ORDERS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below MANGA_TITLES.length, which equals getCount only while both arrays
        // match.
        return mContext.getString(MANGA_TITLES[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void reload() {

        for (int i = 0; i < getCount(); i++) {
            Fragment f = getRegisteredFragment(i);
            // A null or other kind of fragment fails the instanceof check and is skipped.
            if (f instanceof MainBestChallengeListFragment) {
                MainBestChallengeListFragment fragment = (MainBestChallengeListFragment) f;

                if (fragment != null ) {
                    // Only a fragment whose last-used genre differs is reloaded; its reload reads
                    // the new genre from its parent fragment, not from this adapter.
                    if (this.mGenre != fragment.mGenre) {
                        fragment.reload();
                    }
                }
            }
        }

    }

}

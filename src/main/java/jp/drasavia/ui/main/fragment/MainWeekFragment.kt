/*
 * Shows a weekly comic list as eight swipeable tabs, one per weekday plus a completed tab, backed
 * by one shared title list. onViewCreated links the tabs to the pager, starts loadData and jumps
 * to the weekday the server reports. The response string is parsed into a TitleListVO on an IO
 * thread, stored in dateVO, and the pager adapter is told to reload on the main thread. onGetData
 * hands the cached list to the listener interface and starts a load if none is cached, while
 * isLoading keeps requests from overlapping. Page selection, later resumes and becoming visible
 * again each send a log event for the current tab.
 */
package jp.drasavia.ui.main.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import jp.drasavia.manager.ProgressManager
import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.plus.R
import jp.drasavia.plus.core.GlobalConfig
import jp.drasavia.plus.data.TitleListVO
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.ui.main.MainFragmentListener
import jp.drasavia.plus.utils.ActivityUtil
import jp.drasavia.plus.utils.DrasaviaUtil
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.utils.ToastUtil
import jp.drasavia.utils.DebugLog

class MainWeekFragment : BaseFragment(), MainWeekListFragment.OnGetDataListener {
    /**
     * Indexed by currentPosition in lcs, so its eight entries must match the adapter's eight
     * pages; for example, page 5 sends "SAT" and page 7 sends "END".
     */
    private val nclickDate = arrayOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN", "END")

    /**
     * Set to true by loadData and cleared only on a request error or after parsing finishes, so a
     * second loadData call in between does nothing.
     */
    private var isLoading: Boolean = false
    /**
     * Changed only in onPageSelected, so it stays 0 until the pager reports a selection.
     */
    private var currentPosition: Int = 0
    /**
     * Stays null until a response parses successfully, and is cleared again in onDestroyView.
     */
    private var dateVO: TitleListVO? = null
    private var listenerMainFragment: MainFragmentListener? = null
    private var adapterViewPager: MyPagerAdapter? = null
    /**
     * Makes the first onResume after creation skip logging, while every later resume logs the
     * current tab.
     */
    private var isFirst = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, menuInflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menu?.findItem(R.id.ranking_icon_menu)?.isVisible = true
        menu?.findItem(R.id.search_icon_menu)?.isVisible = true
    }

    /**
     * Both menu branches still return the superclass result rather than true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.ranking_icon_menu -> {
                NClickUtil.nclick("plusApp.weekList.comicRankMore", "", "", "")
                ActivityUtil.startActivityRanking(activity)
            }
            R.id.search_icon_menu -> {
                NClickUtil.nclick("plusApp.weekList.SearchButton", "", "", "")
                ActivityUtil.startActivityToonSearch(activity)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_official, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (!isFirst) {
            lcs()
        }
        isFirst = false
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isLoading = false
        setHasOptionsMenu(true)

        // Links the tabs to the pager; tab labels come from MyPagerAdapter.getPageTitle.
        view!!.findViewById<TabLayout>(R.id.frag_main_date_tabs).setupWithViewPager(view!!.findViewById(R.id.frag_main_date_view_pager))
        adapterViewPager = MyPagerAdapter(childFragmentManager, context!!)
        view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).adapter = adapterViewPager
        view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                lcs()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        view!!.findViewById<TabLayout>(R.id.frag_main_date_tabs).setBackgroundColor(DrasaviaUtil.getResColor(context, R.color.primary))
        // The request starts before the initial page is chosen, so the selected page's list may
        // not have data yet.
        loadData()
        val week = GlobalConfig.getIns().getWeekFromServer()
        // Only the seven weekday pages are chosen here; any other value leaves page 0, and the
        // completed tab (7) is never picked automatically.
        if (week in 0..6) {
            view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).currentItem = week
        }
        setColorToolbar()
    }

    private fun setColorToolbar() {
        listenerMainFragment?.onColorChange(DrasaviaUtil.getResColor(context, R.color.primary))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        DebugLog.v("##Memory## ", "MainWeekFragment onHiddenChanged hidden = $hidden")
        if (!hidden) {
            setColorToolbar()
            val adapter = adapterViewPager
            // If the adapter holds no live page fragments when shown again, it is refreshed and
            // reload is posted to run after the pager's pending work.
            if (adapter != null && adapter.getRegisteredFragmentsCount() <= 0) {
                adapter.notifyDataSetChanged()
                view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager)?.run {
                    post {
                        adapter.reload()
                    }
                }
            }
            lcs()
        }
    }

    /**
     * Any exception from the logging call is swallowed, so a page change or resume never fails
     * because of it.
     */
    fun lcs() {
        try {
            NClickUtil.lcs(activity, NClickUtil.LcsParamerter.WeekListManga, "W", nclickDate[currentPosition])
        } catch (e: Exception) {

        }
    }

    /**
     * Progress is shown only when a request actually starts; it is hidden in onError or after
     * parsing.
     */
    override fun loadData() {
        if (!isLoading) {
            isLoading = true
            ProgressManager.getIns().showProgress(activity)
            loadComicTitle()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MainFragmentListener) {
            listenerMainFragment = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listenerMainFragment = null
    }

    private fun loadComicTitle() {
        DebugLog.v("##Memory## ", "officialFragment loadComicTitle")
        // onError resets isLoading here, but on success isLoading stays true until processingData
        // finishes parsing.
        ApiUtil.getIns().getTitleList(object : Api.IResponseListener {
            override fun onError(state: ConnectState, errorMessage: String, ret: String?, delivery: Any?) {
                ToastUtil.show(errorMessage)
                ProgressManager.getIns().hideProgress(activity)
                isLoading = false
            }

            override fun onComplete(ret: String, delivery: Any?) {
                processingData(ret)
            }
        })

    }

    private fun processingData(trim: String) {
        DebugLog.v("##Memory## ", "officialFragment processingData ret.length = ${trim.length}")
        // Parsing runs on an IO thread and the result is delivered on the main thread, where the
        // fragment state and the adapter are updated.
        recycleSubscripbe(Single.just(trim)
                .subscribeOn(Schedulers.io())
                .map { t ->
                    // A parse failure yields Unit instead of a TitleListVO
                    try {
                        TitleListVO(t)
                    } catch (e: Exception) {

                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // A failed parse arrives as Unit, which keeps the previous dateVO and skips
                    // the reload; progress is still hidden and loading unblocked.
                    if (it is TitleListVO) {
                        dateVO = it
                        adapterViewPager?.run {
                            reload()
                        }
                    }
                    ProgressManager.getIns().hideProgress(activity)
                    isLoading = false
                })
        )
    }

    /**
     * Returns at once, possibly null, while any triggered load finishes later and reaches the
     * pages through the adapter's reload.
     */
    override fun onGetData(): TitleListVO? {
        if (dateVO == null) {
            loadData()
        }
        return dateVO
    }

    /**
     * Detaches the adapter and page listeners, then destroys the adapter and the parsed data, so
     * the next onViewCreated builds both again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).adapter = null
        } catch (e: Exception) {
        }

        view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).clearOnPageChangeListeners()
        adapterViewPager?.run {
            destory()
        }
        dateVO?.run {
            destory()
        }
        dateVO = null
    }

    /**
     * -1 jumps to the server's weekday if it is in 0..6, 0..7 jumps straight to that page, and any
     * other value is ignored; exceptions are printed, not thrown.
     */
    fun direct(position: Int) {
        try {
            if (position == -1) {
                GlobalConfig.getIns().getWeekFromServer()?.let { week ->
                    if (week in 0..6) {
                        view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).currentItem = week
                    }
                }
            }

            if (position in 0..7) {
                view!!.findViewById<ViewPager>(R.id.frag_main_date_view_pager).currentItem = position
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MainWeekFragment {
            return MainWeekFragment()
        }
    }
    /**
     * Supplies a fixed eight pages, each a new MainWeekListFragment, with localized day names as
     * tab titles.
     */
    private class MyPagerAdapter(
            fragmentManager: FragmentManager,
            var context: Context
    ) : SmartFragmentStatePagerAdapter(fragmentManager) {

        companion object {
            const val NUM_ITEMS = 8
        }

        override fun getCount(): Int {
            return NUM_ITEMS
        }

        override fun getItem(position: Int): BaseFragment? {
            // The week number equals the position, and only page 0 gets true for the last
            // argument.
            return MainWeekListFragment.newInstance(getPositionToWeekNum(position), true, position == 0)
        }

        fun getPositionToWeekNum(position: Int): Int {
            return position
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Positions outside 0..7 fall through the when and get an empty title.
            var day = ""
            when (position) {
                0 -> day = context.getString(R.string.str_mon)
                1 -> day = context.getString(R.string.str_tue)
                2 -> day = context.getString(R.string.str_wed)
                3 -> day = context.getString(R.string.str_thur)
                4 -> day = context.getString(R.string.str_fri)
                5 -> day = context.getString(R.string.str_sat)
                6 -> day = context.getString(R.string.str_sun)
                7 -> day = context.getString(R.string.str_complete)
            }

            return day
        }
    }
}

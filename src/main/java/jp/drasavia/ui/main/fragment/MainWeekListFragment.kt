/*
 * Shows one weekday's titles in a grid RecyclerView inside a pull-to-refresh layout, with an
 * optional banner row first and an optional ad row last. The data comes from the parent fragment
 * through OnGetDataListener. loadData turns it into a flat list of DataItem rows on an io thread
 * and hands the list to ComicListAdpater on the main thread. Each row's type picks both its view
 * and how many grid spans it fills. onViewCreated first prepares the rounded-image options and the
 * span count in the background, and only then calls loadData, which relies on both. onDestroyView
 * detaches the listeners and drops the held adapter, layout manager and listener.
 */
package jp.drasavia.ui.main.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import jp.drasavia.ad.imobile.IMobileView
import jp.drasavia.core.BaseImageLoader
import jp.drasavia.library.display.RoundedDisplayer
import jp.drasavia.manager.PreferenceManager
import jp.drasavia.plus.R
import jp.drasavia.plus.data.BannerVO
import jp.drasavia.plus.data.TitleListVO
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.ui.common.refresh.RecyclerSvgRefreshLayout
import jp.drasavia.plus.ui.common.view.BannerImageView
import jp.drasavia.plus.ui.main.MainActivity
import jp.drasavia.plus.utils.DrasaviaUtil
import jp.drasavia.plus.utils.NClickUtil
import jp.drasavia.ui.common.list.ItemDecorationRegular
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader
import jp.drasavia.utils.DisplayUtil
import jp.drasavia.utils.du

import kotlin.jvm.JvmStatic

class MainWeekListFragment : BaseFragment() {

    // ----- static property start -----

    companion object {
        /**
         * Shared by every instance through the companion; null means it has not been read yet. The
         * first onViewCreated reads it from preferences, and every later fragment reuses that
         * value for its span count.
         */
        var isTablet : Boolean? = null

        const val THUMBNAIL_HEIGHT = 260
        private const val PARAM_WEEK = "param_week"
        private const val PARAM_IS_NEW = "param_is_new"

        // 一行に並べる作品数
        private const val TABLET_COUNT_SPAN = 4
        /**
         * A tablet shows 4 titles per grid row and a phone shows 2; banner, ad and space rows span
         * the whole count.
         */
        private const val SMARTPHONE_COUNT_SPAN = 2

        private const val TITLE_IMAGE_MARGIN = 10
        private const val TITLE_IMAGE_RADIUS = 2
        private const val TITLE_IMAGE_FADE_DURATION_MILLIS = 300

        /**
         * Puts week and isNew into the arguments bundle; onCreate reads the week back from it.
         */
        @JvmStatic
        fun newInstance(week: Int, isComic: Boolean, isNew: Boolean): MainWeekListFragment {
            val fragment = MainWeekListFragment()
            val args = Bundle()
            args.putInt(PARAM_WEEK, week)
            args.putBoolean(PARAM_IS_NEW, isNew)
            fragment.arguments = args
            return fragment
        }
    }


    // ----- static property end -----

    // ----- inner class start -----

    class ComicListAdpater(
        var itemList: List<DataItem>,
        var displayImageOption: DisplayImageOptions?,
        var week: Int
    ) : RecyclerView.Adapter<ComicListAdpater.ViewHolder>() {

        /**
         * These values are stored in DataItem.type and returned by getItemViewType; the span
         * lookup in loadData also keys on them.
         */
        companion object {
            val TYPE_BANNER = 1
            val TYPE_TITLE = 2
            val TYPE_AD = 3
            val TYPE_SPACE = 7
        }

        /**
         * Builds a different root view for each type; an unknown type gets an empty RelativeLayout
         * so a holder is always returned. When parent is null, every branch passes a null context.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val holder: ViewHolder

            if (viewType == TYPE_TITLE) {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.home_title_item, parent, false)
                holder = ViewHolder(view)
            } else if (viewType == TYPE_BANNER) {
                holder = ViewHolder(BannerImageView(parent?.context))
            } else if (viewType == TYPE_AD) {
                holder = ViewHolder(createAdLayout(parent?.context))
            } else if(viewType == TYPE_SPACE) {
                holder = ViewHolder(createSpace(parent?.context))
            } else {
                holder = ViewHolder(RelativeLayout(parent?.context))
            }

            return holder
        }

        /**
         * Builds a full-width container 260dp high holding an IMobileView with 5dp margins on top,
         * right and bottom and none on the left. The id ad_view is what bindAd later looks up to
         * find the view.
         */
        private fun createAdLayout(context: Context?) : View {
            val h = DisplayUtil.dpToPx(260,context).toInt()
            val m = DisplayUtil.dpToPx(5,context).toInt()

            val adLayout = RelativeLayout(context)
            adLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)

            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE)
            params.setMargins(0, m, m, m)
            val adView = IMobileView(context)
            adView.id = R.id.ad_view
            adLayout.addView(adView, params)

            return adLayout
        }

        /**
         * An empty full-width row 70dp high; onBindViewHolder binds nothing for it.
         */
        private fun createSpace(context: Context?) : View {
            val view = View(context)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(70, context).toInt())
            return view
        }

        /**
         * Casts value according to the row type, so a DataItem whose value does not match its type
         * throws ClassCastException. Space rows and unknown types are left unbound.
         */
        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            val item = itemList[position]

            when(item.type) {
                TYPE_BANNER -> {
                    holder?.bindBanner(item.value as List<BannerVO>)
                }
                TYPE_TITLE -> {
                    holder?.bindTitle(item.value as TitleVO)
                }
                TYPE_AD -> {
                    holder?.bindAd(item.value as String)
                }
            }
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun getItemViewType(position: Int): Int {
            return itemList[position].type
        }

        /**
         * Returns 1 when the first row is the banner and 0 otherwise; loadData passes it to
         * ItemDecorationRegular together with the span count.
         */
        fun getHeaderCount() : Int {
            return if(itemList.isNotEmpty() && getItemViewType(0) == TYPE_BANNER ) {
                1
            } else {
                0
            }
        }

        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

            /**
             * Holders are recycled, so every optional part (icons, rank, genre) is set on both
             * branches; otherwise a view would keep state from the title it showed before.
             */
            fun bindTitle(vo: TitleVO) {
                val root = itemView

                root?.let {
                    it.findViewById<TextView>(R.id.home_title_item_name).text = vo.title
                    it.findViewById<TextView>(R.id.home_title_item_author).text = vo.artistName

                    DefaultImageLoader.getInstance().displayImage(
                        vo.pathThumbnailSq,
                        it.findViewById<jp.drasavia.library.display.ImageView>(R.id.home_title_item_thm),
                        displayImageOption)

                    // icon部分の処理
                    val layout = it.findViewById<LinearLayout>(R.id.home_title_item_icon_layout)
                    processIcon(layout, vo)

                    // The click does nothing when enableClickFastCheck returns false; otherwise it
                    // logs the title ID under the weekList tracking area and opens the title.
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if (DrasaviaUtil.enableClickFastCheck()) {
                                NClickUtil.nclick("plusApp.weekList.slcTitle", "", vo.titleID.toString(), "")
                                vo.onTitleClick(root.context, false)
                            }
                        }
                    })

                    // The rank badge appears only when the title counts for this adapter's week
                    // and its ranking is above 0. A ranking of 0 hides the badge even for a target
                    // week.
                    if (vo.isTargetRanking(week) && vo.weekDayranking > 0) {
                        it.findViewById<LinearLayout>(R.id.home_title_item_rank_layout).visibility = View.VISIBLE
                        it.findViewById<TextView>(R.id.home_title_item_rank_num).text = vo.weekDayranking.toString()
                    } else {
                        it.findViewById<LinearLayout>(R.id.home_title_item_rank_layout).visibility = View.GONE
                    }

                    it.findViewById<ImageView>(R.id.home_title_item_original).visibility = View.GONE
                    // Only the first entry of genreName is shown; a null or empty list hides the
                    // label.
                    if(vo.genreName != null && vo.genreName.isNotEmpty()) {
                        it.findViewById<TextView>(R.id.home_title_item_genre).visibility = View.VISIBLE
                        it.findViewById<TextView>(R.id.home_title_item_genre).text = vo.genreName[0]
                    } else {
                        it.findViewById<TextView>(R.id.home_title_item_genre).visibility = View.GONE
                    }
                }

            }

            /**
             * Adds up to three icons, one from each group, taking the first match in order. The
             * groups are new/pickup/PR/official, then up/rest, then
             * one-shot/complete/thumbnailIconCode 1 or 3. removeAllViews drops icons left from the
             * previous title. isFirst is recomputed before each group, so only the first icon
             * actually added gets no left margin. For example, a title with isIconPR and
             * isIconComplete gets the PR icon with no margin, nothing from the second group, and
             * then the end icon with a 2dp left margin.
             */
            private fun processIcon(layout: LinearLayout, vo: TitleVO) {
                layout.removeAllViews()
                var isFirst = layout.childCount == 0
                if (vo.isIconNew) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_new, isFirst))
                } else if (vo.isIconPickup) {
                    layout.addView(createIcon(layout.context, R.drawable.title_mark_pickup, isFirst))
                } else if (vo.isIconPR) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_pr, isFirst))
                } else if (vo.isIconOfficial) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_official, isFirst))
                }

                isFirst = layout.childCount == 0
                if (vo.isIconUp) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_up, isFirst))
                } else if (vo.isIconRest) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_rest, isFirst))
                }

                isFirst = layout.childCount == 0
                if (vo.isIconOneShot) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_short, isFirst))
                } else if (vo.isIconComplete) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_end, isFirst))
                } else if (vo.thumbnailIconCode == 1) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_biweekly, isFirst))
                } else if (vo.thumbnailIconCode == 3) {
                    layout.addView(createIcon(layout.context, R.drawable.datelist_irregular, isFirst))
                }
            }

            /**
             * Icons keep their drawable's own size; every icon except the leading one gets a 2dp
             * left gap from its neighbour.
             */
            private fun createIcon(context: Context,resourceId: Int ,isFirst: Boolean) : ImageView {
                val iconView = ImageView(context)
                iconView.setImageResource(resourceId)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                if(!isFirst) {
                    params.setMargins(DisplayUtil.dpToPx(2,context).toInt(),0,0,0)
                }
                iconView.layoutParams = params
                return iconView
            }

            /**
             * Acts only when the holder was created for TYPE_BANNER. It calls init(0,0,0,0) first,
             * then calls setBanner once per entry. Each call gets a tracking URL built from that
             * banner's sno.
             */
            fun bindBanner(list:List<BannerVO>) {
                if(itemView is BannerImageView) {
                    (itemView as BannerImageView).init(0,0,0,0)
                    list.forEach { vo: BannerVO ->
                        val nclickArea = "plusApp.weekList.Banner"
                        val sno = NClickUtil.createNclickURL(nclickArea, "", "", ""+vo.sno , "")
                        (itemView as BannerImageView).setBanner(vo.status, vo.imageUrl, vo.title, sno, vo.titleNo, vo.articleNo, vo.webUrl)
                    }
                }
            }

            /**
             * Sends the ad-request log on every bind. The ad loads only when the view's context is
             * an Activity and the ad_view child exists; the tag is the imbltag stored in the
             * DataItem.
             */
            fun bindAd(tag: String) {
                if(itemView is RelativeLayout) {

                    val adView = itemView.findViewById<View>(R.id.ad_view) as IMobileView?
                    NClickUtil.nclick("plusApp.weekList.AD.Request", "", "", "", "iMobile")
                    if((itemView as RelativeLayout).context is Activity && adView != null) {
                        adView.load((itemView as RelativeLayout).context as Activity , tag)
                    }
                }
            }
        }
    }

    /**
     * One list row. type is one of the ComicListAdpater constants, and value holds a
     * List<BannerVO>, a TitleVO or the ad tag String to match. It defaults to Unit for rows
     * without a payload, such as space.
     */
    data class DataItem(
        var type: Int,
        var value: Any = Unit
    )
    // ----- inner class end -----


    // ----- verable property start -----

    var mLayoutManager : GridLayoutManager? = null
    /**
     * Kept so loadData can remove the old decoration before adding a new one; without that, every
     * reload would stack another decoration and its offsets.
     */
    private var mItemDecoration : ItemDecorationRegular? = null
    /**
     * Created on the first loadData after the view exists; later loads only swap its itemList.
     */
    var mAdapater : ComicListAdpater? = null

    // 一覧画像RoundImage用のdisplayImageOption
    private var mRoundImageOption: DisplayImageOptions? = null

    private var mScrollListener : RecyclerView.OnScrollListener? = null

    /**
     * Set only when the parent fragment is a MainWeekFragment; while it is null, loadData does
     * nothing.
     */
    private var getDataListener : OnGetDataListener? = null

    /**
     * The weekday this list shows. It selects the banners and titles and is passed to the adapter
     * for ranking checks.
     */
    private var mWeek = 0
    /**
     * Starts at the phone value; the background step in onViewCreated replaces it before the first
     * loadData.
     */
    var cntSpan = SMARTPHONE_COUNT_SPAN

    // ----- verable property end -----

    override fun onCreate(savedInstanceState: Bundle?) {
        // arguments must be set, as newInstance does, or the read below throws.
        super.onCreate(savedInstanceState)

        // 表示する曜日を引数から取得する
        mWeek = arguments!!.getInt(PARAM_WEEK)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comic_list, container, false)
    }

    /**
     * Saved so that onViewCreated can restore the same week after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        val week = mWeek
        outState?.putInt(PARAM_WEEK, week)
        super.onSaveInstanceState(outState)
    }

    /**
     * onViewCreated sets the same listener again and onDetach clears it, so it is present while
     * the fragment is attached to a MainWeekFragment.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(parentFragment is MainWeekFragment) {
            getDataListener = parentFragment as OnGetDataListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        getDataListener = null
    }

    /**
     * Wires the refresh layout and the scroll listener first, then runs the background setup,
     * whose result handler calls loadData.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(parentFragment is MainWeekFragment) {
            getDataListener = parentFragment as OnGetDataListener
        }
        savedInstanceState?.let {
            mWeek = it.getInt(PARAM_WEEK)
        }
        du.v("##Memory## ","MainWeekListFragment onViewCreated mWeek = $mWeek")
        getView()!!.findViewById<RecyclerSvgRefreshLayout>(R.id.frag_main_date_swipelayout).initRefreshView(R.raw.list_refresh_comic)
        // Pull-to-refresh is allowed only when MainActivity's enablePageRefresh approves this
        // RecyclerView; the cast assumes the host is MainActivity.
        getView()!!.findViewById<RecyclerSvgRefreshLayout>(R.id.frag_main_date_swipelayout).setTermsEnableScroll(object : RecyclerSvgRefreshLayout.TermsEnableScroll{
            override fun getEnable(): Boolean {
                return (activity as MainActivity).enablePageRefresh(getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview))
            }
        })
        getView()!!.findViewById<RecyclerSvgRefreshLayout>(R.id.frag_main_date_swipelayout).setOnRefreshListener(object :
            RecyclerSvgRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Stops the refresh indicator at once, so loadData runs without the spinner
                // waiting for it.
                getView()!!.findViewById<RecyclerSvgRefreshLayout>(R.id.frag_main_date_swipelayout).isRefreshing = false
                this@MainWeekListFragment.loadData()
            }
        })

        // スクロールのリスナー登録
        mScrollListener = object : RecyclerView.OnScrollListener() {
            // Passes true to setShowFloatingView when the list scrolls up or has no vertical
            // movement, and false when it scrolls down. Any exception from the activity is
            // swallowed.
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (activity is MainActivity) {
                    try {
                        (activity as MainActivity).setShowFloatingView(dy <= 0)
                    } catch (e : Exception) {
                        // 失敗しても無視する
                    }

                }
            }
        }

        getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview).addOnScrollListener(mScrollListener)
        // Links the refresh layout to the list it controls; onDestroyView unlinks it again.
        getView()!!.findViewById<RecyclerSvgRefreshLayout>(R.id.frag_main_date_swipelayout).setRecyclerView(
            getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview))

        // Runs off the main thread. It builds the rounded-image options once per view with radius
        // 2 on all four corners, a 300ms fade and noimg_360 as the fallback. It reads the tablet
        // flag once per process; any "tablet" preference value other than "phone" counts as a
        // tablet. It then sets cntSpan, and loadData runs on the main thread.
        recycleSubscripbe(
            Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    // 丸みフレームをつけるためのLoaderSetting
                    if (mRoundImageOption == null) {
                        mRoundImageOption = RoundedDisplayer.getDisplayImageOption(
                            context!!.applicationContext,
                            R.drawable.noimg_360,
                            TITLE_IMAGE_RADIUS,
                            TITLE_IMAGE_RADIUS,
                            TITLE_IMAGE_RADIUS,
                            TITLE_IMAGE_RADIUS,
                            BaseImageLoader.imgLoaderConfig,
                            BaseImageLoader.imgLoaderScaleType,
                            TITLE_IMAGE_FADE_DURATION_MILLIS
                        )
                    }

                    // tabletか否かを取得
                    if(isTablet == null) {
                        isTablet = PreferenceManager.instance.pref(context!!.applicationContext, "device.dat").getString("tablet") != "phone"
                    }

                    cntSpan = if (isTablet!!) { TABLET_COUNT_SPAN } else { SMARTPHONE_COUNT_SPAN }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any?>{
                    loadData()
                })
        )
    }

    /**
     * Does nothing when there is no listener or onGetData returns null. Each call builds a new
     * GridLayoutManager with the current cntSpan and a row list of the form [banner row if any] +
     * one row per title + [ad row if a tag exists].
     */
    override fun loadData() {
        du.v("##Memory## ","MainWeekListFragment loadData1 getDataListener = ${getDataListener}")
        getDataListener?.let { getDataListener ->
            getDataListener.onGetData()?.let { vo ->
                recycleSubscripbe(
                    Observable.just(vo)
                        .subscribeOn(Schedulers.io())
                        .map { vo ->
                            val list: MutableList<DataItem> = mutableListOf()

                            mLayoutManager =
                                GridLayoutManager(context, cntSpan)

                            // The lookup reads mAdapater at layout time, not the list built here.
                            // A title takes 1 span and a full-width row takes cntSpan; -1 is
                            // returned when there is no adapter or the type is unknown. For
                            // example, with cntSpan 2 the banner fills a whole row, titles sit two
                            // per row, and the ad fills the last row.
                            mLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    var ret = -1 // -1はデフォルト値。
                                    val adapter = mAdapater
                                    if(adapter != null) {
                                        val type = adapter.getItemViewType(position)
                                        if(type == ComicListAdpater.TYPE_TITLE) {
                                            ret = 1
                                        } else if (type == ComicListAdpater.TYPE_BANNER || type == ComicListAdpater.TYPE_AD || type == ComicListAdpater.TYPE_SPACE ) {
                                            ret = cntSpan
                                        }
                                    }
                                    return ret
                                }
                            }

                            // バナーのリストを取得
                            val bannerList = vo.getBannerList(mWeek)
                            // All banners for the week go into a single row, and only when the
                            // list has entries.
                            if(bannerList.isNotEmpty()) {
                                list.add(DataItem(ComicListAdpater.TYPE_BANNER, bannerList ))
                            }

                            val tempList = vo.getListWeek(mWeek)

                            tempList.forEach {
                                list.add(DataItem(ComicListAdpater.TYPE_TITLE, it))
                            }

                            // TextUtils.isEmpty is true for both null and "", so the ad row is
                            // added only when a real tag exists.
                            if(!TextUtils.isEmpty(vo.imbltag)) {
                                list.add(DataItem(ComicListAdpater.TYPE_AD, vo.imbltag))
                            }

                            list

                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The first load creates the adapter with the rounded options and
                            // week. Later loads keep the existing adapter's options and week and
                            // only replace the rows.
                            if(mAdapater == null) {
                                mAdapater = ComicListAdpater(it, mRoundImageOption, mWeek)
                            } else {
                                mAdapater?.itemList = it
                                mAdapater?.notifyDataSetChanged()
                            }

                            // Set again on every load because a new layout manager, with its own
                            // span lookup, was built above.
                            getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview).layoutManager = mLayoutManager
                            mAdapater?.let { adapter ->
                                getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview).adapter = adapter

                                // The decoration is rebuilt on each load because cntSpan and the
                                // header count, with or without the banner, can change between
                                // loads; the spacing is 10dp converted to pixels.
                                var space = DisplayUtil.dpToPx(context,TITLE_IMAGE_MARGIN).toInt()
                                if(mItemDecoration != null) {
                                    getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview).removeItemDecoration(mItemDecoration)
                                }
                                mItemDecoration = ItemDecorationRegular(space, cntSpan, adapter.getHeaderCount())
                                getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview).addItemDecoration(mItemDecoration)
                            }
                        }
                )
            }
        }
    }


    /**
     * Detaches the scroll listener and the refresh layout's hooks, then drops the held objects.
     * The next view then builds a new adapter in loadData and new rounded options in
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getView()!!.findViewById<RecyclerView>(R.id.frag_main_date_recyclerview).removeOnScrollListener(mScrollListener)
        val swipeLayout = getView()!!.findViewById<RecyclerSvgRefreshLayout>(R.id.frag_main_date_swipelayout)
        if(swipeLayout != null) {
            swipeLayout.setRecyclerView(null)
            swipeLayout.setTermsEnableScroll(null)
            swipeLayout.setOnRefreshListener(null)
            swipeLayout.clearDisappearingChildren()
        }
        mRoundImageOption = null
        mScrollListener = null
        mAdapater = null
        mLayoutManager = null
        getDataListener = null
    }

    /**
     * Implemented by the parent fragment. A null result means there is nothing to show, and
     * loadData skips the update.
     */
    interface OnGetDataListener {
        fun onGetData(): TitleListVO?
    }
}

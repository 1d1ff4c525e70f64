/*
 * Shows store title search results in a vertical list that is driven by string events from
 * EventManager rather than by direct calls. onCreateView inflates the layout, attaches the
 * adapter, turns off swipe refresh and subscribes to three event types. onEventListener then shows
 * the full result list, filters it by a text through refine, or clears it, and sets the not-found
 * text to match. The private adapter holds the current list and binds each TitleVO to a
 * CellListStoreTitleViewHolder. The listener is removed in onDestroy, and retainInstance keeps
 * this instance across rotation.
 */
package jp.drasavia.plus.ui.search

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.drasavia.manager.EventManager
import jp.drasavia.plus.R
import jp.drasavia.plus.data.SearchTitleListVO
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.ui.common.viewholder.CellListStoreTitleViewHolder

class StoreSearchResultFragment : BaseFragment() , EventManager.IEventListener {

    companion object {
        fun getInstance(context: Context): StoreSearchResultFragment {
            return StoreSearchResultFragment()
        }
    }

    /**
     * Created in onCreateView and null before then, so the safe calls in onEventListener do
     * nothing for events that arrive earlier.
     */
    private var mRecycleAdapter: MyAdapter? = null

    var mRecyclerView: RecyclerView? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mNotFoundTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true  //スクリーン回転後の再描画をさせない設定
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.main_page_recycle_fragment, container, false)

        this.mRecyclerView =
                view?.findViewById<RecyclerView>(R.id.main_page_list_fragment_recycleview) as RecyclerView
        this.mSwipeRefreshLayout =
                view?.findViewById<SwipeRefreshLayout>(R.id.main_date_swipelayout) as SwipeRefreshLayout

        // Pull-to-refresh is turned off because results arrive only through events.
        if (this.mSwipeRefreshLayout != null) {
            this.mSwipeRefreshLayout!!.isEnabled = false
        }

        // The adapter keeps this activity as its context for inflating cells and for tap handling;
        // the !! throws if the fragment is not attached.
        mRecycleAdapter = MyAdapter(activity!!)
        this.mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        this.mRecyclerView?.adapter = mRecycleAdapter

        // タッチ時に検索キーボードへ通知
        this.mRecyclerView?.setOnTouchListener { _, _ ->
            EventManager.instance.dispatcher("responsesearchkeybord")
            // Returning false lets the RecyclerView still handle the touch, so scrolling keeps
            // working while the keyboard event fires.
            false
        }

        mNotFoundTextView = view?.findViewById<TextView>(R.id.not_found_text) as TextView

        // These subscriptions stay active until removeEventListener in onDestroy.
        EventManager.instance.addEventListener("responsesearch", this, false)
        EventManager.instance.addEventListener("responsesearchrefine", this, false)
        EventManager.instance.addEventListener("responsesearchclear", this, false)

        return view
    }

    override fun onEventListener(type: String?, data: Any?) {

        // Events can arrive after the fragment has left its activity; updating views then is
        // skipped.
        if (this.isDetached || activity == null) {
            return
        }

        if (type == null) {
            return
        }

        when (type) {
            "responsesearch" -> {
                if (data == null) {
                    return
                }
                // After this cast the compiler treats data as SearchTitleListVO; any other payload
                // type throws ClassCastException.
                data as SearchTitleListVO
                // An empty list shows the not-found text, and the list is still passed on so the
                // earlier rows disappear.
                if (data.officialTitleList.size <= 0) {
                    mNotFoundTextView?.setVisibility(View.VISIBLE)
                }else{
                    mNotFoundTextView?.setVisibility(View.GONE)
                }

                mRecycleAdapter?.setContesntList(data.officialTitleList)
            }

            "responsesearchrefine" -> {
                if (data == null) {
                    return
                }

                mNotFoundTextView?.setVisibility(View.GONE)
                data as SearchTitleListVO
                val titleList = data.officialTitleList
                val text = data.message
                // Only the titles whose search(text) is true are kept; for example, 5 titles with
                // 2 matches give 2 rows.
                val refined =  refine (titleList, text)
                if (refined.count() <= 0){
                    mNotFoundTextView?.setVisibility(View.VISIBLE)
                }else{
                    mNotFoundTextView?.setVisibility(View.GONE)
                }
                // The cast holds because refine builds its result as an ArrayList.
                mRecycleAdapter?.setContesntList(refined as ArrayList<TitleVO>)
            }

            "responsesearchclear" -> {
                // The not-found text is shown whether or not a list was set before.
                mNotFoundTextView?.setVisibility(View.VISIBLE)
                //listも消す
                mRecycleAdapter?.clearList()
            }
            else -> {
            }
        }
    }

    /**
     * Builds a new list that keeps the original order and leaves titleList unchanged.
     */
    private fun refine(titleList: List<TitleVO>, text: String): List <TitleVO>{
        val result :ArrayList<TitleVO> = ArrayList <TitleVO> ()
        titleList.forEach({ vo ->
            if (vo.search(text)){
                result.add(vo)
            }
        })
        return result
    }

    override fun onDestroy() {
        super.onDestroy()

        EventManager.instance.removeEventListener(this)
    }

    private class MyAdapter:RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private var mContext:Context
        private var mContentList: ArrayList<TitleVO>? = null

        constructor(context: Context):super(){
            this.mContext = context
        }

        /**
         * The adapter keeps the passed list itself, not a copy, and notifyDataSetChanged redraws
         * every row.
         */
        fun setContesntList(data: ArrayList<TitleVO>){
            this.mContentList = data
            this.notifyDataSetChanged()
        }

        /**
         * clear empties the same list object that setContesntList received.
         */
        fun clearList(){
            if (this.mContentList !=null){
                this.mContentList?.clear()
            }
            this.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view  = LayoutInflater.from(mContext).inflate(R.layout.cell_list_store_title, parent, false)
            return CellListStoreTitleViewHolder(view)
        }
        override fun getItemCount():Int{
            // A null list counts as zero rows, so no binding happens before the first results
            // arrive.
            return this.mContentList?.size?:0
        }
        override fun getItemViewType(position:Int):Int{
            return super.getItemViewType(position)
        }
        override fun getItemId(position:Int):Long{
            return super.getItemId(position)
        }
        override fun onBindViewHolder(holder:RecyclerView.ViewHolder?, position:Int){
            // The cast holds because onCreateViewHolder creates only this holder type.
            val wrappedHolder = holder as CellListStoreTitleViewHolder

            val titleVO:TitleVO?
            if(mContentList !=null){
                titleVO = mContentList?.get(position)
            }
            else{
                titleVO = null
            }


            wrappedHolder.setThumbnail(titleVO?.pathThumbnail)
            wrappedHolder.setTitle(titleVO?.title)
            wrappedHolder.setAuthor(titleVO?.artistName)

            // The genre is set only when both arrays are non-empty, and the name and number are
            // taken from index 0 of each.
            if (titleVO?.genreName != null && titleVO.genreName.size > 0 && titleVO.genreNo != null &&  titleVO.genreNo.size > 0) {
                wrappedHolder.setGenre(titleVO.genreName[0] as String, titleVO.genreNo[0])
            }

            // The tap handler receives the title ID and a fixed string key.
            wrappedHolder.setOnclick(mContext, titleVO?.titleID, "drasaviaStoreApp.search.slcTitle")
        }
    }
}

/*
 * Shows a three-tab bookshelf pager whose pages are MainBookshelfListFragment instances built by a
 * state pager adapter. The adapter is created in onCreateView from typeIndex and tabIndex, so it
 * gets the values held at that moment, and it is attached to the pager in onViewCreated after the
 * saved indices are restored. Page selection, resume and unhiding all route to lcsProgress on the
 * current list page. Pager color changes tint the tab strip and reach the host activity when it
 * implements MainFragmentListener, and direct lets the host jump to a tab and content type.
 */
package jp.drasavia.plus.ui.main.bookshelf

import android.content.Context
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import jp.drasavia.plus.R
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter
import jp.drasavia.plus.ui.common.fragment.BaseFragment
import jp.drasavia.plus.ui.main.MainFragmentListener
import jp.drasavia.ui.common.view.DrasaviaViewPager

class MainBookshelfFragment : BaseFragment() {
    private var adapterViewPager: MyPagerAdapter? = null
    private var listenerDrasaviaPage: DrasaviaPageListener? = null
    private var listenerMainFragment: MainFragmentListener? = null

    /**
     * Content type and tab position written to the saved state under bookshelf_index and
     * bookshelf_page_index.
     */
    private var typeIndex = 0
    private var tabIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // childFragmentManager nests the page fragments under this fragment, and context!! throws
        // if the fragment is not attached.
        adapterViewPager = MyPagerAdapter(childFragmentManager, context!!, typeIndex, tabIndex)
        return inflater.inflate(R.layout.fragment_bookshelf, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Posting waits until messages already queued on the pager have run before querying the
        // current page.
        view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)?.post {
            lcsProgress()
        }
    }

    fun lcsProgress() {
        try {
            // Any exception, such as a null view or current item, is caught and printed, and a
            // page that is not registered or is another type matches no branch, so nothing
            // happens.
            val frag = adapterViewPager?.getRegisteredFragment(view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)?.currentItem!!)
            when(frag){
                is MainBookshelfListFragment ->
                    frag.lcsProgress()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no saved state, both indices keep their defaults of 0.
        when(savedInstanceState){
            null ->{}
            else ->{
                typeIndex = savedInstanceState.getInt("bookshelf_index")
                tabIndex = savedInstanceState.getInt("bookshelf_page_index")
            }
        }

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true)

        // The tab strip takes its titles from the pager's adapter through getPageTitle.
        view!!.findViewById<TabLayout>(R.id.frag_bookshelf_tabs)!!.setupWithViewPager(view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp))
        view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.adapter = adapterViewPager
        listenerDrasaviaPage = DrasaviaPageListener(getResColor(R.color.novel_common), getResColor(R.color.primary))
        view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.setOnListener(listenerDrasaviaPage)
        view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.currentItem = tabIndex
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putInt("bookshelf_index", typeIndex)
        outState?.putInt("bookshelf_page_index", tabIndex)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // This local copy shadows the field and reads the page actually showing.
            val tabIndex = view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.currentItem
            loadMainColor(tabIndex)
            lcsProgress()
        }
    }

    private fun loadMainColor(tabIndex: Int) {
        listenerDrasaviaPage?.let {
            // DrasaviaPageListener.getPageState always returns 2, so the else branch always runs
            // and the host receives mColorComic, the primary color.
            when(it.getPageState(tabIndex)){
                1 ->
                    listenerMainFragment?.onColorChange(it.mColorNovel)
                else ->
                    listenerMainFragment?.onColorChange(it.mColorComic)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.bookshelf_edit_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // The inflated edit menu keeps the search item hidden on this screen.
        menu?.findItem(R.id.search_icon_menu)?.isVisible = false
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement MainFragmentListener leaves the listener null, so color
        // changes then only tint the tabs.
        when (context) {
            is MainFragmentListener ->
                listenerMainFragment = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped here so the fragment holds no reference to a detached host.
        listenerMainFragment = null
    }

    /**
     * Inner, so its callbacks can reach the fragment's view, lcsProgress and host listener.
     */
    private inner class DrasaviaPageListener(@ColorInt colorNovel: Int, @ColorInt colorComic: Int) : DrasaviaViewPager.DrasaviaPagerListener(colorNovel, colorComic) {
        override fun onSelected(position: Int, isPageChange: Boolean) {
            lcsProgress()
        }
        override fun onColorChange(@ColorInt color: Int) {
            view!!.findViewById<TabLayout>(R.id.frag_bookshelf_tabs)!!.setBackgroundColor(color)
            listenerMainFragment?.onColorChange(color)
        }

        override fun getPageState(position: Int): Int {
            // Every position reports state 2, whatever its content.
            return 2
        }

        override fun onDragEnd(position: Int) {
        }
    }

    private class MyPagerAdapter(fragmentManager: FragmentManager, var context: Context, val typeIndex: Int, val tabIndex: Int) : SmartFragmentStatePagerAdapter(fragmentManager) {
        companion object {
            /**
             * Three pages, matching TAB_COMIC, TAB_COMIC_BEST and TAB_STORE.
             */
            private var NUM_ITEMS = 3
        }
        override fun getCount(): Int {
            return NUM_ITEMS
        }

        // Only the initially selected tab opens on the requested content type
        override fun getItem(position: Int): BaseFragment? {
            // With tabIndex 1 and typeIndex 3, position 1 becomes newInstance(3, 1) while
            // positions 0 and 2 become newInstance(0, 0) and newInstance(0, 2).
            return MainBookshelfListFragment.newInstance(if (tabIndex == position) typeIndex else 0, position)
        }

        /**
         * Positions outside 0 to 2 get an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                TAB_COMIC ->
                    context.getString(R.string.menu_manga)
                TAB_COMIC_BEST ->
                    context.getString(R.string.menu_challenge_manga)
                TAB_STORE ->
                    context.getString(R.string.menu_store)
                else ->
                    ""
            }
        }
    }

    fun direct(typeIndex: Int, tabIndex: Int) {
        // Tab values outside 0 to 2 are ignored without changing anything.
        when (tabIndex) {
            in 0..2 -> {
                view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.post {
                    view!!.findViewById<DrasaviaViewPager>(R.id.frag_bookshelf_vp)!!.currentItem = tabIndex
                    // If the target page is not registered yet, selectContent is skipped but the
                    // tab and color still change.
                    when(val f = adapterViewPager?.getRegisteredFragment(tabIndex)) {
                        is MainBookshelfListFragment -> f.selectContent(typeIndex)
                    }

                    loadMainColor(tabIndex)
                }
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Page positions used by getPageTitle and by the range check in direct.
         */
        const val TAB_COMIC = 0
        const val TAB_COMIC_BEST = 1
        const val TAB_STORE = 2

        @JvmStatic
        fun newInstance(): MainBookshelfFragment {
            // Takes no arguments, so the starting tab and type come only from saved state or a
            // later direct call.
            return MainBookshelfFragment()
        }
    }
}

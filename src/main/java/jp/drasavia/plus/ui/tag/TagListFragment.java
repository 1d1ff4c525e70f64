/*
 * Shows one tab of a tag's titles as an expandable list with two groups, official first and best
 * challenge second, drawn by TagListAdapter. The tab index passed to newInstance picks which lists
 * of the activity's shared TagTitleListVO are shown, and the adapter also uses it to pick a cell
 * layout. onCreateView restores the index, wires the list view to a new adapter, and then calls
 * initData. initData either reuses the activity's mVo or fetches it and stores it on the activity,
 * so tabs created later can skip the request. The adapter must receive setContent before it draws
 * any child rows.
 */
package jp.drasavia.plus.ui.tag;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.views.AnimatedExpandableListView;
import jp.drasavia.utils.DebugLog;

public class TagListFragment extends BaseFragment {
    
    /**
     * Group indices match both the order in which setContent adds the lists and the order of
     * GROUPTITLES.
     */
    private static final int GROUP_POSITION_OFFICIAL = 0;
    private static final int GROUP_POSITION_BESTCHALLENGE = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AnimatedExpandableListView mExpandableListView;
    private TagListAdapter mTagListAdapter;
    /**
     * Tab index. It selects the plus or drasavia lists and is saved under "POSITION" so a
     * recreated fragment shows the same tab.
     */
    private int mPosition;

    /**
     * The int is boxed and stored with putSerializable. onCreateView reads it back with getInt,
     * which returns it because the stored value is an Integer.
     */
    public static final TagListFragment newInstance(int position) {
        TagListFragment fragment = new TagListFragment();
        Bundle args = new Bundle();
        args.putSerializable("POSITION",position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("POSITION",mPosition);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Saved state is checked first. The arguments path only works when the fragment was built
        // through newInstance, because getArguments is otherwise null.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("POSITION");
        } else {
            mPosition = getArguments().getInt("POSITION");
        }

        final View view = inflater.inflate(R.layout.main_page_expandable_fragment, container, false);
        mExpandableListView = (AnimatedExpandableListView) view.findViewById(R.id.expandable_list);

        // 矢印を消す
        mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.transparent_bg));
        // The header draws its own arrow image instead of these indicators, and getGroupView swaps
        // that image by expansion state.
        mExpandableListView.setChildIndicator(getResources().getDrawable(R.drawable.transparent_bg));

        mTagListAdapter = new TagListAdapter(this.getActivity());
        mExpandableListView.setAdapter(mTagListAdapter);
        
        // Returning false leaves the click to ExpandableListView, so tapping a header expands or
        // collapses the group in the default way.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.main_date_swipelayout);
        // Pull-to-refresh is turned off, so the swipe layout only acts as a container.
        mSwipeRefreshLayout.setEnabled(false);
        
        // This must run after setAdapter, because both initData paths call setContent on
        // mTagListAdapter.
        initData();

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the swipe layout reference is cleared here. The list view and adapter stay
        // referenced until the fragment is rebuilt.
        this.mSwipeRefreshLayout = null;
    }
 
    /**
     * Reuses activity.mVo when another tab has already loaded it; otherwise it fetches the tag
     * list. On error the progress indicator is hidden and nothing else is shown.
     */
    private void initData(){
        if (!this.isDetached() && getActivity() != null) {
            final TagActivity activity = (TagActivity) getActivity();
            // On the reuse path the groups stay collapsed, and neither setTabText nor hideProgress
            // is called. Only the fetch path does those.
            if(activity.mVo != null){
                mTagListAdapter.setContent(getOfficialList(), getBestChallengeList(), mPosition);
                mTagListAdapter.notifyDataSetChanged();
            }else{
                // The request is asynchronous. The fragment may be detached by the time a callback
                // runs, which is why onComplete checks again.
                ApiUtil.getIns().getTagList(activity.mTag, new Api.IResponseListener() {
                    @Override
                    public void onComplete(final String ret, @Nullable Object deriver) {
                        if (!TagListFragment.this.isDetached() && getActivity() != null) {
                            // The parsed result is stored on the activity, which lets other tabs
                            // take the reuse branch.
                            activity.mVo = new TagTitleListVO(ret);
                            mTagListAdapter.setContent(getOfficialList(), getBestChallengeList(), mPosition);
                            mTagListAdapter.notifyDataSetChanged();
                            ProgressManager.getIns().hideProgress();
                            // A group is expanded only when its list is non-null and non-empty.
                            // For example, a response with no plus best challenge section leaves
                            // group 1 collapsed on tabs 0 and 1.
                            if(getOfficialList() != null && getOfficialList().size()>0)
                                mExpandableListView.expandGroup(GROUP_POSITION_OFFICIAL);
                            if(getBestChallengeList() != null && getBestChallengeList().size()>0)
                                mExpandableListView.expandGroup(GROUP_POSITION_BESTCHALLENGE);
                            // The tab label is updated only after the data has arrived, for this
                            // fragment's own index.
                            activity.setTabText(mPosition);
                        }
                    }

                    @Override
                    public void onError(final ConnectState connectState, final String errorMsg, final String errorCode, @Nullable Object errordeliver) {
                        // No detachment check is made here, because this callback only hides the
                        // progress indicator.
                        ProgressManager.getIns().hideProgress();
                    }
                });
            }
        }
    }
 
    /**
     * Positions 0, 1 and any other value read the plus lists; only position 2 reads the drasavia
     * lists. The caller must ensure mVo is non-null. Any list may be null when the response
     * omitted that section.
     */
    private List<TitleVO> getOfficialList(){
        // The casts require the host activity to be a TagActivity; any other host fails with
        // ClassCastException.
        DebugLog.d("(TagActivity)getActivity()",(TagActivity)getActivity());
        DebugLog.d("((TagActivity)getActivity()).mVo",((TagActivity)getActivity()).mVo);
        switch(mPosition){
        case 0:
            return ((TagActivity)getActivity()).mVo.plusOfficialList;
        case 1:
            return ((TagActivity)getActivity()).mVo.plusOfficialList;
        case 2:
            return ((TagActivity)getActivity()).mVo.drasaviaOfficialList;
        default:
            return ((TagActivity)getActivity()).mVo.plusOfficialList;
        }
    }

    /**
     * Uses the same index mapping as getOfficialList: 2 reads the drasavia list, and every other
     * value reads the plus list.
     */
    private List<TitleVO> getBestChallengeList(){
        switch(mPosition){
        case 0:
            return ((TagActivity)getActivity()).mVo.plusBestChallengeList;
        case 1:
            return ((TagActivity)getActivity()).mVo.plusBestChallengeList;
        case 2:
            return ((TagActivity)getActivity()).mVo.drasaviaBestChallengeList;
        default:
            return ((TagActivity)getActivity()).mVo.plusBestChallengeList;
        }
    }
    
    /**
     * The group count is fixed by GROUPTITLES. Child rows come from mList, which setContent fills.
     */
    public static class TagListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private Context mContext;
        /**
         * Index 0 holds the official list and index 1 the best challenge list. The field is null
         * until setContent runs, and either inner list may be null.
         */
        private List<List<TitleVO>> mList;
        /**
         * Header string resources. getGroupView formats each one with the group's child count.
         */
        private static final int[] GROUPTITLES = new int[] {
            R.string.tag_group_official, R.string.tag_group_bc
        };
        public LayoutInflater mInflater;
        /**
         * Copy of the fragment's tab index, used only to choose the child cell layout.
         */
        private int mPosition; 

        public TagListAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Replaces the whole list on every call. The caller must then call notifyDataSetChanged,
         * as both initData paths do.
         */
        public void setContent(List<TitleVO> officialList,List<TitleVO> bestChallengeList,int position){
            mList = new ArrayList<List<TitleVO>>();
            mList.add(officialList);
            mList.add(bestChallengeList);
            mPosition = position;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            int layoutId = R.layout.cell_list_title;
            // Only the drasavia tab's best challenge group uses the challenge cell layout; every
            // other combination uses cell_list_title.
            if(mPosition==2 && groupPosition == GROUP_POSITION_BESTCHALLENGE){
                layoutId = R.layout.cell_list_title_challenge;             
            }
            // A fresh view and holder are inflated on every call, so the incoming convertView is
            // never reused.
            CellListTitleViewHolder wrapper = new CellListTitleViewHolder(mContext, mInflater.inflate(layoutId, null), false, true);
            convertView = wrapper.getView();
            convertView.setTag(wrapper);
            
            CellListTitleViewHolder holder = (CellListTitleViewHolder) convertView.getTag();
            // mList must already be set here. An empty or null group returns an unfilled cell, but
            // getRealChildrenCount reports 0 for such groups, so no rows are requested.
            if (mList.get(groupPosition)!=null && mList.get(groupPosition).size() > 0) {
                final TitleVO contentItem = mList.get(groupPosition).get(childPosition);
                holder.setRankTitleVisible(false);
                
                holder.setTitle(contentItem.title);
                holder.setSynopsis(contentItem.subTitle);
                holder.setAuther(contentItem.artistName);
                holder.setThumbnail(contentItem.pathThumbnailm);
                holder.setIconRest(false);
                holder.setIconUp(false);
                holder.setThumbnailIconNew(false);
                holder.setThumbnailIconComplete(false);
                holder.setGenreTextVisiblity(false);
                holder.setOnClick(mContext, contentItem,"plusApp.tag.slcTitle" , true);
            
                // The divider is hidden on the last row. With 3 children, rows 0 and 1 show it and
                // row 2 does not.
                holder.setUnderLineVisible(childPosition < mList.get(groupPosition).size()-1);
            }

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Returns 0 before setContent runs and for a missing section, so that group shows only
            // its header.
            if(mList!=null && mList.get(groupPosition)!=null){
                return mList.get(groupPosition).size();
            }else{
                return 0;
            }
        }

        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            // There are no null checks here. It relies on setContent having supplied a non-null
            // list for this group.
            return mList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
            // Header views are reused. GroupViewHolder caches the child views so that findViewById
            // runs only once per inflated header.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_list_tag_header, null);

                final GroupViewHolder vh = new GroupViewHolder();
                vh.mLayout = (RelativeLayout) convertView.findViewById(R.id.tag_group_cell_layout);
                vh.mTextView = (TextView) convertView.findViewById(R.id.tag_group_cell_text);
                vh.mArrowImageView = (ImageView) convertView.findViewById(R.id.tag_group_cell_arrow);
                convertView.setTag(vh);
            }
            final GroupViewHolder vh = (GroupViewHolder) convertView.getTag();
            // GROUPTITLES[groupPosition] limits groupPosition to 0 or 1, which holds because
            // getGroupCount returns the array length.
            vh.mTextView.setText(mContext.getString(GROUPTITLES[groupPosition], getChildrenCount(groupPosition)));
            // An expanded group shows the close arrow, and a collapsed group shows the open arrow.
            if (isExpanded) {
                vh.mArrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_header_close));
            } else {
                vh.mArrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_header_open));
            }
            return convertView;
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getGroupCount() {
            // Always 2 groups, even when both lists are null or empty.
            return GROUPTITLES.length;
        }

        @Override
        public Object getGroup(final int groupPosition) {
            return null;
        }

        static class GroupViewHolder {
            RelativeLayout mLayout;
            TextView mTextView;
            ImageView mArrowImageView;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }
    }


}

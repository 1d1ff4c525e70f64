/*
 * Shows a selectable list of archive entries inside a frame, backed by three parallel string
 * lists: keys, display labels and terms. setArray builds the inner adapter and attaches it to the
 * list view, so it must run before any of the lookup methods or setCurrentPos, which all go
 * through mListAdapter and throw NullPointerException while it is null. One position indexes all
 * three lists in step, but the row count comes from the key list alone, so the label and term
 * lists must be at least as long.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;

public class ArchiveSelectView extends FrameLayout {

    ListView				mListview;
    ArchiveListAdapter		mListAdapter;
    Context					mContext;

    public ArchiveSelectView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ArchiveSelectView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initView();
    }

    /**
     * Inflates the frame's layout with this view as the parent and attaches it immediately, then
     * finds the list view that setArray fills.
     */
    public void initView() {
        LayoutInflater infService = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infService.inflate(R.layout.archive_select_view_layout, this);

        mListview = (ListView)view.findViewById(R.id.archive_select_view_list);

        View vListCell = infService.inflate(R.layout.archive_select_view_cell_layout, null);
        RelativeLayout root = (RelativeLayout)vListCell.findViewById(R.id.archive_select_view_cell_layout);

    }

    /**
     * Each call builds a fresh adapter over the caller's lists, which it holds without copying,
     * and drops the old one along with its current position.
     */
    public void setArray(List<String> keyList, List<String> strList, List<String> termList) {
        mListAdapter = new ArchiveListAdapter(mContext, keyList, strList, termList);
        mListview.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the key at the position, while getItemStr returns the display label and getTerm the
     * term at the same index.
     */
    public String getItem(int position) {
        return (String)mListAdapter.getItem(position);
    }

    public String getItemStr(int position) {
        return mListAdapter.getItemStr(position);
    }

    public String getTerm(int position) {
        return mListAdapter.getTerm(position);
    }

    /**
     * Only stores the position; the highlight shows up the next time rows are drawn, since nothing
     * here refreshes the list.
     */
    public void setCurrentPos(int cPos) {
        mListAdapter.setCurrentPos(cPos);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListview.setOnItemClickListener(listener);
    }

    public class ArchiveListAdapter extends BaseAdapter {
        Context 		mContext;
        List<String> 	mList;
        List<String> 	mStrList;
        List<String> 	mTermList;

        /**
         * Defaults to 0, so the first row is highlighted until setCurrentPos is called.
         */
        int mCurrentPos;

        public ArchiveListAdapter(Context context, List<String> keyList, List<String> strList, List<String> termList) {
            mList = keyList;
            mContext = context;
            mStrList = strList;
            mTermList = termList;
        }

        @Override
        public int getCount() {
            // Row count comes from the key list only; a shorter label list makes getView throw
            // once it reaches a missing index.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        public String getItemStr(int position) {
            return mStrList.get(position);
        }

        public String getTerm(int position) {
            return mTermList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to click listeners carries no information.
            return 0;
        }

        public void setCurrentPos(int cPos) {
            mCurrentPos = cPos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled, and its holder is stored in the
            // tag so reused rows skip the findViewById lookups.
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.archive_select_view_cell_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.layout = (RelativeLayout)convertView.findViewById(R.id.archive_select_view_cell_layout);
                holder.textview = (TextView)convertView.findViewById(R.id.archive_select_view_cell_text);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The row shows the display label, not the key.
            String key = mStrList.get(position);

            // Only the row whose position equals mCurrentPos gets the transparent background.
            if(mCurrentPos == position) {
                holder.layout.setBackgroundResource(R.drawable.transparent_bg);
            }

            holder.textview.setText(key);

            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout;
            TextView textview;
        }
    }

}

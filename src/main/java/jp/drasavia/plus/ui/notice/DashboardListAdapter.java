/*
 * Supplies notice rows to the ListView from a list that DashboardActivity appends to page by page
 * and clears on a category change. getView reuses recycled row views and keeps a
 * DashboardListItemWrapper in each view's tag. fillContent then sets the title, category, date and
 * new-notice icon without looking the child views up again.
 */
package jp.drasavia.plus.ui.notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.NoticeListVO;

/**
 * dashboard_cell_layout.xml에 의해서 만들어지는 View를
 * ListView에 보여지게 하는 역할을 한다.
 * <p/>
 *
 */
public class DashboardListAdapter extends BaseAdapter {
    private DashboardActivity mActivity;
    private ArrayList<NoticeListVO.NoticeVO> mConetentList = null;

    public DashboardListAdapter(DashboardActivity activity) {
        mActivity = activity;
        mConetentList = new ArrayList<NoticeListVO.NoticeVO>();
    }

    public void addContentList(NoticeListVO.NoticeVO addVo) {
        mConetentList.add(addVo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mActivity.getApplicationContext(), R.layout.dashboard_cell_layout, null);
            DashboardListItemWrapper contentView = new DashboardListItemWrapper(convertView);
            convertView.setTag(contentView);
        }

        // A failure while filling, such as a start date that does not parse as a number, is
        // printed, and the row is still returned.
        try {
            fillContent(position, convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void fillContent(int pos, View view) {
        if (mConetentList != null && mConetentList.size() > 0) {
            DashboardListItemWrapper contentView = (DashboardListItemWrapper) view.getTag();
            NoticeListVO.NoticeVO contentItem = mConetentList.get(pos);

            contentView.setTitle(contentItem.title);
            contentView.setDashboardTitle(contentItem.category);
            contentView.setDate(contentItem.dispStartDate);

            setNewNoticeIconVisibleOnDate(contentView, contentItem.dispStartDate);
        }
    }

    //24 시간 이내에 등록 된 공지사항은 New마크를 띄운다.
    private void setNewNoticeIconVisibleOnDate(DashboardListItemWrapper view, String dispStartDate) {

        // The start date comes as comma-separated fields in yyyy,MM,dd,HH,mm,ss order, so removing
        // the commas gives the same yyyyMMddHHmmss digits as nowDateString.
        String noticeDate = dispStartDate.replaceAll(",", "");
        Date nowDate = new Date();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowDateString = sdf1.format(nowDate);

        Long longNoticeDate = Long.valueOf(noticeDate);
        Long longNowDateString = Long.valueOf(nowDateString);

        // The timestamps are compared as plain numbers, in which one day in the dd digits is worth
        // 1000000. Within one month, 13:00 on day 5 minus 14:00 on day 4 gives 990000, which is
        // under the limit, so the icon shows.
        if (longNowDateString - longNoticeDate < 1000000) {
            view.setVisibilityNewNoticeIcon(View.VISIBLE);
        } else {
            view.setVisibilityNewNoticeIcon(View.GONE);
        }
    }

    public ArrayList<NoticeListVO.NoticeVO> getItemAll() {
        return mConetentList;
    }

    @Override
    public int getCount() {
        return mConetentList != null ? mConetentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mConetentList != null && mConetentList.size() >= position ? mConetentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void clearList() {
        if (mConetentList != null) {
            mConetentList.clear();
        }
    }
}

/*
 * Holds the child views of one notice row so the adapter can fill a recycled row through setters.
 */
package jp.drasavia.plus.ui.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.utils.Utility;

public class DashboardListItemWrapper {
    private TextView mTitleTextView;
    private TextView mDashboardtitle;
    private TextView mDate;
    private ImageView mNoticeIcon;

    public DashboardListItemWrapper(View view) {
        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mDashboardtitle = (TextView) view.findViewById(R.id.dashboard_title);
        mDate = (TextView) view.findViewById(R.id.date_text_view);
        mNoticeIcon = (ImageView) view.findViewById(R.id.new_notice_dashboard);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setDashboardTitle(String title) {
        mDashboardtitle.setText(title);
    }

    public void setDate(String date) {
        // Converts the comma-separated yyyy,MM,dd,HH,mm,ss start date to yyyy.MM.dd HH:mm form,
        // dropping the seconds.
        date = Utility.getDateString(date, "yyyy,MM,dd,HH,mm,ss", "yyyy.MM.dd HH:mm");
        mDate.setText(date);
    }

    public void setVisibilityNewNoticeIcon(int visibility) {
        // Any value other than GONE, VISIBLE or INVISIBLE is ignored, and the icon keeps its
        // current state.
        if (visibility == View.GONE || visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            mNoticeIcon.setVisibility(visibility);
        }
    }
}

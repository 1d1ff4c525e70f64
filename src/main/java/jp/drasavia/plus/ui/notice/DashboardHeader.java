/*
 * Shows the current category as a button label and offers the categories in a choice dialog,
 * reporting the chosen key to DashboardActivity. The activity must call setParent before the
 * button responds. setItems fills the choice list from the first reply only; that call builds the
 * dialog and labels the button with the first category.
 */
package jp.drasavia.plus.ui.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.NoticeListVO;

/**
 * dashboard_view_bar.xml에 의해서 만들어지는 화면
 * 카테고리를 고름으로써 해당 카테고리로 리스트가 세팅된다.
 * <p/>
 *
 */
public class DashboardHeader extends LinearLayout implements View.OnClickListener {

    private TextView mSortingButton;
    private RelativeLayout mSortingButtonLayout;
    /**
     * Display names in the same order as mCategoryList, so one dialog position indexes both.
     */
    private CharSequence[] items;
    private DashboardActivity mParent;
    private AlertDialog sortDialog;
    private List<NoticeListVO.NoticeCategory> mCategoryList;

    public DashboardHeader(Context context) {
        super(context);
        initView();
    }

    public DashboardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setParent(DashboardActivity parent) {
        mParent = parent;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dashboard_view_bar, this);

        mSortingButton = (TextView) view.findViewById(R.id.sorting_button);
        mSortingButtonLayout = (RelativeLayout) view.findViewById(R.id.sorting_button_layout);

        mSortingButtonLayout.setOnClickListener(this);
    }

    private void setItemsArray(List<NoticeListVO.NoticeCategory> categoryList) {
        mCategoryList = categoryList;
        int len = categoryList.size();
        items = new CharSequence[len];
        for (int i = 0; i < len; i++) {
            items[i] = categoryList.get(i).cate;
        }
    }

    public void setItems(List<NoticeListVO.NoticeCategory> categoryList) {
        // Only the first category list is used; later replies leave the dialog and the label as
        // they are.
        if (mCategoryList == null) {
            setItemsArray(categoryList);
            showSortDialog();

            setText(0);
        }
    }

    /**
     * Builds the dialog but does not show it; a pick sets the label from items and passes the
     * matching catekey to changeSortingOption.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                setText(pos);
                mParent.changeSortingOption(mCategoryList.get(pos).catekey);
            }
        });
        sortDialog = builder.create();
    }

    public void setText(String text) {
        mSortingButton.setText(text);
    }

    /**
     * pos must be a valid index into items, which setItemsArray fills.
     */
    public void setText(int pos) {
        mSortingButton.setText(items[pos]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sorting_button_layout) {

            if (mParent != null) {
                // If setItems has not built the dialog yet, it is built here on the first tap and
                // then reused.
                if (sortDialog == null) {
                    showSortDialog();
                    sortDialog.show();
                } else {
                    sortDialog.show();
                }
            }
        }
    }
}

/*
 * Shows help topics as a sectioned list and opens the chosen topic in a web view. onCreate builds
 * the views first, then initData requests the help page list; the response string is parsed into a
 * HelpListVO and handed to the UI thread. There, HelpListAdapter.setContentList flattens the
 * category and help entries into HelpItem rows with section and list positions. getView draws each
 * row from one of two layouts, and onItemClick opens the web view only for help rows, never for
 * category headers.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.HelpListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.list.DrasaviaListView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.du;

public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener
    {
    private DrasaviaListView mListView;
    private HelpListAdapter mListAdapter;
    /**
     * Starts as an empty HelpListVO in initView and is replaced by the parsed response on the UI
     * thread.
     */
    private HelpListVO mHelpList;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        // initView must run first: initData shows mProgress at once, and its callback later writes
        // into mListAdapter.
        initView();
        initData();
        }

    @Override
    protected void onResume()
        {
        super.onResume();
        // Logged on every resume, so coming back from a help page counts again.
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.HelpList);
        }

    private void initView()
        {
        setActionBarTitle(R.string.pages_help);
        setContentView(R.layout.setting_help);
        mListView = (DrasaviaListView)findViewById(R.id.section_list);
        mListView.setOnItemClickListener(this);
        mProgress = (ProgressBar)findViewById(R.id.progress_bar);
        mListAdapter = new HelpListAdapter(getApplicationContext());
        mListView.setAdapter(mListAdapter);
        mHelpList = new HelpListVO();
        }

    private void initData()
        {
        // The bar stays visible until onComplete hides it; onError only logs.
        mProgress.setVisibility(View.VISIBLE);
        ApiUtil.getIns().getHelpPageList(new Api.IResponseListener()
            {
            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery)
                {
                du.d("getHelpPageList onError");
                }

            @Override
            public void onComplete(String ret, @Nullable Object delivery)
                {
                // The response is parsed on the callback's thread; only the field swap and the
                // adapter update are posted to the UI thread, because they touch views.
                final HelpListVO vo = new HelpListVO(ret);
                runOnUiThread(new Runnable()
                    {
                    @Override
                    public void run()
                        {
                        mHelpList = vo;
                        mProgress.setVisibility(View.INVISIBLE);
                        mListAdapter.setContentList(mHelpList);
                        }
                    });
                }
            });
        }

    class HelpItem extends DrasaviaListView.DrasaviaListItem
        {
        /**
         * Defaults to empty; section headers are built with "" here, so only help rows carry a
         * URL.
         */
        public String webviewURL = "";
        public String title = "";

        public HelpItem(int type, String section, String webviewURL)
            {
            super(type, section);
            this.webviewURL = webviewURL;
            // title copies section, so both hold the same text; onItemClick passes title on as the
            // web view's title.
            this.title = section;
            }
        }

    class HelpListAdapter extends DrasaviaListView.DrasaviaListAdapter
        {
        public HelpListAdapter(Context context)
            {
            super(context);
            }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
            {
            // Every row in this adapter is a HelpItem, because setContentList is the only place
            // rows are added here.
            HelpItem item = (HelpItem)getItem(position);

            // A new view takes its layout from the item type, and the tag records which layout was
            // inflated; binding below follows the tag, so a reused view keeps the layout it was
            // first built with.
            if(convertView == null)
                {
                // type 1 is a section header
                if(item.type == HelpItem.SECTION)
                    {
                    convertView = View.inflate(getContext(), R.layout.setting_help_section_item, null);
                    convertView.setTag("section");
                    }
                else
                    {
                    convertView = View.inflate(getContext(), R.layout.notice_item_layout, null);
                    convertView.setTag("item");
                    }
                }

            if(convertView.getTag().equals("section"))
                {
                TextView titleTextView = (TextView)convertView.findViewById(R.id.header_title);
                // For headers, item.section holds the category name.
                titleTextView.setText(item.section);
                }
            else if(convertView.getTag().equals("item"))
                {
                TextView titleTextView = (TextView)convertView.findViewById(R.id.item_title);
                // For help rows, item.section holds the help title, passed in as the section
                // argument.
                titleTextView.setText(item.section);
                }
            return convertView;
            }

        public void setContentList(HelpListVO list)
            {
            // Clearing first makes a repeated call replace the list rather than append to it.
            clear();

            int position = 0;
            int sectionCnt = 0;
            int cnt = 0;
            int total = 0;

            sectionCnt = list.getTitleCount();
            total = list.getTotalCount();

            HelpListVO.HelpVO contentItem;
            HelpItem item;

            // The title count is given to prepareSections before the loop, so that count is known
            // ahead of any onSectionAdded call.
            prepareSections(sectionCnt);

            // Example: entries [category A, help x, help y, category B, help z] give rows
            // (section, list) A(0,0), x(0,1), y(0,2), B(1,3), z(1,4).
            for(int i = 0; i < total; i++)
                {
                contentItem = list.getHelpVO(i);
                // type 0 entries are category titles
                if(contentItem.type == HelpListVO.TYPE_CATEGORY)
                    {
                    // The first entry does not advance the section, so a list that opens with a
                    // category puts it at section 0.
                    if(i != 0) position++;
                    item = new HelpItem(HelpItem.SECTION, contentItem.category, "");
                    item.sectionPosition = position;
                    // cnt counts every row, headers included, so listPosition equals the row's
                    // index in the adapter.
                    item.listPosition = cnt++;

                    onSectionAdded(item, position);
                    add(item);
                    }
                else
                    {
                    item = new HelpItem(HelpItem.ITEM, contentItem.title, contentItem.webviewURL);
                    item.sectionPosition = position;
                    item.listPosition = cnt++;
                    add(item);
                    }
                }

            // Only one refresh is sent, after every row has been added.
            notifyDataSetChanged();
            }
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        // Skips taps while the adapter is still empty.
        if(mListAdapter != null && mListAdapter.getCount() > 0)
            {
            HelpItem item = (HelpItem)mListAdapter.getItem(position);
            // Category header rows are ignored; only help rows open a page.
            if(item.type == HelpItem.ITEM)
                {
                ActivityUtil.startActivityWebviewNoAuth(getApplicationContext(), item.webviewURL, item.title);
                }
            }
        }
    }

/*
 * Shows a list of apps fetched from the server, tapping one opens it or falls back to a browser
 * page. onCreate builds the list view first and only then requests the data. The response is
 * parsed into an AppItemListVO, kept in mVO and wrapped in an AppListAdapter on the UI thread. Row
 * clicks read the same mVO that the adapter renders, so the tapped position matches the row shown.
 * finish() nulls the list view so that a response arriving later is ignored.
 */
package jp.drasavia.plus.ui.applist;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.AppItemListVO;
import jp.drasavia.plus.data.SettingItemVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private View mHeaderLineView;
    private ListView mListView;
    private AppItemListVO mVO;
    private AppListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.AppList);
    }

    private void initView() {
        setActionBarTitle(R.string.pages_applist);
        setContentView(R.layout.common_list_layout);
        mHeaderLineView = findViewById(R.id.diver_top_line);
        mHeaderLineView.setVisibility(View.GONE);
        mListView = (ListView) this.findViewById(R.id.common_content_list);
        mListView.setOnItemClickListener(this);
        // Below Honeycomb the list gets a transparent row selector, so no highlight shows on
        // press.
        if (DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            mListView.setSelector(R.color.transparent);
        }
    }

    private void initData() {
        ApiUtil.getIns().getAppItemList(new Api.IResponseListener() {

            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                // Parsing happens here in the callback, and only the view updates are posted to
                // the UI thread.
                AppItemListVO vo = new AppItemListVO(ret);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // mListView is null once finish() has run, so a response arriving after
                        // the screen closes is dropped.
                        if (mListView == null) return;
                        mVO = vo;
                        mAdapter = new AppListAdapter(getApplicationContext(), vo);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(ConnectState code, String massage, String ret, @Nullable Object delivery) {
                ToastUtil.showJsonMessage(massage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeat taps are ignored when this check fails.
        if(!DrasaviaUtil.enableClickFastCheck()) return;
        // The row position is appended to the event name, so row 2 logs
        // "plusCommonApp.Other.drasaviaApps2".
        NClickUtil.nclick("plusCommonApp.Other.drasaviaApps" + position,"","","");
        // mVO is set only in the response callback, and rows exist only after that, so it is
        // non-null here.
        SettingItemVO vo = mVO.getItem(position);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.memo3 + "execute"));
        // The same check in AppListAdapter decides the download icon, so the icon shows on exactly
        // the rows that take the browser branch.
        if (ActivityUtil.isIntentRecieve(intent)) {
        	// NEW_TASK is needed because the launch goes through the application context rather
        	// than this activity.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else {
            ActivityUtil.startActivityBrowser(getApplicationContext(), vo.bannerLink1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        mAdapter = null;
        mListView = null;
    }
}

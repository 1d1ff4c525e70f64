/*
 * Shows a list of expiring balances, coin entries from the purchase history request and key
 * entries from the master key request, with an icon, count, unit and time left on each row.
 * onCreateView inflates the shared list layout and calls initData, which issues the key request
 * only after the history response arrives, so both sources are in the shared mapList before the
 * adapter receives it. Each entry is a map with "type" (1 for coins, 2 for keys), "count" and
 * "expireTime". fillContent reads those keys back, and getLimitPeriod turns the expiry into a
 * remaining-time label and colour.
 */
package jp.drasavia.plus.ui.billing.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.CommonTextView;
import jp.drasavia.utils.StringUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketLimitListFragment extends BaseFragment {
    /**
     * Passed as the third argument of getPurchasedHistoryInfo in initData, after the history type
     * and start number.
     */
    private static final int GET_ALL_HIST_ITEMS    = 0;

    private TextView mHeaderTextView;
    private View mDiverLineView;

    private LimitHistListAdapter mAdapter;
    private Context mContext;
    private ListView mListView;
    /**
     * Read from the "histtype" argument in onCreate and forwarded unchanged to the history
     * request.
     */
    private int mHistType;
    /**
     * Never changed after this, so every load asks the history request to start from 0.
     */
    private int startNo = 0;
    /**
     * Reassigned to a fresh HashMap for every entry before it is added, so each row in mapList is
     * a separate map.
     */
    HashMap<String, Object> map;
    /**
     * Rows shared by both response callbacks: initData replaces it, the history callback appends
     * type 1 rows, the key callback appends type 2 rows and then hands this same list to the
     * adapter.
     */
    ArrayList<HashMap<String, Object>> mapList;
    LinearLayout mMainLinearLayout;

    /**
     * onCreate reads "histtype" from getArguments(), and the shown code sets that Bundle only
     * here, so instances must be created through this factory.
     */
    public static final TicketLimitListFragment newInstance(int histtype) {
        TicketLimitListFragment fragment = new TicketLimitListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("histtype",histtype);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHistType = getArguments().getInt("histtype");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the callbacks, fillContent and getLimitPeriod, which load strings and colours
        // from it after the request returns.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.common_list_layout, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.g_94));
        mDiverLineView = v.findViewById(R.id.diver_line);
        // The divider stays visible while loading and when no rows come back; it is hidden once
        // rows exist.
        mDiverLineView.setVisibility(View.VISIBLE);
        mHeaderTextView = (TextView)v.findViewById(R.id.header_text);
        // getCount returns 0 until setContentList supplies a list, so the list starts empty.
        mAdapter = new LimitHistListAdapter(getActivity());

        mListView = ((ListView)v.findViewById(R.id.common_content_list));
        mListView.setAdapter(mAdapter);
        mListView.setFooterDividersEnabled(true);

        mMainLinearLayout = (LinearLayout)v.findViewById(R.id.common_content_list_layout);

        // Runs on every view creation, so recreating the view starts a fresh pair of requests and
        // a new mapList.
        initData();

        return v;
    }

    private void initData() {
        mapList = new ArrayList();
        // The key request is sent from inside this success callback, so the two requests always
        // run in order and the key rows follow the history rows in the list. If the history
        // request fails, only a toast with the server message appears and the key request is never
        // sent.
        ApiUtil.getIns().getPurchasedHistoryInfo(mHistType, startNo, GET_ALL_HIST_ITEMS, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                try {
                    JSONObject jsonObj = new JSONObject(ret);
                    JSONArray json = jsonObj.getJSONObject("data").getJSONArray("list");
                    // Each element of data.list becomes a type 1 row whose count is its "balance"
                    // value.
                    for(int i = 0; i < json.length(); i++ ){
                        map = new HashMap();
                        map.put("type", 1);
                        map.put("count", ((JSONObject)json.get(i)).get("balance"));
                        map.put("expireTime", ((JSONObject)json.get(i)).get("expireTime"));
                        mapList.add(map);
                    }

                    ApiUtil.getIns().getMasterKeyUrl(new Api.IResponseListener() {
                        @Override
                        public void onComplete(String ret, @Nullable Object delivery) {
                            try {
                                JSONObject master = new JSONObject(ret).getJSONObject("data");
                                // isNull is true both when "expirekey" is absent and when it holds
                                // JSON null, and then no key rows are added.
                                if(!master.isNull("expirekey")) {
                                    JSONArray keyArray = master.getJSONArray("expirekey");
                                    int count = keyArray.length();
                                    for(int i = 0; i < count; i++ ){
                                        map = new HashMap();
                                        map.put("type", 2);
                                        map.put("count", keyArray.getJSONObject(i).get("kcnt"));
                                        map.put("expireTime", keyArray.getJSONObject(i).get("expire"));
                                        mapList.add(map);
                                    }
                                }
                            } catch (Exception e) {
                                // A parsing error in the key response is only logged; the history
                                // rows already collected are still shown below.
                                ThrowableExtension.printStackTrace(e);
                            }
                            // Runs even if key parsing failed. With no rows, the header shows the
                            // no_limit_items text; otherwise the header and divider are hidden and
                            // the rows are shown.
                            if (mapList.size() == 0) {
                                mHeaderTextView.setText(mContext.getResources().getText(R.string.no_limit_items));
                                mHeaderTextView.setVisibility(View.VISIBLE);
                            } else {
                                 mDiverLineView.setVisibility(View.GONE);
                                 mHeaderTextView.setVisibility(View.GONE);
                                 mListView.setAdapter(mAdapter);
                                 mAdapter.setContentList(mapList);
                                 mAdapter.notifyDataSetChanged();
                            }

                            // Adds a caption footer (ticket_limit_term_caption, 12 size, 136dp
                            // bottom padding) whether or not any rows were found.
                            CommonTextView commonTextView = new CommonTextView(mContext);
                            commonTextView.initLinearLayout()
                                            .setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                            .setTitle(R.string.ticket_limit_term_caption).setSize(12)
                                            .setTextColor(R.color.g_50).setVisibleUnderLine(false)
                                            .setPaddingDp(16,10,16,136)
                                            .setCustomBackGroundColor(R.color.g_94);
                            mListView.addFooterView(commonTextView);
                        }

                        @Override
                        public void onError(ConnectState status, String ret, String errorCode, @Nullable Object delivery) {
                        }
                    });
                } catch (Exception e) {
                    // A history response without data.list is logged here, and the key request,
                    // header update and footer are all skipped.
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(ConnectState status, String ret, String errorCode, @Nullable Object delivery) {
                ToastUtil.showJsonMessage(ret);
            }
        });

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds the map rows to ticket_limit_cell_layout cells and shows nothing until setContentList
     * supplies a list.
     */
    public class LimitHistListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the list reference passed to setContentList, the fragment's mapList, rather than a
         * separate copy made here.
         */
        private ArrayList mLimitMapList = null;

        public LimitHistListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (mLimitMapList != null)?mLimitMapList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh ;
            // A cell is inflated and its four views are cached in a ViewHolder tag only when no
            // recycled view is passed. Recycled cells reuse their holder, and fillContent rewrites
            // each field.
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.ticket_limit_cell_layout, null);
                vh = new ViewHolder();
                vh.mTicketImageView = (ImageView)convertView.findViewById(R.id.ticket_image);
                vh.mCountTextView = (TextView)convertView.findViewById(R.id.ticket_count_text);
                vh.mLimitTimeTextView = (TextView)convertView.findViewById(R.id.ticket_limit_info_text);
                vh.mUnitTextView = (TextView)convertView.findViewById(R.id.ticket_unit_text);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }

            fillContent(vh,position);
            return convertView;
        }

        public void setContentList(ArrayList mapList) {
            // Stores the list and redraws immediately, so callers need not notify separately.
            mLimitMapList = mapList;
            notifyDataSetChanged();
        }

        public void clearList(){

        }

        /**
         * count is cast to Integer and expireTime to Long, matching how org.json parses numbers:
         * values within int range become Integer, larger ones such as epoch milliseconds become
         * Long. Any cast or lookup failure is caught and logged, and the cell is left as it was.
         */
        private void fillContent(ViewHolder vh, int position) {
            try {
                int value = 0;
                Long limitPeriod;
                value = (Integer)((HashMap) mLimitMapList.get(position)).get("count");
                limitPeriod = (Long)((HashMap) mLimitMapList.get(position)).get("expireTime");
                int type = (Integer)((HashMap) mLimitMapList.get(position)).get("type");

                // Type 1 shows the coin icon; any other type shows the master key icon.
                vh.mTicketImageView.setImageResource((type == 1)?R.drawable.coin : R.drawable.articlelist_ticketpopup_masterkey);

                // The count is formatted by StringUtil and inserted into the unit_number string;
                // the unit text is coin for type 1 and ticket otherwise.
                vh.mCountTextView.setText(getResources().getString(R.string.unit_number, StringUtil.getNumberFormatString(value)));
                vh.mUnitTextView.setText(getResources().getString((type == 1)? R.string.unit_coin : R.string.unit_ticket));

                // getLimitPeriod also sets this view's text colour, so colour and text are chosen
                // together.
                vh.mLimitTimeTextView.setText(getLimitPeriod(vh.mLimitTimeTextView, limitPeriod.longValue()));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Picks the unit by testing the smallest first: under 60 seconds gives a fixed seconds string,
     * under 60 minutes the minute count, under 24 hours the hour count, otherwise whole days. All
     * but the day case use primaryDark; days use g_60. Example: an expiry 90 minutes away gives
     * 5400 seconds, 90 minutes and 1 hour, so the hour string with 1. An expiry at or before now
     * returns the empty string and leaves the colour unchanged.
     */
    public String getLimitPeriod(TextView tv, long limitPeriod) {
        // 현재 시간 가져오기
        String period = "";
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();

        // 지금 시간, 기간이 끝나는 시간의 간격 구하기
        long interval = limitPeriod - now;
        if (interval > 0) {
            // Each value is the whole interval truncated to that unit, not a remainder: 26 hours
            // gives days 1 and hours 26.
            long days = TimeUnit.MILLISECONDS.toDays(interval);
            long hours = TimeUnit.MILLISECONDS.toHours(interval);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(interval);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(interval);

            if (seconds < 60) {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.primaryDark));
                period = mContext.getResources().getString(
                        R.string.inbox_limit_interval_second);
            } else if (minutes < 60) {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.primaryDark));
                period = mContext.getResources().getString(
                        R.string.inbox_limit_interval_minute, minutes);
            } else if (hours < 24) {
                tv.setTextColor(mContext.getResources().getColor(
                        R.color.primaryDark));
                period = mContext.getResources().getString(
                        R.string.inbox_limit_interval_hour, hours);
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.g_60));
                period = mContext.getResources().getString(
                        R.string.inbox_limit_interval_day, days);
            }
        }

        return period;
    }

    /**
     * Holds the four views of one cell and is stored as the cell's tag in getView, so recycled
     * cells skip findViewById.
     */
    public class ViewHolder {
        ImageView mTicketImageView;
        TextView mCountTextView;
        TextView mLimitTimeTextView;
        TextView mUnitTextView;
    }
}

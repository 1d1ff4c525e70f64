/*
 * Adapter for purchase and point history rows. setPurchaseContentList appends each page's products
 * to items and keeps the latest PurchaseVO. That object's status picks the cell layout and its
 * histStatus picks gained or used wording. getView inflates a cell through getDispTypeView when no
 * recycled view is given, then fillContent writes one item into the cell's ViewHolder, with
 * setDate formatting the registration time.
 */
package jp.drasavia.plus.ui.billing.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.PurchaseVO;
import jp.drasavia.plus.ui.billing.common.PurchaseConstants;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.StringUtil;

public class PurchaseItemsAdapter extends BaseAdapter {

    private Context mContext;
    private PurchaseVO mVO;
    /**
     * Rows from every page appended so far. Only clear empties it.
     */
    private List<PurchaseVO.PurchaseItemsVO> items;

    public PurchaseItemsAdapter(Context c){
        mContext = c;
        items = new ArrayList<PurchaseVO.PurchaseItemsVO>();
    }

    @Override
    public int getCount() {return items.size();}

    @Override
    public Object getItem(int i) { return items.get(i);}

    /**
     * Appends rather than replaces, so successive pages build up. A null list or null products
     * leaves the adapter unchanged. mVO is overwritten on each call, so all rows are drawn with
     * the latest page's status and histStatus.
     */
    public void setPurchaseContentList(PurchaseVO list){
        if ( list ==null || list.products == null ){
            return;
        }

        mVO = list;
        for ( int i=0; i<list.products.size(); i++ ){
            items.add(list.products.get(i));
        }

    }
    @Override
    public long getItemId(int i) {return 0;}

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view keeps the layout chosen when it was inflated and is refilled through its
        // ViewHolder tag.
        if(view == null) {
            view = getDispTypeView(i%2==0);
        }
        ViewHolder vh = (ViewHolder)view.getTag();
        fillContent(vh, i);

        return view;
    }

    public void clear(){
        // mVO is kept, so later cells still use the last page's settings.
        if ( items == null ) return;
        items.clear();
    }

    /**
     * Needs mVO to be set, which holds whenever getView runs because items only grow through
     * setPurchaseContentList. Status 0 inflates the store cell with image, price and sale fields.
     * Any other status inflates the history cell, which has only point, date and description
     * views, so the other ViewHolder fields stay null.
     */
    public View getDispTypeView(boolean isEven){
        View view;

        if (mVO.status == 0 ) {
            view = View.inflate(mContext, R.layout.puchase_items_cell, null);
            ViewHolder vh = new ViewHolder();
            vh.mPuchase_history_layout = (RelativeLayout) view.findViewById(R.id.puchase_items_cell_layout);
            vh.mPointCntImageView = (ImageView) view.findViewById(R.id.point_image);
            vh.mPonintCntTextView = (TextView) view.findViewById(R.id.point_text);
            vh.mPriceTextView = (TextView) view.findViewById(R.id.price_text);
            vh.mDescriptBonusTextView  = (TextView)(view.findViewById(R.id.decript_bonus_text));
            vh.mDescriptEventTextView  = (TextView)(view.findViewById(R.id.decript_event_text));
            vh.mSalePriceTextView = (TextView) view.findViewById(R.id.sale_price_text);
            view.setTag(vh);
        } else {
            view = View.inflate(mContext, R.layout.puchase_hist_list_cell, null);
            ViewHolder vh = new ViewHolder();
            vh.mPuchase_history_layout = (RelativeLayout) view.findViewById(R.id.puchase_history_layout);
            vh.mPonintCntTextView = (TextView) view.findViewById(R.id.hist_point);
            vh.mRegDtTextView = (TextView) view.findViewById(R.id.hist_regdt);
            vh.mDescriptBonusTextView  = (TextView)(view.findViewById(R.id.hist_desc));
            view.setTag(vh);
        }

        return view;
    }

    /**
     * Caches a cell's child views in its tag so rebinding skips findViewById. Which fields are set
     * depends on the inflated layout.
     */
    public class ViewHolder {
        RelativeLayout mPuchase_history_layout;
        ImageView mPointCntImageView;
        TextView mPonintCntTextView;
        TextView mPriceTextView;
        TextView mDescriptBonusTextView;
        TextView mDescriptEventTextView;
        TextView mSalePriceTextView;
        TextView mRegDtTextView;
    }

    private void fillContent(ViewHolder vh, int position){
        // An exception while binding is logged rather than thrown, leaving the row partly filled.
        try {
            fillContentForType(vh, position);
        } catch(Exception e){
            Log.e("【MessageItemsAdapter】", e.getMessage());
        }
    }

    public void fillContentForType(final ViewHolder vh, final int position){
        PurchaseVO.PurchaseItemsVO vo = items.get(position);
        // The store branch fills image, name, price, description and event sale text. The other
        // branch fills the date, points and history description.
        if ( mVO.status == PurchaseConstants.PURCHASE_BUY_COIN_TYPE ){
            DefaultImageLoader.getInstance().displayImage(vo.thumb, vh.mPointCntImageView);
            vh.mPonintCntTextView.setText(vo.name);
            vh.mPriceTextView.setText(mContext.getResources().getString(R.string.item_price_text, StringUtil.getNumberFormatString(vo.price)));
            // A null or empty description hides the bonus line.
            if ("".equals(vo.desc) || vo.desc == null){
                vh.mDescriptBonusTextView.setVisibility(View.GONE);
            } else {
                vh.mDescriptBonusTextView.setText(vo.desc);
                vh.mDescriptBonusTextView.setVisibility(View.VISIBLE);
            }

            // Event items show their event description and event price, and other items hide both.
            if (vo.isEvent) {
                vh.mDescriptEventTextView.setText(vo.evtDescription);
                vh.mDescriptEventTextView.setVisibility(View.VISIBLE);
                vh.mSalePriceTextView .setText(mContext.getResources().getString(R.string.item_sale_price_text, StringUtil.getNumberFormatString(vo.evtPrice)));
                vh.mSalePriceTextView.setVisibility(View.VISIBLE);
            } else {
                vh.mDescriptEventTextView.setVisibility(View.GONE);
                vh.mSalePriceTextView.setVisibility(View.GONE);
            }
            // Row colour alternates by the item's isEven flag, not by list position.
            if (vo.isEven) {
                vh.mPuchase_history_layout.setBackgroundColor(mContext.getResources().getColor(R.color.g_98));
            } else {
                vh.mPuchase_history_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            vh.mRegDtTextView.setText(setDate(vo.regdt));
            // Gained points use the get_point_cnt format and the primary colour. Every other
            // histStatus uses the used format and colour.
            if ( mVO.histStatus == PurchaseConstants.PURCHASE_GET_POINT_HIST_TYPE){
                vh.mPonintCntTextView.setText(mContext.getResources().getString(R.string.get_point_cnt, StringUtil.getNumberFormatString(vo.histPoint)));
                vh.mPonintCntTextView.setTextColor(mContext.getResources().getColor(R.color.primary));
            } else {
                vh.mPonintCntTextView.setText(mContext.getResources().getString(R.string.used_point_cnt, StringUtil.getNumberFormatString(vo.histPoint)));
                vh.mPonintCntTextView.setTextColor(mContext.getResources().getColor(R.color.novel_common));
            }

            if (vo.isEven) {
                vh.mPuchase_history_layout.setBackgroundColor(mContext.getResources().getColor(R.color.g_98));
            } else {
                vh.mPuchase_history_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            vh.mDescriptBonusTextView.setText(vo.histDesc);
        }
    }

    /**
     * Turns epoch milliseconds into year.month.day hour:minute in the device's default time zone.
     * The parts after the year go through DisplayUtil.pad.
     */
    public String setDate(long date) {
        String result;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR));
        builder.append(".");
        // Calendar.MONTH counts from 0, so January becomes 1.
        builder.append(DisplayUtil.pad(calendar.get(Calendar.MONTH) + 1));
        builder.append(".");
        builder.append(DisplayUtil.pad(calendar.get(Calendar.DAY_OF_MONTH)));
        builder.append(" ");
        // HOUR_OF_DAY gives the 24-hour clock, from 0 to 23.
        builder.append(DisplayUtil.pad(calendar.get(Calendar.HOUR_OF_DAY)));
        builder.append(":");
        builder.append(DisplayUtil.pad(calendar.get(Calendar.MINUTE)));
        result = builder.toString();
        return result;
    }
}

/*
 * Binds genre or search result titles (TitleVO) into CellListTitleViewHolder rows of a
 * RecyclerView. Each adapter is fixed to one mode at construction (store, best challenge, or
 * neither), and every bind uses those two flags to choose the thumbnail, synopsis, good-count and
 * click setup. Callers supply rows through addContentList, which appends, or setContesntList,
 * which replaces, and both notify the view. clear() is for teardown: it drops the context and the
 * list, after which getItemCount reports 0.
 */
package jp.drasavia.plus.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.utils.DisplayUtil;

public class ResultAdapter extends RecyclerView.Adapter  {
    private Context mContext;
    private List<TitleVO> mContentList;
    private LayoutInflater mInflater;
    private boolean isStore;

    private boolean isBestCallenge;
    private String mTitleClickNclickKey;

    /**
     * If both flags are true, the isStore branches decide the thumbnail and synopsis, while isBest
     * still decides the good-count calls.
     */
    public ResultAdapter(Context context, boolean isStore, boolean isBest, String titleClickNclickKey) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.isStore = isStore;
        isBestCallenge = isBest;
        mContentList = new ArrayList<>();
        mTitleClickNclickKey = titleClickNclickKey;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellListTitleViewHolder holder;
        // All rows share one layout and holder type, so viewType is ignored; both mode flags are
        // passed on to the holder.
        holder = new CellListTitleViewHolder(mContext, mInflater.inflate(R.layout.cell_list_title,parent,false),this.isStore, this.isBestCallenge);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CellListTitleViewHolder titleHolder = (CellListTitleViewHolder)holder;

        try{
            // The position is only read when the list has items; with an empty list, nothing is
            // bound.
            if(mContentList != null && mContentList.size() > 0 ) {
                titleHolder.setRankTitleVisible(false);
                final TitleVO contentItem = mContentList.get(position);
                titleHolder.setTitle(contentItem.title);
                if(!isStore){
                    titleHolder.setSynopsis(contentItem.subTitle);
                    titleHolder.setSynopsisVisible(true);
                }else{
                    titleHolder.setSynopsisVisible(false);
                }
                titleHolder.setAuther(contentItem.artistName);

                // Store rows get a fixed 70x100 dp thumbnail from pathThumbnail. Other
                // non-challenge rows use the square pathThumbnailSq stretched with FIT_XY.
                // Best-challenge rows use pathThumbnail at the holder's default size.
                if(isStore){
                    titleHolder.setThumbnailSize(DisplayUtil.dpToPx(70, mContext), DisplayUtil.dpToPx(100, mContext));
                    titleHolder.setThumbnail(contentItem.pathThumbnail);
                }else if(!isBestCallenge){
                    titleHolder.setThumbnail(contentItem.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
                }else{
                    titleHolder.setThumbnail(contentItem.pathThumbnail);
                }
                titleHolder.setIconRest(false);
                titleHolder.setIconUp(false);
                titleHolder.setGenreTextVisiblity(false);
                titleHolder.setThumbnailIconNew(false);
                titleHolder.setThumbnailIconComplete(false);

                if(!isBestCallenge){
                    titleHolder.setGoodCountVisible(false);
                }else{
                    titleHolder.setGoodCount(contentItem.goodcount);
                }

                // isIconNew takes precedence. Otherwise isIconComplete selects OneShot when
                // isIconOneShot is also set, and Complete when it is not. An item with only
                // isIconOneShot set gets Default.
                if(contentItem.isIconNew){
                    titleHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.New, null);
                }else if(contentItem.isIconComplete){
                    if(contentItem.isIconOneShot){
                        titleHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.OneShot, null);
                    }else{
                        titleHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.Complete, null);
                    }
                }else{
                    titleHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.Default, null);
                }
                // The third argument is true only outside best-challenge mode.
                titleHolder.setGoodCountView(mContext, !isStore, isBestCallenge?false:true);

                titleHolder.setOnClick(mContext, contentItem, mTitleClickNclickKey, isStore);

            }
        }catch (Exception e){
            // A failure while binding one row is printed, and the row keeps whatever was set
            // before the failure, so the list does not crash.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mContentList != null ? mContentList.size():0;
    }

    /**
     * Once clear() has nulled the list, nothing is added, but the view is still notified.
     */
    public void addContentList(List<TitleVO> list){
        if(mContentList!=null){
            mContentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every row at once; the same null-list rule as addContentList applies.
     */
    public void setContesntList(List<TitleVO> list){
        if(mContentList!=null){
            mContentList.clear();
            mContentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike clearList, this does not notify the RecyclerView, and it leaves the adapter with no
     * list or context.
     */
    public void clear(){
        mContext = null;
        mContentList.clear();
        mContentList = null;
    }

    /**
     * Empties the rows but keeps the list object, so later add and set calls still work.
     */
    public void clearList(){
        if(mContentList!=null){
            mContentList.clear();
        }
        notifyDataSetChanged();
    }
}

/*
 * Binds each app entry of an AppItemListVO to a reusable row view. Each row shows a banner image,
 * a title and a description. A download icon appears only when no installed activity handles the
 * entry's view intent. This matches the case where AppListActivity opens a browser on tap instead.
 */
package jp.drasavia.plus.ui.applist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.AppItemListVO;
import jp.drasavia.plus.data.SettingItemVO;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class AppListAdapter extends BaseAdapter {

    private Context mContext;
    private AppItemListVO mVO;

    public AppListAdapter(Context context, AppItemListVO vo) {
        mContext = context;
        mVO = vo;
    }

    @Override
    public int getCount() {
        return mVO.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mVO.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and kept in the tag, so recycled rows skip the lookups.
        if (v == null) {
            v = View.inflate(mContext, R.layout.applist_cell_layout, null);
            ViewHolder vh = new ViewHolder();
            vh.mImageView = (ImageView) v.findViewById(R.id.appbanner_image);
            vh.mTitleTextView = (TextView) v.findViewById(R.id.appbanner_title);
            vh.mDescTextView = (TextView) v.findViewById(R.id.appbanner_desc);
            vh.mDownloadIconView = (ImageView) v.findViewById(R.id.appbanner_download);
            v.setTag(vh);
        }
        ViewHolder vh = (ViewHolder) v.getTag();
        fillContent(vh, position);
        return v;
    }

    private void fillContent(ViewHolder vh, int position) {
        SettingItemVO vo = mVO.getItem(position);
        DefaultImageLoader.getInstance().displayImage(vo.bannerImgUrl, vh.mImageView);
        vh.mTitleTextView.setText(vo.memo);
        vh.mDescTextView.setText(vo.memo2);
        // The URI is memo3 with "execute" appended, built the same way as in
        // AppListActivity.onItemClick.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.memo3 + "execute"));
        if (ActivityUtil.isIntentRecieve(intent)) {
            // INVISIBLE rather than GONE keeps the icon's space, so row layouts stay aligned.
            vh.mDownloadIconView.setVisibility(View.INVISIBLE);
        } else {
            vh.mDownloadIconView.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder {
        ImageView mImageView;
        TextView mTitleTextView;
        TextView mDescTextView;
        ImageView mDownloadIconView;
    }
}

/*
 * Builds the expanded panel of prior articles and the two cell types it and its collapsed form
 * use. The panel view is built from the layout in its constructor, then initData stores the
 * article, permission, read, state and download data and setData turns each prior article into an
 * open cell inside the inner linear layout. The collapsed cell shows one thumbnail and an article
 * count, and tapping it, like tapping the panel's close area, calls priorToggle on the hosting
 * ArticleListMainActivity. Each open cell picks its subtitle, title colour, thumbnail tint, title
 * weight and dog-ear from the data it is given, and tapping it opens DetailMainActivity for a
 * result.
 */
package jp.drasavia.plus.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class ArticleListFragmentPriorView extends RelativeLayout {

    /**
     * Host activity, cast from the constructor context, so this view can only be created with an
     * ArticleListMainActivity or the cast throws ClassCastException.
     */
    ArticleListMainActivity mActivity;
    List<ArticleVO> mPriorList;
    ArticlePermissionListVO mPermissionListVO;
    List<ArticleState> mReadList;
    ArticleState mArticleState;
    List<DownloadArticle> mDownloadArticleList;
    List<DownloadArticle> mDownloadList;

    /**
     * Root view of the inflated panel layout.
     */
    LinearLayout mPriorOpenArea;
    /**
     * Container that setData clears and refills with one open cell per prior article.
     */
    LinearLayout mPriorOpenLayout;
    TextView mCloseButton;
    RelativeLayout mCloseButtonLayout;

    public ArticleListFragmentPriorView(Context context) {
        super(context);
        mActivity = (ArticleListMainActivity) context;
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout to this view, so the returned view is
     * this and the lookups below search its children.
     */
    public void initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_article_list_prior_open, this);
        mPriorOpenArea = (LinearLayout) view.findViewById(R.id.article_list_prior_open_area);
        mPriorOpenLayout = (LinearLayout) view.findViewById(R.id.article_list_prior_open);
        mCloseButton = (TextView) view.findViewById(R.id.articlelist_header_prior_button_close);
        mCloseButtonLayout = (RelativeLayout) view.findViewById(R.id.articlelist_header_prior_button_close_layout);
        // The whole close-button area takes the tap, not only the text, and hands the open or
        // closed switch back to the activity.
        mCloseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.priorToggle();
            }
        });
    }

    /**
     * The lists are kept by reference, not copied, and setData is run right away, so callers must
     * call this before setData is used alone.
     */
    public void initData(List<ArticleVO> priorList, ArticlePermissionListVO permissionListVO, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadArticleList) {
        mPriorList = priorList;
        mPermissionListVO = permissionListVO;
        mReadList = readList;
        mArticleState = articleState;
        mDownloadArticleList = downloadArticleList;
        setData();
    }

    public void setData() {
        // Clearing first lets setData run again without leaving the previous cells in place.
        mPriorOpenLayout.removeAllViews();
        for (ArticleVO articleVO : mPriorList) {
            // The permission map is keyed by article number; a missing entry gives null, which the
            // open cell treats as not bought.
            ArticlePermissionListVO.ArticlePermissionVO permissionVO = mPermissionListVO.permissionMap.get(articleVO.no);
            ArticleListFragmentPriorOpenCell opencell = new ArticleListFragmentPriorOpenCell(mActivity, articleVO, permissionVO, mReadList, mArticleState, mDownloadArticleList);
            mPriorOpenLayout.addView(opencell);
        }
    }

    /**
     * Collapsed summary cell: the thumbnail of the highest-ordered prior article plus a count of
     * all prior articles.
     */
    public static class ArticleListFragmentPriorCloseCell extends FrameLayout {
        ThumbnailImageView mImageView;
        TextView mTextView;

        public ArticleListFragmentPriorCloseCell(Context context) {
            super(context);
            initView(context);
        }

        public void initView(final Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_list_article_prior_close_fragment, this);
            mImageView = (ThumbnailImageView) view.findViewById(R.id.cell_list_article_thumbnail);
            mTextView = (TextView) view.findViewById(R.id.cell_list_article_subtitle);

            // Tapping anywhere in the collapsed cell expands the panel through the host activity,
            // so the context must be an ArticleListMainActivity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ArticleListMainActivity) context).priorToggle();
                }
            });
        }

        public void setData(List<ArticleVO> priorList, ArticlePermissionListVO permissionListVO) {
            // Sorts the caller's list in place by orderno, highest first: orderno 3, 7, 5 becomes
            // 7, 5, 3.
            Collections.sort(priorList, new Comparator<ArticleVO>() {
                @Override
                public int compare(ArticleVO lhs, ArticleVO rhs) {
                    return rhs.orderno - lhs.orderno;
                }
            });
            // After sorting, index 0 is the article with the largest orderno, and its thumbnail
            // represents the group.
            ArticleVO vo = priorList.get(0);
            ArticlePermissionListVO.ArticlePermissionVO permissionVO = permissionListVO.permissionMap.get(vo.no);
            // A bought article keeps full colour; removing the filter also clears any grayscale
            // left from an earlier call on this reused cell.
            if (permissionListVO != null && permissionVO != null && permissionVO.isPay) {
                mImageView.setThumbnail(vo.pathThumbnail);
                mImageView.getThumbnailView().setColorFilter(null);
            } else {
                mImageView.setThumbnail(vo.pathThumbnail);
                // With saturation 0 the colour matrix maps every pixel to gray, marking the top
                // article as not bought.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);  // 彩度０を指定
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                mImageView.getThumbnailView().setColorFilter(colorFilter);
            }
            // The count covers the whole list, not only bought articles.
            mTextView.setText(getContext().getString(R.string.articlelist_header_prior_articlecnt, priorList.size()));
        }
    }

    /**
     * One prior article row: thumbnail, title, subtitle and a dog-ear mark.
     */
    public static class ArticleListFragmentPriorOpenCell extends FrameLayout{
        ImageView mDogearImageView;
        ThumbnailImageView mThumbnailImageView;
        TextView mTitleTextView, mSubTitleTextView;

        public ArticleListFragmentPriorOpenCell(Context context, final ArticleVO contentItem, ArticlePermissionListVO.ArticlePermissionVO permissionVO, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadArticleList) {
            super(context);
            initView(context, contentItem, permissionVO, readList, articleState, downloadArticleList);
        }

        public void initView(Context context, final ArticleVO contentItem, ArticlePermissionListVO.ArticlePermissionVO permissionVO, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadArticleList) {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_list_article_prior_open_fragment, this);
            mThumbnailImageView = (ThumbnailImageView) view.findViewById(R.id.cell_list_article_thumbnail);
            mTitleTextView = (TextView) view.findViewById(R.id.cell_list_article_title);
            mSubTitleTextView = (TextView) view.findViewById(R.id.cell_list_article_subtitle);
            mDogearImageView = (ImageView) view.findViewById(R.id.cell_list_article_dogeyer);

            // DrasaviaUtil.enableClickFastCheck gates the tap so only a click it accepts starts
            // the detail screen, which gets the title and article numbers and reports back under
            // REQUEST_CODE_DETAIL.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DrasaviaUtil.enableClickFastCheck()){
                        Intent intent = new Intent(getContext(), DetailMainActivity.class);
                        intent.putExtra("titleNo", contentItem.titleNo);
                        intent.putExtra("articleNo", contentItem.no);
                        ((Activity) getContext()).startActivityForResult(intent, ArticleListMainActivity.REQUEST_CODE_DETAIL);
                    }
                }
            });

            fillContent(contentItem, permissionVO, readList, articleState, downloadArticleList);
        }

        /**
         * Cases are tried in order: free wins over bought, and only an article that is neither
         * shows a price and a grayscale thumbnail.
         */
        public void fillContent(ArticleVO contentItem, ArticlePermissionListVO.ArticlePermissionVO permissionVO, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadArticleList) {
            mThumbnailImageView.setBulletImageVisiblity(false);
            mTitleTextView.setText(contentItem.title);
            // A free article reads as available, so it shows the free label in full colour
            // whatever its permission says.
            if (contentItem != null && contentItem.freeFlg) {
                mSubTitleTextView.setText(getContext().getString(R.string.articlelist_header_prior_cell_free));
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                mThumbnailImageView.setThumbnail(contentItem.pathThumbnail);
                mThumbnailImageView.getThumbnailView().setColorFilter(null);
            } else if (permissionVO != null && permissionVO.isPay) {
                mSubTitleTextView.setText(getContext().getString(R.string.articlelist_header_prior_cell_buy));
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_alpha));
                mThumbnailImageView.setThumbnail(contentItem.pathThumbnail);
                mThumbnailImageView.getThumbnailView().setColorFilter(null);
            } else {
                // The price string takes eventPrice when isEvent is set, otherwise price; e.g. an
                // event article priced 100 with eventPrice 50 shows 50.
                mSubTitleTextView.setText(getContext().getString(R.string.articlelist_header_prior_cell_sell, contentItem.isEvent ? contentItem.eventPrice : contentItem.price));
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                mThumbnailImageView.setThumbnail(contentItem.pathThumbnail);
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);  // 彩度０を指定
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                mThumbnailImageView.getThumbnailView().setColorFilter(colorFilter);
            }

            // 読み済みのチェック
            if (containsReadList(contentItem.no, readList)) {
                // Articles found in the read list get a bold title; every other article is reset
                // to the default weight.
                mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                mTitleTextView.setTypeface(Typeface.DEFAULT);
            }

            // Dog-ear marks the article held by articleState
            mDogearImageView.setVisibility(articleState != null && articleState.getArticleNo() == contentItem.no ? VISIBLE : GONE);
        }

        public void notifyDataSetChanged() {

        }

        /**
         * Linear scan over the list that stops at the first matching article number; a null or
         * empty list gives false.
         */
        private boolean containsReadList(int articleNo, List<ArticleState> readList) {
            boolean ret = false;
            if (readList != null) {
                for (ArticleState read : readList) {
                    if (articleNo == read.getArticleNo()) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
        /**
         * Same scan as containsReadList, over download records: true only if some record carries
         * this article number, false for a null or empty list.
         */
        private boolean containsDownloadList(int articleNo, List<DownloadArticle> downloadArticleList) {
            boolean ret = false;
            if (downloadArticleList != null) {
                for (DownloadArticle download : downloadArticleList) {
                    if (articleNo == download.getArticleNo()) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
    }
}

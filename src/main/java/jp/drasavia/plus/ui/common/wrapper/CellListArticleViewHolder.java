/*
 * Binds one article row in a RecyclerView. The constructor looks up the row's child views by id
 * once and resolves the title and date colours. Callers then use the setters to fill in the
 * thumbnail, title, subtitle, date, point count, dog-ear mark and status button of each bound
 * item. Most setters do nothing when their view is absent from the inflated layout, since
 * findViewById returns null for a missing id. Because holders are reused for different items, the
 * visibility and colour setters write a value in both branches, so no state from an earlier item
 * is left behind.
 */
package jp.drasavia.plus.ui.common.wrapper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.views.ArticleStatusBtnView;
import jp.drasavia.utils.DisplayUtil;

public class CellListArticleViewHolder extends RecyclerView.ViewHolder {

    // ----- cell_list_articleの本体
    private LinearLayout mWrapperLayout;
    // ----- サムネイル
    private ThumbnailImageView mThumbnail;
    // ----- タイトル行
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    // ----- 日付
    private TextView mDateView;
    // ----- GOOD数（ポイント数）
    private LinearLayout mGoodCntLayout;
    private ImageView mGoodCntIconView;
    private TextView mGoodCntTextView;
    // ----- ドッグイヤー表示用
    private ImageView mDogearView;
    // ----- 配信ステータス表示用
    private ArticleStatusBtnView mArticleStatusBtnView;

    /**
     * Colours resolved once in the constructor and reused by setDim, so binding a row does no
     * resource lookup.
     */
    private int textColorTitleDefault = 0;
    private int textColorTitleDim = 0;
    private int textColorDateDefault = 0;
    private int textColorDateDim = 0;

    public View getView() {
        return view;
    }

    /**
     * The root view passed to the constructor, the same object RecyclerView.ViewHolder keeps as
     * itemView.
     */
    private View view;

    /**
     * The context is used only to read colours here and is not stored. Any id missing from the
     * layout leaves its field null, which the null-checking setters tolerate.
     */
    public CellListArticleViewHolder(Context context, View view) {
        super(view);
        this.view = view;
        mWrapperLayout = (LinearLayout) view.findViewById(R.id.cell_list_article_layout);
        mThumbnail = (ThumbnailImageView) view.findViewById(R.id.cell_list_article_thumbnail);
        mTitleTextView = (TextView) view.findViewById(R.id.cell_list_article_title);
        mSubTitleTextView = (TextView) view.findViewById(R.id.cell_list_article_subtitle);
        mDateView = (TextView) view.findViewById(R.id.cell_list_article_date);
        mGoodCntLayout = (LinearLayout) view.findViewById(R.id.cell_list_article_goodcount_layout);
        mGoodCntIconView = (ImageView) view.findViewById(R.id.cell_list_article_goodcount_icon);
        mGoodCntTextView = (TextView) view.findViewById(R.id.cell_list_article_goodcount_text);
        mDogearView = (ImageView) view.findViewById(R.id.cell_list_article_dogeyer);
        Resources res = context.getResources();
        textColorTitleDefault = res.getColor(R.color.g_70);
        textColorTitleDim = res.getColor(R.color.g_70);
        textColorDateDefault = res.getColor(R.color.g_30);
        textColorDateDim = res.getColor(R.color.g_50);
        mArticleStatusBtnView = (ArticleStatusBtnView) view.findViewById(R.id.cell_list_article_status);
    }

    /**
     * Both thumbnail overloads hand the source to ThumbnailImageView and skip silently when the
     * layout has no thumbnail.
     */
    public void setThumbnail(String url) {
        if (mThumbnail != null) {
            mThumbnail.setThumbnail(url);
        }
    }

    public void setThumbnail(Bitmap bm) {
        if (mThumbnail != null) {
            mThumbnail.setThumbnail(bm);
        }
    }

    /**
     * Writes straight into the existing layout params with no null check, so the layout must
     * contain the thumbnail when this is called.
     */
    public void setThumbnailSize(int width, int height) {
        mThumbnail.getLayoutParams().width = width;
        mThumbnail.getLayoutParams().height = height;
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the thumbnail keeps its space and the row's text
     * does not shift.
     */
    public void setThumbnailVisiblity(boolean isVisible) {
        mThumbnail.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Limits the title to one line with a trailing ellipsis. No method in this class restores
     * multiple lines, so a reused holder keeps this setting.
     */
    public void setTitleTextViewSingleLine() {
        if (mTitleTextView != null) {
            mTitleTextView.setLines(1);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Puts the up icon at the right end of the title, or clears every title drawable when visible
     * is false. A zero means no drawable for that side.
     */
    public void setUpVisible(boolean visible) {
        mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.common_title_icon_up : 0, 0);
    }

    /**
     * Also clears any left drawable and padding that setSubTitleLeftDrawrable may have left on
     * this reused view, but keeps the current text colour.
     */
    public void setSubTitle(String title) {
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setText(title);
            mSubTitleTextView.setVisibility(View.VISIBLE);
            mSubTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mSubTitleTextView.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Same as the one-argument form, but also sets the colour, given as a resolved colour value
     * and not a resource id.
     */
    public void setSubTitle(String title, int color) {
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setText(title);
            mSubTitleTextView.setTextColor(color);
            mSubTitleTextView.setVisibility(View.VISIBLE);
            mSubTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mSubTitleTextView.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Shows the subtitle with a left drawable given as a resource id, plus a padding in pixels
     * between the drawable and the text.
     */
    public void setSubTitleLeftDrawrable(String title, int color, int drawrable, int drawrablepadding) {
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setText(title);
            mSubTitleTextView.setTextColor(color);
            mSubTitleTextView.setVisibility(View.VISIBLE);
            mSubTitleTextView.setCompoundDrawablesWithIntrinsicBounds(drawrable, 0, 0, 0);
            mSubTitleTextView.setCompoundDrawablePadding(drawrablepadding);
        }
    }

    /**
     * Uses GONE, so a hidden subtitle takes no space.
     */
    public void setSubTitleVisiBle(boolean visible) {
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the point count followed by the cheer string and hides the icon; the cheer text
     * becomes part of the format pattern itself. %1$,3d groups thousands with the default locale's
     * separator and pads to at least three characters, so 1234 gives 1,234 and 5 gives two spaces
     * then 5. Zero or negative points make the count area INVISIBLE.
     */
    public void setAidPoint(Context context, long point) {
        if (mGoodCntTextView != null) {
            if (point > 0) {
                mGoodCntTextView.setText(String.format("%1$,3d" + context.getString(R.string.cheer), point));
                mGoodCntLayout.setVisibility(View.VISIBLE);
                mGoodCntIconView.setVisibility(View.GONE);
            } else {
                mGoodCntLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the same number format as setAidPoint but with no suffix, and leaves the icon's
     * visibility as it was.
     */
    public void setGoodCount(long goodcount) {
        if (mGoodCntTextView != null) {
            if (goodcount > 0) {
                mGoodCntTextView.setText(String.format("%1$,3d", goodcount));
                mGoodCntLayout.setVisibility(View.VISIBLE);
            } else {
                mGoodCntLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses GONE, whereas setGoodCount and setAidPoint hide with INVISIBLE and keep the space.
     */
    public void setGoodCountVisible(boolean isVisible) {
        if (mGoodCntLayout != null) {
            mGoodCntLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks one of two heart icons by isOfficial and sets the count text colour; the count's
     * visibility is left to the other setters.
     */
    public void setGoodCountView(Context context, boolean isOfficial) {
        if (mGoodCntIconView != null) {
            mGoodCntIconView.setImageResource(isOfficial ? R.drawable.cheer_heart : R.drawable.challenge_heart);
        }
        if (mGoodCntTextView != null) {
            mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.text_color_00));
        }
    }

    /**
     * Formats a millisecond timestamp in the device's default time zone as year.month.day, with
     * month and day passed through DisplayUtil.pad. Calendar months start at 0, hence the +1: a
     * MONTH value of 0 is written as pad(1).
     */
    public String getDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.YEAR) + "." + DisplayUtil.pad(calendar.get(Calendar.MONTH) + 1) + "." + DisplayUtil.pad(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setDate(long date) {
        setDate(getDate(date));
    }

    public void setDate(String date) {
        if (mDateView != null) {
            mDateView.setText(date);
            mDateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a CharSequence, so styled text can be shown, plus a resolved colour value.
     */
    public void setDate(CharSequence date, int color) {
        if (mDateView != null) {
            mDateView.setText(date);
            mDateView.setTextColor(color);
            mDateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no null check, so the layout must contain the dog-ear view when this is called.
     */
    public void setDogearVisiblity(boolean isVisible) {
        mDogearView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the row background and sets both the title and date colours in either branch, so a
     * reused holder does not keep the previous item's look.
     */
    public void setDim(boolean isDim) {
        if (isDim) {
            mWrapperLayout.setBackgroundResource(R.drawable.list_selector_readed);
            mTitleTextView.setTextColor(textColorTitleDefault);
            if (mDateView != null) {
                mDateView.setTextColor(textColorTitleDim);
            }
        } else {
            mWrapperLayout.setBackgroundResource(R.drawable.list_selector);
            mTitleTextView.setTextColor(textColorDateDefault);
            if (mDateView != null) {
                mDateView.setTextColor(textColorDateDim);
            }
        }
    }

    /**
     * Always shows the count area, with a leading plus: 1500 gives +1,500, and 0 gives a plus, two
     * spaces and 0. The heart icon appears only for a non-zero count. Only the text view is
     * null-checked, so the icon and layout must exist whenever the text view does.
     */
    public void setUsedPointCount(Context context, long goodcount) {
        if (mGoodCntTextView != null) {
            if (goodcount != 0) {
                mGoodCntIconView.setImageResource(R.drawable.cheer_heart);
                mGoodCntIconView.setVisibility(View.VISIBLE);
            } else {
                mGoodCntIconView.setVisibility(View.GONE);
            }
            mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.text_color_00));
            mGoodCntTextView.setText("+" + String.format("%1$,3d", goodcount));
            mGoodCntLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reinitialises the status button for the given type; nothing happens when the layout has no
     * status view.
     */
    public void setArticleStatusBtnView(ArticleStatusBtnView.Type type) {
        if (mArticleStatusBtnView != null) {
            mArticleStatusBtnView.initView(type);
        }
    }

    /**
     * Initialises the type first and then sets the text, so the text is applied after whatever
     * initView sets up.
     */
    public void setArticleStatusBtnView(ArticleStatusBtnView.Type type, String text) {
        if (mArticleStatusBtnView != null) {
            mArticleStatusBtnView.initView(type);
        }
        setArticleStatusBtnViewText(text);
    }

    public void setArticleStatusBtnViewText(String text) {
        if (mArticleStatusBtnView != null) {
            mArticleStatusBtnView.setText(text);
        }
    }
}

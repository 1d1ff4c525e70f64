/*
 * Binds one title row of a RecyclerView list: the constructor looks up the row's child views once,
 * hides the date icons, date text and count block, and restyles the count for cells that are
 * neither official nor novel. The adapter then calls the setters on each bind to fill in text,
 * thumbnail, badges, counts, date labels and click handlers. Several setters write the same view,
 * so the last call wins: the up, biweekly and rest icons share one image, and the count and
 * title-badge styling share theirs. Setters that clear before adding keep a recycled row from
 * stacking content from an earlier bind.
 */
package jp.drasavia.plus.ui.common.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DisplayUtil;

public class CellListTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView mRankText;
    private RelativeLayout mRankLayout;
    private View mRankLayoutSpace;
    private TextView mTitleTextRankView;
    private ThumbnailImageView mThumbnail;
    private LinearLayout mIconDateLayout;
    private TextView mTitleTextView;
    private ImageView mIconUp;
    private TextView mSynopsisView;
    private TextView mAuthor;
    private TextView mDateView;
    private TextView mGenreTextView;
    private LinearLayout mGoodCntLayout;
    private ImageView mGoodCntIconView;
    private TextView	mGoodCntTextView;
    private LinearLayout mWrapperLayout;
    private View mUnderLine;
    /**
     * Root view of the row, handed to the superclass and returned by getView.
     */
    private View view;
    /**
     * Context kept from construction; the genre click uses it to start its activity rather than a
     * context passed to setGenreText.
     */
    private Context mContext;
    private LinearLayout mIconLayout;

    public View getView() {
        return view;
    }

    public CellListTitleViewHolder(Context context, View view, boolean isNovel, boolean isOfficial) {
        super(view);
        mContext = context;
        this.view = view;
        mWrapperLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_layout);
        mThumbnail = (ThumbnailImageView)view.findViewById(R.id.cell_list_title_thumbnail);
        mIconDateLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_icon_date_layout);
        mIconDateLayout.setVisibility(View.GONE);
        mTitleTextView = (TextView)view.findViewById(R.id.cell_list_title_title);
        mTitleTextRankView = (TextView) view.findViewById(R.id.cell_list_title_title_rank);
        mIconUp = (ImageView)view.findViewById(R.id.cell_list_title_icon_up);
        mSynopsisView = (TextView)view.findViewById(R.id.cell_list_title_synopsis);
        mAuthor = (TextView)view.findViewById(R.id.cell_list_title_auther);

        // Below API 17, an author view inside a RelativeLayout gets fresh match-parent-width,
        // wrap-content-height params, which drops any relative positioning rules its XML params
        // carried.
        if ( mAuthor.getParent() instanceof RelativeLayout && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mAuthor.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        mDateView = (TextView)view.findViewById(R.id.cell_list_title_date);
        // The date view and count layout are null-checked because a row layout may not contain
        // them; every later setter that touches them repeats the check.
        if (mDateView != null) {
            mDateView.setVisibility(View.GONE);
        }
        mGenreTextView = (TextView)view.findViewById(R.id.cell_list_title_genre_text);
        mGoodCntLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_goodcount_layout);
        mGoodCntIconView = (ImageView)view.findViewById(R.id.cell_list_title_goodcount_icon);
        mGoodCntTextView = (TextView)view.findViewById(R.id.cell_list_title_goodcount_text);
        if (mGoodCntLayout != null) {
            mGoodCntLayout.setVisibility(View.GONE);
        }
        // Cells that are neither official nor novel use the drasavia color and the challenge heart.
        // Later calls to setUsedPointCount or setGoodCountView override this style.
        if (!isOfficial && !isNovel) {
            mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.drasavia));
            mGoodCntIconView.setImageResource(R.drawable.challenge_heart);
        }
        mUnderLine = view.findViewById(R.id.cell_list_title_underline);
        mIconLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_title_icon_layout);
    }

    public void setOnClick(Context context, final TitleVO vo, final String nclickKey){
        setOnClick(context, vo, nclickKey, false);
    }
    /**
     * Installs the row's single click listener on the wrapper layout, replacing any listener set
     * by an earlier bind or by the listener overload.
     */
    public void setOnClick(final Context context, final TitleVO vo, final String nclickKey, final boolean isStore){
        mWrapperLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are dropped when DrasaviaUtil.enableClickFastCheck reports a repeated fast
                // tap, so both the tracking event and the navigation are skipped together.
                if(DrasaviaUtil.enableClickFastCheck()) {
                    if(!TextUtils.isEmpty(nclickKey)) {
                        // The title id is turned into a string by concatenation for the tracking
                        // call; this runs only when a key is given, so an empty or null key skips
                        // tracking but still navigates.
                        NClickUtil.nclick(nclickKey, vo.titleID + "", "", "");
                    }
                    // Null-pointer and index errors from onTitleClick are printed and swallowed,
                    // so a failing click leaves the user on the current screen instead of crashing
                    // the app.
                    try {
                        vo.onTitleClick(context, isStore);
                    } catch (NullPointerException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (IndexOutOfBoundsException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    public void setOnClick(View.OnClickListener listener){
        mWrapperLayout.setOnClickListener(listener);
    }

    public void setUnderLineVisible(boolean isVisible){
        if(mUnderLine != null){
            mUnderLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void init(){

    }

    public void setThumbnail(String url) {
        if(mThumbnail != null){
            mThumbnail.setThumbnail(url);
        }
    }

    public void setThumbnail(final String url, ImageView.ScaleType type) {
        if(mThumbnail != null){
            mThumbnail.setThumbnail(url, type);
        }
    }

    public void setThumbnail(Bitmap bm) {
        if(mThumbnail != null){
            mThumbnail.setThumbnail(bm);
        }
    }

    /**
     * Writes pixel sizes straight into the thumbnail's existing layout params without a new params
     * object, so the size applies on the next layout pass.
     */
    public void setThumbnailSize(int width, int height) {
        if(mThumbnail != null){
            mThumbnail.getLayoutParams().width = width;
            mThumbnail.getLayoutParams().height = height;
        }
    }

    public void setThumbnailIconVisible(boolean isVisible) {
        if(mThumbnail != null){
            mThumbnail.setBulletImageVisiblity(isVisible);
        }
    }

    public void setThumbnailIconNew(boolean boo) {
        if(mThumbnail != null){
            mThumbnail.setIconNew(boo);
        }
    }

    public void setThumbnailIconComplete(boolean isVisible) {
        if(mThumbnail != null){
            mThumbnail.setIconComplete(isVisible);
        }
    }

    public void setIconVisible(boolean visible){
        mIconUp.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The up, biweekly and rest setters share mIconUp: each hides it first and shows it only for
     * true, so a call with false clears whichever icon a previous call set.
     */
    public void setIconUp(boolean isIcon) {
        if(mIconUp != null){
            mIconUp.setVisibility(View.GONE);
            if(isIcon){
                mIconUp.setImageResource(R.drawable.common_title_icon_up);
                mIconUp.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIconBiweekly(boolean isIcon) {
        if(mIconUp != null){
            mIconUp.setVisibility(View.GONE);
            if (isIcon) {
                mIconUp.setImageResource(R.drawable.common_title_icon_biweekly);
                mIconUp.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIconRest(boolean isIcon) {
        if(mIconUp != null){
            mIconUp.setVisibility(View.GONE);
            if (isIcon) {
                mIconUp.setImageResource(R.drawable.common_title_icon_stop);
                mIconUp.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitle(String title){
        if(mTitleTextView != null){
            mTitleTextView.setText(title);
        }
    }

    public void setSynopsis(String synopsis) {
        if(mSynopsisView != null){
            mSynopsisView.setText(synopsis);
        }
    }

    /**
     * Uses INVISIBLE, so the synopsis keeps its space in the row; setSynopsisViewVisible uses GONE
     * and collapses it.
     */
    public void setSynopsisVisible(boolean isVisible) {
        if(mSynopsisView != null){
            mSynopsisView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE );
        }
    }

    public void setAuther(String auther) {
        if(mAuthor != null){
            mAuthor.setText(auther);
        }
    }

    /**
     * The genre name is shown and the view made visible on every call, but a listener is attached
     * only when isClickable is true; a false call neither sets nor removes one.
     */
    public void setGenreText(final int genreNo, final String genreName, boolean isClickable) {
        mGenreTextView.setText(genreName);
        if(isClickable){
            mGenreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the genre result screen, passing the genre number and name under the
                    // extra keys "genreno" and "genrename".
                    Intent i = new Intent(mContext, ToonGenreResultActivity.class);
                    i.putExtra("genreno", genreNo);
                    i.putExtra("genrename", genreName);
                    mContext.startActivity(i);
                }
            });
        }
        setGenreTextVisiblity(true);
    }

    public void setGenreTextVisiblity(boolean visible){
        if (mGenreTextView != null) {
            mGenreTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the aid point with the cheer string appended and the heart icon hidden, while
     * setGoodCount shows the same number with the icon visible.
     */
    @SuppressLint("StringFormatInvalid")
    public void setAidPoint(Context context, long point) {
        if (mGoodCntTextView != null) {
            // The %1$,3d pattern groups thousands and pads to at least three characters, so
            // 1234567 becomes "1,234,567" and 5 becomes "  5".
            mGoodCntTextView.setText(String.format("%1$,3d" + context.getString(R.string.cheer), point));
            mGoodCntLayout.setVisibility(View.VISIBLE);
            mGoodCntIconView.setVisibility(View.GONE);
        }
    }

    public void setGoodCount(long goodcount) {
        if (mGoodCntTextView != null) {
            mGoodCntTextView.setText(String.format("%1$,3d", goodcount));
            mGoodCntLayout.setVisibility(View.VISIBLE);
            mGoodCntIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the count to the cheer heart and text_color_00, overriding the challenge styling
     * the constructor applied to non-official, non-novel cells.
     */
    public void setUsedPointCount(Context context, long goodcount) {
        if (mGoodCntTextView != null) {
            mGoodCntIconView.setImageResource(R.drawable.cheer_heart);
            mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.text_color_00));
            mGoodCntTextView.setText(String.format("%1$,3d", goodcount));
            mGoodCntLayout.setVisibility(View.VISIBLE);
            mGoodCntIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only isOfficial chooses the icon: official cells get the cheer heart, all others the
     * challenge heart, both with text_color_00.
     */
    public void setGoodCountView(Context context, boolean isToon, boolean isOfficial) {
        mGoodCntIconView.setImageResource(isOfficial ? R.drawable.cheer_heart : R.drawable.challenge_heart);
        mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.text_color_00));
    }

    public void setGoodCountVisible(boolean visible) {
        if(mGoodCntLayout != null){
            mGoodCntLayout.setVisibility( visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSynopsisViewVisible(boolean visible) {
        if(mSynopsisView != null){
            mSynopsisView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the shown day depends on where
     * the app runs.
     */
    public void setDate(long date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar months are zero-based, hence the +1: a time in March yields MONTH 2, shown as
        // 3. Month and day pass through DisplayUtil.pad and are joined to the year with dots.
        setDate(calendar.get(Calendar.YEAR) +"."+ DisplayUtil.pad(calendar.get(Calendar.MONTH) + 1) +"."+ DisplayUtil.pad(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Showing a date limits the synopsis to one line, so the synopsis view must exist whenever the
     * date view does.
     */
    public void setDate(String date){
        if(mDateView != null){
            mDateView.setText(date);
            mDateView.setVisibility(View.VISIBLE);
            mSynopsisView.setLines(1);
        }
    }

    public void setRankVisible(boolean visible){
        if(mRankText != null){
            mRankLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            mRankLayoutSpace.setVisibility( visible ? View.GONE : View.VISIBLE);
        }
    }

    public void setRankTitleVisible(boolean visible){
        if(mTitleTextRankView != null){
            mTitleTextRankView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRank(int rank){
        setRank(rank + "");
    }

    public void setRank(String rank){
        if(mRankText != null){
            mRankText.setText(rank);
        }
    }

    /**
     * When hidden, the badge text is reset to "0" rather than left holding the previous rank.
     */
    public void setTitleTextRankView(Context context, int rank, boolean visible) {
        if (visible == true) {
            mTitleTextRankView.setVisibility(View.VISIBLE);
            mTitleTextRankView.setText(String.valueOf(rank));
        }else{
            mTitleTextRankView.setVisibility(View.GONE);
            mTitleTextRankView.setText(String.valueOf(0));
        }
    }

    public void setTitleTextRankViewGone(){
    }

	/**
	 * Every case starts from common badge defaults: visible, fs_10 text, centered, 26 by 14 dp
	 * with a 3 dp right margin. The cases below then override these, and the rank argument is read
	 * only by the Rank case.
	 */
	public void setTitleRank(Context context, CellType celltype, Integer rank) {
        mTitleTextRankView.setVisibility(View.VISIBLE);
        mTitleTextRankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fs_10));
        mTitleTextRankView.setGravity(Gravity.CENTER);
        // The parent is assumed to be a LinearLayout, since the cast on the next line reads these
        // params back as LinearLayout params.
        mTitleTextRankView.setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtil.pxFromDp(context, 26), (int)DisplayUtil.pxFromDp(context, 14)));
        ((LinearLayout.LayoutParams) mTitleTextRankView.getLayoutParams()).setMargins(0, 0, (int)DisplayUtil.pxFromDp(context, 3), 0);
        switch (celltype) {
		case Rank:
    		// A plain number badge: new wrap-content params replace the fixed size and also drop
    		// the 3 dp margin set above, and a rank of 3 reads "3. ". A null rank prints "null. ".
    		mTitleTextRankView.setText(rank+". ");
    		mTitleTextRankView.setGravity(Gravity.LEFT);
    		mTitleTextRankView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    		mTitleTextRankView.setBackgroundColor(Color.TRANSPARENT);
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.g_15));
    		mTitleTextRankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fs_14));
			break;
		case New:
    		mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_new));
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
    		mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_c);
			break;
		case Official:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_official));
    		mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_c);
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case PR:
    		mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_pr));
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
    		mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_c);
			break;
		case PickUp:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_pickup));
    		mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_y);
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
	        // PickUp is the only badge widened, to 36 by 14 dp, so its margin is reapplied on the
	        // new params.
	        mTitleTextRankView.setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtil.pxFromDp(context, 36), (int)DisplayUtil.pxFromDp(context, 14)));
	        ((LinearLayout.LayoutParams) mTitleTextRankView.getLayoutParams()).setMargins(0, 0, (int)DisplayUtil.pxFromDp(context, 3), 0);
			break;
		case Complete:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_complete));
    		mTitleTextRankView.setBackgroundResource(R.color.complete_icon_color);
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			break;
		// ChallengeNew, ChallengeComplete and NovelRank keep only the common defaults; the text,
		// colors and background stay as a previous bind left them.
		case ChallengeNew:
			break;
		case ChallengeComplete:
			break;
		case NovelRank:
			break;
		case OneShot:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_oneshot));
    		mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
    		mTitleTextRankView.setBackgroundColor(context.getResources().getColor(R.color.oneshot_icon_color));
			break;
		// Reached by Default, NovelChallengeNew, NovelChallengeComplete and NovelDefault, which
		// hide the badge altogether.
		default:
    		mTitleTextRankView.setVisibility(View.GONE);
			break;
		}
    }

    public void setDateIconsVisiblity(int visiblity){
        mIconDateLayout.setVisibility(visiblity);
    }

    /**
     * Clears the layout first so a recycled row never stacks icons from an earlier bind. A
     * complete title shows only the end icon, whatever data holds.
     */
    public void setDateIcons(Context mContext, int[] data, boolean isComplete){
        mIconDateLayout.removeAllViews();

        if(!isComplete){
            // With no day data the layout stays emptied but its visibility is left unchanged,
            // since the method returns before the final VISIBLE.
            if(data == null || data.length == 0){
                return;
            }
            for(int i = 0; i < data.length; i++){
                // Values 1 to 7 map to Monday through Sunday icons; any other value adds nothing
                // yet still uses up one of the slots.
                switch(data[i]){
                    case 1:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_mon));
                        break;
                    case 2:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_tue));
                        break;
                    case 3:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_wed));
                        break;
                    case 4:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_tha));
                        break;
                    case 5:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_fri));
                        break;
                    case 6:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_sat));
                        break;
                    case 7:
                        mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_sun));
                        break;
                }
                // show at most three day icons
                if(i > 1){
                    break;
                }
            }
        }else{
            mIconDateLayout.addView(new DateImageView(mContext, R.drawable.list_cell_end));
        }
        mIconDateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Precedence is one-shot, then complete, then empty data; the first two show a fixed orange
     * label through setDate, and empty data hides the date view.
     */
    public void setDateString(Context context, int[] data, boolean isComplete, boolean isOneShot) {
        if(isOneShot) {
            setDate(context.getString(R.string.ranking_ontshot));
            mDateView.setTextColor(ContextCompat.getColor(context, R.color.orange));
            mDateView.setVisibility(View.VISIBLE);
            return;
        }else if(isComplete){
            setDate(context.getString(R.string.ranking_complete));
            mDateView.setTextColor(ContextCompat.getColor(context, R.color.orange));
            mDateView.setVisibility(View.VISIBLE);
            return;
        }else if(data == null || data.length == 0){
            mDateView.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Unlike the icon row, every entry is read. Each known day label is followed by a space,
        // and an unknown value adds only the space: {1, 4} gives the Monday label, a space, the
        // Thursday label, a space, then the update label.
        for(int i = 0; i < data.length; i++){
            switch(data[i]){
                case 1:
                    sb.append(context.getString(R.string.ranking_monday));
                    break;
                case 2:
                    sb.append(context.getString(R.string.ranking_tuesday));
                    break;
                case 3:
                    sb.append(context.getString(R.string.ranking_wednesday));
                    break;
                case 4:
                    sb.append(context.getString(R.string.ranking_thursday));
                    break;
                case 5:
                    sb.append(context.getString(R.string.ranking_friday));
                    break;
                case 6:
                    sb.append(context.getString(R.string.ranking_saturday));
                    break;
                case 7:
                    sb.append(context.getString(R.string.ranking_sunday));
                    break;
            }
            sb.append(" ");
        }
        sb.append(context.getString(R.string.ranking_update));
        mDateView.setText(sb);
        mDateView.setTextColor(ContextCompat.getColor(context, R.color.orange));
        mDateView.setVisibility(View.VISIBLE);

    }
    public void clearIconLayout(){
        if(mIconLayout != null){
            mIconLayout.removeAllViews();
        }
    }

    /**
     * Each new icon gets wrap-content size, and every icon except the first gets a 2 dp left
     * margin, so three icons sit at 0, 2 and 2 dp margins. Call clearIconLayout before re-adding
     * icons on a rebind.
     */
    public void addIcon(Context context, int resourceId){
        if(mIconLayout != null){
            ImageView iv = new ImageView(context);
            iv.setImageResource(resourceId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(mIconLayout.getChildCount() != 0){
                param.setMargins(DisplayUtil.dpToPx(2, context), 0, 0, 0);
            }
            iv.setLayoutParams(param);
            mIconLayout.addView(iv);
        }
    }

    /**
     * A day icon for the date row, sized to its image with 5 dp of right padding to space it from
     * the next icon.
     */
    class DateImageView extends AppCompatImageView{
        public DateImageView(Context context, int resid) {
            super(context);
            this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.setPadding(0, 0, (int)DisplayUtil.convertDpToPixel(5, this.getContext()), 0);
            this.setImageResource(resid);
        }
    }

    /**
     * Selects the badge style in setTitleRank; constants without their own case there fall to the
     * hidden default.
     */
    public enum CellType { PR, New, Official, PickUp, Rank, Complete, NovelRank, Default, ChallengeNew, ChallengeComplete, NovelChallengeNew, NovelChallengeComplete, NovelDefault, OneShot}
}

/*
 * Renders two bar charts, one for gender shares and one for age-group shares, from the percentage
 * maps of a TitleVO. Every constructor inflates the same layout and caches its bars, percent
 * labels, icons and section containers. setInitDataAndDisp then runs the age pass and the gender
 * pass. Each pass hides its section when its map is null; otherwise it sizes each bar as a
 * fraction of its percent-layout parent, colours it from GraphType, writes an "N%" label and
 * queues a one-shot check after layout that hides labels and icons too wide for their bar.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;

public class TitleInfoVisualization extends LinearLayout {

    /**
     * Bars whose widths are set to the gender and age percentages.
     */
    View mGenderForMale;
    View mGenderForFemale;
    View mAgeForTeens;
    View mAgeForTwenties;
    View mAgeForThirties;
    View mAgeForForties;

    /**
     * Labels holding the "N%" text; resize hides each one when it does not fit its bar.
     */
    TextView mMalePercentValue;
    TextView mFemalePercentValue;
    TextView mTeensPercentValue;
    TextView mTwentiesPercentValue;
    TextView mThirtiesPercentValue;
    TextView mFortiesPercentValue;

    /**
     * Section containers, hidden together when the matching map is null.
     */
    RelativeLayout mGenderCaption;
    RelativeLayout mAgeCaption;
    RelativeLayout mSexPercentRelativeLayout;
    RelativeLayout mAgePercentRelativeLayout;

    /**
     * Icons shown beside the gender labels and hidden together with them in resize.
     */
    ImageView mManImageView;
    ImageView mWomanImageView;

    /**
     * The view's layout params must be PercentLayoutHelper.PercentLayoutParams, so the view has to
     * sit inside a percent layout; any other params type makes the cast throw ClassCastException.
     * The value is not clamped, so 150 becomes a width of 1.5 of the parent.
     */
    public static void setWidthPercent(View view, int percent) {
        PercentLayoutHelper.PercentLayoutParams pl = (PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo pInfo = pl.getPercentLayoutInfo();

        // Dividing by 100F keeps the fraction: 35 gives 0.35F, while integer division would give
        // 0.
        float div = (percent / 100F);
        pInfo.widthPercent = div;

        // Changing pInfo alone does not start a layout pass, so the new width only takes effect
        // after this request.
        view.requestLayout();
    }

    public TitleInfoVisualization(Context context) {
        super(context);
        initView();
    }

    public TitleInfoVisualization(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleInfoVisualization(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout. Each id must exist in that layout with the view type it is cast to.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.title_info_visualization_layout, this);

        mGenderCaption = (RelativeLayout) v.findViewById(R.id.gender_caption);
        mAgeCaption = (RelativeLayout) v.findViewById(R.id.age_caption);
        mSexPercentRelativeLayout = (RelativeLayout) v.findViewById(R.id.sex_percentRelativeLayout);
        mAgePercentRelativeLayout = (RelativeLayout) v.findViewById(R.id.age_percentRelativeLayout);
        mManImageView = (ImageView) v.findViewById(R.id.man_icon_view);
        mWomanImageView = (ImageView) v.findViewById(R.id.woman_icon_view);

        /* 性別 */
        mGenderForMale = v.findViewById(R.id.male);
        mGenderForFemale = v.findViewById(R.id.female);
        // The small legend markers use a corner radius of 30 so they look round, while the bars
        // use the default of 10.
        v.findViewById(R.id.man_maru).setBackgroundDrawable(getGradientDrawable(GraphType.MALE, 30));
        v.findViewById(R.id.woman_maru).setBackgroundDrawable(getGradientDrawable(GraphType.FEMALE, 30));

        /* 年齢 */
        v.findViewById(R.id.teens_maru).setBackgroundDrawable(getGradientDrawable(GraphType.TEENS, 30));
        v.findViewById(R.id.twenties_maru).setBackgroundDrawable(getGradientDrawable(GraphType.TWENTIES, 30));
        v.findViewById(R.id.thirties_maru).setBackgroundDrawable(getGradientDrawable(GraphType.THIRTIES, 30));
        v.findViewById(R.id.forties_maru).setBackgroundDrawable(getGradientDrawable(GraphType.FORTIES, 30));

        mAgeForTeens = v.findViewById(R.id.teens);
        mAgeForTwenties = v.findViewById(R.id.twenties);
        mAgeForThirties = v.findViewById(R.id.thirties);
        mAgeForForties = v.findViewById(R.id.forties);

        mMalePercentValue = (TextView) v.findViewById(R.id.man_percent);
        mFemalePercentValue = (TextView) v.findViewById(R.id.woman_percent);
        mTeensPercentValue = (TextView) v.findViewById(R.id.teens_percent);
        mTwentiesPercentValue = (TextView) v.findViewById(R.id.twenties_percent);
        mThirtiesPercentValue = (TextView) v.findViewById(R.id.thirties_percent);
        mFortiesPercentValue = (TextView) v.findViewById(R.id.forties_percent);
    }

    public void setInitDataAndDisp(TitleVO vo){
        // Each call resets visibility and widths, and resize shows labels again when they fit.
        dispAgeGrahpView(vo);
        dispSexGrahpView(vo);
    }

    /**
     * Builds a new drawable on every call, so no two views share one. It has a zero-width
     * transparent stroke, uses shapeType as the corner radius in pixels, and takes its fill colour
     * from graphType.idResColor.
     */
    public GradientDrawable getGradientDrawable(GraphType graphType, int shapeType) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(0, getResources().getColor(R.color.transparent));
        shape.setCornerRadius(shapeType);
        shape.setColor(getResources().getColor(graphType.idResColor));
        return shape;
    }

    public GradientDrawable getGradientDrawable(GraphType graphType) {
        return getGradientDrawable(graphType, 10);
    }

    /**
     * vo must be non-null. The map is read with the keys "teens", "twenties", "thirties" and
     * "forties".
     */
    public void dispAgeGrahpView(TitleVO vo){
        if (vo.percentAge == null) {
            // GONE rather than INVISIBLE, so the hidden section takes up no space.
            mAgePercentRelativeLayout.setVisibility(GONE);
            mAgeCaption.setVisibility(GONE);
        } else {
            mAgePercentRelativeLayout.setVisibility(VISIBLE);
            mAgeCaption.setVisibility(VISIBLE);
            setWidthPercent(mAgeForTeens, vo.percentAge.get("teens"));
            setWidthPercent(mAgeForTwenties, vo.percentAge.get("twenties"));
            setWidthPercent(mAgeForThirties, vo.percentAge.get("thirties"));
            setWidthPercent(mAgeForForties, vo.percentAge.get("forties"));

            mAgeForTeens.setBackgroundDrawable(getGradientDrawable(GraphType.TEENS));
            mAgeForTwenties.setBackgroundDrawable(getGradientDrawable(GraphType.TWENTIES));
            mAgeForThirties.setBackgroundDrawable(getGradientDrawable(GraphType.THIRTIES));
            mAgeForForties.setBackgroundDrawable(getGradientDrawable(GraphType.FORTIES));

            // The value is joined with "%", so 25 becomes "25%"; resize later measures this exact
            // string.
            mTeensPercentValue.setText(vo.percentAge.get("teens") + "%");
            mTwentiesPercentValue.setText(vo.percentAge.get("twenties") + "%");
            mThirtiesPercentValue.setText(vo.percentAge.get("thirties") + "%");
            mFortiesPercentValue.setText(vo.percentAge.get("forties") + "%");

            // Age bars have no icon, so only the label width is compared with the bar width.
            resize(mAgeForTeens, mTeensPercentValue, null);
            resize(mAgeForTwenties, mTwentiesPercentValue, null);
            resize(mAgeForThirties, mThirtiesPercentValue, null);
            resize(mAgeForForties, mFortiesPercentValue, null);
        }
    }

    /**
     * Same steps as the age pass, but with the keys "male" and "female" and with icons beside the
     * labels.
     */
    public void dispSexGrahpView(TitleVO vo){
        if (vo.percentGender == null) {
            mSexPercentRelativeLayout.setVisibility(GONE);
            mGenderCaption.setVisibility(GONE);
        } else {
            mSexPercentRelativeLayout.setVisibility(VISIBLE);
            mGenderCaption.setVisibility(VISIBLE);
            setWidthPercent(mGenderForMale, vo.percentGender.get("male"));
            setWidthPercent(mGenderForFemale, vo.percentGender.get("female"));
            mGenderForMale.setBackgroundDrawable(getGradientDrawable(GraphType.MALE));
            mGenderForFemale.setBackgroundDrawable(getGradientDrawable(GraphType.FEMALE));

            mMalePercentValue.setText(vo.percentGender.get("male") + "%");
            mFemalePercentValue.setText(vo.percentGender.get("female") + "%");

            // The icons are passed in, so the label and the icon must fit in the bar together.
            resize(mGenderForMale, mMalePercentValue, mManImageView);
            resize(mGenderForFemale, mFemalePercentValue, mWomanImageView);
        }
    }

    /**
     * Each call adds a new listener to the view's current observer, and the check runs at the next
     * global layout, not at once.
     */
    private void resize(final View view, final TextView textview, final ImageView imageView) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener removes itself after its first run, so each call to resize checks once.
        // Reads happen only after layout, because view.getWidth() is 0 until the percent width
        // has been applied.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // The view's current observer is looked up again instead of reusing vto, because
                // an observer taken earlier may no longer be alive when layout finishes.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int viewWidth = view.getWidth();
                int imageWidth = 0;
                float fontSize = textview.getTextSize();
                // A fresh Paint that copies only the label's text size measures the label's pixel
                // width. The typeface is not copied, so the result may differ a little from the
                // drawn text.
                Paint paint = new Paint();
                paint.setTextSize(fontSize);
                float textSize = paint.measureText(textview.getText().toString());
                if (imageView != null) {
                    imageWidth = imageView.getMeasuredWidth();
                }
                // Hides the label, and the icon when present, if the bar is narrower than the text
                // plus the icon. Example: a 40px bar holding a 30px label and a 24px icon drops
                // both. Otherwise both are shown again, so a label hidden by an earlier, narrower
                // layout reappears.
                if (viewWidth < textSize + imageWidth) {
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                    textview.setVisibility(View.GONE);
                } else {
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    textview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Pairs each series with a colour resource and an icon resource; the age entries use -1 for
     * the icon.
     */
    enum GraphType {

        MALE(R.color.title_info_male,R.drawable.ic_man),
        FEMALE(R.color.title_info_female,R.drawable.ic_woman),
        TEENS(R.color.title_info_age10,-1),
        TWENTIES(R.color.title_info_age20,-1),
        THIRTIES(R.color.title_info_age30,-1),
        FORTIES(R.color.title_info_age40,-1);

        int idResColor;//Color
        int idResIcon;//アイコンリソース
            GraphType(int color,int icon){
                idResColor = color;
                idResIcon = icon;
            }
    }
}

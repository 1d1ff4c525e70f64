/*
 * Shows one of six article status badges in a fixed 68 by 32 dp area, chosen by initView(Type).
 * Each badge is built in code the first time its type is asked for, kept in its own field, and
 * reused on later calls. initView detaches whatever is shown, pins the chosen badge to the right
 * edge (vertically centred or bottom-aligned, depending on the store attribute), and resizes this
 * view. mTextView points at the text label of the LimitedFree, Rental or Sell badge so that
 * setText can fill it in. initView reads this view's own layout params, so they must already be
 * set, as they are once it is inflated into a parent.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.utils.DisplayUtil;

public class ArticleStatusBtnView extends RelativeLayout{
	public static enum Type{
		Free,LimitedFree,RentalFree,Rental,Sell,Buy;
	}
	/**
	 * Dimensions are in dp and go through DisplayUtil.dpToPx where they are used; AREA_MAX sizes
	 * the whole view and both two-line badges.
	 */
	public static final int AREA_MAX_WIDTH = 68;
	public static final int AREA_MAX_HEIGHT = 32;
	public static final int BTN_WIDTH = 36;
	public static final int BTN_WIDTH2 = 60;
	public static final int BTN_HEIGHT = 24;
	/**
	 * Text sizes go to TextView.setTextSize(float), which takes sp.
	 */
	public static final int BTN_TEXTSIZE = 12;
	public static final int BTN_TEXTSIZE2 = 10;

	/**
	 * Each badge field stays null until initView first builds that type.
	 */
	private RelativeLayout mFreelayout;
	private RelativeLayout mSelllayout;
	private RelativeLayout mBuylayout;
	private RelativeLayout mPriorSelllayout;
	private RelativeLayout mNovelPriorSelllayout;
	private RelativeLayout mPriorBuylayout;
	private ImageView mRentalFreeView;
	private LinearLayout mLimitedFreelayout;
	private LinearLayout mRentallayout;
	private RelativeLayout mNovelSelllayout;

	/**
	 * Comes from the layout attribute only when the AttributeSet constructor runs; views made in
	 * code stay false and get the bottom-aligned layout.
	 */
	private boolean isStore = false;
	public TextView mTextView;

	public ArticleStatusBtnView(Context context){
		super(context);
	}

	public ArticleStatusBtnView(Context context, AttributeSet as){
		super(context, as);

		TypedArray ra = context.getTheme().obtainStyledAttributes(as, R.styleable.ArticleStatusBtnView, 0, 0);
		// Index 0 is the first attribute of the ArticleStatusBtnView styleable; false when it is
		// absent.
		isStore = ra.getBoolean(0, false);
	}

	/**
	 * Writes into the label of the last shown variant that has one (LimitedFree, Rental or Sell);
	 * before any such variant it does nothing.
	 */
	public void setText(String order){
		if(mTextView != null) mTextView.setText(order);
	}

	public void initView(Type viewType){
		// Every enum constant has a case that sets pLayout, so the layout code after the switch
		// always gets a badge.
		View pLayout = null;
		switch(viewType){
		case Free:
			if(mFreelayout == null){
				// Free: a fixed 36 by 24 dp green badge with a centred white label.
				mFreelayout = makeRelativeLayout((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_green);
				mFreelayout.addView(makeCenterTextView(getContext().getString(R.string.articlelist_status_icon_free), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE));
			}
			pLayout = mFreelayout;
			break;
		case LimitedFree:
			if(mLimitedFreelayout == null){
				// LimitedFree fills the whole 68 by 32 dp area with a vertical pair of size-10
				// labels: a fixed caption on top and an empty one below that setText fills.
				mLimitedFreelayout = makeLinearLayout((int)DisplayUtil.dpToPx(getContext(), AREA_MAX_WIDTH), (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT), R.drawable.btn_shape_green);
				TextView tv1 = getTextView(getContext().getString(R.string.articlelist_status_icon_free), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				TextView tv2 = getTextView("", ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				// mTextView is pointed back at this label whenever LimitedFree is shown, including
				// from the cache.
				mTextView = tv2;
				// Weight is given as 15 and then replaced by 1.0, and both labels share this one
				// params object, so they split the badge height equally.
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 15);
				tlp.gravity = Gravity.CENTER;
				tlp.weight = 1.0f;
				// A multiplier of 0 plus an extra equal to the text size makes each line exactly
				// as tall as the text size in pixels, for example 20 px for 10 sp at density 2
				// with default font scale.
				tv1.setLineSpacing(tv1.getTextSize() * 1.0f, 0.0f);
				tv2.setLineSpacing(tv2.getTextSize() * 1.0f, 0.0f);
				tv1.setLayoutParams(tlp);
				tv2.setLayoutParams(tlp);
				mLimitedFreelayout.addView(tv1);
				mLimitedFreelayout.addView(tv2);
			}
			mTextView = (TextView) mLimitedFreelayout.getChildAt(1);
			pLayout = mLimitedFreelayout;
			break;
		case RentalFree:
			if(mRentalFreeView == null){
				mRentalFreeView = makeImageView((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.articlelist_status_icon_rentalfree);
			}
			pLayout = mRentalFreeView;
			break;
		case Rental:
			if(mRentallayout == null){
				// Rental is built like LimitedFree but on an orange background with the rental
				// caption.
				mRentallayout = makeLinearLayout((int)DisplayUtil.dpToPx(getContext(), AREA_MAX_WIDTH), (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT), R.drawable.btn_shape_orange);
				TextView tv1 = getTextView(getContext().getString(R.string.articlelist_status_icon_rental), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				TextView tv2 = getTextView("", ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				mTextView = tv2;
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 15);
				tlp.gravity = Gravity.CENTER;
				tlp.weight = 1.0f;
				tv1.setLineSpacing(tv1.getTextSize() * 1.0f, 0.0f);
				tv2.setLineSpacing(tv2.getTextSize() * 1.0f, 0.0f);
				tv1.setLayoutParams(tlp);
				tv2.setLayoutParams(tlp);
				mRentallayout.addView(tv1);
				mRentallayout.addView(tv2);
			}
			mTextView = (TextView) mRentallayout.getChildAt(1);
			pLayout = mRentallayout;
			break;
		case Sell:
			if(mSelllayout == null){
				// Sell's width wraps its text and its label starts empty, so its content comes
				// only from setText.
				mSelllayout = makeRelativeLayout(LayoutParams.WRAP_CONTENT, (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_lightgray);
				mTextView = makeCenterTextView("", ContextCompat.getColor(getContext(), R.color.comic), BTN_TEXTSIZE);
				mSelllayout.addView(mTextView);
			}
			mTextView = (TextView) mSelllayout.getChildAt(0);
			// Applied on every show; the 5 dp side padding keeps the wrapped text away from the
			// badge edges.
			mSelllayout.setPadding((int)DisplayUtil.dpToPx(getContext(), 5), 0, (int)DisplayUtil.dpToPx(getContext(), 5), 0);
			pLayout = mSelllayout;
			break;
		case Buy:
			if(mBuylayout == null){
				// Buy: a fixed 60 by 24 dp gray badge with a fixed white caption.
				mBuylayout = makeRelativeLayout((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH2), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_gray);
				mBuylayout.addView(makeCenterTextView(getContext().getString(R.string.articlelist_status_icon_buy), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE));
			}
			pLayout = mBuylayout;
			break;
		default:
			break;
		}

		// The cast holds because every factory method below gives its view
		// RelativeLayout.LayoutParams, which are needed for these parent rules. Rules build up on
		// the cached params across calls; since isStore never changes after construction, the same
		// rule is simply set again.
		RelativeLayout.LayoutParams rland = (LayoutParams) pLayout.getLayoutParams();
		rland.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		if(isStore) rland.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
		else rland.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		pLayout.setLayoutParams(rland);

		// Mutated in place and throws if this view has no params yet; the removeAllViews and
		// addView calls that follow request a new layout, so the size change takes effect.
		this.getLayoutParams().width = (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_WIDTH);
		this.getLayoutParams().height = (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT);


		// Clearing first leaves exactly one badge, and it detaches any cached badge shown earlier
		// so it can be added back without already having a parent.
		this.removeAllViews();
		this.addView(pLayout);
	}

	/**
	 * Sizes are in pixels; the params are RelativeLayout ones so the badge can take the alignment
	 * rules initView adds.
	 */
	public ImageView makeImageView(int width, int height, int res){
		ImageView img = new ImageView(getContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
		img.setLayoutParams(rl);
		img.setImageResource(res);
		return img;
	}

	public LinearLayout makeLinearLayout(int width, int height, int res){
		LinearLayout layout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
		layout.setLayoutParams(rl);
		// Vertical so the caption and value labels stack.
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(res);

		return layout;
	}

	public RelativeLayout makeRelativeLayout(int width, int height, int res){
		RelativeLayout layout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
		layout.setLayoutParams(rl);
		layout.setBackgroundResource(res);

		return layout;
	}

    /**
     * Centres the label inside a RelativeLayout badge.
     */
    private TextView makeCenterTextView(String text, int color, float textUnit){
    	TextView tv = getTextView(text, color, textUnit);
    	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	rl.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
    	tv.setLayoutParams(rl);
    	return tv;
    }

	private TextView getTextView(String text, int color, float textUnit){
		TextView tv = new TextView(getContext());
		tv.setTextSize(textUnit);
		tv.setTextColor(color);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

}

/*
 * Binds one card JSON object to a recycled view holder's prebuilt layout, which has a header, a
 * grid of content cells, footer buttons and spacing views. setData first hides every optional
 * section, then reads the colors, the ordered content list, the header entries, the footer entries
 * and the grid size, and shows only the sections that received data. Subclasses call
 * createContentView after setData, because it reads mListContent, columns and line as setData left
 * them. Every tap on a header title, header button, footer button or content cell goes through
 * startScheme to the single OnCardClickListener, carrying a content URL and an sno.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.annotation.AnnotationTypeMismatchException;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ColorUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so an adapter view can report a position, which is then used as
 * an index into mListContent.
 */
public class BaseCardView extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener{

	public boolean isStoreType = false;
	/**
	 * Overwritten by setData with the sno of the first header entry.
	 */
	public String sno ="";

	protected View view;
	private Context	context;
	protected LinearLayout		mCardLayout;

	protected RelativeLayout	mHeaderView;

	//Header view
	private ImageView			mHeaderIcon;
	private	TextView 			mHeaderLabel;
	private	TextView 			mHeaderTitle;
	private	TextView 			mHeaderText;
	private	TextView 			mHeaderButton;

	protected RelativeLayout	mContentView;
	protected RelativeLayout	mContentTopMarginView;
	protected RelativeLayout	mContentBottomMarginView;

	protected LinearLayout 		mContentLayout;
	protected DrasaviaGridView 	mContentGridView;
	/**
	 * Content entries after JSONUtil.sort by "order"; grid positions and onItemClick positions
	 * index into this array, so it must match what the adapter shows.
	 */
	protected JSONArray			mListContent = null;

	protected RelativeLayout	mFooterView;
	private   LinearLayout		mLayoutFooterButton;

	protected RelativeLayout	mCardBottomMarginView;
	protected RelativeLayout	mCardBottomBorder;

	/**
	 * Height divided by width for content cells; 0 after reading the card means "derive it from
	 * the first content entry".
	 */
	protected float contentsAspect = 1f;
	/**
	 * Both stay 1 until a card's color string parses; a failed parse keeps whatever the previous
	 * card set.
	 */
	protected int colorCard = 1;
	protected int colorFont = 1;
	/**
	 * Alpha variants start from color 0 and are recomputed from the parsed font color in setData.
	 */
	protected int colorA85 = ColorUtil.getAlphaColor( 0, 0.85f );
	protected int colorA70 = ColorUtil.getAlphaColor( 0, 0.7f );
	protected int colorA60 = ColorUtil.getAlphaColor( 0, 0.6f );
	protected int colorA50 = ColorUtil.getAlphaColor( 0, 0.5f );

	/**
	 * -1 means the card gave no grid size, so createContentView falls back to integer resources.
	 */
	protected int columns = -1;
	protected int line = -1;

	private OnCardClickListener mCallbackListener;

	/**
	 * Every id looked up here must exist in the inflated layout, since the following setVisibility
	 * calls dereference the results. The whole card stays GONE until setData receives a non-null
	 * card.
	 */
	public BaseCardView(Context context, View view ) {
		super(view);

		this.context = context;
		this.view = view;

		// card layout
		mCardLayout				= (LinearLayout)view.findViewById(R.id.card_base_card_layout);

		// header
		mHeaderView				= (RelativeLayout)view.findViewById( R.id.card_base_header_layout );
		mHeaderIcon				= (ImageView)view.findViewById( R.id.card_base_header_icon );
		mHeaderLabel 			= (TextView)view.findViewById( R.id.card_base_header_label );
		mHeaderTitle	 		= (TextView)view.findViewById( R.id.card_base_header_title );
		mHeaderText 			= (TextView)view.findViewById( R.id.card_base_header_text );
		mHeaderButton 			= (TextView)view.findViewById( R.id.card_base_header_button_text );

		// content
		mContentView			= (RelativeLayout)view.findViewById(R.id.card_base_content_layout);
		mContentTopMarginView	= (RelativeLayout)view.findViewById(R.id.card_base_content_margin_top_layout);
		mContentBottomMarginView= (RelativeLayout)view.findViewById(R.id.card_base_content_margin_bottom_layout);

		// footer
		mFooterView				= (RelativeLayout)view.findViewById(R.id.card_base_footer_layout);
		mLayoutFooterButton		= (LinearLayout)view.findViewById( R.id.card_base_footer_button_layout );

		// bottom
		mCardBottomMarginView	= (RelativeLayout)view.findViewById( R.id.card_base_margin_layout );
		mCardBottomBorder		= (RelativeLayout)view.findViewById( R.id.card_base_margin_border );

		// hidden header, footer
		mHeaderView.setVisibility( View.GONE );
		mHeaderLabel.setVisibility( View.GONE );
		mHeaderButton.setVisibility( View.GONE );
		mHeaderText.setVisibility( View.GONE );
		mContentTopMarginView.setVisibility( View.GONE );
		mContentBottomMarginView.setVisibility( View.GONE );
		mFooterView.setVisibility(View.GONE);
		mCardBottomMarginView.setVisibility( View.GONE );
		view.setVisibility( View.GONE );
	}

	public void setOnCardClickListener(OnCardClickListener callback){
		mCallbackListener = callback;
	}

	/**
	 * The holder is reused for different cards, so each optional section is hidden again before
	 * the new data decides what to show. A null card only hides these sections and leaves the root
	 * view's visibility as it was.
	 */
	public void setData(JSONObject card){
		mHeaderView.setVisibility( View.GONE );
		mHeaderLabel.setVisibility( View.GONE );
		mHeaderButton.setVisibility( View.GONE );
		mHeaderText.setVisibility( View.GONE );
		mContentTopMarginView.setVisibility( View.GONE );
		mContentBottomMarginView.setVisibility( View.GONE );
		mFooterView.setVisibility(View.GONE);
		mCardBottomMarginView.setVisibility( View.GONE );
		if(card != null){ //コンテンツがnullの場合がある。
			contentsAspect = JSONUtil.get(card, "contentsaspect", 0f);

			String bgcolor = JSONUtil.get(card, "backgroundcolor", "FFFFFF");
			// Adds the '#' that Color.parseColor requires, so "FFFFFF" becomes "#FFFFFF".
			if(!bgcolor.contains("#"))
				bgcolor = "#" + bgcolor;
			if (TextUtils.isEmpty(bgcolor)) {
				bgcolor = "#" + "FFFFFF";
			}
			// Color.parseColor throws on a malformed string; the catch keeps the previous
			// colorCard.
			try {
				colorCard = Color.parseColor(bgcolor);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String fontColor = JSONUtil.get(card, "fontcolor", "000000");
			if (TextUtils.isEmpty(fontColor)) {
				fontColor = "#" + "FFFFFF";
			}
			if (!fontColor.contains("#"))
				fontColor = "#" + fontColor;
			// The alpha variants are recomputed only when the font color parses, so text keeps the
			// old variants on failure.
			try {
				colorFont = Color.parseColor(fontColor);
				colorA85 = ColorUtil.getAlphaColor(colorFont, 0.85f);
				colorA70 = ColorUtil.getAlphaColor(colorFont, 0.7f);
				colorA60 = ColorUtil.getAlphaColor(colorFont, 0.6f);
				colorA50 = ColorUtil.getAlphaColor(colorFont, 0.5f);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 背景色の変更
			try {
				mCardLayout.setBackgroundColor(colorCard);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// get contents
			mListContent = null;
			if (!card.isNull("contents")) {
				try {
					// The content bottom margin is shown only when at least one content entry
					// exists; the later card bottom margin check depends on this visibility.
					mListContent = JSONUtil.sort(card.getJSONArray("contents"), "order");
					if (mListContent != null && mListContent.length() > 0) {
						mContentBottomMarginView.setVisibility(View.VISIBLE);

						// Aspect fallback chain: card "contentsaspect", then the first content's
						// "hrate", then thmh / thmw, then 1. Example: thmw 320 and thmh 180 give
						// 180 / 320 = 0.5625.
						if (contentsAspect == 0f) {
							JSONObject content = mListContent.getJSONObject(0);
							contentsAspect = JSONUtil.get(content, "hrate", 0f);
							if (contentsAspect == 0) {
								int width = JSONUtil.get(content, "thmw", 0);
								int height = JSONUtil.get(content, "thmh", 0);
								if (width > 0 && height > 0) {
									contentsAspect = (float) height / (float) width;
								} else {
									contentsAspect = 1f;
								}
							}
						}
					}
				} catch (JSONException | AnnotationTypeMismatchException | NullPointerException e) {
					e.printStackTrace();
				}
			}

			// set header data
			if( !card.isNull( "header" ) ){
				try {
					JSONArray headerList = card.getJSONArray( "header" );
					int len = headerList.length();
					for(int j=0; j<len; j++) {
						if(j == 0){
							JSONObject header = headerList.getJSONObject(0);
							String title = JSONUtil.get(header, "title", "");
							String url = JSONUtil.get(header, "contenturl", "");
							sno =  JSONUtil.get(header, "sno", "");
							// The icon URL is read from the card itself, not from the header
							// entry.
							String thm = getString(card, "thm");
							setHeader(title, url, sno, thm);

							// header description text
							if (JSONUtil.isPossibleString(header, "text")) {
								String text = JSONUtil.get(header, "text", "");
								mHeaderText.setText(text);
								mHeaderText.setTextColor(colorA60);
								mHeaderText.setVisibility(View.VISIBLE);
							}

							// header option
							if (JSONUtil.has(header, "option")) {
								JSONObject option = header.optJSONObject("option");
								if (JSONUtil.isPossibleString(option, "text", "color")) {
									String text = JSONUtil.get(option, "text", "");
									bgcolor = JSONUtil.get(option, "color", "FFFFFF");

									if(!bgcolor.contains("#"))
										bgcolor = "#" + bgcolor;

									mHeaderLabel.setText( text );
									mHeaderLabel.setTextColor(colorCard);
									try {
										mHeaderLabel.setBackgroundColor(Color.parseColor(bgcolor));
									}catch(Exception e){

									}
									mHeaderLabel.setVisibility(View.VISIBLE);
								}
							}
						} else if (j == 1) {
							JSONObject header = headerList.getJSONObject(1);
							String title = JSONUtil.get(header, "title", "");
							String url = JSONUtil.get(header, "contenturl", "");
							String sno =  JSONUtil.get(header, "sno", "");
							setHeaderRight(title, url, sno);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// set footer data
			if(!card.isNull("footer")){
				try{
					// Clears the buttons from the previous card bound to this holder; without
					// this, buttons would pile up on each rebind.
					mLayoutFooterButton.removeAllViews();
					JSONArray footerList = card.getJSONArray("footer");
					int len = footerList.length();
					if (len > 0) {
						for(int j=0;j<len;j++) {
							RelativeLayout footerBtn = new RelativeLayout(getContext());
							// Weight 1 with MATCH_PARENT splits the footer width equally among the
							// buttons, for example three buttons get a third each.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
							footerBtn.setLayoutParams( params );
							footerBtn.setGravity( Gravity.CENTER );

							mLayoutFooterButton.addView(footerBtn);

							TextView textFooter = new TextView( getContext() );
							textFooter.setSingleLine();

							Resources r = getContext().getResources();
							textFooter.setTextColor( colorA50 );
							textFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.fs_12));
							textFooter.setLines(1);
							textFooter.setEllipsize(TextUtils.TruncateAt.END);
							textFooter.setGravity( Gravity.CENTER_VERTICAL );
							int linePadding = DisplayUtil.dpToPx( 16, getContext() );
							textFooter.setPadding(linePadding, 0, linePadding, 0); //Footer左右Padding

							params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
							textFooter.setLayoutParams( params );
							footerBtn.addView( textFooter );

							final JSONObject footer = footerList.getJSONObject(j);
							String title = JSONUtil.get(footer, "title", "");
							// A lone footer button gets a " >" suffix; with two or more buttons
							// the titles are shown as given.
							if (len == 1) {
								title += " >";
							}
							if (title.length() > 0 && !title.equals("null")) {
								textFooter.setText(title);
							}
							// The closure captures this entry's own JSON object, so each button
							// opens its own contenturl and sno.
							footerBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startScheme(footer);
								}
							});
						}
						// The footer is shown only when the array has at least one entry.
						mFooterView.setVisibility(View.VISIBLE);
					}

				}catch( Exception e ) {
					e.printStackTrace();
				}
			}


			// Reset so a grid size from the previously bound card does not carry over; a present
			// key whose value cannot be read falls back to 1 through JSONUtil.get.
			columns = -1;
			line = -1;
			try {
				if (JSONUtil.has(card, "option")) {
					JSONObject option = JSONUtil.getJSONObject(card, "option");
					if (JSONUtil.has(option, "column")) {
						columns = JSONUtil.get(option, "column", 1);
					}
					if (JSONUtil.has(option, "row")) {
						line = JSONUtil.get(option, "row", 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Bottom Margin
			if (mContentBottomMarginView.getVisibility() == View.VISIBLE || mHeaderView.getVisibility() == View.VISIBLE || mFooterView.getVisibility() == View.VISIBLE)
				mCardBottomMarginView.setVisibility(View.VISIBLE);

			//Hide the content top margin if the header is shown.
			if (mHeaderView.getVisibility() == View.VISIBLE)
				mContentTopMarginView.setVisibility(View.GONE);

			// Reached only for a non-null card, which makes a previously hidden holder visible
			// again.
			view.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * An empty or literal "null" title leaves the title view's existing text, which on a reused
	 * holder may belong to an earlier card. The icon is loaded with DefaultImageLoader when thm is
	 * non-empty; otherwise it is cleared and hidden.
	 */
	public void setHeader(String title, final String scheme, final String sno, String thm){
		if ( title.length() > 0 && !title.equals("null") ) {
			mHeaderTitle.setTextColor(colorA85);
			mHeaderTitle.setText(title);
		}

		if( thm.length() > 0 ) {
			DefaultImageLoader.getInstance().displayImage(thm, mHeaderIcon);
			mHeaderIcon.setVisibility(View.VISIBLE);
		} else {
			mHeaderIcon.setImageDrawable(null);
			mHeaderIcon.setVisibility(View.GONE);
		}

		if( scheme.length() > 0 ){
			mHeaderTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startScheme( scheme, sno );
				}
			});
		} else {
			// Removes any listener left from an earlier card when this header has no URL.
			mHeaderTitle.setOnClickListener(null);
		}

		mHeaderView.setVisibility( View.VISIBLE );
	}

	/**
	 * The button becomes visible only when a scheme is given. It relies on the caller, as setData
	 * does, to hide it beforehand, because an empty scheme does not hide it here.
	 */
	public void setHeaderRight(String title, final String scheme, final String sno) {
		if ( title.length() > 0 && !title.equals("null") ) {
			mHeaderButton.setText( title );
		}

		if( scheme.length() > 0 ) {
			mHeaderButton.setVisibility(View.VISIBLE);
			mHeaderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startScheme(scheme, sno);
				}
			});
		}
	}

	/**
	 * Appends one button without clearing existing ones. Unlike the buttons built in setData, it
	 * gets no ellipsizing, padding or " >" suffix.
	 */
	public void setFooter(String title, final String scheme, final String sno) {
		RelativeLayout footerBtn = new RelativeLayout( getContext() );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f );
		footerBtn.setLayoutParams( params );
		footerBtn.setGravity( Gravity.CENTER );

		mLayoutFooterButton.addView( footerBtn );

		TextView textFooter = new TextView( getContext() );
		textFooter.setSingleLine();

		Resources r = getContext().getResources();
		textFooter.setTextColor( colorA50 );
		textFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.fs_12));

		textFooter.setGravity( Gravity.CENTER_VERTICAL );
		params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		textFooter.setLayoutParams( params );
		footerBtn.addView( textFooter );

		if( title.length() > 0 && !title.equals("null") ) {
			textFooter.setText( title );
		}

		footerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScheme( scheme, sno );
			}
		});

		mFooterView.setVisibility( View.VISIBLE );
	}

	/**
	 * Drops the content array reference; the views built from it stay attached.
	 */
	public void onDestroy() {
		if( mListContent != null ) mListContent = null;
	}

	public void onViewAttachedToWindow() {
	}

	public void onViewDetachedFromWindow() {
	}

	public View getView(){
		return view;
	}

	/**
	 * Returns "" for a missing key, a JSON null, a null card or any exception, so in practice it
	 * never throws.
	 */
	protected String getString(JSONObject card, String key) throws JSONException {
		try{
			if( !card.isNull( key ) )
				return card.optString( key );
		}catch( Exception e ) {}

		return "";
	}

	/**
	 * Returns 0 only when the key is absent; a present non-numeric value makes JSONObject.getInt
	 * throw JSONException.
	 */
	protected int getInt(JSONObject card, String key) throws JSONException {
		if( card.has(key) )
			return card.getInt(key);
		else
			return 0;
	}

	/**
	 * Returns 0 when the key is absent or the value is not numeric, because optDouble then yields
	 * the given default.
	 */
	protected float getFloat(JSONObject card, String key) throws JSONException{
		try {
			if( card.has(key) )
				return (float)card.optDouble(key, 0);
		}catch( Exception e ){
		}
		return 0f;
	}

	protected float getFloat(JSONObject card, String key, float defaultValue) throws JSONException{
		try {
			if( card.has(key) )
				return (float)card.optDouble(key, defaultValue);
		}catch( Exception e ){
		}
		return defaultValue;
	}

	/**
	 * Scales the card's ratio to the full display width.
	 */
	protected int getHeightSize(JSONObject card){
		 int discplayWidth = DisplayUtil.getDiscplayWidth( getContext() );
		 return getHeightSize( card, discplayWidth );
	}

	/**
	 * Height is width × hrate. When hrate is missing or ≤ 0 it becomes height / width. Example:
	 * height 300 and width 600 give 0.5, so a 1080 px width yields 540.
	 */
	protected int getHeightSize(JSONObject card, int width){
		float hrate = 1f;
		int	height = 0;
		int	cardWidth = 0;
		try {
			hrate = getFloat(card, "hrate");
			if (hrate <= 0f) {
				height = getInt(card, "height");
				cardWidth = getInt(card, "width");
				hrate = (float) height / (float) cardWidth;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int)(width * hrate);
	}

	/**
	 * Sets only the title text and color; it does not make the header visible.
	 */
	public void setHeaderTitle(String title){
		mHeaderTitle.setTextColor(colorA85);
		mHeaderTitle.setText(title);
	}

	/**
	 * Same reset as the start of setData, but it leaves the root view and the bottom border
	 * untouched.
	 */
	public void setVisibleGone(){
		try {
			mHeaderView.setVisibility(View.GONE);
			mHeaderLabel.setVisibility(View.GONE);
			mHeaderButton.setVisibility(View.GONE);
			mHeaderText.setVisibility(View.GONE);
			mContentTopMarginView.setVisibility(View.GONE);
			mContentBottomMarginView.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
			mCardBottomMarginView.setVisibility(View.GONE);
		}catch(Exception e){}
	}

	/**
	 * Lets subclasses and callers check whether the last setData (or setHeader) showed a header.
	 */
	public boolean getVisibleHeader(){
		if(mHeaderView.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	public void setVisibleContentTopMargin(boolean visible){
		mContentTopMarginView.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	public void setVisibleContentBottomMargin(boolean visible){
		mContentBottomMarginView.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	public void setVisibleCardBottomMargin(boolean visible){
		mCardBottomMarginView.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	public void setVisibleCardBottomBorder(boolean visible){
		mCardBottomBorder.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	public Context getContext(){
		return context;
	}

	/**
	 * Grid sizes from the card take priority; only a -1 value reads the integer resource. Example:
	 * option column 2 overrides the resource, while a missing row uses lineResID.
	 */
	protected void createContentView(BaseAdapter adapter, int columsResID, int lineResID, int padding, int margin){

		if(columns == -1)
			columns = getContext().getResources().getInteger(columsResID);
		if(line == -1)
			line = getContext().getResources().getInteger(lineResID);

		createContentView(adapter, padding, margin);
	}

	/**
	 * Does nothing when the adapter is null or there is no content. In the no-content case the
	 * previous content views stay in mContentView, because they are removed only inside the
	 * branch.
	 */
	protected void createContentView(BaseAdapter adapter, int padding, int margin){
		if( adapter == null )
			return;

		if( mListContent != null && mListContent.length() > 0 ){

			// Margin and padding are given in dp and converted to pixels for this display through
			// two different DisplayUtil helpers.
			int margin2x = DisplayUtil.dpToPx( margin, getContext() );
			int padding2x = (int)DisplayUtil.convertDpToPixel( padding, getContext() );
			try {
				mContentView.removeAllViews();
			} catch( Exception e ) {}

			// Each cell gets half the margin on its inner sides, so neighbors are separated by a
			// full margin and outer edges get none. Example: 16 px gives 8 px each side.
			int halfMargin = margin2x / 2;

			mContentLayout = new LinearLayout( getContext() );
			mContentLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1f
			);
			LinearLayout.LayoutParams paramsLayout = null;

			// Builds line rows of columns cells. A cell's adapter position is columns × row +
			// column; with 3 columns, row 1 column 2 is position 5.
			for( int i=0; i < line; i++ ) {
				LinearLayout lineLayout = new LinearLayout( getContext() );
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);

				for ( int j=0; j < columns ; j++) {
					final int	position = (columns * i) + j;
					boolean visible = (position < adapter.getCount()) ? true : false;
					// getView is called even for positions at or past getCount, so the adapter
					// must handle those positions.
					View view = adapter.getView(position, null, mContentLayout);
					if(visible) {
						view.setVisibility(View.VISIBLE);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Uses the grid position as the index into mListContent, so
									// the adapter's order must follow the sorted content.
									startScheme( mListContent.getJSONObject( position ));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					} else {
						// Cells past the end are INVISIBLE rather than GONE, so they still take
						// their weighted share and a short last row keeps the same cell widths.
						view.setVisibility(View.INVISIBLE);
					}

					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							1f
					);
					params.setMargins( 0,0,0,0 );
					if(columns > 1) {
						if (j == 0)
							params.setMargins( 0,0,halfMargin,0 );
						else if (j == columns - 1)
							params.setMargins( halfMargin,0,0,0 );
						else
							params.setMargins( halfMargin,0,halfMargin,0 );
					}

					lineLayout.addView( view, params );
				}

				paramsLayout = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				// Every row but the last gets a bottom gap of halfMargin × 2. For an odd pixel
				// margin such as 15 this is 14, the rounded-down even value.
				if(line > 1){
					if(i < line - 1) {
						paramsLayout.setMargins( 0,0,0,halfMargin*2 );
					}
				}

				mContentLayout.addView( lineLayout, paramsLayout );
			}

			// Horizontal padding only; vertical spacing comes from the separate margin views.
			mContentView.setPadding( padding2x,0,padding2x,0 );
			mContentView.addView(mContentLayout);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			startScheme( mListContent.getJSONObject( position ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds a click on any view to the given JSON entry's contenturl and sno.
	 */
	protected void setScheme(View view, final JSONObject card){
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startScheme( card );
			}
		});
	}

	public void setScheme(View view, final String scheme, final String sno){
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startScheme(scheme, sno);
			}
		});
	}

	/**
	 * The URL comes from getString, which yields "" when the key is missing; sno comes from
	 * optString, which also yields "" when absent.
	 */
	public void startScheme(JSONObject card){
		try {
			startScheme( getString(card, "contenturl"), card.optString("sno") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Taps are dropped silently when no listener has been set.
	 */
	public void startScheme(String scheme, String sno){
		if(mCallbackListener != null)
			mCallbackListener.onClick(scheme, sno);
	}

	/**
	 * Single callback receiving the content URL and the sno of whatever was tapped.
	 */
	public interface OnCardClickListener{
		public void onClick(String scheme, String sno);
	}

}

/*
 * Renders a ranking card from a JSON list of pages, each with a tag and an items array, and picks
 * one of two layouts from the page count. Exactly two pages give list mode: two tab buttons over a
 * row of ListLayoutWrapper columns, filled by listSelectPage. Any other count gives grid mode: a
 * strip of thumbnail tabs over one GridLayoutWrapper, whose DrasaviaGridView is fed by a
 * ContentAdapter through gridSelectPage. setData must run first, because it sets the shared
 * columns, line, spacing, padding and mLinearParam fields that the wrappers and the adapter read.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.MemoryUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only to receive list-mode tab button clicks, which onClick routes to
 * listSelectPage.
 */
public class CardRankTypeB extends BaseCardView implements OnClickListener{
	/**
	 * One list-mode column: an optional title row followed by a fixed pool of `line` rank cells
	 * that setItems reuses for every page.
	 */
	class ListLayoutWrapper extends LinearLayout {
		public TextView mTitleView;
		/**
		 * Reads the outer mLinearParam, padding, spacing and line fields, so it must be
		 * constructed only after setData has assigned them.
		 */
		public ListLayoutWrapper(Context context) {
			super(context);
			setLayoutParams(mLinearParam);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, padding/2);
			// The title view exists only on smartphones, which makes it child 0 there; setItems
			// relies on that offset.
			if (State.isSmartphone) {
				mTitleView = new TextView(getContext());
				mTitleView.setSingleLine();
				Resources resource = getContext().getResources();
				mTitleView.setTextColor(resource.getColor(R.color.g_60));
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimension(R.dimen.fs_14));
				mTitleView.setGravity(Gravity.CENTER);
				mTitleView.setLayoutParams(mLinearParam);
				addView(mTitleView, layoutParams);
			}
			// Cells start GONE so that none take space until setItems fills them or marks them
			// INVISIBLE.
			for (int i = 0; i < line; i++) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View cell = inflater.inflate(R.layout.card_rank_a, null);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(0, 0, 0, spacing);
				addView(cell, layoutParams1);
				cell.setVisibility(GONE);
			}
		}
		/**
		 * Falls back to the card header when there is no title row, and on smartphones also
		 * recolours mLeftButton.
		 */
		public void setTitle(String title){
			if(!State.isSmartphone || mTitleView == null){
				setHeaderTitle(title);
			}
			else{
				mLeftButton.setTextColor(colorA85);
				mTitleView.setText(title);
			}
		}
		public void setItems(JSONArray items) {
			int cnt = line;
			int item = cnt;
			if (item > items.length()) {
				item = items.length();
			}
			for (int i = 0; i < cnt; i++) {
				View cell;
				// Skips the title view at child 0 on smartphones, matching the layout built in the
				// constructor.
				if(State.isSmartphone){
					cell = getChildAt(i+1);
				}
				else{
					cell = getChildAt(i);
				}
				// The no-op listener replaces any listener left from an earlier page, so a hidden
				// cell can no longer open that page's item.
				if(i >= item){
					cell.setVisibility(View.INVISIBLE);
					cell.setOnClickListener(new OnClickListener(){
						public void onClick(View v){}
					});
				}
				else{
					try{
						JSONObject obj = items.getJSONObject(i);
						String url = getString(obj, "thm");

						ImageView iv = (ImageView)cell.findViewById(R.id.card_rank_image);
						iv.setScaleType(ScaleType.CENTER_CROP);
						TextView rank = (TextView)cell.findViewById(R.id.card_rank_text);
						TextView title = (TextView)cell.findViewById(R.id.text_title);
						TextView sub = (TextView)cell.findViewById(R.id.text_sub);

						// The displayed rank is the zero-based order plus one, so order 0 shows as
						// "1".
						rank.setText(""+(getInt(obj, "order")+1));
						title.setText(getString(obj, "title"));
						String description = getString(obj, "description");
						// Appends " | description" only when the description is non-empty, giving
						// e.g. "Sub | Desc" or just "Sub".
						if(!description.equals(""))description = " | "+description;
						sub.setText(getString(obj, "subtitle") + description);

						DefaultImageLoader.getInstance().displayImage(url, iv);
						cell.setOnClickListener(new OnClickListener(){
							public void onClick(View v){
								startScheme(obj);
							}
						});
						cell.setVisibility(View.VISIBLE);
					}catch(JSONException e){
						e.printStackTrace();
						cell.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Grid-mode body: a 36dp title row above an expanded DrasaviaGridView that shows all cells at
	 * full height instead of scrolling.
	 */
	class GridLayoutWrapper extends LinearLayout{
		public TextView mTitleView;
		private DrasaviaGridView mGridView;
		public GridLayoutWrapper(Context context) {
			super(context);
			removeAllViews();
			setLayoutParams(mLinearParam);
			setOrientation(LinearLayout.VERTICAL);

			// Overwrites the outer spacing and padding fields that setData set, so the grid gets
			// 8dp cell spacing and anything built after this sees the new values.
			spacing = DisplayUtil.dpToPx(8, getContext());
			padding = (int)DisplayUtil.convertDpToPixel(0, getContext());
			int h =(int)DisplayUtil.dpToPx(getContext(), 36);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
			layoutParams.setMargins(0, 0, 0, padding/2);
			mTitleView = new TextView(getContext());
			mTitleView.setSingleLine();
			Resources resource = getContext().getResources();
			mTitleView.setTextColor(resource.getColor(R.color.g_30));
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimension(R.dimen.fs_14));
			mTitleView.setGravity(Gravity.CENTER_VERTICAL);
			mTitleView.setLayoutParams(mLinearParam);
			addView(mTitleView, layoutParams);

			mGridView = new DrasaviaGridView(getContext());
			mGridView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setScrollContainer(false);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setExpanded(true);
			mGridView.setFocusable(false);
			addView(mGridView);

			// Takes the column count from the outer field that setData loaded from the grid
			// integer resource.
			mGridView.setNumColumns(columns);
			mGridView.setVerticalSpacing(spacing);
			mGridView.setHorizontalSpacing(spacing);
		}
		/**
		 * The leading space sets the title text slightly away from the left edge.
		 */
		public void setTitle(String title) {
			if (mTitleView != null) {
				mTitleView.setText(" " + title);
			}
		}
		/**
		 * A new adapter is made per page, which also resets that adapter's cached aspect ratio.
		 */
		public void setItems(JSONArray items) {
			mGridView.setAdapter(new ContentAdapter(items));
		}
	}
	/**
	 * Adapts one page's items to grid cells, capped at columns * line cells.
	 */
	private class ContentAdapter extends BaseAdapter {
		private JSONArray items;
		/**
		 * Aspect ratio taken from the first bound item with a non-zero "hrate" and then reused for
		 * every later cell, so all cells of one page share one image shape.
		 */
		private float gridContetsAspect = 0;

		public ContentAdapter(JSONArray items) {
			this.items = items;
		}
		/**
		 * Returns min(columns * line, items.length()); e.g. 2 columns and 3 lines with 10 items
		 * gives 6. Any exception, such as a null items array, yields 0.
		 */
		public int getCount() {
			int cnt = 0;
			try{
				cnt = columns * line;
				if (cnt > items.length()) {
					cnt = items.length();
				}
			}catch(Exception e){
				cnt = 0;
			}
			return cnt;
		}
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mListContent.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Binds data only when it inflates a new view; a non-null convertView is returned
		 * unchanged. If reading the item throws, the inflated view is returned unbound.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				try {
					view = View.inflate(getContext(), R.layout.card_horizontal_a, null);
					final JSONObject json = items.getJSONObject(position);

					final String pathThm = getString(json, "thm");
					final String pathIcon = getString(json, "icon");

					CustomImageView iv = (CustomImageView)view.findViewById(R.id.card_horizontal_image);
					ImageView icon = (ImageView)view.findViewById(R.id.card_horizontal_icon);
					TextView title = (TextView)view.findViewById(R.id.text_title);
					TextView sub = (TextView)view.findViewById(R.id.text_sub);

					// The title reads rank then name, e.g. order 2 and title "X" give "3.X", cut
					// to one line with an ellipsis.
					title.setText((getInt(json, "order")+1)+"."+getString(json, "title"));
					title.setLines(1);
					title.setEllipsize(TruncateAt.END);
					String description = getString(json, "description");
					if(!description.equals(""))description = " | "+description;
					sub.setText(getString(json, "subtitle") + description);

					if (gridContetsAspect == 0) {
						gridContetsAspect = getFloat(json, "hrate");
					}
					iv.setRate(gridContetsAspect);

					DefaultImageLoader.getInstance().displayImage(pathThm, iv);

					// The icon loads only when its path contains "http"; otherwise the layout's
					// default image stays.
					if(pathIcon.length()>0 && pathIcon.contains("http")){
						DefaultImageLoader.getInstance().displayImage(pathIcon, icon);
					}

					view.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							startScheme(json);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return view;
		}
	}

	private LinearLayout mCardLayout;
	private LinearLayout mCardTabLayout;
	private LinearLayout mCardContentLayout;
	private LinearLayout.LayoutParams mLinearParam;

	private TextView mLeftButton;
	private TextView mRightButton;

	/**
	 * The number of pages in mListContent; 2 selects list mode, and it is compared with columns to
	 * decide whether tab switching is possible.
	 */
	private int page = 0;
	private int pageMax = 0;
	private int spacing = 0;
	private int padding = 0;
	private boolean isTypeList = true;
	private boolean isFirstPage = true;
	private boolean isLastPage = false;
	public CardRankTypeB(Context context, View view) {
		super(context, view);
	}

	/**
	 * Rebuilds the whole card on every call: it clears mContentView, resets mCardLayout and
	 * recreates either the list or the grid structure.
	 */
	public void setData(JSONObject json){
		super.setData(json);

		// Sets 1dp spacing and zero side padding only on the first build, while mCardLayout is
		// still null.
		if(mCardLayout == null){
			spacing = DisplayUtil.dpToPx(1, getContext());
			padding = (int)DisplayUtil.convertDpToPixel(0, getContext());
			mContentView.setPadding(padding, 0, padding, 0);
		}
		try{
			pageMax = mListContent.length();
			// List mode is chosen only for exactly two pages; every other count, including 0 and
			// 1, goes to grid mode.
			boolean tempTypeList = pageMax == 2 ? true : false;

			if(tempTypeList){
				columns = getContext().getResources().getInteger(R.integer.card_rank_b_columns);
				line = getContext().getResources().getInteger(R.integer.card_rank_b_line);
				// Hides the card when the two pages are fewer than the configured list columns,
				// e.g. columns 3, and returns before any of the card is built.
				if(pageMax < columns){
					view.setVisibility(View.GONE);
					return;
				}
			}
			else{
				columns = getContext().getResources().getInteger(R.integer.card_rank_b_grid_columns);
				line = getContext().getResources().getInteger(R.integer.card_rank_b_grid_line);
			}

			mContentView.removeAllViews();
			MemoryUtil.clearAll(mListContent);
			mCardLayout = null;
			isTypeList = tempTypeList;
			mLinearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
			if(mCardLayout == null){
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(isTypeList){
					mCardLayout = (LinearLayout)inflater.inflate(R.layout.card_rank_b_list, null);
					mCardTabLayout = (LinearLayout)mCardLayout.findViewById(R.id.card_rank_b_tab);
					mCardContentLayout = (LinearLayout)mCardLayout.findViewById(R.id.card_rank_b_content);

					mLeftButton = (TextView)mCardLayout.findViewById(R.id.card_rank_b_prev);
					mRightButton = (TextView)mCardLayout.findViewById(R.id.card_rank_b_next);

					try {
						mLeftButton.setTextColor(colorA85);
						mRightButton.setTextColor(colorA85);
						// Tab button labels come from the "tag" of pages 0 and 1, which list mode
						// guarantees exist.
						mLeftButton.setText(mListContent.getJSONObject(0).getString("tag"));
						mRightButton.setText(mListContent.getJSONObject(1).getString("tag"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if(State.isSmartphone){
						mLeftButton.setOnClickListener(this);
						mRightButton.setOnClickListener(this);
					}
					// One ListLayoutWrapper per column; listSelectPage fills column i with page
					// start + i.
					for(int i = 0; i < columns; i++){
						mCardContentLayout.addView(new ListLayoutWrapper(getContext()), mLinearParam);
					}
					listSelectPage(0);
				}
				else{
					mCardLayout = (LinearLayout)inflater.inflate(R.layout.card_rank_b_grid, null);
					mCardTabLayout = (LinearLayout)mCardLayout.findViewById(R.id.card_rank_b_tab);
					mCardContentLayout = (LinearLayout)mCardLayout.findViewById(R.id.card_rank_b_content);
					mCardContentLayout.addView(new GridLayoutWrapper(getContext()), mLinearParam);

					// create grid tab
					mCardTabLayout.removeAllViews();

					// Tab gap starts at 4dp and widens on smartphones to spread the 70dp tabs
					// evenly across the screen width minus two gaps.
					float gap = DisplayUtil.dpToPx(getContext(), 4);
					final float realw = DisplayUtil.getDisplayWidth(getContext())-2*gap;
					final float viewSize = DisplayUtil.dpToPx(getContext(), 70);
					final float min = DisplayUtil.dpToPx(getContext(), 4);
					final float max = DisplayUtil.dpToPx(getContext(), 10);

					int cnt = mListContent.length();

					try{
						if(State.isSmartphone){
							float remaining = realw-(cnt*viewSize);
							if(remaining > 0){
								// Divides the leftover width among the cnt - 1 gaps, e.g. at 3px
								// per dp a 1080px screen gives realw 1056, so 4 tabs leave 1056 -
								// 840 = 216 and a gap of 72px; the gap is used only if it exceeds
								// 4dp.
								remaining = remaining / (cnt-1);
								if(remaining > min){
									gap = remaining;
								}
							}
						}else{
							gap = max;
						}

						for(int i = 0 ; i < cnt ; i++){
							final int pageIndex = i;

							View view = View.inflate(getContext(), R.layout.card_rank_b_grid_tab_item, null);
							ImageView thum =  (ImageView)view.findViewById(R.id.card_rank_b_grid_image_thum);
							ImageView areaImage =  (ImageView)view.findViewById(R.id.card_rank_b_grid_image_area);
							TextView title = (TextView)view.findViewById(R.id.card_rank_b_text);
							ImageView selectImage = (ImageView)view.findViewById(R.id.crad_rank_b_select);

							JSONObject content = mListContent.getJSONObject(i);
							JSONArray item = content.getJSONArray("items");
							// The tab thumbnail is the "thm" of the item with the lowest order
							// after sorting.
							item = JSONUtil.sort(item, "order");
							String pathThm = getString(item.getJSONObject(0), "thm");

							thum.setScaleType(ScaleType.CENTER_CROP);
							DefaultImageLoader.getInstance().displayImage(pathThm, thum);
							title.setText(content.getString("tag"));
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gridSelectPage(pageIndex);
								}
							});

							// The last tab gets no right margin, so gaps appear only between tabs.
							if(i == cnt-1){
								mCardTabLayout.addView(view);
							}
							else{
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(0, 0, (int)gap, 0);
								mCardTabLayout.addView(view, layoutParams);
							}
						}
					}catch(Exception e){}

					gridSelectPage(0);
				}
				mContentView.addView(mCardLayout);
			}
		}catch(Exception e){}
	}

	@Override
	public void onClick(View v) {
		// The left button shows from page 0 and any other source shows from page 1; grid mode
		// ignores these clicks.
		if(isTypeList) listSelectPage(v == mLeftButton ? 0 : 1);
	}

	/**
	 * Fills the list columns with pages start through start + columns - 1; any exception, such as
	 * a missing page, hides the whole card.
	 */
	private void listSelectPage(int start){
		// Paging applies only when there are more pages than columns, e.g. 2 pages in 1 column;
		// the current side's button is disabled and the tab background shows the other side.
		if(pageMax > columns){
			boolean isLeft = start == 0;
			mLeftButton.setEnabled( isLeft ? false : true);
			mRightButton.setEnabled( isLeft );
			mCardTabLayout.setBackgroundResource( isLeft ? R.drawable.card_rank_b_list_tab_r : R.drawable.card_rank_b_list_tab_l);
		}
		else{
			mCardTabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		for(int i = 0; i < columns; i++){
			final ListLayoutWrapper layout;
			int pageIndex = start + i;
			try{
				JSONArray itemJson = mListContent.getJSONObject(pageIndex).getJSONArray("items");
				itemJson = JSONUtil.sort(itemJson, "order");
				layout = (ListLayoutWrapper) mCardContentLayout.getChildAt(i);
				layout.setItems(itemJson);
			}catch(Exception e){
				e.printStackTrace();
				view.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Highlights tab `page`, resets every other tab, then shows that page's "tagtitle" and sorted
	 * items in the single grid wrapper.
	 */
	private void gridSelectPage(int page){
		try{
			for(int i = 0 ; i < mCardTabLayout.getChildCount() ; i++){
				final View view =  mCardTabLayout.getChildAt(i);
				final ImageView area =  (ImageView)view.findViewById(R.id.card_rank_b_grid_image_area);
				final TextView title = (TextView)view.findViewById(R.id.card_rank_b_text);
				final ImageView select = (ImageView)view.findViewById(R.id.crad_rank_b_select);

				// The selected tab gets the active area image, orange text and a visible marker;
				// the others are set INVISIBLE so the tab sizes stay the same.
				if(page == i){
					area.setImageResource(R.drawable.card_rank_b_act);
					title.setTextColor(Color.parseColor("#ff8809"));
					select.setVisibility(View.VISIBLE);
				}else{
					area.setImageResource(R.drawable.card_rank_b_def);
					title.setTextColor(Color.parseColor("#ffffff"));
					select.setVisibility(View.INVISIBLE);
				}
			}
			// Grid mode adds exactly one GridLayoutWrapper, so it is always child 0.
			final GridLayoutWrapper layout = (GridLayoutWrapper) mCardContentLayout.getChildAt(0);
			JSONObject pageJson = mListContent.getJSONObject(page);
			JSONArray itemJson = pageJson.getJSONArray("items");
			itemJson = JSONUtil.sort(itemJson, "order");

			layout.setTitle(pageJson.getString("tagtitle"));
			layout.setItems(itemJson);
		}catch(Exception e){
			e.printStackTrace();
			// Any failure while switching pages, such as a missing "tagtitle", hides the whole
			// card.
			view.setVisibility(View.GONE);
		}
	}
}

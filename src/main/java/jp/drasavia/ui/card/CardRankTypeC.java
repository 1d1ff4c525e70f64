/*
 * Shows a horizontally paged ranking card: each page is one entry of mListContent, with a tag
 * header followed by up to itemCount ranked rows, each a thumbnail beside a rank number, title and
 * subtitle. setData calls the base class first, builds the divider and pager only on the first
 * call, then reads the row limit and installs a fresh PageAdapter whenever the content list is
 * non-empty. PageAdapter reads mListContent and itemCount from the enclosing card each time it
 * builds a page, so both must be set before the pager lays out pages.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardRankTypeC extends BaseCardView {
	/**
	 * Maximum ranked rows per page; each setData call replaces it with the JSON "count" value,
	 * default 3, and PageAdapter reads it when it builds each page.
	 */
	private int itemCount = 3;
	/**
	 * Created on the first setData and kept for later calls, which only swap its adapter.
	 */
	private DrasaviaViewPager mViewPager;

	public CardRankTypeC(Context context, View v) {
		super(context, v);
	}

	@Override
	public void setData(JSONObject json) {
		// The base class handles the JSON first; the code below reads mListContent, which this
		// class never assigns itself.
		super.setData(json);
		// Building the pager and divider only once keeps repeated setData calls from adding extra
		// views to mContentView.
		if (this.mViewPager == null) {
			this.mViewPager = new DrasaviaViewPager(getContext());
			this.mViewPager.isResizePage = true;
			this.mViewPager.setOnListener(this.pagerListener);
			this.mViewPager.addOnPageChangeListener(this.changeListener);
			// A 16dp left inset with clipToPadding and clipChildren off lets the first page start
			// indented while pages still draw into the padding area as they scroll.
			this.mViewPager.setPadding((int) DisplayUtil.convertDpToPixel(16.0F, getContext()), 0, 0, 0);
			this.mViewPager.setClipToPadding(false);
			this.mViewPager.setClipChildren(false);
			View mLine = DisplayUtil.createLine(getContext(), true);
			mContentView.addView(mLine);
			// The cast needs the line's layout params, as given by mContentView, to be
			// MarginLayoutParams; they get a 16dp left and 8dp bottom margin.
			ViewGroup.MarginLayoutParams lpMyLabel = (ViewGroup.MarginLayoutParams) mLine.getLayoutParams();
			lpMyLabel.setMargins((int) DisplayUtil.convertDpToPixel(16.0F, getContext()), 0, 0, (int) DisplayUtil.convertDpToPixel(8.0F, getContext()));
			mLine.setLayoutParams(lpMyLabel);
			mContentView.addView(this.mViewPager);
			RelativeLayout.LayoutParams mParamsContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The pager sits under the divider line; the line
			// must be added and have its id before this rule refers to it.
			mParamsContent.addRule(RelativeLayout.BELOW, mLine.getId());
			this.mViewPager.setLayoutParams(mParamsContent);
		}
		// With an empty list nothing is rebuilt, and any adapter from an earlier call stays in
		// place.
		if ((this.mViewPager != null) && (this.mListContent.length() > 0)) {
			this.itemCount = JSONUtil.get(json, "count", 3);
			// Old page views are cleared before the new adapter fills the pager again.
			this.mViewPager.removeAllViews();
			// Keeping as many offscreen pages as there are entries means no page is destroyed and
			// rebuilt while swiping; with 4 entries the limit is 4.
			this.mViewPager.setOffscreenPageLimit(this.mListContent.length());
			// A new adapter on each call makes the pager rebuild its pages from the current
			// mListContent and itemCount; the constructor does nothing with the context.
			PageAdapter mAdapter = new PageAdapter(getContext());
			this.mViewPager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one ranked row per JSON element: a thumbnail of size 60 next to a vertical column
	 * holding the 1-based rank, the "title" and the "subtitle".
	 */
	private class ContentAdapter extends BaseAdapter {
		private JSONArray jsonArray;
		private float listContetsAspect = 0.0F;

		public ContentAdapter(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		/**
		 * Any failure reading the array, such as a null one, reports zero rows.
		 */
		public int getCount() {
			int result = 0;
			try {
				result = this.jsonArray.length();
			} catch (Exception e) {
			}
			return result;
		}

		public Object getItem(int position) {
			JSONObject result = null;
			try {
				result = this.jsonArray.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				if (convertView == null) {
					view = new RelativeLayout(CardRankTypeC.this.getContext());

					LinearLayout childView = new LinearLayout(CardRankTypeC.this.getContext());
					childView.setOrientation(LinearLayout.HORIZONTAL);
					childView.setPadding(0, 0, 0, (int) DisplayUtil.convertDpToPixel(4.0F, CardRankTypeC.this.getContext()));
					((RelativeLayout) view).addView(childView);

					JSONObject json = this.jsonArray.getJSONObject(position);

					String url = JSONUtil.get(json, "thm", "");
					// The aspect is cached on the adapter: the first non-zero "hrate" read is
					// reused for every later row, while a zero result makes the next row read it
					// again.
					if (this.listContetsAspect == 0.0F) {
						this.listContetsAspect = CardRankTypeC.this.getFloat(json, "hrate");
					}
					RelativeLayout mLayoutThumnail = DisplayUtil.createThumnailLayout(CardRankTypeC.this.getContext(), 60, this.listContetsAspect, url, "");
					LinearLayout mArrow = new LinearLayout(CardRankTypeC.this.getContext());
					mArrow.setOrientation(LinearLayout.VERTICAL);
					mArrow.setPadding((int) DisplayUtil.convertDpToPixel(8.0F, CardRankTypeC.this.getContext()),
							(int) DisplayUtil.convertDpToPixel(4.0F, CardRankTypeC.this.getContext()),
							(int) DisplayUtil.convertDpToPixel(8.0F, CardRankTypeC.this.getContext()), 0);

					// Rank labels are position + 1, so row 0 shows "1".
					TextView mTNum = DisplayUtil.createTextViewRes(CardRankTypeC.this.getContext(), R.dimen.fs_30, R.color.primary, 1, 1, "" + (position + 1));
					mArrow.addView(mTNum);
					TextView mTTitle = DisplayUtil.createTextViewResSize(CardRankTypeC.this.getContext(), R.dimen.fs_14, CardRankTypeC.this.colorA85, 1, 1, JSONUtil.get(json, "title", ""));
					mArrow.addView(mTTitle);
					TextView mTSubTitle = DisplayUtil.createTextViewResSize(CardRankTypeC.this.getContext(), R.dimen.fs_12,
							CardRankTypeC.this.colorA50, 1, 1, JSONUtil.get(json, "subtitle", ""));
					mArrow.addView(mTSubTitle);

					childView.addView(mLayoutThumnail);
					childView.addView(mArrow);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Supplies one page per mListContent entry; the object returned for each page is the page view
	 * itself, which isViewFromObject relies on.
	 */
	private class PageAdapter extends PagerAdapter {
		private int mCurrentPosition = -1;

		public PageAdapter(Context context) {
		}

		/**
		 * Removes the page view that instantiateItem added; any exception here is swallowed.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				View v = (View) object;
				container.removeView(v);
			} catch (Exception e) {
			}
		}

		public int getCount() {
			// A null list gives zero pages.
			return CardRankTypeC.this.mListContent == null ? 0 : CardRankTypeC.this.mListContent.length();
		}

		public float getPageWidth(int position) {
			// Each page takes 80% of the pager's width, so part of the next page shows beside the
			// current one.
			return 0.8F;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout mLayoutParent = new LinearLayout(CardRankTypeC.this.getContext());
			mLayoutParent.setOrientation(LinearLayout.VERTICAL);
			try {

				JSONObject json = CardRankTypeC.this.mListContent.getJSONObject(position);
				TextView mTag = DisplayUtil.createTextViewResSize(CardRankTypeC.this.getContext(), R.dimen.fs_15, CardRankTypeC.this.colorA85, 1, 1, JSONUtil.get(
						json, "tag", ""));
				mTag.setPadding(0, 0, 0, (int) DisplayUtil.convertDpToPixel(16.0F, CardRankTypeC.this.getContext()));
				mLayoutParent.addView(mTag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout mListLayout = new LinearLayout(CardRankTypeC.this.getContext());
				mListLayout.setOrientation(LinearLayout.VERTICAL);
				mLayoutParent.addView(mListLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				// Items are reordered by their "order" field through JSONUtil.sort before the
				// first count of them are taken.
				JSONArray jsonarray = json.getJSONArray("items");
				jsonarray = JSONUtil.sort(jsonarray, "order");

				// Shared by all rows of this page: the first non-zero "hrate" among them sets the
				// thumbnail aspect for the rest.
				float thumImgAspect = 0.0F;
				// The row count is the smaller of itemCount and the item total: with itemCount 3,
				// 5 items give 3 rows and 2 items give 2.
				int count = itemCount > jsonarray.length() ? jsonarray.length() : itemCount;
				for (int i = 0; i < count; i++) {
					JSONObject itemObj = jsonarray.getJSONObject(i);

					String url = JSONUtil.get(itemObj, "thm", "");
					if (thumImgAspect == 0.0F) {
						thumImgAspect = CardRankTypeC.this.getFloat(itemObj, "hrate");
					}

					RelativeLayout mLayoutThumnail = DisplayUtil.createThumnailLayout(CardRankTypeC.this.getContext(), 60, thumImgAspect, url, "");
					LinearLayout mArrow = new LinearLayout(CardRankTypeC.this.getContext());
					mArrow.setOrientation(LinearLayout.VERTICAL);
					mArrow.setPadding((int) DisplayUtil.convertDpToPixel(8.0F, CardRankTypeC.this.getContext()),
							(int) DisplayUtil.convertDpToPixel(4.0F, CardRankTypeC.this.getContext()),
							(int) DisplayUtil.convertDpToPixel(8.0F, CardRankTypeC.this.getContext()), 0);

					// Numbering restarts at 1 on every page and follows the sorted order.
					TextView mTNum = DisplayUtil.createTextViewRes(CardRankTypeC.this.getContext(), R.dimen.fs_30, R.color.primary, 1, 1, "" + (i + 1));
					mArrow.addView(mTNum);
					TextView mTTitle = DisplayUtil.createTextViewResSize(CardRankTypeC.this.getContext(), R.dimen.fs_14, CardRankTypeC.this.colorA85, 1, 1, JSONUtil
							.get(itemObj, "title", ""));
					mArrow.addView(mTTitle);
					TextView mTSubTitle = DisplayUtil.createTextViewResSize(CardRankTypeC.this.getContext(), R.dimen.fs_12, CardRankTypeC.this.colorA50, 1, 1,
							JSONUtil.get(itemObj, "subtitle", ""));
					mArrow.addView(mTSubTitle);

					LinearLayout mCardLayout = new LinearLayout(CardRankTypeC.this.getContext());
					mCardLayout.setOrientation(LinearLayout.HORIZONTAL);
					mCardLayout.setPadding(0, 0, 0, (int) DisplayUtil.convertDpToPixel(4.0F, CardRankTypeC.this.getContext()));
					mCardLayout.addView(mLayoutThumnail);
					mCardLayout.addView(mArrow);
					// setScheme receives the whole row together with its item JSON.
					CardRankTypeC.this.setScheme(mCardLayout, itemObj);

					mLayoutParent.addView(mCardLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

			} catch (Exception e) {
				// A failure, such as a missing "items" array, stops adding rows, but the page is
				// still added to the container below with whatever was built so far.
				e.printStackTrace();
			}
			// PagerAdapter requires instantiateItem to add its own view to the container;
			// destroyItem later removes this same view.
			container.addView(mLayoutParent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return mLayoutParent;
		}

		public boolean isViewFromObject(View view, Object obj) {
			return ((View) obj).equals(view);
		}

	}

	/**
	 * Registered on the pager in setData; every callback is empty, so paging events trigger
	 * nothing here.
	 */
	private DrasaviaViewPager.DrasaviaViewPagerListener pagerListener = new DrasaviaViewPager.DrasaviaViewPagerListener() {
		public void onComplete(int position, boolean isRotate) {
		}

		public void onDrag(int dragFlag) {
		}

		public void onDragEnd(int position) {
		}

		public void onDragging(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onSelected(int position, boolean isRotate) {
		}
	};

	/**
	 * Also registered in setData; all three page-change callbacks do nothing.
	 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {
		}
	};
}

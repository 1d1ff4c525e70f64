package jp.drasavia.plus.ui.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView of section rows and item rows. Its adapter, a DrasaviaListAdapter, reports each row's
 * type as its view type, so a recycled row view is only handed back to a row of the same type.
 */
public class DrasaviaListView extends ListView {

	public DrasaviaListView(Context context) {
		super(context);
	}

	public DrasaviaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrasaviaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * One row. type ITEM (0) or SECTION (1); section is the row's text.
	 */
	public static class DrasaviaListItem {
		public static final int ITEM = 0;
		/**
		 * These values are used directly as view types, so they must stay in
		 * 0..getViewTypeCount()-1.
		 */
		public static final int SECTION = 1;

		public final int type;
		public final String section;

		/** このセクション行が何番目のセクションか、または行が属するセクション */
		public int sectionPosition;
		/** リスト全体での行の位置 */
		public int listPosition;

		public DrasaviaListItem(int type, String section) {
			this.type = type;
			this.section = section;
		}

		@Override
		public String toString() {
			return section;
		}
	}

	/**
	 * Rows in list order. prepareSections makes room for the section rows, and onSectionAdded
	 * files each one, so that the sections can be found by index.
	 */
	public static class DrasaviaListAdapter extends ArrayAdapter<DrasaviaListItem> implements SectionIndexer {

		private DrasaviaListItem[] mSections = new DrasaviaListItem[0];

		public DrasaviaListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
		}

		protected void prepareSections(int sectionsNumber) {
			// This drops every section filed before.
			mSections = new DrasaviaListItem[sectionsNumber];
		}

		protected void onSectionAdded(DrasaviaListItem section, int sectionPosition) {
			// Positions outside the prepared size are dropped without error.
			if (sectionPosition >= 0 && sectionPosition < mSections.length) {
				mSections[sectionPosition] = section;
			}
		}

		@Override
		public int getViewTypeCount() {
			// There are two view types: ITEM and SECTION.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row's type must be ITEM or SECTION, or view recycling fails.
			return getItem(position).type;
		}

		@Override
		public Object[] getSections() {
			return mSections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// An index past the end is clamped to the last section. With no sections it becomes
			// -1, and 0 is returned.
			if (sectionIndex >= mSections.length) {
				sectionIndex = mSections.length - 1;
			}
			if (sectionIndex < 0 || mSections[sectionIndex] == null) {
				return 0;
			}
			// A section that was never filed also maps to row 0.
			return mSections[sectionIndex].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// For example, with 10 rows, position 12 becomes 9. An empty list gives -1, and 0 is
			// returned.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			if (position < 0) {
				return 0;
			}
			return getItem(position).sectionPosition;
		}
	}
}

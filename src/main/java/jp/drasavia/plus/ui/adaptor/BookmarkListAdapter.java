/*
 * Adapter for bookmarked articles on the bookshelf, with a check mode for editing. setData stores
 * the list and rebuilds a parallel array of check states. getView binds each row and keeps that
 * array in step with the row's checkbox, and the edit screen reads back the checked count and
 * title/article number pairs. setData must come before the list is shown, because getCount reads
 * items.
 */
package jp.drasavia.plus.ui.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.ui.adaptor.wrapper.BookmarkListItemWrapper;
import jp.drasavia.plus.ui.main.bookshelf.BookShelfEditModeActivity;

public class BookmarkListAdapter extends BaseAdapter implements BookShelfEditModeActivity.IBookShelfAdapter {

	private List<ArticleVO> items;
	Context mContext;
	/**
	 * Indexed like items and rebuilt all false by every setData call, so checks do not survive a
	 * new data set.
	 */
	public boolean[] mChildCheckStates;
	private boolean checkBoxVisible= false;
	private int mPosition= 0;

	/**
	 * position picks the thumbnail: 0 or 1 use pathThumbnail, 2 uses vThumbnail, and any other
	 * value sets none.
	 */
	public BookmarkListAdapter(Context context , int position) {
		mContext = context;
		mPosition = position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setData(List<?> items) {
		this.items = (List<ArticleVO>)items;
		setInitCheckStatus();
	}

	/**
	 * リストアイテム用のチェックボックス初期設定
	 */
	public void setInitCheckStatus() {
		mChildCheckStates = new boolean[items.size()];
	}

	public View getChildGenericView() {
		LayoutInflater inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.bookshelf_bookmark_cell_layout, null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void setAllChecked(boolean b) {
		if(getCount() != 0) {
			for(int i = 0 ; i < getCount() ; i++) {
				this.mChildCheckStates[i] = b;
			}
		}
	}

	@Override
	public void getCheckedTitleList(int[] titleNo) {
		return;
	}

	@Override
	public void getCheckedTitleList(int[] titleNo, int[] articleNo) {
		if(items.size() != 0) {
			int k = 0;
			for(int i = 0 ; i < mChildCheckStates.length; i++) {
				if (this.mChildCheckStates[i]) {
					titleNo[k] = items.get(i).titleNo;
					articleNo[k] = items.get(i).no;
					k++;
				}
			}
		}

	}

	/**
	 * get number of checked box
	 * @return return number of checked box
	 *
	 */
	@Override
	public int getCheckedCount()
	{
		int count = 0;
		boolean tempChecked[] = mChildCheckStates;
		for (int i = 0 ; i < getCount(); i++) {
			if(tempChecked[i])
			{
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void clear(){
	}

	@Override
	public void setCheckVisible(boolean visible){
		this.checkBoxVisible= visible;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView= getChildGenericView();
		}
		BookmarkListItemWrapper wrapper= new BookmarkListItemWrapper(convertView);

		// A recycled view still holds the listener of its previous row. Clearing it before
		// setChecked stops the restored state from being written into that other row's slot.
		wrapper.getCheckBox().setOnCheckedChangeListener(null);
		wrapper.getCheckBox().setOnCheckedChangeListener(null);
		wrapper.setChecked( this.mChildCheckStates[position]);

		// The new listener captures this row's position, so later taps update only this row's
		// slot.
		wrapper.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mChildCheckStates[position] = isChecked;
			}
		});
		convertView.setTag(wrapper);

		try {
			fillContentAll(position, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void fillContentAll(int position, View convertView) {
		if(items.size() > 0) {
			BookmarkListItemWrapper contentView= (BookmarkListItemWrapper)convertView.getTag();
			ArticleVO contentItem= items.get(position);

			contentView.setTitle(contentItem.titleTitle);

			contentView.setArticleTitle(contentItem.title);

			switch(mPosition) {
			case 0:
			case 1:
				contentView.setThumbnail(contentItem.pathThumbnail);
				break;
			case 2:
				contentView.setStoreThumbnail(contentItem.vThumbnail);
				break;
			}

			// Saved check state is applied again only when checkboxes are shown; otherwise the box
			// is removed from layout.
			if(checkBoxVisible){
				contentView.checkBoxVisible(View.VISIBLE);
				contentView.setChecked(this.mChildCheckStates[position]);
			}else{
				contentView.checkBoxVisible(View.GONE);
			}
		}
	}
}

/*
 * Binds a list of titles to bookshelf cells, one cell per TitleVO, and keeps a boolean array with
 * each row's edit-mode selection. setData installs the list and rebuilds that array with every
 * entry false, so it must run before getCount, getView or any selection method. getView reuses or
 * inflates a cell, links its checkbox to the array, and then calls fillContentAll to fill in the
 * title, thumbnail, date, bell and status icon.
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
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.adaptor.wrapper.FavListItemWrapper;
import jp.drasavia.plus.ui.main.bookshelf.BookShelfEditModeActivity;

/**
 * お気に入り、更新済みのアダプタ
 * 
 */
public class FavoriteListAdapter extends BaseAdapter implements BookShelfEditModeActivity.IBookShelfAdapter
{
	private List<TitleVO> titleItems;

	private Context mContext;
	private boolean checkBoxVisible = false; // 編集モードかどうかの判定
	/**
	 * Chooses the thumbnail in fillContentAll: 0 and 1 use the square thumbnail, 2 uses the store
	 * thumbnail, and any other value sets neither.
	 */
	private int mPosition = 0; // サムネイルの表示種別

	public FavoriteListAdapter(Context context, int position){
		super();

		mContext = context;
		mPosition = position;

	}

	public void setData(List<?> list){
		// Unchecked cast, because each element is later read as a TitleVO; replacing the list also
		// drops every selection.
		titleItems = (List<TitleVO>)list;
		setInitCheckStatus();
	}

	/** 初回のtitleの選択情報を作成する */
	public void setInitCheckStatus()
	{
		// 記事リストの件数から選択情報を作成
		mChildCheckStates = new boolean[titleItems.size()];
	}

	public View getChildGenericView(){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Tag別
		return inflater.inflate(R.layout.bookshelf_fav_cell_layout, null);
	}

	@Override
	public int getCount()
	{
		return titleItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Indexed by list position and sized to the list by setData; the checkbox listeners set in
	 * getView write into it.
	 */
	public boolean[] mChildCheckStates; // titleの選択情報を管理

	/** 編集モードで「全て選択」ボタンを押された場合 */
	public void setAllChecked(boolean isChecked)
	{
		if (getCount() == 0) return;
		for (int i = 0; i < getCount(); i++)
		{
			mChildCheckStates[i] = isChecked;
		}
	}

	/** 選択したtitleIdを配列に格納する */
	public void getCheckedTitleList(int[] checkedTitle)
	{
		// j counts matches, so the ids pack to the front in list order, and checkedTitle needs at
		// least getCheckedCount() slots; for example, states {true, false, true} put the ids of
		// rows 0 and 2 into slots 0 and 1.
		int j = 0;
		if (titleItems.size() == 0) return;
		for (int i = 0; i < mChildCheckStates.length; i++)
		{
			if (mChildCheckStates[i] == true)
			{
				checkedTitle[j] = titleItems.get(i).titleID;
				j++;
			}
		}
	}

	@Override
	public void getCheckedTitleList( int[] checkedTitle, int[] checkedArticle) { }

	/** 選択した件数を返す */
	public int getCheckedCount()
	{
		int checkedCount = 0;
		boolean[] checkStates = mChildCheckStates;
		for (int i = 0; i < getCount(); i++)
		{
			if (checkStates[i])
			{
				checkedCount++;
			}
		}
		return checkedCount;
	}

	@Override
	public void clear()
	{

	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View cell = convertView;
		if(cell == null)
			cell = getChildGenericView();

		FavListItemWrapper contentView = new FavListItemWrapper(cell);
		// Detaching first stops the listener left over from the cell's previous row from writing
		// this row's restored state into that row's slot.
		contentView.getCheckBox().setOnCheckedChangeListener(null);
		contentView.setChecked(mChildCheckStates[position]);
		contentView.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mChildCheckStates[position] = isChecked;
			}
		});

		cell.setTag(contentView);

		// An exception while filling a row is printed and the cell is still returned.
		try
		{
			fillContentAll(position, cell);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return cell;
	}

	public void fillContentAll(int position, View convertView)
	{
		if(titleItems.size() > 0)
		{
			FavListItemWrapper contentView = (FavListItemWrapper)convertView.getTag();
			BaseVO basevo = titleItems.get(position);

			TitleVO contentItem = (TitleVO)basevo;

			contentView.setTitle(contentItem.title);
			contentView.setArtistName(contentItem.artistName);

			switch(mPosition)
			{
				case 0: // 更新済み
				case 1: // お気に入り
					contentView.setThumbnail(contentItem.pathThumbnailSq);
					break;

				case 2: // 書店
					contentView.setStoreThumbnail(contentItem.pathThumbnail);
					break;
			}


			contentView.setDate(contentItem.modifyDate);


			contentView.setBellView(contentItem.push.equals("Y"));

			// All three share one icon, chosen by priority: rest first, then holiday, otherwise
			// the up icon.
			if(contentItem.isIconRest)
			{
				contentView.setIconReset(contentItem.isIconRest);
			}
			else if(contentItem.isIconHoliday)
			{
				contentView.setIconHoliday(contentItem.isIconHoliday);
			}
			else
			{
				contentView.setIconUp(contentItem.isIconUp);
			}


			if(checkBoxVisible)
			{
				contentView.checkBoxVisible(View.VISIBLE);
				contentView.setChecked(mChildCheckStates[position]);
			}
			else
			{
				// Hiding unchecks the box while the listener from getView is attached, so a row
				// stored as checked is reset to false in the array when it is drawn outside edit
				// mode.
				contentView.checkBoxVisible(View.GONE);
			}
		}
	}

	@Override
	public void setCheckVisible( boolean isVisible) { checkBoxVisible = isVisible; }
}

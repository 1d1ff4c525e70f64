/*
 * Lays out a list of titles as a grid inside a plain list: each list row holds two, three or four
 * title cells depending on the device type, so row p covers titles p*n through p*n+n-1. getCount
 * turns the title count into a row count. getView inflates one row layout and caches its cell
 * views in a ViewHolder. fillContent then gives each cell its title index and passes it to one of
 * four near-identical binders. A binder fills its cell from the title when the index exists and
 * hides the cell otherwise, and tapping a filled cell logs the tap and opens that title's article
 * list. The device type is fixed at construction, while the list can be swapped with setList or
 * emptied with clearList.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureListActivity.DeviceType;
import jp.drasavia.plus.ui.challenge.ContestPagerAdapter.Order;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class BestChallengeFeatureListAdapter extends BaseAdapter {

	protected Context mContext = null;
	/**
	 * Titles in display order. It is null until a list is supplied, and while null getCount
	 * reports no rows.
	 */
	public List<TitleVO> mList = null;
	/**
	 * Sets the cells per row: Seven gives three, Ten gives four, and null or any other value gives
	 * two. Only the constructors set it, so rows inflated earlier always match the slots
	 * fillContent fills.
	 */
	private DeviceType mDeviceType;
	/**
	 * Picks the date each cell shows: lastUpdate when null or ModifyDtOrder, and firstdate for any
	 * other order.
	 */
	public Order mOrder = null;

	public BestChallengeFeatureListAdapter(Context context, Order order) {
		mContext = context;
		mOrder = order;
	}

	public BestChallengeFeatureListAdapter(Context context, DeviceType deviceType, Order order) {
		mContext = context;
		mDeviceType = deviceType;
		mOrder = order;
	}

	public BestChallengeFeatureListAdapter(Context context, List<TitleVO> list, DeviceType deviceType) {
		mContext = context;
		mList = list;
		mDeviceType = deviceType;
	}

	/**
	 * The previous list is cleared in place before the reference is replaced, so the adapter
	 * treats a list handed to it as its own. notifyDataSetChanged makes the list view ask getCount
	 * again and rebind its rows.
	 */
	public void setList(List<TitleVO> list) {
		if (mList != null)
			mList.clear();
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place rather than dropping it, so getCount falls to zero. With
	 * no list set, this only refreshes the view.
	 */
	public void clearList() {
		if (mList != null)
			mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList != null && !mList.isEmpty()) {
			// A single title always gives one row, so the switch is only reached with two or more
			// titles. The two-argument constructor leaves mDeviceType null, and a null type is
			// laid out two per row like the default case.
			if (mList.size() == 1) {
				count = 1;
			} else if (mDeviceType == null) {
				// size / 2 + size % 2 is the ceiling for two per row. For example, 5 titles give 2
				// + 1 = 3 rows.
				count = mList.size() / 2 + mList.size() % 2;
			} else {
				switch (mDeviceType) {
					case Seven:
						// The row count is the ceiling of titles over cells per row. With 7 titles
						// on Seven, 7 / 3 = 2 with remainder 1, so a third, partly filled row is
						// added.
						int dev = mList.size() % 3;
						count = mList.size() / 3;
						count = dev < 1 ? count : count + 1;
						break;
					case Ten:
						// Same ceiling with four per row: 9 titles give 9 / 4 = 2, plus one row
						// for the remainder 1, so 3 rows.
						dev = mList.size() % 4;
						count = mList.size() / 4;
						count = dev < 1 ? count : count + 1;
						break;
					default:
						count = mList.size() / 2 + mList.size() % 2;
						break;
				}
			}
		}

		return count;
	}

	/**
	 * A row stands for several titles, so no single item object or id is exposed here.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The same row layout is inflated for every device type. Which of its cells get looked
			// up below depends on mDeviceType.
			convertView = View.inflate(mContext, R.layout.challenge_new_page_list_cell, null);

			ViewHolder holder = new ViewHolder();

			holder.challengeLayout = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout);
			holder.challengeThumbnail = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image);
			holder.challengeName = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text);
			holder.challengeAuthor = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther);
			holder.challengeScore = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount);
			holder.challengeNewFlg = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image);
			holder.challengeUpIcon = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon);
			holder.challengeDate = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date);

			holder.challengeLayout2 = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout2);
			holder.challengeThumbnail2 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image2);
			holder.challengeName2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text2);
			holder.challengeAuthor2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther2);
			holder.challengeScore2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount2);
			holder.challengeNewFlg2 = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image2);
			holder.challengeUpIcon2 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon2);
			holder.challengeDate2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date2);

			// Slot 3 views are looked up only for Seven and Ten, and slot 4 only for Ten, matching
			// the slots fillContent fills. For other types these holder fields stay null.
			if (mDeviceType == DeviceType.Seven || mDeviceType == DeviceType.Ten) {
				holder.challengeLayout3 = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout3);
				holder.challengeThumbnail3 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image3);
				holder.challengeName3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text3);
				holder.challengeAuthor3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther3);
				holder.challengeScore3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount3);
				holder.challengeNewFlg3 = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image3);
				holder.challengeUpIcon3 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon3);
				holder.challengeDate3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date3);
			}

			if (mDeviceType == DeviceType.Ten) {
				holder.challengeLayout4 = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout4);
				holder.challengeThumbnail4 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image4);
				holder.challengeName4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text4);
				holder.challengeAuthor4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther4);
				holder.challengeScore4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount4);
				holder.challengeNewFlg4 = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image4);
				holder.challengeUpIcon4 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon4);
				holder.challengeDate4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date4);
			}
			// Caching the holder on the row lets recycled rows skip the findViewById lookups.
			// fillContent reads it back through getTag.
			convertView.setTag(holder);
		}
		else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and swallowed, so the row is still returned,
		// possibly with cells left over from its previous binding.
		try {
			fillContent(position, convertView);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return convertView;
	}

	private void fillContent(int position, View convertView) {
		ViewHolder vh = (ViewHolder) convertView.getTag();

		// A null device type takes the two-per-row path directly, because a switch on a null enum
		// would throw a NullPointerException.
		if (mDeviceType == null) {
			fillContentIndex1(vh, position * 2);
			fillContentIndex2(vh, (position * 2) + 1);
			return;
		}
		switch (mDeviceType) {
			case Seven:
				// Row position maps to consecutive title indices, so on Seven row 2 binds titles
				// 6, 7 and 8. Indices past the end are left to the binders, which hide those
				// cells.
				int idx1 = position * 3;
				int idx2 = (position * 3) + 1;
				int idx3 = (position * 3) + 2;

				fillContentIndex1(vh, idx1);
				fillContentIndex2(vh, idx2);
				fillContentIndex3(vh, idx3);

				break;
			case Ten:
				idx1 = position * 4;
				idx2 = (position * 4) + 1;
				idx3 = (position * 4) + 2;
				int idx4 = (position * 4) + 3;

				fillContentIndex1(vh, idx1);
				fillContentIndex2(vh, idx2);
				fillContentIndex3(vh, idx3);
				fillContentIndex4(vh, idx4);
				break;

			default:
				idx1 = position * 2;
				idx2 = (position * 2) + 1;

				fillContentIndex1(vh, idx1);
				fillContentIndex2(vh, idx2);
				break;
		}
	}

	private void fillContentIndex1(ViewHolder vh, int index) {
		// An index at or beyond the list size means the last row is only partly filled. The cell
		// is made INVISIBLE rather than GONE so the remaining cells keep their places in the row.
		if (mList.size() > index) {
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail);

			vh.challengeName.setText(vo.title);
			vh.challengeAuthor.setText(vo.artistName);
			long score = vo.goodcount;
			// Formats with locale grouping separators and a minimum width of three. 1234567
			// becomes 1,234,567, and 5 is padded with leading spaces to width three.
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore.setText(strScore);

			// Each icon flag sets visibility in both branches because rows are recycled. Skipping
			// the GONE case would leave an icon from a title bound earlier.
			if (vo.isIconNew) {
				vh.challengeNewFlg.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeNewFlg.setVisibility(View.GONE);
			}

			if (vo.isIconUp) {
				vh.challengeUpIcon.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeUpIcon.setVisibility(View.GONE);
			}

			// A new listener is set on every bind, so a recycled cell opens the title it now
			// shows, which the listener captures as the final vo.
			vh.challengeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("plusApp.bcontest.slcTitle", "", String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});
			if (mOrder == null || mOrder == Order.ModifyDtOrder) {
				vh.challengeDate.setText(vo.lastUpdate);
			}
			else {
				vh.challengeDate.setText(vo.firstdate);
			}
			vh.challengeLayout.setVisibility(View.VISIBLE);
		}
		else {
			vh.challengeLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void fillContentIndex2(ViewHolder vh, int index) {
		// Mirrors fillContentIndex1 for the second cell and differs only in the slot views used,
		// so any change to binding has to be made in all four binders.
		if (mList.size() > index) {
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail2);

			vh.challengeName2.setText(vo.title);
			vh.challengeAuthor2.setText(vo.artistName);
			long score = vo.goodcount;
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore2.setText(strScore);

			if (vo.isIconNew) {
				vh.challengeNewFlg2.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeNewFlg2.setVisibility(View.GONE);
			}

			if (vo.isIconUp) {
				vh.challengeUpIcon2.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeUpIcon2.setVisibility(View.GONE);
			}

			vh.challengeLayout2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("plusApp.bcontest.slcTitle", "", String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});
			if (mOrder == null || mOrder == Order.ModifyDtOrder)
				vh.challengeDate2.setText(vo.lastUpdate);
			else
				vh.challengeDate2.setText(vo.firstdate);
			vh.challengeLayout2.setVisibility(View.VISIBLE);
		} else {
			vh.challengeLayout2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Third-cell binder, called only for Seven and Ten, the types for which getView looked up the
	 * slot 3 views.
	 */
	private void fillContentIndex3(ViewHolder vh, int index) {
		if (mList.size() > index) {
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail3);

			vh.challengeName3.setText(vo.title);
			vh.challengeAuthor3.setText(vo.artistName);
			long score = vo.goodcount;
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore3.setText(strScore);

			if (vo.isIconNew) {
				vh.challengeNewFlg3.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeNewFlg3.setVisibility(View.GONE);
			}

			if (vo.isIconUp) {
				vh.challengeUpIcon3.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeUpIcon3.setVisibility(View.GONE);
			}

			vh.challengeLayout3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("plusApp.bcontest.slcTitle", "", String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});
			if (mOrder == null || mOrder == Order.ModifyDtOrder)
				vh.challengeDate3.setText(vo.lastUpdate);
			else
				vh.challengeDate3.setText(vo.firstdate);
			vh.challengeLayout3.setVisibility(View.VISIBLE);
		} else {
			vh.challengeLayout3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fourth-cell binder, reached only for Ten, the one type whose slot 4 views exist.
	 */
	private void fillContentIndex4(ViewHolder vh, int index) {
		if (mList.size() > index) {
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail4);

			vh.challengeName4.setText(vo.title);
			vh.challengeAuthor4.setText(vo.artistName);
			long score = vo.goodcount;
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore4.setText(strScore);

			if (vo.isIconNew) {
				vh.challengeNewFlg4.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeNewFlg4.setVisibility(View.GONE);
			}

			if (vo.isIconUp) {
				vh.challengeUpIcon4.setVisibility(View.VISIBLE);
			}
			else {
				vh.challengeUpIcon4.setVisibility(View.GONE);
			}

			vh.challengeLayout4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("plusApp.bcontest.slcTitle", "", String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});
			if (mOrder == null || mOrder == Order.ModifyDtOrder)
				vh.challengeDate4.setText(vo.lastUpdate);
			else
				vh.challengeDate4.setText(vo.firstdate);
			vh.challengeLayout4.setVisibility(View.VISIBLE);
		} else {
			vh.challengeLayout4.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The open is skipped when DrasaviaUtil.enableClickFastCheck returns false. This guards against
	 * rapid repeated taps opening the article list more than once.
	 */
	private void startArticleActivity(TitleVO vo) {
		if (DrasaviaUtil.enableClickFastCheck()) {
			ActivityUtil.startActivityArticleList(mContext, vo);
		}
	}

	/**
	 * Holds the views of up to four cells per row, numbered by slot. Slots 3 and 4 stay null
	 * unless the row was inflated for Seven or Ten.
	 */
	static class ViewHolder {
		LinearLayout challengeLayout;
		ImageView   challengeThumbnail;
		TextView    challengeName;
		TextView    challengeAuthor;
		TextView    challengeScore;
		ImageView   challengeNewFlg;
		ImageView   challengeUpIcon;
		TextView    challengeDate;

		LinearLayout challengeLayout2;
		ImageView    challengeThumbnail2;
		TextView     challengeName2;
		TextView     challengeAuthor2;
		TextView     challengeScore2;
		ImageView    challengeNewFlg2;
		ImageView    challengeUpIcon2;
		TextView     challengeDate2;

		LinearLayout challengeLayout3;
		ImageView    challengeThumbnail3;
		TextView     challengeName3;
		TextView     challengeAuthor3;
		TextView     challengeScore3;
		ImageView    challengeNewFlg3;
		ImageView    challengeUpIcon3;
		TextView     challengeDate3;

		LinearLayout challengeLayout4;
		ImageView    challengeThumbnail4;
		TextView     challengeName4;
		TextView     challengeAuthor4;
		TextView     challengeScore4;
		ImageView    challengeNewFlg4;
		ImageView    challengeUpIcon4;
		TextView     challengeDate4;
	}
}

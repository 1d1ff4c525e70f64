/*
 * Shows one title's article list in a RecyclerView inside ArticleListMainActivity and keeps the
 * rows in step with the local read and download records. The host activity calls onComplete with
 * the article and permission data. The fragment then loads read state through ArticleDAO and
 * DownloadDAO, passes the lists to the inner adapter, the scroll listener and the header views,
 * restores the saved sort order and fills the activity's continue button. The adapter lays rows
 * out as a ticket header, an optional prior row, article cells and a blank footer, and it reads
 * the fragment's read list and last-read state directly. onAttach must run before onCreateView,
 * and onCreateView before onComplete, because each step uses what the one before it set.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.wrapper.CellListArticleViewHolder;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.views.ArticleStatusBtnView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.du;

/**
 * Implements the activity's callback, so onComplete only arrives after onAttach has registered
 * this fragment with addLisner.
 */
public class ArticleListFragment extends BaseFragment implements ArticleListMainActivity.ArticleListMainCallbackListener {

	// ★★★★★　Member　★★★★★
	private ArticleListMainActivity mActivity;
	private ArticleListFragmentAdapter mAdapter;
	private RecyclerView mRecyclerView;

	/**
	 * Created in onCreateView and null before that, which is why sortToggle and
	 * scrollToPrevArticle check it before use.
	 */
	public RecyclerScrollListener mListener;

	// ★★★★★　View　★★★★★
	private ArticleListFragmentHeaderView mTicketAreaHeaderView;
	private ArticleListFragmentPriorView mPriorAreaView;
	/**
	 * Row shown in place of mPriorAreaView while the prior area is closed; getItemViewType chooses
	 * between the two.
	 */
	private ArticleListFragmentPriorView.ArticleListFragmentPriorCloseCell mArticleListFragmentPriorCloseCell;
	/**
	 * set once the list data has been loaded
	 */
	boolean isForce;
	/**
	 * The argument Bundle is left empty and onCreate reads nothing from it, so every instance
	 * starts the same.
	 */
	public static ArticleListFragment newInstance() {
		ArticleListFragment fragment = new ArticleListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ArticleListFragment() {
	}

	/****************************************
	 *
	 * Lifecycle
	 *
	 ****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		//Activity
		mActivity = (ArticleListMainActivity) context;
		// The cast above throws for any host other than ArticleListMainActivity, and registering
		// here is what lets the activity deliver onComplete.
		mActivity.addLisner(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_article_list, container, false);

		// Adapter
		mAdapter = new ArticleListFragmentAdapter(mActivity);
		// Must be set before setAdapter, because RecyclerView rejects this call once observers are
		// registered; the ids come from getItemId.
		mAdapter.setHasStableIds(true);

		//RecyclerView
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true); //for Improve Performance
		// Must come after setLayoutManager, because the listener's constructor casts the
		// RecyclerView's current layout manager to LinearLayoutManager.
		mListener = new RecyclerScrollListener(mRecyclerView);
		mRecyclerView.addOnScrollListener(mListener);

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}
		});

		//RecyclerView
		mRecyclerView.setAdapter(mAdapter);

		// ticket header area
		mTicketAreaHeaderView = new ArticleListFragmentHeaderView(mActivity);
		// prior area
		mPriorAreaView = new ArticleListFragmentPriorView(mActivity);
		// These header views are built once and handed out by onCreateViewHolder, so each row type
		// wraps the same view instance every time it is created.
		mArticleListFragmentPriorCloseCell = new ArticleListFragmentPriorView.ArticleListFragmentPriorCloseCell(mActivity);

		return view;
	}

	/**
	 * Filled by getReadArticle and read directly by the inner adapter when it binds cells and
	 * checks dim and dog-ear state.
	 */
	List<ArticleState> mReadList; // read articles
	ArticleState mArticleState; // last read article
	List<DownloadArticle> mDownloadList; // downloaded articles

	ArticleListVO mArticleListVO;
	@Override
	public void onComplete(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO) {
		mArticleListVO = articleListVO;

		// prior list stays empty; the normal list is the article list itself
		final List<ArticleVO> priorList = new ArrayList<>();
		// nomalList ends up as the same list object as listArticle, so later sorts of either one
		// reorder both.
		List<ArticleVO> nomalList = new ArrayList<>();
		nomalList = mArticleListVO.listArticle;

		// read state
		getReadArticle();

		// pass the data to the adapter and headers
		mAdapter.setContent(mArticleListVO, articlePermissionListVO, nomalList, priorList);
		if (mTicketAreaHeaderView != null) {
			mTicketAreaHeaderView.setData(mArticleListVO, articlePermissionListVO);
		}
		// setData has to run before setSort, because setSort calls sortToggle, which calls
		// mListener.reset, and that needs the lists to compute dogearPos.
		mListener.setData(mActivity, priorList, nomalList, mArticleState);
		mPriorAreaView.initData(priorList, articlePermissionListVO, mReadList, mArticleState, mDownloadList);

		// restore saved sort order
		setSort(mArticleListVO);

		// article shown on the "continue" button
		ArticleVO vo;
		// With a last-read record the button shows that article. Without one, the article is
		// picked by position: index 0 when isDesc, or getTotalCount() otherwise. The first
		// argument to setPrevButtonLayout is true only when no record exists.
		if (mArticleState != null) {
			vo = mArticleListVO.getArticleVOForNo(mArticleState.getArticleNo());
		} else {
			vo = mArticleListVO.isDesc ? mArticleListVO.getArticleVO(0):mArticleListVO.getArticleVO(mArticleListVO.getTotalCount());
		}
		mActivity.setPrevButtonLayout(mArticleState == null,
				vo.title,
				getStatusString(mActivity, vo.no, articlePermissionListVO));


		// onComplete passes an empty prior list, so from this path the close cell gets no data.
		if (!mArticleListVO.isChallenge && !priorList.isEmpty()) {
			mArticleListFragmentPriorCloseCell.setData(priorList, articlePermissionListVO);
		}

		// position of the last read article
		mListener.setDogearPos(mArticleListVO.isDesc);
		// Set only after the adapter, the headers, the sort and the dog-ear position have all been
		// filled.
		isForce = true;
	}

	/**
	 * loads read, last read and downloaded article states
	 */
	public void getReadArticle() {

		// read articles
		mReadList = ArticleDAO.getInstance(mActivity).selectArticleList(mActivity.mViewType == ArticleListMainActivity.ViewType.Store ? ArticleDAO.Service.STORE : ArticleDAO.Service.Toon,
				mArticleListVO.getTitleVO().titleID);

		// last read article
		mArticleState = ArticleDAO.getInstance(mActivity).selectLastReadArticle(mActivity.mViewType == ArticleListMainActivity.ViewType.Store ? ArticleDAO.Service.STORE : ArticleDAO.Service.Toon,
				mArticleListVO.getTitleVO().titleID);

		// downloaded articles
		mDownloadList = DownloadDAO.getInstance(mActivity).selectAndDeleteLimitedArticle(mArticleListVO.getTitleVO().titleID);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/****************************************
	 *
	 * Article methods
	 *
	 ****************************************/

	/**
	 * toggles the sort order
	 */
	public void sortToggle() {
		// Store titles sort by orderno and all others by article no. Either way the sort follows
		// the current isDesc, and isDesc is then inverted.
		if (mAdapter != null) {
			if (mActivity.isStore()) {
				mAdapter.sortStoreToggle();
			} else {
				mAdapter.sortToggle();
			}

		}

		// Rebuilds the prior area after the lists have been reordered in place.
		if (mPriorAreaView != null) {
			mPriorAreaView.setData();
		}
		// Recomputes the dog-ear row, because reversing the order moves both the last-read row and
		// the prior row.
		if (mListener != null && mArticleListVO != null) {
			mListener.reset(mArticleListVO.isDesc);
		}
	}

	/**
	 * prior open/close toggle
	 */
	public void priorToggle() {
		// mAdapter is null before onCreateView, and the adapter's mArticleListVO is null before
		// setContent; the catch keeps a toggle made in that window from crashing.
		try {
			mAdapter.priorToggle();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the header to null makes ticketNumBounceAnimation and setSort skip it after
		// destruction.
		if (mTicketAreaHeaderView != null) {
			mTicketAreaHeaderView.destroy();
			mTicketAreaHeaderView = null;
		}
	}

	/** opens or closes the prior area */
	public void priorOpenClose(boolean isOpen) {
		mAdapter.priorOpenClose(isOpen);
	}


	private void setSort(final ArticleListVO articleListVO) {
		// The stored flag is kept per title in the articlelist.dat preferences under
		// "articlelistsortorder_" plus titleID, and defaults to false. Because sortToggle sorts by
		// the flag and then flips it, the flag ends as the inverse of the stored value.
		articleListVO.isDesc = PreferenceManager.instance.pref("articlelist.dat").getBoolean("articlelistsortorder_" + articleListVO.getTitleVO().titleID, false);
		if (mTicketAreaHeaderView != null) {
			mTicketAreaHeaderView.toggleSortImage();
		}
		sortToggle();
	}


	/** scrolls to the last read article */
	public void scrollToPrevArticle() {
		// Does nothing until onCreateView has created the listener.
		if (mListener != null) {
			mListener.scrollTo();
		}
	}


	/** opens the last read article */
	public void goPrevArticle() {
		// Needs mArticleState to be non-null, so it depends on a last-read record existing for
		// this title.
		Intent intent = new Intent(getActivity(), DetailMainActivity.class);
		intent.putExtra("titleNo", mArticleListVO.getTitleVO().titleID);
		intent.putExtra("articleNo", mArticleState.getArticleNo());
		// The stored percent is divided by 10000, so a stored 5000 is passed as 0.5f.
		intent.putExtra("detailpsition", mArticleState.getPercent() / 10000f);
		getActivity().startActivity(intent);
	}


	/**
	 * ticket count animation
	 */
	public void ticketNumBounceAnimation(int ticketcnt) {

		if(mTicketAreaHeaderView != null) {
			mTicketAreaHeaderView.ticketNumBounceAnimation(ticketcnt);
		}
	}

	/**
	 * Plain holder for views the fragment builds itself: the headers, the prior rows and the
	 * footer. The adapter binds nothing to them.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public View mView;
		public HeaderViewHolder(View v) {
			super(v);
			mView = v;
		}
	}

	/****************************************
	 *
	 * RecyclerAdapter
	 *
	 ****************************************/

	public class ArticleListFragmentAdapter extends RecyclerView.Adapter {

		/**
		 * These are set in setContent, and mArticleListVO is the same object the fragment holds,
		 * so a sort flag change seen by one is seen by both.
		 */
		ArticleListVO mArticleListVO;
		ArticlePermissionListVO mArticlePermissionListVO;
		LayoutInflater mInflater;
		ArticleListMainActivity mActivity;

		// ★★★★★　Constant　★★★★★
		static final int VIEW_TYPE_TICKET_HEADER = 11;				// ticket header
		static final int VIEW_TYPE_PRIOR_OPEN = 12;					// prior area (open)
		static final int VIEW_TYPE_PRIOR_CLOSE = 13;				// prior area (closed)
		static final int VIEW_TYPE_NOMAL_CELL = 14;					// article cell
		static final int VIEW_TYPE_FOOTER = 15;						// blank footer

		/**
		 * With PRIOR_EXISTS_CNT below, these counts decide every position calculation in
		 * getItemCount, getItemViewType, getItemId and onBindViewHolder.
		 */
		static final int HEADER_CNT = 1;									// header count
		static final int FOOTER_CNT = 1;									// footer count

		static final int PRIOR_EXISTS_CNT = 1;
		static final int PRIOR_NOT_EXISTS_CNT = 0;

		// ★★★★★　Member　★★★★★
		boolean isExistsPrior = false; 				// prior area exists
		/**
		 * Chooses between the open and closed prior view types. Changing it only takes effect when
		 * the prior row is rebound.
		 */
		boolean isPriorOpen = false;					// prior area is open
		List<ArticleVO> mNomalList;						// non-prior list
		List<ArticleVO> mPriorList;						// prior list

		/**
		 * The context must be an ArticleListMainActivity, because it is cast for isStore and
		 * mViewType.
		 */
		public ArticleListFragmentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mActivity = (ArticleListMainActivity) context;
			mNomalList = new ArrayList<>();
			mPriorList = new ArrayList<>();
		}

		/**
		 * sets the list data
		 */
		public void setContent(final ArticleListVO articleListVO, final ArticlePermissionListVO articlePermissionListVO, final List<ArticleVO> nomalList, final List<ArticleVO> priorList) {
			mArticleListVO = articleListVO;
			mArticlePermissionListVO = articlePermissionListVO;
			mNomalList = nomalList;
			mPriorList = priorList;
			// A null or empty prior list removes the prior row from every count and position.
			isExistsPrior = mPriorList != null && !mPriorList.isEmpty();

			// read state
			getReadArticle();

			// The getReadArticle call above resolves to the fragment's method, so the three DAO
			// queries run again before the full rebind.
			notifyDataSetChanged();

		}

		/****************************************
		 *
		 * Article methods
		 *
		 ****************************************/

		/**
		 * prior open/close toggle
		 */
		public void priorToggle() {
			// In descending order the prior row follows the cells at position size+1, and the list
			// scrolls to it. In ascending order it sits at position 1, right after the ticket
			// header.
			isPriorOpen = !isPriorOpen;
			if (mArticleListVO.isDesc) {
				// the prior area sits after the list
				notifyItemChanged(mNomalList.size() + 1);
				mRecyclerView.smoothScrollToPosition(mNomalList.size() + 1);
			} else {
				// the prior area sits right after the header
				notifyItemChanged(1);
			}
		}

		/** opens or closes the prior area */
		public void priorOpenClose(boolean isOpen) {
			// Same placement rule as priorToggle, but it sets the state instead of flipping it and
			// does not scroll.
			isPriorOpen = isOpen;
			if (mArticleListVO.isDesc) {
				notifyItemChanged(mNomalList.size() + 1);
			} else {
				notifyItemChanged(1);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// Only article cells are bound here; every other row type is a prebuilt view.
			if (holder.getItemViewType() == VIEW_TYPE_NOMAL_CELL) {
				CellListArticleViewHolder wrapper = (CellListArticleViewHolder) holder;

				final int listHeaderCnt;
				// The prior row shifts cells down only when it sits at the top. For example, with
				// a prior row in ascending order, position 2 maps to mNomalList index 0; without
				// one, position 1 maps to index 0.
				if (isExistsPrior && !mArticleListVO.isDesc) {
					listHeaderCnt = ArticleListFragmentAdapter.HEADER_CNT + ArticleListFragmentAdapter.PRIOR_EXISTS_CNT;
				} else {
					listHeaderCnt = ArticleListFragmentAdapter.HEADER_CNT;
				}
				final ArticleVO contentItem = mNomalList.get(position - listHeaderCnt);

				// Store cells use the version thumbnail and its visibility flag, and a single-line
				// title.
				if (mActivity.isStore()) {
					wrapper.setThumbnail(contentItem.vThumbnail);
					wrapper.setThumbnailVisiblity(contentItem.vIsShowThumbnail);
					wrapper.setTitleTextViewSingleLine();
				} else {
					wrapper.setThumbnail(contentItem.pathThumbnail);
				}

				wrapper.setTitle(contentItem.title);
				wrapper.setDate(contentItem.modifyDate);

				// The good count is shown only in the BestChallenge view, and its styling depends
				// on isChallenge.
				if (mActivity.mViewType == ArticleListMainActivity.ViewType.BestChallenge) {
					wrapper.setGoodCount(contentItem.goodcount);
					wrapper.setGoodCountView(mActivity, !mArticleListVO.isChallenge);
				} else {
					wrapper.setGoodCountVisible(false);
				}

				// The status button is set only when permissions are loaded and the title is not a
				// challenge.
				if (mArticlePermissionListVO != null && !mArticleListVO.isChallenge) {

					ArticlePermissionListVO.ArticlePermissionVO permissionVO = null;
					ArticlePermissionListVO.ArticleProductVO productVO = null;
					if(mArticlePermissionListVO != null) {
						permissionVO = mArticlePermissionListVO.permissionMap.get(contentItem.no);
						productVO = mArticlePermissionListVO.productMap.get(contentItem.no);
					}

					// Checked in this order, so a purchase outranks the Y free flag, which
					// outranks an active key whose label is its end time, then the W flag, then N
					// with a price. Anything else, including missing data, falls back to Rental.
					if (permissionVO != null && permissionVO.isPay) { // purchased
						wrapper.setArticleStatusBtnView(ArticleStatusBtnView.Type.Buy);
					} else if (productVO != null && TextUtils.equals(productVO.freeFlag, "Y")) {
						wrapper.setArticleStatusBtnView(ArticleStatusBtnView.Type.Free);
					} else if (permissionVO != null && permissionVO.isKeyUsed) { // rental with end time
						long time = permissionVO.authEndDt;
						wrapper.setArticleStatusBtnView(ArticleStatusBtnView.Type.Rental, getAuthEndDtString(mActivity, time));
					} else if (productVO != null && TextUtils.equals(productVO.freeFlag, "W")) {
						wrapper.setArticleStatusBtnView(ArticleStatusBtnView.Type.RentalFree);
					} else if (productVO != null && TextUtils.equals(productVO.freeFlag, "N")) {
						// The sell label uses the event price epc when isEvent is set, otherwise
						// the regular price.
						wrapper.setArticleStatusBtnView(ArticleStatusBtnView.Type.Sell, mActivity.getString(R.string.articlelist_status_icon_sell, productVO.isEvent ? productVO.epc : productVO.price));
					} else {
						wrapper.setArticleStatusBtnView(ArticleStatusBtnView.Type.Rental);
					}
				}

				// Read articles are dimmed by a linear scan of the fragment's mReadList.
				if (containsReadList(contentItem.no)) {
					wrapper.setDim(true);
				} else {
					wrapper.setDim(false);
				}

				// Only the last-read article shows the dog-ear.
				if (mArticleState != null && mArticleState.getArticleNo() == contentItem.no) {
					wrapper.setDogearVisiblity(true);
				} else {
					wrapper.setDogearVisiblity(false);
				}

				// A fresh listener is set on every bind so it captures this row's contentItem.
				// Opening the detail screen is gated by DrasaviaUtil.enableClickFastCheck.
				if (mActivity.isStore()) {
					wrapper.getView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (DrasaviaUtil.enableClickFastCheck()) {
								ActivityUtil.startActivityStoreDetailMain(mActivity, ArticleListMainActivity.REQUEST_CODE_DETAIL, contentItem.titleNo, contentItem.no, 0);
							}
						}
					});
				} else {
					wrapper.getView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (DrasaviaUtil.enableClickFastCheck()) {
								ActivityUtil.startActivityDetailMain(mActivity, ArticleListMainActivity.REQUEST_CODE_DETAIL, contentItem.titleNo, contentItem.no, 0);
							}
						}
					});
				}
			}
		}

		@Override
		public long getItemId(int position) {
			long returnID;
			// These ids must stay stable because setHasStableIds is on. Fixed rows hash fixed
			// strings, and cells hash the text of their article no, so a cell keeps its id after a
			// sort moves it.
			if (position == 0) {
				returnID = "ticketHeader".hashCode();
			} else if (position == (mNomalList.size() + ArticleListFragmentAdapter.HEADER_CNT) + (isExistsPrior ? ArticleListFragmentAdapter.PRIOR_EXISTS_CNT : ArticleListFragmentAdapter.PRIOR_NOT_EXISTS_CNT)) {
				returnID = "blankfooter".hashCode();
			} else if (isExistsPrior && mArticleListVO.isDesc && position == mNomalList.size() + ArticleListFragmentAdapter.HEADER_CNT) {
				returnID = "priorArea".hashCode();
			} else if (isExistsPrior && !mArticleListVO.isDesc && position == ArticleListFragmentAdapter.PRIOR_EXISTS_CNT) {
				returnID = "priorArea".hashCode();
			} else {
				final int listHeaderCnt;
				if (isExistsPrior && !mArticleListVO.isDesc) {
					listHeaderCnt = ArticleListFragmentAdapter.HEADER_CNT + ArticleListFragmentAdapter.PRIOR_EXISTS_CNT;
				} else {
					listHeaderCnt = ArticleListFragmentAdapter.HEADER_CNT;
				}
				final ArticleVO contentItem = mNomalList.get(position - listHeaderCnt);
				returnID = String.valueOf(contentItem.no).hashCode();
			}
			return returnID;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// The header and prior types return holders around the single prebuilt views, and the
			// footer is a fresh 56dp blank view.
			if (viewType == VIEW_TYPE_TICKET_HEADER) {
				return new HeaderViewHolder(mTicketAreaHeaderView);
			}
			if (viewType == VIEW_TYPE_PRIOR_OPEN) {
				return new HeaderViewHolder(mPriorAreaView);

			}
			if (viewType == VIEW_TYPE_PRIOR_CLOSE) {
				return new HeaderViewHolder(mArticleListFragmentPriorCloseCell);
			}
			if (viewType == VIEW_TYPE_FOOTER) {
				View vw = new View(mActivity);
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(mActivity, 56));
				vw.setLayoutParams(params);
				return new HeaderViewHolder(vw);
			} else {
				if (mActivity.isStore()) {
					// The layout is inflated with a null parent, so the RecyclerView sets the
					// layout params when the row is attached.
					return new CellListArticleViewHolder(mActivity, mInflater.inflate(R.layout.cell_list_article_store, null));
				}
				return new CellListArticleViewHolder(mActivity, mInflater.inflate(R.layout.cell_list_article, null));
			}
		}

		/**
		 * whether the article is in the read list
		 */
		private boolean containsReadList(int articleno) {
			// Returns false when mReadList is null, and otherwise reports whether any record has
			// this article no.
			if (mReadList != null) {
				for (ArticleState vo : mReadList) {
					if (articleno == vo.getArticleNo()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * whether the article is in the download list
		 */
		private boolean containsDownloadList(int articleno) {
			// Same linear check as containsReadList, but over the fragment's mDownloadList.
			if (mDownloadList != null) {
				for (DownloadArticle vo : mDownloadList) {
					if (articleno == vo.getArticleNo()) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return VIEW_TYPE_TICKET_HEADER;
			}
			// The footer check comes before the prior checks. With 5 articles and no prior row,
			// the footer is at 6. With a prior row it is at 7, and the prior row is at 6 when
			// descending or at 1 when ascending.
			if (position == mNomalList.size() + ArticleListFragmentAdapter.HEADER_CNT + (isExistsPrior ? ArticleListFragmentAdapter.PRIOR_EXISTS_CNT : ArticleListFragmentAdapter.PRIOR_NOT_EXISTS_CNT)) {
				return VIEW_TYPE_FOOTER;
			}

			if (isExistsPrior) {
				if (mArticleListVO.isDesc && position == mNomalList.size() + ArticleListFragmentAdapter.HEADER_CNT) {
					return isPriorOpen ? VIEW_TYPE_PRIOR_OPEN : VIEW_TYPE_PRIOR_CLOSE;
				} else if (!mArticleListVO.isDesc && position == ArticleListFragmentAdapter.PRIOR_EXISTS_CNT) {
					return isPriorOpen ? VIEW_TYPE_PRIOR_OPEN : VIEW_TYPE_PRIOR_CLOSE;
				}
			}

			return VIEW_TYPE_NOMAL_CELL;
		}

		@Override
		public int getItemCount() {
			// One header, one footer and the optional prior row. For example, 5 articles with a
			// prior row give 8 rows.
			return mNomalList.size() + ArticleListFragmentAdapter.HEADER_CNT + ArticleListFragmentAdapter.FOOTER_CNT + (isExistsPrior ? ArticleListFragmentAdapter.PRIOR_EXISTS_CNT : ArticleListFragmentAdapter.PRIOR_NOT_EXISTS_CNT);
		}

		/**
		 * toggles the sort order by article number
		 */
		public void sortToggle() {
			// All three lists are sorted by no: descending when isDesc is currently true,
			// ascending otherwise. The flag is then inverted.
			if (mArticleListVO.isDesc) {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item1.no - item0.no;
					}
				});
				Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item1.no - item0.no;
					}
				});
				Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item1.no - item0.no;
					}
				});
			} else {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item0.no - item1.no;
					}
				});
				Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item0.no - item1.no;
					}
				});
				Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item0.no - item1.no;
					}
				});
			}
			// After the flip, isDesc is the opposite of the order just applied. onBindViewHolder,
			// getItemId and getItemViewType place the prior row from this flipped value.
			mArticleListVO.isDesc = !mArticleListVO.isDesc;

			notifyDataSetChanged();
		}

		/**
		 * 	toggles the store sort order
		 */
		public void sortStoreToggle() {
			// Same pattern as sortToggle, but keyed on orderno.
			if (mArticleListVO.isDesc) {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item1.orderno - item0.orderno;
					}
				});
				Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item1.orderno - item0.orderno;
					}
				});
				Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item1.orderno - item0.orderno;
					}
				});
			} else {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item0.orderno - item1.orderno;
					}
				});
				Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item0.orderno - item1.orderno;
					}
				});
				Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO item0, ArticleVO item1) {
						return item0.orderno - item1.orderno;
					}
				});
			}
			mArticleListVO.isDesc = !mArticleListVO.isDesc;

			// thumbnail visibility depends on the order
			if (mActivity.isStore()) {
				// Run after the flag flips, so the thumbnail flags are recomputed on the reordered
				// listArticle.
				mArticleListVO.setVersionThumbnailShowFlg();
			}

			notifyDataSetChanged();
		}
	}

	/****************************************
	 *
	 * RecyclerView Scroll Listener
	 *
	 ****************************************/

	public static class RecyclerScrollListener extends RecyclerView.OnScrollListener {
		// ★★★★★　Member　★★★★★
		ArticleListMainActivity mActivity;
		/**
		 * These are the same list objects the fragment passes to the adapter, so adapter sorts are
		 * visible here when reset runs.
		 */
		List<ArticleVO> mNomalList;						// non-prior list
		List<ArticleVO> mPriorList;						// prior list
		ArticleState mArticleState;     		// last read article

		int firstVisibleItem, lastVisibleItem, totalItemCount;
		private RecyclerView mRecyclerView;
		private LinearLayoutManager mLinearLayoutManager;
		/**
		 * -1 means no last-read position has been computed; showHide returns early on it.
		 */
		int dogearPos = -1;
		int visibleItemCount;
		/**
		 * Set when the last-read article is in the prior list, so scrollTo opens the prior area
		 * first.
		 */
		boolean isPriorPos = false;

		boolean  isBottom = false; // scrolled to the bottom

		public RecyclerScrollListener(RecyclerView recyclerView) {
			mRecyclerView = recyclerView;
			mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		}

		/**
		 * Must run before setDogearPos or scrollTo, because both read the lists and state set
		 * here.
		 */
		public void setData(ArticleListMainActivity activity, List<ArticleVO> priorList, List<ArticleVO> nomalList, ArticleState articleState) {
			mActivity = activity;
			mNomalList = nomalList;
			mPriorList = priorList;
			mArticleState = articleState;
		}


		/**
		 * Leaves dogearPos unchanged when there is no list or no last-read record.
		 */
		public void setDogearPos(boolean isDesc) {
			if (mNomalList == null || mArticleState == null) {
				return;
			}
			// last read article is in the prior list
			if (mPriorList != null && !mPriorList.isEmpty())  {
				for (ArticleVO vo : mPriorList) {
					if (mArticleState.getArticleNo() == vo.no) {
						// A prior-list match points at the prior row: position 1 when ascending,
						// or size+1 when descending.
						dogearPos = !isDesc ? ArticleListFragmentAdapter.HEADER_CNT : mNomalList.size() + ArticleListFragmentAdapter.HEADER_CNT;
						isPriorPos = true;
						return;
					}
				}
			}

			// If no cell matches, cnt ends at the list size, which lands on the footer row when
			// there is no prior row.
			int cnt = 0;
			for (ArticleVO vo : mNomalList) {
				if (mArticleState.getArticleNo() == vo.no) { break; }
				cnt++;
			}
			// For example, ascending with no prior row and the last-read article third in the
			// list: cnt 2 plus 1 header gives dogearPos 3.
			int tmpWork = ArticleListFragmentAdapter.HEADER_CNT;
			// prior area precedes the list in ascending order
			if (!isDesc && mPriorList.size() > 0) {
				tmpWork += ArticleListFragmentAdapter.PRIOR_EXISTS_CNT;
			}
			dogearPos = cnt + tmpWork;
			du.d("＃＃＃＃＃＃dogearPos", dogearPos);
		}


		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Re-evaluates the dog-ear visibility on every scroll step.
			super.onScrolled(recyclerView, dx, dy);
			showHide();
		}

		/**
		 * resets the state and recalculates the position
		 */
		public void reset(boolean isDesc) {
			// Clears the latches so showHide can react again after the order changes, then
			// recomputes the position for the new order.
			isPriorPos = false;
			hided = false;
			showed = false;
			setDogearPos(isDesc);
			showHide();
		}

		/**
		 * scrolls to the last read article
		 */
		public void scrollTo() {
			du.d("＃＃＃＃＃＃scrollTo", dogearPos);
			// Asks the activity to open the prior area before scrolling, because the dog-ear
			// position is the prior row.
			if (isPriorPos) {
				mActivity.priorOpenClose(true);
			}
			mRecyclerView.smoothScrollToPosition(dogearPos);
		}

		/**
		 * One-way latches that reset clears. hided records that the dog-ear row was seen on
		 * screen, and showed records that it was seen off screen.
		 */
		boolean hided = false;
		boolean showed = false;
		public void showHide (){
			firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
			lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
			totalItemCount = mLinearLayoutManager.getItemCount();
			visibleItemCount = mRecyclerView.getChildCount();

			// For example, first 10, 5 children and 15 items gives true.
			isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount) ? true : false;
			du.d("＠＠＠＠＠＠＠＠" + isBottom);

			// Skips the check when no position is known or only one child is laid out.
			if (dogearPos == -1 || visibleItemCount == 1) { return; }

			// Once hided is set, neither branch runs again until reset. In the call that sets
			// hided, the showed check fails because the row is in range.
			if (!hided) {
				if (dogearPos >= firstVisibleItem && dogearPos <= lastVisibleItem) {
					du.d("＃＃＃＃＃Hide");
					hided = true;
				}

				if (!showed) {
					if (dogearPos < firstVisibleItem || dogearPos > lastVisibleItem) {
						du.d("＃＃＃＃＃Show");
						showed = true;
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
	}

	/**
	 * status text for an article
	 */
	public String getStatusString(Context context, int articleno, ArticlePermissionListVO articlePermissionListVO) {
		// Mirrors the adapter's status-button priority as text for the continue button. It expects
		// non-null permission and product maps.
		ArticlePermissionListVO.ArticlePermissionVO permissionVO = articlePermissionListVO.permissionMap.get(articleno);

		ArticlePermissionListVO.ArticleProductVO productVO = articlePermissionListVO.productMap.get(articleno);

		String throughTtext = "";

		if (permissionVO != null && permissionVO.isPay) { // purchased
			throughTtext = context.getString(R.string.articlelist_list_buy);
		} else if(productVO != null && TextUtils.equals(productVO.freeFlag, "Y")){
			throughTtext = context.getString(R.string.articlelist_list_free);

		} else {
			if (permissionVO != null && permissionVO.isKeyUsed) { // rental with end time
				long time = permissionVO.authEndDt;
				// The rental label is the key's end time formatted by getAuthEndDtString.
				throughTtext = getAuthEndDtString(mActivity, time);
			} else if (productVO != null && TextUtils.equals(productVO.freeFlag, "W")) {
				throughTtext = context.getString(R.string.articlelist_list_wait);
			} else if (productVO != null && TextUtils.equals(productVO.freeFlag, "N")) {
				// The sell text depends on the title's isIconComplete flag, and it uses the event
				// price epc when isEvent is set.
				throughTtext = context.getString( mArticleListVO.getTitleVO().isIconComplete? R.string.articlelist_list_sell : R.string.articlelist_list_sell_first, productVO.isEvent ? productVO.epc : productVO.price);
			} else {
				throughTtext = context.getString(R.string.articlelist_list_wait);
			}
		}
		return throughTtext;

	}

	public static String getAuthEndDtString(Context context, long endDt) {

		// Converts epoch milliseconds in the default Calendar's time zone into month/day
		// hour:minute, with each field passed through DisplayUtil.pad.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(endDt);

		// Calendar.MONTH counts from 0, so March, stored as 2, is shown as 3.
		String cnt = DisplayUtil.pad(cal.get(Calendar.MONTH) + 1) + "/";
		cnt += DisplayUtil.pad(cal.get(Calendar.DATE)) + " ";
		cnt += DisplayUtil.pad(cal.get(Calendar.HOUR_OF_DAY)) + ":";
		cnt += DisplayUtil.pad(cal.get(Calendar.MINUTE));
		return cnt;
	}
	/**
	 * Builds a remaining-time label from a count of seconds: the hour string when at least one
	 * hour is left, otherwise minutes followed by the free text.
	 */
	private String getTimerString(long timeleft) {

		du.d("＃＃＃＃＃＃", timeleft);
		StringBuilder sb = new StringBuilder();
		sb.append(getContext().getString(R.string.articlelist_list_left));

		// For example, 3725 seconds gives hour 1 and min 62-60=2, and only the hour string is
		// appended.
		long hour = java.util.concurrent.TimeUnit.SECONDS.toHours(timeleft);
		long min = java.util.concurrent.TimeUnit.SECONDS.toMinutes(timeleft) - java.util.concurrent.TimeUnit.HOURS.toMinutes(java.util.concurrent.TimeUnit.SECONDS.toHours(timeleft));

		if (hour > 0) {
			sb.append(getContext().getString(R.string.articlelist_header_keyarea_gauge_hour, hour));
		} else {
			// For example, 59 seconds gives hour 0 and min 0, so min becomes 1.
			if (timeleft > 0 && hour == 0 && min == 0) { min = 1; } // show at least one minute while time remains
			sb.append(getContext().getString(R.string.articlelist_header_keyarea_gauge_min, min));
			sb.append(getContext().getString(R.string.articlelist_list_free));
		}

		return sb.toString();
	}

}

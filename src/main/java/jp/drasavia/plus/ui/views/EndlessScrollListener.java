package jp.drasavia.plus.ui.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView scroll listener that asks for the next page when the last visible row comes within
 * VISIBLE_THRESHOLD rows of the end of the list. After asking it waits until the list has grown
 * before it asks again; a list that shrinks (cleared for a reload) starts over from page 1.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	/** Rows left below the last visible row when the next page is asked for. */
	private static final int VISIBLE_THRESHOLD = 5;

	private LinearLayoutManager mLinearLayoutManager;
	private int previousTotal = 0;
	/**
	 * Starts true, so the first page's rows are waited for before any request.
	 */
	private boolean loading = true;
	private int current_page = 1;

	public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
		this.mLinearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = mLinearLayoutManager.getItemCount();
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

		// 一覧がクリアされた場合は最初のページから数え直す
		if (totalItemCount < previousTotal) {
			previousTotal = totalItemCount;
			current_page = 1;
			loading = false;
		}
		// A request counts as done only once the list grows. A page that adds nothing keeps
		// loading set until retry.
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		// For example, with 40 rows, 8 visible and the first visible at 27: 40 - 8 = 32 <= 27 + 5,
		// so the next page is asked for.
		if (!loading && totalItemCount > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
			current_page++;
			loading = true;
			previousTotal = totalItemCount;
			onLoadMore(current_page);
		}
	}

	/**
	 * Lets the page asked for last be asked for again, after its request failed.
	 */
	public void retry() {
		loading = false;
		// The page number steps back, so the next onLoadMore asks for the same page.
		current_page--;
	}

	/**
	 * Called once per page; current_page counts from 2 for the first extra page.
	 */
	public abstract void onLoadMore(int current_page);
}

/*
 * Lets the user check several unbought episodes of a title and buy them together with coins.
 * onCreate reads the extras and presets a canceled result; loadData chains the episode list, the
 * permissions and the coin balance, and setData builds the rows. PurchaseAdapter keeps the checks
 * by episode number, and updateTotal recomputes sum, balance and button state after each change. A
 * confirmed purchase first fetches a coin-use token and then sends all checked items; success sets
 * RESULT_OK and finishes, failure reloads the list.
 */
package jp.drasavia.plus.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * まとめ買い画面
 *
 * Extras: "titleNo", "articleNo" (checked from the start when it can be bought, -1 for none) and
 * "is_form_comic_list" (opened from the title page). Lists the title's episodes that are neither
 * free nor bought, with their price (the event price during an event), the sum of the checked ones
 * and the user's coins. Buying takes a coin-use token and then sends every checked episode in one
 * ApiUtil.getPurchaseCheckContent call; the server checks and spends the coins. A sum above the
 * user's coins is not sent: the coin shop is offered instead. On success the result is RESULT_OK.
 */
public class ArticleListPurchaseActivity extends BaseActivity implements View.OnClickListener {

	private int mTitleNo = -1;
	/**
	 * The episode to check first; it is checked only if it is among the buyable rows.
	 */
	private int mArticleNo = -1;
	/**
	 * True when the extra is absent; false makes a successful purchase also open the title's list.
	 */
	private boolean isFromComicList = true;

	private ListView mListView;
	private TextView mEmptyView;
	private TextView mTotalText;
	private TextView mCoinText;
	private TextView mBuyButton;
	private PurchaseAdapter mAdapter;
	/**
	 * True while a purchase request runs; updateTotal then disables the buy button and onClick
	 * refuses another purchase.
	 */
	private boolean isPurchasing = false;

	/** One episode that can be bought */
	private static class PurchaseItem {
		int articleNo;
		long productNo;
		int price;
		String title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list_purchase_activity);

		mTitleNo = getIntent().getIntExtra("titleNo", -1);
		mArticleNo = getIntent().getIntExtra("articleNo", -1);
		isFromComicList = getIntent().getBooleanExtra("is_form_comic_list", true);

		mListView = (ListView) findViewById(R.id.article_list_purchase_list);
		mEmptyView = (TextView) findViewById(R.id.article_list_purchase_empty);
		mTotalText = (TextView) findViewById(R.id.article_list_purchase_total);
		mCoinText = (TextView) findViewById(R.id.article_list_purchase_coin);
		mBuyButton = (TextView) findViewById(R.id.article_list_purchase_button);
		mBuyButton.setOnClickListener(this);

		mAdapter = new PurchaseAdapter(this);
		mListView.setAdapter(mAdapter);
		// Rows toggle by position; the total and button follow each tap.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.toggle(position);
				updateTotal();
			}
		});

		// Checked after the views are set up; without a title number the screen closes at once.
		if (mTitleNo < 0) {
			finish();
			return;
		}
		// Leaving by back or through an error reports RESULT_CANCELED, so the list screen reloads
		// only after a purchase.
		setResult(Activity.RESULT_CANCELED);
		// Shows a total of 0 and a disabled button until the data arrives.
		updateTotal();
		loadData();
	}

	/****************************************
	 *
	 * Data
	 *
	 ****************************************/

	private void loadData() {
		// This progress is hidden by loadCoin's callbacks or by showErrorAndFinish.
		ProgressManager.getIns().showProgress(this);
		ApiUtil.getIns().getArticleList(mTitleNo, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				final ArticleListVO articleListVO = new ArticleListVO(ret);
				// An empty list is accepted here and shown through the empty view.
				if (articleListVO.isServerError() || articleListVO.listArticle == null) {
					onError(ConnectState.EXCEPTION, getString(R.string.popup_response_error), ret, delivery);
					return;
				}
				if (getSupportActionBar() != null) getSupportActionBar().setTitle(articleListVO.title);
				ApiUtil.getIns().getArticlePermission(mTitleNo, new Api.IResponseListener() {
					@Override
					public void onComplete(String ret, @Nullable Object delivery) {
						ArticlePermissionListVO permissionVO = new ArticlePermissionListVO(ret);
						// Unlike the list screen, unreadable permissions close this screen,
						// because the prices come from productMap.
						if (permissionVO.productMap == null) {
							onError(ConnectState.EXCEPTION, getString(R.string.popup_response_error), ret, delivery);
							return;
						}
						setData(articleListVO, permissionVO);
						// Coins are read last, after the rows exist, so updateTotal then shows the
						// sum and the balance together.
						loadCoin();
					}

					@Override
					public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
						showErrorAndFinish(label);
					}
				});
			}

			@Override
			public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
				showErrorAndFinish(label);
			}
		});
	}

	private void showErrorAndFinish(String label) {
		ProgressManager.getIns().hideProgress();
		if (isFinishing()) return;
		ToastUtil.showJsonMessage(label);
		finish();
	}

	private void setData(ArticleListVO articleListVO, ArticlePermissionListVO permissionVO) {
		List<PurchaseItem> items = new ArrayList<PurchaseItem>();
		for (ArticleVO vo : articleListVO.listArticle) {
			ArticlePermissionListVO.ArticleProductVO product = permissionVO.productMap.get(vo.no);
			ArticlePermissionListVO.ArticlePermissionVO permission = permissionVO.permissionMap.get(vo.no);
			// Free and bought episodes, and ones with no product, cannot be bought.
			if (product == null || TextUtils.equals(product.freeFlag, "Y") || (permission != null && permission.isPay)) {
				continue;
			}
			PurchaseItem item = new PurchaseItem();
			item.articleNo = vo.no;
			item.productNo = product.productNo;
			// Example: price 50 with isEvent and epc 30 gives 30; with epc -1 or no event it gives
			// 50.
			item.price = (product.isEvent && product.epc >= 0) ? product.epc : product.price;
			item.title = vo.title;
			items.add(item);
		}
		// In reading order.
		Collections.sort(items, new Comparator<PurchaseItem>() {
			@Override
			public int compare(PurchaseItem lhs, PurchaseItem rhs) {
				// Ascending episode number, the same order the purchase request uses.
				return Integer.compare(lhs.articleNo, rhs.articleNo);
			}
		});
		// The checks are rebuilt from mArticleNo on every load, so a reload after a failed
		// purchase leaves only that episode checked.
		mAdapter.setItems(items, mArticleNo);
		mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		mListView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		updateTotal();
	}

	/** 所持コインの更新 */
	private void loadCoin() {
		// On error the stored coin count stays as it was and is shown again.
		ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				setCoin(ret);
				ProgressManager.getIns().hideProgress();
			}

			@Override
			public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
				ProgressManager.getIns().hideProgress();
				updateTotal();
			}
		});
	}

	private void setCoin(String response) {
		Map<String, Integer> userCoinMap = IAPServiceProvider.setConsumeResult(response);
		// Coins are stored only when both "free" and "purchase" are present; otherwise the stored
		// count stays.
		if (userCoinMap != null && userCoinMap.get("free") != null && userCoinMap.get("purchase") != null) {
			GlobalInfoUser.setPointCnt(userCoinMap.get("free"), userCoinMap.get("purchase"));
		}
		updateTotal();
	}

	private void updateTotal() {
		// Example: checked prices 30 and 50 give 80. The button needs at least one check and no
		// running purchase.
		int total = mAdapter.getTotalPrice();
		mTotalText.setText(getString(R.string.articlelist_list_sell, total));
		mCoinText.setText(getString(R.string.articlelist_list_sell, GlobalInfoUser.totalPointCnt));
		mBuyButton.setEnabled(!mAdapter.getCheckedItems().isEmpty() && !isPurchasing);
	}

	/****************************************
	 *
	 * Purchase
	 *
	 ****************************************/

	@Override
	public void onClick(View v) {
		// Only the buy button is handled, and only when DrasaviaUtil.enableClickFastCheck(800)
		// allows it.
		if (v != mBuyButton || !DrasaviaUtil.enableClickFastCheck(800)) return;
		final List<PurchaseItem> checked = mAdapter.getCheckedItems();
		if (checked.isEmpty() || isPurchasing) return;
		final int total = mAdapter.getTotalPrice();

		// An equal sum is allowed: a total of 80 with 80 coins goes on to confirmation, 81 offers
		// the shop instead.
		if (total > GlobalInfoUser.totalPointCnt) {
			// Not enough coins: nothing is sent, the coin shop is offered.
			PopupDialog.create(this)
					.setEnableCancel(false, true, true)
					.setContentText(R.string.detail_popup_notice_open)
					.setButton(R.string.detail_popup_button_open, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityUtil.startActivityWebviewForPurchase(ArticleListPurchaseActivity.this);
						}
					})
					.setButtonCancle(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.show();
			return;
		}
		PopupDialog.create(this)
				.setEnableCancel(false, true, true)
				.setContent(getString(R.string.detail_popup_notice_buy, total))
				.setButton(R.string.detail_popup_button_buy, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// checked was taken as a new list when the button was tapped, so row taps
						// while the dialog is open do not change what is bought.
						NClickUtil.nclick("plusApp.BulkPurchase.PurchaseBT", "", String.valueOf(mTitleNo), String.valueOf(checked.size()));
						purchase(checked);
					}
				})
				.setButtonCancle(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				})
				.show();
	}

	/**
	 * purchaseParams is a JSON array with one {"articleNo", "productNo", "price"} object per
	 * episode, the same three values a single purchase sends.
	 */
	private String makePurchaseParams(List<PurchaseItem> items) {
		// One object per item in list order, so the array follows ascending episode number.
		JSONArray array = new JSONArray();
		try {
			for (PurchaseItem item : items) {
				JSONObject obj = new JSONObject();
				obj.put("articleNo", item.articleNo);
				obj.put("productNo", item.productNo);
				obj.put("price", item.price);
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	private void purchase(final List<PurchaseItem> items) {
		// The button is disabled before any request goes out, so a second tap cannot start another
		// purchase.
		isPurchasing = true;
		updateTotal();
		ProgressManager.getIns().showProgress(this);
		ApiUtil.getIns().getCoinTokenUrl(new Api.IResponseListener() {
			@Override
			public void onComplete(String response, @Nullable Object delivery) {
				String coinUseToken = null;
				try {
					JSONObject json = new JSONObject(response);
					// A missing "data" object or "coinUseToken", or unreadable JSON, leaves the
					// token null and ends as a purchase error.
					if (json.has("data") && json.getJSONObject("data").has("coinUseToken")) {
						coinUseToken = json.getJSONObject("data").getString("coinUseToken");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (coinUseToken == null) {
					onError(ConnectState.EXCEPTION, getString(R.string.popup_response_error), response, delivery);
					return;
				}
				// One request carries every checked item together with the token.
				ApiUtil.getIns().getPurchaseCheckContent(mTitleNo, makePurchaseParams(items), coinUseToken, new Api.IResponseListener() {
					@Override
					public void onComplete(String response, @Nullable Object delivery) {
						ProgressManager.getIns().hideProgress();
						isPurchasing = false;
						// The response also carries the new coin counts, stored when both are
						// present.
						Map<String, Integer> coinMap = IAPServiceProvider.setConsumeResult(response);
						if (coinMap != null && coinMap.get("free") != null && coinMap.get("purchase") != null) {
							GlobalInfoUser.setPointCnt(coinMap.get("free"), coinMap.get("purchase"));
						}
						du.v("ArticleListPurchaseActivity purchase complete", items.size());
						ToastUtil.showJsonMessage(response);
						// RESULT_OK makes the list screen that started this one load again.
						setResult(Activity.RESULT_OK);
						if (!isFromComicList) {
							// Opened from outside the title page: its episodes are shown with
							// their new state.
							ActivityUtil.startActivityArticleList(ArticleListPurchaseActivity.this, mTitleNo);
						}
						finish();
					}

					@Override
					public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
						onPurchaseError(label);
					}
				});
			}

			@Override
			public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
				onPurchaseError(label);
			}
		});
	}

	/**
	 * Clears the busy state so the user can try again after the list reloads.
	 */
	private void onPurchaseError(String label) {
		ProgressManager.getIns().hideProgress();
		isPurchasing = false;
		ToastUtil.showJsonMessage(label);
		// The server's state is read again, so nothing is shown as bought that was not.
		loadData();
	}

	/****************************************
	 *
	 * Adapter
	 *
	 ****************************************/

	private class PurchaseAdapter extends BaseAdapter {
		/**
		 * mChecked holds episode numbers, not positions; getCheckedItems returns the checked rows
		 * in list order.
		 */
		private final LayoutInflater mInflater;
		private List<PurchaseItem> mItems = new ArrayList<PurchaseItem>();
		private final Set<Integer> mChecked = new HashSet<Integer>();

		PurchaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		void setItems(List<PurchaseItem> items, int checkArticleNo) {
			mItems = items;
			mChecked.clear();
			for (PurchaseItem item : items) {
				if (item.articleNo == checkArticleNo) mChecked.add(item.articleNo);
			}
			notifyDataSetChanged();
		}

		void toggle(int position) {
			int no = mItems.get(position).articleNo;
			// remove returns false for an unchecked episode, which is then added, so each call
			// flips one row's state.
			if (!mChecked.remove(no)) mChecked.add(no);
			notifyDataSetChanged();
		}

		List<PurchaseItem> getCheckedItems() {
			List<PurchaseItem> ret = new ArrayList<PurchaseItem>();
			for (PurchaseItem item : mItems) {
				if (mChecked.contains(item.articleNo)) ret.add(item);
			}
			return ret;
		}

		int getTotalPrice() {
			int total = 0;
			for (PurchaseItem item : getCheckedItems()) total += item.price;
			return total;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).articleNo;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets title, price and check set again, so nothing from an earlier row
			// remains.
			View view = convertView != null ? convertView : mInflater.inflate(R.layout.article_list_purchase_cell, parent, false);
			PurchaseItem item = mItems.get(position);
			((TextView) view.findViewById(R.id.article_list_purchase_cell_title)).setText(item.title);
			((TextView) view.findViewById(R.id.article_list_purchase_cell_price)).setText(getString(R.string.articlelist_list_sell, item.price));
			((CheckBox) view.findViewById(R.id.article_list_purchase_cell_check)).setChecked(mChecked.contains(item.articleNo));
			return view;
		}
	}
}

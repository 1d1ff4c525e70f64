package jp.drasavia.plus.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cards of the home and store pages: one view type per card type. Every holder is built on the
 * card_base layout by the card class's (Context, View) constructor (MainHomeFragment.listCardType).
 */
public class CardAdapter extends RecyclerView.Adapter<BaseCardView> {

	private final Activity mActivity;
	private final BaseCardView.OnCardClickListener mListener;
	private final boolean mStoreType;
	private List<JSONObject> mCards;
	private List<BaseCardView> mHolders = new ArrayList<BaseCardView>();

	/**
	 * The cards of a home or store card response, {"data":{"cards":[card, ...]}}, in "cardorder";
	 * cards of a type this app does not know are left out. Null when the response cannot be read.
	 */
	public static List<JSONObject> cardsOf(String json) {
		List<JSONObject> cards = new ArrayList<JSONObject>();
		try {
			JSONArray list = JSONUtil.sort(new JSONObject(json).getJSONObject("data").getJSONArray("cards"), "cardorder");
			for (int i = 0; i < list.length(); i++) {
				JSONObject card = list.getJSONObject(i);
				int cardType = card.optInt("cardtype", 0);
				if (cardType > 0 && cardType < MainHomeFragment.listCardType.length) {
					cards.add(card);
				}
			}
		} catch (Exception e) {
			du.v("CardAdapter cardsOf", e);
			return null;
		}
		return cards;
	}

	public CardAdapter(Activity activity, List<JSONObject> cards, BaseCardView.OnCardClickListener listener, boolean storeType) {
		mActivity = activity;
		mCards = cards;
		mListener = listener;
		mStoreType = storeType;
	}

	@Override
	public int getItemViewType(int position) {
		return mCards.get(position).optInt("cardtype", 0);
	}

	@Override
	public BaseCardView onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_base, parent, false);
		BaseCardView holder;
		try {
			holder = (BaseCardView) MainHomeFragment.listCardType[viewType].getConstructor(Context.class, View.class).newInstance(mActivity, view);
		} catch (Exception e) {
			du.v("CardAdapter card", viewType, e);
			holder = new BaseCardView(mActivity, view);
		}
		holder.setOnCardClickListener(mListener);
		holder.isStoreType = mStoreType;
		mHolders.add(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseCardView holder, int position) {
		try {
			holder.setData(mCards.get(position));
		} catch (Exception e) {
			du.v("CardAdapter setData", position, e);
			holder.getView().setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return mCards.size();
	}

	@Override
	public void onViewAttachedToWindow(BaseCardView holder) {
		super.onViewAttachedToWindow(holder);
		holder.onViewAttachedToWindow();
	}

	@Override
	public void onViewDetachedFromWindow(BaseCardView holder) {
		super.onViewDetachedFromWindow(holder);
		holder.onViewDetachedFromWindow();
	}

	public void remove(int position) {
		if (position >= 0 && position < mCards.size()) {
			mCards.remove(position);
			notifyItemRemoved(position);
		}
	}

	public void destroy() {
		for (BaseCardView holder : mHolders) {
			if (holder instanceof EventManager.IEventListener) {
				EventManager.instance.removeEventListener((EventManager.IEventListener) holder);
			}
			holder.onDestroy();
		}
		mHolders.clear();
	}
}

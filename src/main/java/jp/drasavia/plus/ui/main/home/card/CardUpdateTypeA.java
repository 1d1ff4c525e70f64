/*
 * Shows an app-update card on the home screen only when several conditions hold. setData binds
 * nothing at first. It asks the server for the unread message count, and its callback calls
 * checkVisible, which compares the installed version code with the maximum one and with the
 * version the user last dismissed (key "update" in the "card.dat" preferences). Only when all
 * checks pass does visibleCard bind the layout and content. Closing the card hides it, dispatches
 * "homecardremove" and stores the maximum version. Tapping the body opens contenturl in a dialog
 * web view, or the app market when contenturl is empty.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

public class CardUpdateTypeA extends BaseCardView implements View.OnClickListener {
	private FrameLayout mRootLayout = null;
	private View mUpdateView;
	private FrameLayout mImageClose;
	private ImageView mImageIcon;
	private TextView mUpdateTitle;
	private TextView mUpdateDesc;

	private String title = "";
	private String contenturl = "";

	/**
	 * Parsed in checkVisible and written to preferences when the card is closed.
	 */
	private int appMaxVersionCode;

	public CardUpdateTypeA(Context context, View v) {
		super(context, v);
	}

	@Override
	public void setData(final JSONObject json) {
		// super.setData is deferred to visibleCard, so the card's content is bound only when the
		// card is actually shown.
		ApiUtil.getIns().getMessageCountUrl( new Api.IResponseListener() {
			@Override
			public void onComplete(final String _result, @Nullable Object delivery) {
				try{
					JSONObject jsonObject = new JSONObject( _result);
					if( !jsonObject.isNull("data")){
						JSONObject data = jsonObject.getJSONObject("data");
						int count = data.optInt("noReceiveCountWithEntry");
						int temp = PreferenceManager.instance.pref("card.dat").getInt("mailbox", -1);

						// only when there is no unread mail or its count was already seen
						if( count > 0){
							// Example: with 3 unread and a stored "mailbox" value of 3, the
							// version check runs. With 3 unread and a stored value of -1 (the
							// default), the card stays hidden. With 0 unread, the check always
							// runs.
							if( temp == count){
								checkVisible(json);
							}
						}else{
							checkVisible(json);
						}
					}
				}catch (Exception e){
					// A malformed response or a request error does not block the update card, so
					// the version check still runs.
					checkVisible(json);
				}
			}

			@Override
			public void onError(final ConnectState state, final String errorMessage, final String rstCode, @Nullable Object delivery) {
				checkVisible(json);
			}
		});
	}

	private void checkVisible(JSONObject json){
		// Returns without showing the card if the max version string is not an integer.
		try{
			appMaxVersionCode = Integer.parseInt(DrasaviaState.appMaxVersionCode);
		}catch (NumberFormatException e){
			return;
		}
		int temp = PreferenceManager.instance.pref("card.dat").getInt("update", -1);

		// Example: installed 40 and max 42 with a stored "update" of 42 keeps the card hidden. A
		// stored 41 or -1 shows it.
		if( DrasaviaState.appVersionCode < appMaxVersionCode){
			if( temp != appMaxVersionCode)
				visibleCard(json);
		}
	}

	private void visibleCard(JSONObject json){
		// The base setData runs only here, after all visibility checks have passed.
		super.setData(json);
		if(mUpdateView == null) {
			mUpdateView = View.inflate(getContext(), R.layout.card_update_a, null);

			mRootLayout = (FrameLayout) mUpdateView.findViewById(R.id.card_update_view_layout);
			mImageIcon = (ImageView) mUpdateView.findViewById(R.id.card_update_icon);
			mImageClose = (FrameLayout) mUpdateView.findViewById(R.id.card_update_close);
			mUpdateTitle = (TextView) mUpdateView.findViewById(R.id.card_update_title);
			mUpdateDesc = (TextView) mUpdateView.findViewById(R.id.card_update_desc);

			mContentView.addView(mUpdateView);
			mRootLayout.setOnClickListener(this);
			mImageClose.setOnClickListener(this);
		}

		if( !json.isNull("contents")){
			try{
				// mListContent is replaced with the contents array sorted by its "order" key.
				// Nothing is read when that array is empty.
				mListContent = JSONUtil.sort(json.getJSONArray("contents"), "order");
				if(mListContent != null && mListContent.length() > 0) {
					JSONObject data = json.getJSONArray("contents").getJSONObject(0);
					// contenturl and title keep their earlier values when a field is missing or
					// empty. An empty contenturl makes a body tap open the market.
					if(!data.isNull("contenturl") && !data.optString("contenturl").isEmpty()) contenturl = data.optString("contenturl");
					if(!data.isNull("thm") && !data.optString("thm").isEmpty()){
						// The icon stays invisible until its image finishes loading. On a failed
						// or cancelled load it is never shown.
						mImageIcon.setVisibility(View.INVISIBLE);
						EmptyImageLoader.getInstance().displayImage(data.optString("thm"), mImageIcon, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mImageIcon.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
					}
					if(!data.isNull("title") && !data.optString("title").isEmpty()){
						title = data.optString("title");
						mUpdateTitle.setText(data.optString("title"));
					}
					if(!data.isNull("subtitle") && !data.optString("subtitle").isEmpty()) mUpdateDesc.setText(data.optString("subtitle"));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		setVisibleContentBottomMargin(false);
		setVisibleCardBottomMargin(false);
	}

	@Override
	public void onClick(View v) {
		if( !DrasaviaUtil.enableClickFastCheck()) return;
		if( v == mImageClose){
			// Hides the card's root view, asks listeners to remove the card at its adapter
			// position, and saves the maximum version so checkVisible skips the card until a newer
			// version appears.
			view.setVisibility(View.GONE);
			EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
			PreferenceManager.instance.pref("card.dat").setInt("update", appMaxVersionCode).save();
		}else if(v == mRootLayout){
			if(contenturl.isEmpty()){
				ActivityUtil.startActivityMarket(DrasaviaApplication.getIns());
			}else{
				try{
					// The cast throws if the context is not an Activity. The catch then falls back
					// to a plain web view activity started from the application context.
					DialogActivity.startActivity((Activity) getContext(), title, WebViewDialogFragment.newInstance(contenturl, true), false, true);
				} catch(Exception e) {
					ActivityUtil.startActivityWebview(DrasaviaApplication.getIns(), contenturl, title);
				}
			}
		}
	}
}

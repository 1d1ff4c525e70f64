/*
 * Shows a mailbox card only after the server reports entries. The card removes itself from the
 * home list when tapped, when closed, or when the "homecardreinboxmove" event arrives. setData
 * starts an asynchronous count request, and its callback stores the unread and entry counts in
 * fields. It then calls visibleCard, which inflates the card layout and fills the icon, text and
 * count from the first content item. onClick and onEventListener ask the list to drop this card by
 * dispatching "homecardremove" with its adapter position, and both click paths also persist
 * noReadCount.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.inbox.InboxActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

public class CardMailBoxTypeA extends BaseCardView implements View.OnClickListener, EventManager.IEventListener {

    private View             mMailBoxView;
    private FrameLayout mRootLayout;
    private ImageView   mImageIcon;
    private TextView    mTextView;
    private TextView    mCountView;
    private FrameLayout mImageClose;
    /**
     * An empty value means a tap opens the inbox activity directly.
     */
    private String           contenturl   = "";
    /**
     * Last unread count from the server, written to preferences when the card is dismissed.
     */
    private int              noReadCount  = 0;
    private int              entryCount   = 0;


    public CardMailBoxTypeA(Context _context, View _view) {
        super(_context, _view);
        // Registered at construction, so the event can remove the card whether or not the count
        // request has returned.
        EventManager.instance.addEventListener("homecardreinboxmove", this, true);
    }

    @Override
    public void setData(final JSONObject _data) {
        // Nothing is shown until this request returns. On an error, on missing "data", or on an
        // entry count of 0, the card stays unpopulated.
        ApiUtil.getIns().getMessageCountUrl(new Api.IResponseListener() {
            @Override
            public void onError(ConnectState state, String _errorStatus,String hashCode, @Nullable Object _object) {

            }

            @Override
            public void onComplete(String jsonStr, @Nullable Object _object) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    if (!json.isNull("data")) {
                        // optInt yields 0 for an absent key, so a missing entryCount also keeps
                        // the card from being shown.
                        noReadCount = json.getJSONObject("data").optInt("noReceiveCountWithEntry");
                        entryCount = json.getJSONObject("data").optInt("entryCount");
                        if(entryCount>0){
                            visibleCard(_data,entryCount);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void visibleCard(final JSONObject _data,int entryCount) {
        super.setData(_data);
        // The layout is inflated and attached once; later calls reuse the same views, so the
        // content view never gets a second copy.
        if (mMailBoxView == null) {
            mMailBoxView = View.inflate(getContext(), R.layout.card_mailbox_a, null);
            mRootLayout = (FrameLayout) mMailBoxView.findViewById(R.id.card_mailbox_layout);
            mContentView.addView(mMailBoxView);
            mImageIcon = (ImageView) mMailBoxView.findViewById(R.id.card_mailbox_icon);
            mTextView = (TextView) mMailBoxView.findViewById(R.id.card_mailbox_text);
            mCountView = (TextView) mMailBoxView.findViewById(R.id.card_mailbox_count);
            mImageClose = (FrameLayout) mMailBoxView.findViewById(R.id.card_mailbox_close);
            mRootLayout.setOnClickListener(this);
            mImageClose.setOnClickListener(this);
        }
        if (!_data.isNull("contents")) {
            try {
                // The sorted copy only gates this block; the fields below come from the first
                // entry of the array as received.
                mListContent = JSONUtil.sort(_data.getJSONArray("contents"), "order");
                if (mListContent != null && mListContent.length() > 0) {
                    JSONObject json = _data.getJSONArray("contents").getJSONObject(0);

                    // Each field is applied only when present and non-empty, so a blank value
                    // leaves the previous link, icon or text in place.
                    if (!json.isNull("contenturl") && !json.optString("contenturl").isEmpty()) {
                        contenturl = json.optString("contenturl");
                    }
                    if (!json.isNull("thm") && !json.optString("thm").isEmpty()) {
                        EmptyImageLoader.getInstance().displayImage(json.optString("thm"), mImageIcon);
                    }
                    if (!json.isNull("title") && !json.optString("title").isEmpty()) {
                        mTextView.setText(json.optString("title"));
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        try{
            // The count appears in parentheses: entryCount 4 shows "(4)".
            mCountView.setText("(" + entryCount + ")");
        }catch (Exception e){
            e.printStackTrace();
        }
        setVisibleContentBottomMargin(false);
        setVisibleCardBottomMargin(false);
    }

    @Override
    public void onClick(View v) {
        // Both branches run only when the fast-click check passes, so a rapid second tap does
        // nothing.
        if (DrasaviaUtil.enableClickFastCheck()) {
            if (v == mImageClose) {
                view.setVisibility(View.GONE);
                // -1 means the card has no adapter position, so no removal event is sent; the view
                // is hidden either way.
                if(this.getAdapterPosition()!=-1){
                    EventManager.instance.dispatcher("homecardremove", this.getAdapterPosition());
                }
                // Stored under "mailbox" in the "card.dat" preferences. The stored value is
                // noReadCount, not entryCount.
                PreferenceManager.instance.pref("card.dat").setInt("mailbox",
                        noReadCount).save();
            } else if (v == mRootLayout) {
                if (contenturl.isEmpty()) {
                    // Without a link the inbox is started from the application context. A failing
                    // URL-scheme launch is ignored, and the card is still dismissed.
                    ActivityUtil.startActivity(DrasaviaApplication.getIns(), InboxActivity.class);
                } else {
                    try {
                        ActivityUtil.startUrlScheme(getContext(), contenturl);
                    } catch (Exception e) {
                    }
                }
                view.setVisibility(View.GONE);
                if(this.getAdapterPosition()!=-1){
                    EventManager.instance.dispatcher("homecardremove", this.getAdapterPosition());
                }
                PreferenceManager.instance.pref("card.dat").setInt("mailbox",
                        noReadCount).save();
            }
        }
    }

    @Override
    public void onEventListener(String _event, Object _param) {
        if(TextUtils.equals("homecardreinboxmove", _event)&&this.getAdapterPosition()!=-1) {
            EventManager.instance.dispatcher("homecardremove", this.getAdapterPosition());
        }
    }

}

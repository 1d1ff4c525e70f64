/*
 * Renders the home-screen footer card with share, shop and official Facebook and Twitter buttons.
 * setData inflates the layout once, clears the content view's margins and registers this card as
 * the click listener through EffectUtil. onClick drops rapid repeat taps, sends an NClick tag for
 * the pressed button and then opens its target: a share dialog for the app redirect URL, the shop
 * page, or one of the official pages in a browser.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;

import org.json.JSONObject;

public class CardShareBottom extends BaseCardView implements View.OnClickListener {
    private View mShareView;
    private ImageView mButtonShare;
    private ImageView mButtonShop;
    private ImageView mButtonFacebook;
    private ImageView mButtonTwitter;
    private ImageView mButtonGoogle;

    public CardShareBottom(Context context, View v) {
        super(context, v);
    }

    @Override
    public void setData(JSONObject json) {
        super.setData(json);
        // The null check makes repeated setData calls reuse the inflated layout instead of adding
        // it again.
        if (mShareView == null) {
            mShareView = View.inflate(getContext(), R.layout.card_share_bottom, null);
            mContentView.addView(mShareView);
            // The cast throws ClassCastException unless the content view sits in a LinearLayout.
            // The margins are cleared so the footer sits flush.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mButtonShare = (ImageView) mShareView.findViewById(R.id.card_share_share);
            mButtonShop = (ImageView) mShareView.findViewById(R.id.card_share_shop);
            mButtonFacebook = (ImageView) mShareView.findViewById(R.id.card_share_fb);
            mButtonTwitter = (ImageView) mShareView.findViewById(R.id.card_share_tw);
            EffectUtil.addButtonClickEffect(this, mButtonShare, mButtonShop, mButtonFacebook, mButtonTwitter);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is dropped before any branch runs.
        if (!DrasaviaUtil.enableClickFastCheck()) return;

        if (v == mButtonShare) {
            // Each branch first sends its NClick tag and then navigates.
            NClickUtil.nclick("plusCommonApp.Home.shrButton", "", "", "");
            DrasaviaUtil.showShareDialogFragment(getContext(), "", 0, "", "", GlobalInfoPath.getURLtoAppRedirectUrl(), "", DrasaviaUtil.ShareType.ALL, NClickUtil.SHARE_TAG_PREFIX_HOME_BUNNER);
        } else if (v == mButtonShop) {
            NClickUtil.nclick("plusCommonApp.Home.shpButton", "", "", "");
            // The shop page opens with the application context and the no-auth browser call, while
            // the Facebook and Twitter links use the card's own context.
            ActivityUtil.startActivityBrowserNoAuth(DrasaviaApplication.getIns(), GlobalInfoPath.getURLDrasaviaShop());
        } else if (v == mButtonFacebook) {
            NClickUtil.nclick("plusCommonApp.Home.ofbButton", "", "", "");
            ActivityUtil.startActivityBrowser(getContext(), GlobalInfoPath.getURLFacebookOfficial());
        } else if (v == mButtonTwitter) {
            NClickUtil.nclick("plusCommonApp.Home.otwButton", "", "", "");
            ActivityUtil.startActivityBrowser(getContext(), GlobalInfoPath.getURLTwitterOfficial());
        }
    }
}

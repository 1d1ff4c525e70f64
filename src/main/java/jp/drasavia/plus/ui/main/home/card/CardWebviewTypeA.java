/*
 * Fills a home card with a web view that loads the contenturl of the first content entry. Each
 * setData call builds a new full-width, wrap-height DrasaviaWebView and adds it to the content
 * view. If the first entry cannot be read as a JSON object, the whole card view is hidden instead.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.plus.ui.views.DrasaviaWebView;
import jp.drasavia.ui.card.BaseCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class CardWebviewTypeA extends BaseCardView {
    public CardWebviewTypeA(Context context, View v) {
        super(context, v);
    }

    @Override
    public void setData(JSONObject json) {
        super.setData(json);
        try {
            JSONObject data = mListContent.getJSONObject(0);

            DrasaviaWebView mWebview = new DrasaviaWebView(getContext());
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mWebview.setLayoutParams(p1);
            mWebview.loadUrl(getString(data, "contenturl"));
            mContentView.addView(mWebview);
        } catch (JSONException e) {
            e.printStackTrace();
            // Hides the whole card when the first entry cannot be read.
            view.setVisibility(View.GONE);
        }

    }
}

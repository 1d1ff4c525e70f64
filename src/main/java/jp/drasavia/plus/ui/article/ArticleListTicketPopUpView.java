/*
 * A pop-up banner that shows a ticket count for either a master key or an event key, then hides
 * itself. It starts hidden. initView fills it, shows it and starts a timer whose completion calls
 * hideAuto, which fades the view out and then calls dissmiss. A tap hides it at once, and destory
 * releases the click listener, the context, the timer and the tween.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;

public class ArticleListTicketPopUpView extends RelativeLayout {
    /**
     * Compared against initView's type argument: any type other than TYPE_MASTERKEY, including
     * null, gets the event key layout.
     */
    public static final String TYPE_MASTERKEY = "type_masterkey";
    public static final String TYPE_EVENTKEY = "type_eventkey";
    /**
     * Used by initView to inflate the layout and read strings. destory sets it to null, so
     * initView must not be called after destory.
     */
    Context mContext;

    /**
     * Kept so destory can stop them. Each call to initView or hideAuto replaces the stored
     * reference.
     */
    private TimerManager.TimerObject mObjectTimer = null;
    private TweenManager.TweenObject mHideTween = null;

    public ArticleListTicketPopUpView(Context context) {
        super(context);
        mContext = context;
        // Starts hidden so nothing shows until initView runs.
        dissmiss();
    }

    public ArticleListTicketPopUpView(Context context, AttributeSet attrs)  {
        super(context, attrs);
        mContext = context;
        dissmiss();
    }

    /**
     * Fills the layout for the given type, writes cnt as plain decimal text, and shows the view at
     * full opacity with a timer of duration 3000 before hideAuto runs. For example,
     * initView(TYPE_MASTERKEY, 3) shows the master key layout with the text "3".
     */
    public void initView(String type, int cnt) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with this as the root attaches the layout to this view; a later call fills
        // the copy attached the first time.
        View view = getChildCount() == 0 ? inflater.inflate(R.layout.article_list_ticket_popup, this) : this;

        RelativeLayout masterKeyLayout = (RelativeLayout)view.findViewById(R.id.masterkey_layout);
        RelativeLayout eventKeyLayout  = (RelativeLayout)view.findViewById(R.id.eventkey_layout);
        if (TextUtils.equals(type, TYPE_MASTERKEY)) {
            masterKeyLayout.setVisibility(View.VISIBLE);
            eventKeyLayout.setVisibility(View.GONE);

            TextView masterkeyTextView = (TextView) view.findViewById(R.id.masterkey_ticket_text);
            // The master key message is a string resource parsed as HTML, so its markup is
            // rendered rather than shown as text.
            masterkeyTextView.setText(Html.fromHtml(mContext.getString(R.string.articlelist_popup_masterkey)));

            TextView masterkeyCntTextView = (TextView) view.findViewById(R.id.masterkey_ticket_cnt);
            masterkeyCntTextView.setText(String.valueOf(cnt));
        } else {
            masterKeyLayout.setVisibility(View.GONE);
            eventKeyLayout.setVisibility(View.VISIBLE);

            TextView eventkeyCntTextView = (TextView) view.findViewById(R.id.eventkey_ticket_cnt);
            eventkeyCntTextView.setText(String.valueOf(cnt));
        }

        // A tap anywhere on the pop-up hides it without waiting for the timer or the fade.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });

        // A fade that ran before left alpha at 0.
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        mObjectTimer = TimerManager.instance.create().setDuration(3000).setListener(new TimerManager.TimerListener() {
            @Override
            public void onComplete(int count) {
                hideAuto();
            }
        }).start();
    }

    /**
     * 自動で隠す
     */
    public void hideAuto(){
        // Fades alpha from 1 to 0 over a duration of 300 with the Tween.QuintEaseIn interpolator.
        // Scale stays at 1 on both axes.
        mHideTween = TweenManager.instance
                .create(true)
                .setTarget(this)
                .setAlpha(1f, 0f)
                .setScaleX(1, 1)
                .setScaleY(1, 1)
                .setInterpolator(new Tween.QuintEaseIn())
                .setDuration(300)
                .setListener(new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String category, float progress) {
                        // Alpha is left at 0 here; initView sets it back to 1.
                        dissmiss();
                        return super.onComplete(category, progress);
                    }
                })
                .start();
    }

    public void dissmiss(){
        // GONE rather than INVISIBLE, so the pop-up takes no layout space while hidden.
        setVisibility(View.GONE);
    }

    public void destory(){
        // An exception while releasing is printed and swallowed, so any steps after the failing
        // one are skipped.
        try {
            setOnClickListener(null);
            mContext = null;
            if(mObjectTimer != null){
                mObjectTimer.destroy();
                mObjectTimer = null;
            }
            if(mHideTween != null){
                mHideTween.destroy();
                mHideTween = null;
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}

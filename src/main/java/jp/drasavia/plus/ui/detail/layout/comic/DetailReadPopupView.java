/*
 * Shows an overlay on a comic detail screen when an article is locked, and offers a key rental, a
 * reward movie or a coin purchase for it. setData reads a ContentListVO, picks a state and a set
 * of visible buttons, banners and a countdown, then calls setVisibility(boolean), which logs
 * through NClickUtil.lcs and shows or hides the view. Taps go through onClick to ApiUtil requests;
 * a success asks the hosting DetailMainActivity to requestCertification, and an error goes to
 * requestErrorCheck. A one-second timer and enableRechargeTime restart each other to count down
 * the key recharge. The constructor registers an event listener that destroy must remove.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.drasavia.ad.adfurikun.MovieRewardManager;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.view.BannerImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.StringUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailReadPopupView extends FrameLayout implements View.OnTouchListener, View.OnClickListener, EventManager.IEventListener {

    /**
     * Read type codes sent as the "RT" value when the view is hidden; setVisibility(boolean) maps
     * -1 to F, STATE_BUY_CONTENT to P, STATE_RENT_MASTER to W and STATE_RENT_FREE to R.
     */
    public static String READ_TYPE_F = "F";
    public static String READ_TYPE_P = "P";
    public static String READ_TYPE_R = "R";
    public static String READ_TYPE_W = "W";

    /**
     * Values for the state field, where -1 means no key rental applies. For a locked article
     * setData assigns only -1, STATE_RENT_MASTER or STATE_RENT_FREE; onEventListener changes state
     * only when it already equals STATE_BUY_COIN.
     */
    private final int STATE_BUY_COIN    = 0;
    private final int STATE_BUY_CONTENT = 1;
    private final int STATE_RENT_MASTER = 2;
    private final int STATE_RENT_FREE   = 3;

    /**
     * Chooses the store variants of NClick keys, lcs parameters and the push content type, and
     * hides the reward banner; setPopupType sets it.
     */
    private boolean isStore = false;
    /**
     * Epoch milliseconds at which the waiting key recharges, set in setData as now plus leftTime
     * seconds; 0 means the time has passed and makes the next timer tick call
     * requestCertification.
     */
    private long rechargeDate   = 0;
    private int state           = -1;
    private int userCoin        = 0;
    private int titleNo         = 0;
    private int articleNo       = 0;
    private int productNo       = 0;
    private int price           = 0;
    /**
     * Set for an unlocked article: 1 when purchased, 3 for a current rental, 2 for a master key
     * rental; it keeps its old value when none of these holds.
     */
    private int lcsStatus       = -1;
    /**
     * Both flags gate enableRechargeTime: the countdown is shown only for a waiting article whose
     * key can recover.
     */
    private boolean isWaitContent               = false;
    private boolean isNoRecovery                = false;
    /**
     * Help page opened by tapping mTextHelp; cleared on every locked setData so a previous
     * article's page is never opened.
     */
    private String keyDescUrl                   = "";
    /**
     * Copied from the VO when the reward banner is shown; decides whether a banner tap plays a
     * reward movie or opens bannerRewardAppLink.
     */
    private boolean rewardTypeVod               = false;
    private String bannerRewardAppLink          = "";

    private DetailMainActivity mActivity;

    private CustomImageView mImageView;
    private TextView mTextHistory;
    private LinearLayout mLeftTextLayout;
    private TextView mTextLeftTimer;
    private TextView mNoRecovertText;
    private TextView mButtonRental;
    private FrameLayout mLayoutPurchase;
    private LinearLayout mButtonPurchaseLayout;
    private TextView mButtonPurchaseEvent;
    private TextView mButtonPurchase;
    private BannerImageView mBannerView;
    private LinearLayout mRewardLayout;
    private RelativeLayout mRewardBannerBg;
    private ImageView mRewardBannerImage;
    private ImageView mRewardClose;
    private TextView mTextHelp;

    /**
     * One-second timer whose listener calls enableRechargeTime or requestCertification; setData
     * stops it, enableRechargeTime restarts it and destroy releases it.
     */
    private TimerManager.TimerObject timerLeftTime;

    public DetailReadPopupView(Context context, AttributeSet attr) {
        super(context, attr);
        // The cast throws ClassCastException if this view is inflated in any other context, so it
        // must live inside DetailMainActivity.
        mActivity = (DetailMainActivity) context;
        // Inflated without a parent and then added, so the layout root becomes the only child of
        // this FrameLayout.
        View view = inflate(getContext(), R.layout.detail_read_popup, null);
        addView(view);

        mImageView = view.findViewById(R.id.detail_popup_image);
        mTextHistory = view.findViewById(R.id.detail_renthistory_text);
        mLeftTextLayout = view.findViewById(R.id.detail_left_time);
        mTextLeftTimer = view.findViewById(R.id.detail_timer);
        mNoRecovertText = view.findViewById(R.id.detail_norecovery_text);
        mButtonRental = view.findViewById(R.id.detail_button_rental);
        mLayoutPurchase = view.findViewById(R.id.detail_layout_purchase);
        mButtonPurchaseLayout = view.findViewById(R.id.detail_button_purchase_layout);
        mButtonPurchaseEvent = view.findViewById(R.id.detail_button_purchase_event);
        mButtonPurchase = view.findViewById(R.id.detail_button_purchase_text);
        // Strikes through the event button text so the original cost can be shown crossed out next
        // to the event price; the flags are read from mButtonPurchase and the strike flag is added
        // to them.
        mButtonPurchaseEvent.setPaintFlags(mButtonPurchase.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mBannerView = view.findViewById(R.id.detail_banner_view);
        // Banner and reward layout stay hidden until setData decides the VO asks for them.
        mBannerView.setVisibility(View.GONE);
        mRewardLayout = view.findViewById(R.id.detail_reward_layout);
        mRewardBannerBg = view.findViewById(R.id.detail_reward_banner_bg);
        mRewardBannerImage = view.findViewById(R.id.detail_reward_banner_image);
        mRewardClose = view.findViewById(R.id.detail_reward_close);
        mRewardLayout.setVisibility(View.GONE);
        mTextHelp = view.findViewById(R.id.detail_popup_help);

        // Field initializers run before the constructor body, so timerListener is already set when
        // it is passed here.
        timerLeftTime = TimerManager.instance.create()
        .setDuration(1000)
        .setListener(timerListener);

        // Only the rental and purchase controls get listeners now; the help text, reward banner
        // and close button get theirs in setData when they are shown.
        mButtonRental.setOnClickListener(this);
        mLayoutPurchase.setOnClickListener(this);

        // Registers for coin purchase completion, handled in onEventListener; destroy removes the
        // listener.
        EventManager.instance.addEventListener("responsepurchasecoincomplete", this, true);

        // onTouch always returns true, so touches on the overlay are consumed and never reach the
        // views beneath it.
        setOnTouchListener(this);
    }

    /**
     * Handles a failed purchase or key request: a JSON "result" of 440 makes the activity reload
     * its content, and any other code only produces the toast. Example: {"result":440} calls
     * requestContent and then shows the message. Parse errors are logged and reported to
     * FirebaseCrash, and the toast is shown in every case.
     */
    private void requestErrorCheck(String response){
        try{
            JSONObject json = new JSONObject(response);
            if(JSONUtil.has(json, "result")){
                int serverCode = json.optInt("result");
                switch(serverCode){
                    case 440:
                        mActivity.requestContent();
                        break;
                }
            }
        }catch (Exception e){
            FirebaseCrash.log("detail read popup");
            FirebaseCrash.report(e);
        }
        ToastUtil.showJsonMessage(response);
    }

    /**
     * Buys the article with coins in two requests: a coinUseToken is fetched first, then
     * purchaseArticleUrl is sent with the current titleNo, articleNo, productNo, price, token and
     * isStore. Success refreshes certification, a failed purchase goes to requestErrorCheck and a
     * failed token request reloads the content. If the response lacks data.coinUseToken, no
     * purchase is sent and nothing is shown.
     */
    private void buyContent(){
        ApiUtil.getIns().getCoinTokenUrl(new Api.IResponseListener() {
            @Override
            public void onComplete(String response, @Nullable Object delivery) {
                try{
                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        if (json.getJSONObject("data").has("coinUseToken")) {
                            String coinUseToken = json.getJSONObject("data").getString("coinUseToken");
                            ApiUtil.getIns().purchaseArticleUrl(titleNo, articleNo, productNo, price, coinUseToken, isStore, new Api.IResponseListener() {
                                @Override
                                public void onComplete(String response, @Nullable Object delivery) {
                                    // Skips the refresh when the activity is gone or finishing.
                                    if(!(mActivity == null || mActivity.isFinishing())){
                                        mActivity.requestCertification();
                                    }
                                }

                                @Override
                                public void onError(ConnectState state, String errorString, String response, @Nullable Object delivery) {
                                    requestErrorCheck(response);
                                }
                            });
                        }
                    }
                }catch (JSONException e){
                    // JSON errors are only printed, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String errorString, String response, @Nullable Object delivery) {
                // Same activity check as the purchase callback, before reloading the content.
                if(!(mActivity == null || mActivity.isFinishing())){
                    mActivity.requestContent();
                }
            }
        });
    }

    /**
     * Splits the seconds into whole days, hours within the day and minutes within the hour, and
     * shows only the largest nonzero unit, raised by one. Example: 90061 s gives day 1 and prints
     * 2 with the day string; 3600 s gives hour 1 and prints 2 with the hour string; 59 s has all
     * units zero and prints 1 with the minute string.
     */
    private String getTimeFormat(long sec, boolean isRechargeTime){
        long day = TimeUnit.SECONDS.toDays(sec);
        // Hours left after the full days are removed; the minutes on the next line are likewise
        // the remainder after full hours.
        long hour = TimeUnit.SECONDS.toHours(sec) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(sec));
        long min = TimeUnit.SECONDS.toMinutes(sec) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(sec));
        long second = TimeUnit.SECONDS.toSeconds(sec) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(sec));

        StringBuilder str = new StringBuilder();
        if(day > 0){
            str.append(getResources().getString(R.string.detail_popup_left_date_day, (day + 1)));
        }else if(hour > 0){
            str.append(getResources().getString(R.string.detail_popup_left_date_hour, (hour + 1)));
        }else if(min > 0){
            str.append(getResources().getString(R.string.detail_popup_left_date_min, (min + 1)));
        }else{
            str.append(getResources().getString(R.string.detail_popup_left_date_min, 1));
        }

        return str.toString();
    }

    /**
     * Must be called before setData, since setData and the click handlers read isStore.
     */
    public void setPopupType(boolean isStore){
        this.isStore = isStore;
    }

    /**
     * Formats the key's possibleTime for the rental button: a day count plus the rent suffix when
     * at least a day remains, otherwise zero-padded HH:MM:SS. Example: 5400 s gives "01:30:00" and
     * 100000 s gives day 1. Unlike getTimeFormat, nothing is rounded up, and 0 seconds yields an
     * empty string.
     */
    private String getTimeFormatRent(long sec){
        long day = TimeUnit.SECONDS.toDays(sec);
        long hour = TimeUnit.SECONDS.toHours(sec) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(sec));
        long min = TimeUnit.SECONDS.toMinutes(sec) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(sec));
        long second = TimeUnit.SECONDS.toSeconds(sec) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(sec));

        StringBuilder str = new StringBuilder();
        if(day > 0){
            str.append(getResources().getString(R.string.detail_popup_left_date_01, day) + getResources().getString(R.string.detail_popup_rent_date_text));
        }else if(hour > 0 || min > 0 || second > 0){
            str.append(String.format("%02d", hour) + ":");
            str.append(String.format("%02d", min) + ":");
            str.append(String.format("%02d", second));
        }

        return str.toString();
    }

    /**
     * Refreshes the recharge countdown on each timer tick. The seconds left are truncated from
     * milliseconds; the text is updated only while rechargeDate is set and not past. Example:
     * 125000 ms left gives 125 s, minute 2, shown as 3 minutes. Once the time reaches zero,
     * rechargeDate becomes 0, and the restarted timer's next tick calls requestCertification
     * instead of coming back here.
     */
    private void enableRechargeTime(){
        if(isWaitContent && !isNoRecovery){
            Date currentDate = new Date();
            int time = (int) ((rechargeDate - currentDate.getTime()) / 1000);
            if(rechargeDate > 0 && time >= 0){
                String timeStr = getTimeFormat(time, true);
                mTextLeftTimer.setText(timeStr);
            }
            if(time <= 0){
                rechargeDate = 0;
            }
            // Restarting here keeps the loop going, since the timer's listener calls this method
            // again.
            timerLeftTime.start();
            mLeftTextLayout.setVisibility(View.VISIBLE);
        }else{
            mLeftTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {

        // When this check fails the tap is dropped for every control below, which keeps a quick
        // second tap from sending a request twice.
        if (!DrasaviaUtil.enableClickFastCheck(800)) {
            return;
        }

        if (v == mButtonRental) {
            // What the rental button does depends on the state chosen in setData: use the master
            // key, use the free key, or otherwise play a reward movie.
            switch(state){
                case STATE_RENT_MASTER:
                    ApiUtil.getIns().useMasterKeyUrl(titleNo, articleNo, productNo, new Api.IResponseListener() {
                        @Override
                        public void onComplete(String response, @Nullable Object delivery) {
                            NClickUtil.nclick("plusApp.DetailPurchase.DRentalBT", titleNo + "", articleNo + "", "");
                            mActivity.requestCertification();
                        }

                        @Override
                        public void onError(ConnectState state, String errorString, String response, @Nullable Object delivery) {
                            requestErrorCheck(response);
                        }
                    });
                    break;
                case STATE_RENT_FREE:
                    ApiUtil.getIns().useKeyUrl(titleNo, articleNo, productNo, isStore, new Api.IResponseListener() {
                        @Override
                        public void onComplete(String response, @Nullable Object delivery) {
                            if (isStore) {
                                NClickUtil.nclick("plusStoreApp.DetailPurchase.RentalBT", titleNo + "", articleNo + "", "");
                            } else {
                                NClickUtil.nclick("plusApp.DetailPurchase.RentalBT", titleNo + "", articleNo + "", "");
                            }
                            mActivity.requestCertification();
                        }

                        @Override
                        public void onError(ConnectState state, String errorString, String response, @Nullable Object delivery) {
                            requestErrorCheck(response);
                        }
                    });
                    break;
                // Reached with state -1, where setData shows the green reward button; the reward
                // popup timer is reset before the movie, and offline taps only show a network
                // error toast.
                default:
                    if(NetworkState.getIns().isNetworkConnected()){
                        NClickUtil.nclick("plusApp.DetailPurchase.BT.AD.Request", titleNo + "", articleNo + "", "", "Reward");
                        LoginEventManager.getIns().resetRewardPopupTimer();
                        MovieRewardManager.showMovieReward();
                    }else{
                        ToastUtil.show(R.string.network_connect_err_msg);
                    }
                    break;
            }

        }else if (v == mLayoutPurchase) {
            // The coin balance is fetched before the decision, so it is current. Free and
            // purchased counts are stored, then price is compared with
            // GlobalInfoUser.totalPointCnt. Example: price 30 with 20 coins opens a dialog leading
            // to the purchase web view; with 50 coins a confirm dialog calls buyContent.
            ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
                @Override
                public void onComplete(String response, @Nullable Object delivery) {
                    try{
                        Map<String, Integer> userCoinMap = IAPServiceProvider.setConsumeResult(response);
                        // The map values are unboxed, so a missing key throws; that and any other
                        // exception is only printed below and no dialog appears.
                        GlobalInfoUser.setPointCnt(userCoinMap.get("free"), userCoinMap.get("purchase"));

                        if (price > GlobalInfoUser.totalPointCnt) {
                            PopupDialog.create(getContext())
                            .setEnableCancel(false, true, true)
                            .setContentText(R.string.detail_popup_notice_open)
                            .setButton(R.string.detail_popup_button_open, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isStore){
                                        NClickUtil.nclick("plusStoreApp.DetailPurchase.PurchaseDialog.ToBuy", titleNo + "", articleNo + "", "");
                                    }else{
                                        NClickUtil.nclick("plusApp.DetailPurchase.PurchaseDialog.ToBuy", titleNo + "", articleNo + "", "");
                                    }
                                    ActivityUtil.startActivityWebviewForPurchase(getContext());
                                }
                            })
                            .setButtonCancle(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isStore){
                                        NClickUtil.nclick("plusStoreApp.DetailPurchase.PurchaseDialog.Cancel", titleNo + "", articleNo + "", "");
                                    }else{
                                        NClickUtil.nclick("plusApp.DetailPurchase.PurchaseDialog.Cancel", titleNo + "", articleNo + "", "");
                                    }
                                }
                            })
                            .show();
                        } else {
                            PopupDialog.create(getContext())
                            .setEnableCancel(false, true, true)
                            .setContent(getResources().getString(R.string.detail_popup_notice_buy, price))
                            .setButton(R.string.detail_popup_button_buy, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isStore){
                                        NClickUtil.nclick("plusStoreApp.DetailPurchase.PurchaseBT", titleNo + "", articleNo + "", "");
                                    }else{
                                        NClickUtil.nclick("plusApp.DetailPurchase.PurchaseBT", titleNo + "", articleNo + "", "");
                                    }
                                    buyContent();
                                }
                            })
                            .show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ConnectState state, String errorString, String response, @Nullable Object delivery) {
                    // Unlike requestErrorCheck, only errorString is toasted here and no 440
                    // handling is done.
                    ToastUtil.showJsonMessage(errorString);
                }
            });
        } else if(v == mTextHelp){
            // Any failure to open the help page is ignored silently.
            try{
                DialogActivity.startActivity(mActivity, WebViewDialogFragment.newInstance(keyDescUrl, false), false, true);
            }catch (Exception e){
            }
        } else if(v == mRewardBannerBg){
            // A video reward uses the same request flow as the rental button's default case; an
            // app reward opens the stored link instead.
            if(rewardTypeVod){
                if(NetworkState.getIns().isNetworkConnected()){
                    NClickUtil.nclick("plusApp.DetailPurchase.AD.Request", titleNo + "", articleNo + "", "", "Reward");
                    LoginEventManager.getIns().resetRewardPopupTimer();
                    MovieRewardManager.showMovieReward();
                }else{
                    ToastUtil.show(R.string.network_connect_err_msg);
                }
            }else{
                ActivityUtil.startUrlScheme(getContext(), bannerRewardAppLink);
            }
        } else if(v == mRewardClose){
            // Hides the reward banner and stores the time it may come back: now plus
            // intervalRewardAD seconds in milliseconds. Example: an interval of 3600 stores now +
            // 3,600,000 under "rewardinterval" in "setting.dat".
            long time = System.currentTimeMillis() + (DrasaviaState.intervalRewardAD * 1000);
            PreferenceManager.instance.pref("setting.dat").setLong("rewardinterval", time).save();
            mRewardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plain pass-through to the FrameLayout visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The argument is setData's isLocked. Before showing or hiding, one lcs event is logged: the
     * purchase screen parameter when shown, or the read type derived from state when hidden. An
     * unlocked article keeps the state from the previous locked setData, so opening an article
     * after a free key rental logs "R", and one never locked logs "F".
     */
    public void setVisibility(boolean isVisible) {
        if(!isVisible){
            NClickUtil.LcsParamerter lcs;
            if(isStore){
                lcs = NClickUtil.LcsParamerter.DetailStore;
            }else{
                lcs = NClickUtil.LcsParamerter.DetailManga;
            }
            String readType = "na";
            switch(state){
                case STATE_BUY_CONTENT:
                    readType = READ_TYPE_P;
                    break;
                case STATE_RENT_MASTER:
                    readType = READ_TYPE_W;
                    break;
                case STATE_RENT_FREE:
                    readType = READ_TYPE_R;
                    break;
                case -1:
                    readType = READ_TYPE_F;
                    break;
                default:
                    break;
            }
            NClickUtil.lcs(getContext(), lcs.setTid(titleNo + "").setArId(articleNo + ""), "RT", readType);
        }else{
            NClickUtil.LcsParamerter lcs;
            if(isStore){
                lcs = NClickUtil.LcsParamerter.DetailStorePurchase;
            }else{
                lcs = NClickUtil.LcsParamerter.DetailMangaPurchase;
            }
            NClickUtil.lcs(getContext(), lcs.setTid(titleNo + "").setArId(articleNo + ""));
        }
        // Resolves to the int overload above, so this does not recurse.
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the popup from one article. A locked article resets state and every optional part,
     * then re-shows only what the VO asks for and shows the popup. An unlocked article only
     * records ids, lcsStatus and a possible local push, then hides the popup.
     */
    public void setData(ContentListVO vo){
        try{
            // Stops any countdown left from the previous article; exceptions from the stop are
            // ignored.
            timerLeftTime.stop(false);
        }catch (Exception e){
        }
        boolean isLocked = !vo.getEnableContent();
        if(isLocked){
            state = -1;
            DefaultImageLoader.getInstance().displayImage(vo.articleThm, mImageView );

            titleNo = vo.titleNo;
            articleNo = vo.articleNo;
            productNo = vo.productNo;
            price = vo.price;

            // Everything optional is hidden first so nothing from a previous article stays
            // visible; the blocks below show only what applies.
            mLeftTextLayout.setVisibility(View.GONE);
            mNoRecovertText.setVisibility(View.GONE);
            mButtonRental.setVisibility(View.GONE);
            mButtonPurchase.setVisibility(View.GONE);
            mBannerView.setVisibility(View.GONE);
            mTextHistory.setVisibility(View.GONE);
            mTextHelp.setVisibility(View.GONE);
            mRewardLayout.setVisibility(View.GONE);

            if(vo.rentHistoryFlag){
                mTextHistory.setText(getResources().getString(R.string.detail_popup_rent_history, StringUtil.getDate(vo.rentHistoryTime)));
                mTextHistory.setVisibility(View.VISIBLE);
            }

            isNoRecovery = vo.isNoRecovery;
            if(isNoRecovery){
                mNoRecovertText.setVisibility(View.VISIBLE);
            }

            isWaitContent = vo.isWaitContent;
            if(vo.isWaitContent){
                Date currentDate = new Date();
                // leftTime is in seconds; example: 3600 gives a rechargeDate one hour, 3,600,000
                // ms, from now.
                long time = currentDate.getTime() + (vo.leftTime * 1000L);
                rechargeDate = time;

                // With no current or event rentals left, the master key is offered if any exist;
                // failing that, a video reward button may appear and state stays -1. With rentals
                // left, the free key is offered and no countdown is started, so the timer layout
                // stays hidden.
                if(vo.currentRentCount <= 0 && vo.currentEventRentCount <= 0){
                    if(vo.masterRentCount > 0){
                        state = STATE_RENT_MASTER;
                        mButtonRental.setText(getResources().getString(R.string.detail_popup_main_layout_notice_masterkey,
                            getTimeFormatRent(vo.possibleTime)));
                        mButtonRental.setVisibility(View.VISIBLE);
                        mButtonRental.setBackgroundResource(R.drawable.btn_orange);

                        enableRechargeTime();
                    }else{
                        // Green reward button; its tap falls into the default case of the rental
                        // switch because state is still -1.
                        if(vo.visibleRewardBanner && vo.rewardTypeVod){
                            mButtonRental.setText(getResources().getString(R.string.detail_popup_main_layout_notice_reward));
                            mButtonRental.setVisibility(View.VISIBLE);
                            mButtonRental.setBackgroundResource(R.drawable.btn_green);
                        }
                        enableRechargeTime();
                    }
                }else{
                    state = STATE_RENT_FREE;
                    mButtonRental.setText(getResources().getString(R.string.detail_popup_main_layout_notice_titlekey,
                        getTimeFormatRent(vo.possibleTime)));
                    mButtonRental.setVisibility(View.VISIBLE);
                    mButtonRental.setBackgroundResource(R.drawable.btn_orange);
                }
            }

            // keyDescUrl must not be null here, since isEmpty is called on it; the help text
            // wording depends on whether the article waits for a key.
            keyDescUrl = "";
            if(!vo.keyDescUrl.isEmpty()){
                SpannableString content = new SpannableString(getResources().getString(isWaitContent ? R.string.detail_popup_help : R.string.detail_popup_help_coin));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mTextHelp.setText(content);
                mTextHelp.setVisibility(View.VISIBLE);
                keyDescUrl = vo.keyDescUrl;
                mTextHelp.setOnClickListener(this);
            }

            mButtonPurchase.setText(getResources().getString(R.string.detail_popup_read, vo.price));
            mButtonPurchase.setVisibility(View.VISIBLE);

            // For event titles the struck-through costPrice, such as "50coin", sits beside the
            // event price text.
            mButtonPurchaseEvent.setVisibility( vo.isEventTitle ? View.VISIBLE : View.GONE );
            mButtonPurchaseEvent.setText(vo.costPrice + "coin");
            mButtonPurchase.setText(getResources().getString(
            vo.isEventTitle ? R.string.detail_popup_read_event : R.string.detail_popup_read, vo.price));
            mLayoutPurchase.setVisibility(View.VISIBLE);

            // The regular banner wins over the discount banner; both log under the same NClick key
            // and bannerSno. If setup throws, the banner stays hidden, because it is made visible
            // only after setBanner.
            if(vo.visibleBanner){
                try{
                    mBannerView.init();

                    String nClick;
                    if(isStore){
                        nClick = NClickUtil.createNclickURL("plusStoreApp.DetailPurchase.Banner", titleNo + "", articleNo + "", vo.bannerSno, "");
                    }else{
                        nClick = NClickUtil.createNclickURL("plusApp.DetailPurchase.Banner", titleNo + "", articleNo + "", vo.bannerSno, "");
                    }
                    mBannerView.setBanner(vo.bannerUrl, nClick, vo.bannerLink);
                    mBannerView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                }
            }else if(vo.visibleDiscountBanner){
                try{
                    mBannerView.init();

                    String nClick;
                    if(isStore){
                        nClick = NClickUtil.createNclickURL("plusStoreApp.DetailPurchase.Banner", titleNo + "", articleNo + "", vo.bannerSno, "");
                    }else{
                        nClick = NClickUtil.createNclickURL("plusApp.DetailPurchase.Banner", titleNo + "", articleNo + "", vo.bannerSno, "");
                    }
                    mBannerView.setBanner(vo.bannerDiscountUrl, nClick, vo.bannerDiscountLink);
                    mBannerView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                }
            }

            // Store popups never show the reward banner; the impression logs "N" for a video
            // reward and "Y" otherwise.
            if(vo.visibleRewardBanner && !isStore){
                NClickUtil.nclick("plusApp.DetailPurchase.Reward.Impression", titleNo + "", articleNo + "", vo.rewardTypeVod ? "N" : "Y");
                if(vo.rewardTypeVod){
                    DefaultImageLoader.getInstance().displayImage(vo.bannerRewardVodUrl, mRewardBannerImage);
                }else{
                    DefaultImageLoader.getInstance().displayImage(vo.bannerRewardAppUrl, mRewardBannerImage);
                }

                try{
                    String color = vo.rewardTypeVod ? vo.bannerRewardVodColor : vo.bannerRewardAppColor;
                    // A missing "#" is added before parsing; an unparsable colour keeps the
                    // previous background.
                    color = color.contains("#") ? color : "#" + color;
                    mRewardBannerBg.setBackgroundColor(Color.parseColor(color));
                }catch(Exception e){
                }

                rewardTypeVod = vo.rewardTypeVod;
                bannerRewardAppLink = vo.bannerRewardAppLink;

                mRewardBannerBg.setOnClickListener(this);
                mRewardClose.setOnClickListener(this);

                // Fades the banner in and slides it from 80 to 0 on Y over 500 ms, once.
                TweenManager.instance.create(true)
                .setTarget(mRewardBannerBg)
                .setDuration(500)
                .setAlpha(0, 1f)
                .setY(80f, 0f)
                .setOneShot(true)
                .setInterpolator(new Tween.QuintEaseIn())
                .start();
                mRewardLayout.setVisibility(View.VISIBLE);
            }
        }else{

            // Only the ids change here; productNo and price keep the values from the last locked
            // article.
            titleNo = vo.titleNo;
            articleNo = vo.articleNo;

            if(vo.isPurchase){
                lcsStatus = 1;
            }else if(vo.isRentCurrent){
                lcsStatus = 3;
            }else if(vo.isRentMaster){
                lcsStatus = 2;
            }

            EnumContentType type = isStore ? EnumContentType.STORE : EnumContentType.MANGA;
            try{
                // A local push is registered only while rentals remain below the maximum and time
                // is left, titled with stl when it is not empty; failures are ignored.
                if(vo.currentRentCount < vo.maxRentCount && vo.leftTime > 0) {
                    String title = vo.stl.isEmpty() ? vo.title : vo.stl;
                    LocalPushReceive.registerPush(titleNo, title, vo.leftTime, type);
                }
            }catch(Exception e){
            }
        }

        // Locked articles show the popup and unlocked ones hide it, logging the matching lcs event
        // either way.
        setVisibility(isLocked);
    }

    /**
     * Releases the timer and the event listener registered in the constructor; should run when the
     * host screen is torn down.
     */
    public void destroy() {
        try {
            if (timerLeftTime != null) {
                timerLeftTime.destroy();
            }
            EventManager.instance.removeEventListener("responsepurchasecoincomplete", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the coin purchase event is handled: the param is cast to int as the user's coins, and
     * state moves only from STATE_BUY_COIN, staying there while price exceeds the coins and
     * becoming STATE_BUY_CONTENT otherwise. Example: price 30 and param 40 give STATE_BUY_CONTENT.
     * A failed cast is swallowed.
     */
    @Override
    public void onEventListener(String event, Object param) {
        try{
            if(event == "responsepurchasecoincomplete"){

                userCoin = (int) param;
                if(state == STATE_BUY_COIN){
                    if(price > userCoin){
                        state = STATE_BUY_COIN;
                    }else{
                        state = STATE_BUY_CONTENT;
                    }
                }
            }
        }catch(Exception e){
        }
    }

    /**
     * Called when each one-second run ends: a cleared rechargeDate refreshes certification,
     * otherwise enableRechargeTime updates the text and starts the timer again.
     */
    private TimerManager.TimerListener timerListener = new TimerManager.TimerListener() {
        @Override
        public void onComplete(int interval) {
            if (rechargeDate == 0) {
                mActivity.requestCertification();
            } else {
                enableRechargeTime();
            }
        }
    };

}

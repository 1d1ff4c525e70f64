/*
 * Runs the steps before a store purchase as a chain of static methods: checkProcess, purchaseCheck
 * (guest notice), adultPopup (age question), verify (terms consent), getUserCheckInfo (server
 * check) and purchase. Each step either calls the next one directly or shows a dialog whose button
 * calls it, so closing a dialog ends the chain at that point. State comes from GlobalInfoUser,
 * DrasaviaState and the "login.dat" preferences. Accepting the guest notice and answering over age
 * are stored there, so those dialogs are not shown again.
 */
package jp.drasavia.plus.ui.billing.common;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

public class PurchaseCheckProcess {
    /**
     * A noCheck of exactly "true" skips the age step; any other value, null included, keeps it.
     * index is the item id carried through every step to purchase.
     */
    public static void checkProcess(Activity activity, String noCheck, Long index) {
        purchaseCheck(activity, noCheck, index);
    }

    /**
     * Stops with a userkey_invalid popup when GlobalInfoUser.userNo is 0. Otherwise it registers
     * the user number with IAPServiceProvider and starts the purchase with the consume URL,
     * certification and access token.
     */
    private static void purchase(final Activity activity, final Long itemId) {
        try {
            if (GlobalInfoUser.userNo == 0) {
                PopupDialog.create(activity)
                        .setContent(
                                activity.getResources().getString(
                                        R.string.userkey_invalid))
                        .setButton(
                                activity.getResources().getString(R.string.confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
            } else {
                IAPServiceProvider.registerUserId(String.valueOf(GlobalInfoUser.userNo));

                IAPServiceProvider.purchase(activity, GlobalInfoPath.getPurchaseConsumeUrl(), itemId, DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private static void purchaseCheck(final Activity activity, final String noCheck, final Long itemId) {
        if (GlobalInfoUser.isGuest
                && !PreferenceManager.instance.pref("login.dat").getBoolean("purchasepopup", false)) {

            DialogActivity.startActivity(activity, LoginAlertFragment.newInstance("purchaseAlert")
                    .setCallbackListener(new LoginAlertFragment.CallbackListener() {
                        @Override
                        public void onBtn1() {
                            NClickUtil.nclick("plusCommonApp.DialogPurchase.purchaseBT", "","","");
                            PreferenceManager.instance.pref("login.dat").setBoolean("purchasepopup", true).save();
                            // Same branch as the non-guest path below, reached only after the
                            // notice is accepted.
                            if (!TextUtils.equals(noCheck, "true")) {
                                adultPopup(activity, itemId);
                            } else {
                                verify(activity, itemId);
                            }
                        }

                        @Override
                        public void onBtn2() {
                            NClickUtil.nclick("plusCommonApp.DialogPurchase.loginBT", "","","");
                            // Opens login with request code 100; nothing in this chain continues
                            // from this button.
                            ActivityUtil.startActivityLoginForResult(activity, 100);
                        }

                        @Override
                        public void onBtn3() {

                        }

                        @Override
                        public void onCancel() {
                            // Closing the notice only logs the click, which ends the chain without
                            // setting the flag.
                            NClickUtil.nclick("plusCommonApp.DialogPurchase.closeBT", "","","");
                        }
                    }), false, false, 9);
        } else {
            if (!TextUtils.equals(noCheck, "true")) {
                adultPopup(activity, itemId);
            } else {
                verify(activity, itemId);
            }
        }
    }

    /**
     * The age question is skipped when userBirth is non-empty and differs from one fixed string,
     * or when login.dat holds an earlier answer other than "N". Both buttons store their answer
     * and go on to verify, so the answer only decides later visits: "Y" skips the dialog and "N"
     * keeps asking.
     */
    private static void adultPopup(final Activity activity, final Long itemId) {
        if (!TextUtils.isEmpty(GlobalInfoUser.userBirth)
                && !TextUtils.equals(GlobalInfoUser.userBirth, "\u672a\u8a2d\u5b9a")) {
            verify(activity, itemId);
        } else {
            final String isAdultValue = PreferenceManager.instance.pref("login.dat").getString("adultpopup");

            if (!TextUtils.isEmpty(isAdultValue) && !TextUtils.equals(isAdultValue, "N")) {
                verify(activity, itemId);
            } else {
                DialogActivity.startActivity(activity, LoginAlertFragment.newInstance("adultAlert")
                        .setCallbackListener(new LoginAlertFragment.CallbackListener() {
                            @Override
                            public void onBtn1() {
                                NClickUtil.nclick("plusCommonApp.DialogCheckAge.underBT", "","","");
                                PreferenceManager.instance.pref("login.dat").setString("adultpopup", "N").save();
                                verify(activity, itemId);
                            }

                            @Override
                            public void onBtn2() {
                                NClickUtil.nclick("plusCommonApp.DialogCheckAge.overBT", "","","");
                                PreferenceManager.instance.pref("login.dat").setString("adultpopup", "Y").save();
                                verify(activity, itemId);
                            }

                            @Override
                            public void onBtn3() {

                            }

                            @Override
                            public void onCancel() {
                                // Closing stores no answer and stops the chain.
                                NClickUtil.nclick("plusCommonApp.DialogCheckAge.closeBT", "","","");
                            }
                        }), false, false, 9);
            }
        }
    }

    /**
     * Signed-in users who have not agreed to the terms get a popup showing the guide page in a
     * WebView. Consent shows a toast and sends the agreement, and only when that request completes
     * does the chain continue. Guests and users who already agreed go straight to
     * getUserCheckInfo.
     */
    private static void verify(final Activity activity, final Long itemId) {
        try {
        if (!GlobalInfoUser.isGuest && !DrasaviaState.isPolicyAgree) {
            WebView mContentWebView = new WebView(activity);
            mContentWebView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
            PopupDialog.create(activity).setContent(mContentWebView)
                    .setTitleText(R.string.terms_and_conditions)
                    .setButton(activity.getResources().getString(
                            R.string.consent),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NClickUtil.nclick("drasaviaCommonApp.TermsDialog.agree", "","","");
                                    ToastUtil.show(R.string.agree_terms);
                                    ApiUtil.getIns()
                                            .getPolicyAgreeUrl(
                                                    new Api.IResponseListener() {
                                                        @Override
                                                        public void onComplete(
                                                                String ret, @Nullable Object delivery) {
                                                            // Set before continuing so later purchases in this
                                                            // process skip the terms popup.
                                                            DrasaviaState.isPolicyAgree = true;
                                                            getUserCheckInfo(activity, itemId);
                                                        }

                                                        // On failure the flag stays false and the chain
                                                        // stops here, so the popup appears again next time.
                                                        @Override
                                                        public void onError(
                                                                ConnectState status,
                                                                String ret,
                                                                String errorCode, @Nullable Object delivery) {
                                                        }
                                                    });
                                }
                            }).show();
            // Logs the display of the terms dialog; it runs right after show, not on consent.
            NClickUtil.lcs(activity, NClickUtil.LcsParamerter.TermsDialog);
        } else {
            getUserCheckInfo(activity, itemId);
        }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends the server user check for itemId with "2" as the second argument. Success goes on to
     * purchase; failure shows a popup without a cancel button and ends the chain.
     */
    private static void getUserCheckInfo(final Activity activity, final Long itemId) {
        ApiUtil.getIns().getPurchasedUserCheck(itemId, "2",
                new Api.IResponseListener() {
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        try {
                            purchase(activity, itemId);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onError(ConnectState status, String errorMessage, String ret, @Nullable Object delivery) {
                        PopupDialog
                                .create(activity)
                                .setContent(errorMessage)
                                .enableCancleButton(false)
                                .setButton(
                                        activity.getResources().getString(
                                                R.string.confirm),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    View v) {

                                            }
                                        }).show();

                    }
                });
    }
}

/*
 * Runs the launch screen: it records device and first-run settings, waits for deferred Facebook
 * app link data, then drives startup through SequenceHandler messages. Once the link lookup
 * returns, initView posts START_APPLICATION_SETTING, which either fetches app info directly or
 * registers a guest first, and schedules START_MAIN_ACTIVITY 1500 ms later. The app info reply and
 * that timer race through isNetworkComplete and isNetworkTimeover, so whichever finishes first
 * decides whether MainActivity opens at once or after a version check that may show an update
 * popup. A deeplink captured earlier replaces the normal MainActivity intent.
 */
package jp.drasavia.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pridalio.android.analytics.GameAnalytics;

import jp.drasavia.debug.DebugNotification;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Values of Message.what handled by SequenceHandler.handleMessage.
	 */
	private static final int START_APPLICATION_SETTING = 0;
	private static final int START_MAIN_ACTIVITY = 1;
	private static final int REMOVE_ACTIVITY = 3;
	private static final int START_UPDATE_MARKET = 4;
	private static final int START_FORCE_UPDATE_MARKET = 5;

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread and may
	 * touch views.
	 */
	private SequenceHandler mSequenceHandler = new SequenceHandler();
	/**
	 * Set when the app info reply arrives before the 1500 ms timer; the timer then does nothing.
	 */
	private boolean isNetworkComplete = false;
	/**
	 * Set when the timer fires first; a later app info reply then skips the version check and
	 * navigation.
	 */
	private boolean isNetworkTimeover = false;

	/**
	 * Filled by the deferred app link callback before initView runs; when non-null,
	 * startCategoryListActivity launches it instead of a plain MainActivity intent.
	 */
	Intent deeplinkIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginEventManager.getIns().isCheckedData = false;

		if( du.isDebugMode ){
			DebugNotification.getIns().showNotification(getApplicationContext(), GlobalInfoPath.serverState, R.drawable.ic_launcher);
			DebugNotification.getIns().settingBtnClickListener(getApplicationContext());
		}
		setContentView(R.layout.splash_activity);
		getSupportActionBar().hide();


		// Facebook initialize
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		AppEventsLogger.activateApp(this);
		// Startup continues only from this callback: both branches call initView, so nothing
		// further happens until the lookup completes.
		AppLinkData.fetchDeferredAppLinkData(this,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						if(appLinkData != null) {
							Bundle args = appLinkData.getArgumentBundle();
							Uri deepLinkUri = appLinkData.getTargetUri();
							String deepLinkUrl = deepLinkUri.toString();
							GameAnalytics.traceFacebookInstall(getApplicationContext(), deepLinkUrl);
							deeplinkIntent = new Intent(SplashActivity.this,MainActivity.class);
							deeplinkIntent.putExtra("fromdeeplink", true);
							// Only the deeplinker query parameter is forwarded: for a target URI
							// whose query holds deeplinker=abc, the deeplinkurl extra is abc.
							deeplinkIntent.putExtra("deeplinkurl", deepLinkUri.getQueryParameter("deeplinker"));
							initView();
						}else{
							initView();
						}
					}
				});


		PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("setting.dat");
		// initInstall defaults to true when absent, so this branch runs once after install, and
		// the flag is saved as false at once.
		if (pref.getBoolean("initInstall", true) == true) {
			pref.setBoolean("initInstall", false).save();
			du.v("### PREFERENCE_KEY_SETTING_INIT_INSTALL : true");
			du.v("### start browser ###");
		}
		// Whenever the app starts logged out, the stamp rally flag is set; commit writes
		// synchronously.
		if (!DrasaviaState.isLogin) {
			SharedPreferences pref2 = getSharedPreferences("StampRally", MODE_PRIVATE);
			SharedPreferences.Editor e = pref2.edit();
			e.putBoolean("stampRallyNoLogin", true);
			e.commit();
		}

		pref = PreferenceManager.instance.pref("device.dat");
		Configuration config = getApplication().getResources().getConfiguration();
		// Before API 13 smallestScreenWidthDp is unavailable, so the screenLayout size class is
		// used: below LARGE is phone, LARGE is tablet7, and XLARGE is tablet10.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
				pref.setString("tablet", "phone").save();
			} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				pref.setString("tablet", "tablet7").save();
			} else {
				pref.setString("tablet", "tablet10").save();
			}
		} else {
			// Widths in dp: 599 gives phone, 600 to 719 gives tablet7, and 720 or more gives
			// tablet10.
			if (config.smallestScreenWidthDp < 600) {
				pref.setString("tablet", "phone").save();
			} else if (config.smallestScreenWidthDp < 720) {
				pref.setString("tablet", "tablet7").save();
			} else {
				pref.setString("tablet", "tablet10").save();
			}
		}
		// android market review
		pref = PreferenceManager.instance.pref("review.dat");
		// Seeds the review counters on first run only, with countView at 0 and initComplete false.
		if (pref.getBoolean("initReview", true) == true) {
			pref.setBoolean("initReview", false).save();
			pref.setBoolean("initComplete", false).save();
			pref.setInt("countView", 0).save();
		}

		// GlobalConfig Data Load.
		GlobalConfig.getIns().loadConfig();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume. splashProccess is called exactly once per resume: at once
		// when offline, or after the maintenance request ends in success or error.
		if(!NetworkState.getIns().isNetworkConnected()){
			splashProccess();
		} else {
			ApiUtil.getIns().getMainteInfo(new Api.IResponseListener() {
				@Override
				public void onComplete(String ret, @Nullable Object delivery) {
					splashProccess();
				}
				@Override
				public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
					splashProccess();
				}
			});
			NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Splash);
		}
	}

	public void splashProccess() {
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread; nothing waits for it or reads its result.
				DownloadDAO.getInstance(getApplicationContext()).deleteLimitedAllArticle();
				return null;
			}
		};
		task.execute("");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		NClickUtil.bcookie = PreferenceManager.instance.pref("setting.dat").getString("bcookie", "");

		// An empty stored bcookie is replaced with the value read from NewItemDAO.
		if(NClickUtil.bcookie.equals("") || NClickUtil.bcookie == null)
			NClickUtil.bcookie = NewItemDAO.getIns(getApplicationContext()).getBcookei();
		// Posting to the handler makes applicationInitSetting run on the handler's thread,
		// whichever thread delivered the app link callback.
		mSequenceHandler.sendEmptyMessage(START_APPLICATION_SETTING);
	}

	private void applicationInitSetting() {
		try{
			// guest regist
			if (!DrasaviaState.isGuestRegist) {
				if (NetworkState.getIns().isNetworkConnected()) {
					// app info
					startApplicationInfo();
					startReviewInfo();
				}
				mSequenceHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 1500);
			} else if (NetworkState.getIns().isNetworkConnected()) {
				// This path sets no timer here; registGuestLogin schedules it on success. Offline
				// with registration pending, only the retry snackbar appears.
				registGuestLogin();
				ApiUtil.getIns().getApplicationInfo();
			} else {
				showSnackbar(R.string.network_connect_err_msg);
			}

			// Stores the reminder popup time only if none exists, so later launches keep the first
			// value.
			if(!LoginManager.instance.isExistsRegistRemainderPopupTime()) {
				LoginManager.instance.registRemainderPopupTime();
			}
		}catch(Exception e) { ThrowableExtension.printStackTrace(e); }
	}

	public void registGuestLogin(){
		LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
			@Override
			public void onComplete() {
				// Clearing isGuestRegist sends later runs down the no-registration branch. The
				// timer is posted before startApplicationInfo, so the same 1500 ms race applies.
				DrasaviaState.isGuestRegist = false;
				startReviewInfo();
				mSequenceHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 1500);
				startApplicationInfo();
			}

			@Override
			public void onError(String msg) {
				showSnackbar(R.string.login_guest_regist_error_first_exe);
			}
		});
	}

	private void showSnackbar(int stringid){
		// Anchored on the first child of the content view and shown indefinitely, so it stays
		// until the user retries.
		final Snackbar snackbar = Snackbar.make((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), stringid, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.login_guest_regist_error_retry, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry resets the UUID and reruns guest registration whichever message was shown,
				// including the offline message.
				GlobalInfoUser.resetUUID();
				registGuestLogin();
				snackbar.dismiss();
			}
		});
		snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.orange));
		snackbar.show();
	}

	private void startApplicationInfo() {
		ApiUtil.getIns().getMetaData();
		ApiUtil.getIns().getApplicationInfo();
		ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener() {

			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				du.v("getApplicationInfo successful ");
				try {
					// An empty or missing neoIdNo raises the login token error and returns before
					// isNetworkComplete is set, so the timer opens MainActivity later. A parse
					// failure raises the same event but falls through to the checks below.
					String neoIdNo = new JSONObject(ret).getJSONObject("data").optString("neoIdNo");
					if(TextUtils.isEmpty(neoIdNo)) {
						DrasaviaState.isLoginTokenError = true;
						EventManager.instance.dispatcher("logintokenerror");
						return;
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					DrasaviaState.isLoginTokenError = true;
					EventManager.instance.dispatcher("logintokenerror");
				}

				// Acts only if the timer has not already opened MainActivity.
				if( !isNetworkTimeover ){
					isNetworkComplete = true;
					// Amazon builds or devices skip the version check entirely.
					if (DrasaviaState.isAmazon || (android.os.Build.BRAND.equals("Amazon")) ) {
						startCategoryListActivity();
					} else {
						int appMinVersionCode = Integer.parseInt(DrasaviaState.appMinVersionCode);
						int appMaxVersionCode = Integer.parseInt(DrasaviaState.appMaxVersionCode);
						// With min 10 and max 12, version 9 forces an update, 11 offers one, and
						// 12 or more goes straight on.
						if (DrasaviaState.appVersionCode < appMinVersionCode) {
							mSequenceHandler.sendEmptyMessage(START_FORCE_UPDATE_MARKET);
						} else if (DrasaviaState.appVersionCode < appMaxVersionCode) {
							mSequenceHandler.sendEmptyMessage(START_UPDATE_MARKET);
						} else {
							startCategoryListActivity();
						}
						// Only logged-in non-guest users get an account added.
						if( DrasaviaState.isLogin && !GlobalInfoUser.isGuest )
							DrasaviaAccountManager.getInstance(getApplicationContext()).addAccountIfNothing();
						GlobalInfoUser.userAttribute = PreferenceManager.instance.pref("login.dat").getString("userattribute");
					}
				}
			}
			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				du.v("getApplicationInfo Error!!! ", errorMessage);
			}
		});
	}

	private void startReviewInfo() {
		ApiUtil.getIns().getReviewInfo(new Api.IResponseListener() {

			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				// reviewTitle and reviewUrl change only when the reply has a non-null data object;
				// errors and parse failures leave them as they were.
				JSONObject obj = null;
				try{
					obj = new JSONObject(ret);
					if( !obj.isNull("data")) {
						obj = obj.getJSONObject("data");
						DrasaviaState.reviewTitle = obj.optString("reviewtitle");
						DrasaviaState.reviewUrl = obj.optString("reviewurl");
					}
				}catch(JSONException e) { ThrowableExtension.printStackTrace(e); }
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
			}
		});
	}

	/**
	 * @param isForce is true -> force update
	 */
	private void startUpdatePopup(final boolean isForce) {
		String msg;
		if( isForce ) {
			msg = getString(R.string.popup_update_required);
		} else {
			msg = getString(R.string.popup_updates_available);
		}

		// The reply can arrive after the splash has begun closing, so the dialog is shown only
		// while the activity is still alive.
		if( !isFinishing() ) {
			PopupDialog.create(this)
				.setTitle(getString(R.string.popup_updates_title))
				.setContent(msg)
				.setEnableCancel(false, false, false)
				.setButton(
						getString(R.string.yes),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startGoogleMarketLaunch();
							}
						},
						getString(R.string.no),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// On a forced update, No closes the splash without continuing; on
								// an optional one it goes on to MainActivity.
								if(isForce) {
									finish();
								} else {
									startCategoryListActivity();
								}
							}
						}
				)
				.show();
		}
	}

	private void startGoogleMarketLaunch() {
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		// Opens appDownloadURL in a new task, then finishes the splash so the app does not
		// continue startup.
		marketLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		marketLaunch.setData(Uri.parse(DrasaviaState.appDownloadURL));
		startActivity(marketLaunch);
		this.finish();
	}

	/** Handler **/

	public class SequenceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_APPLICATION_SETTING:
				applicationInitSetting();
				break;

			case START_MAIN_ACTIVITY:
				startCategoryListHandler();
				break;

			case START_UPDATE_MARKET:
				// Update popups are suppressed on Amazon builds and devices even when the message
				// is posted.
				if (!DrasaviaState.isAmazon && !(android.os.Build.BRAND.equals("Amazon")) ) {
					startUpdatePopup(false);
				}
				break;

			case START_FORCE_UPDATE_MARKET:
				if (!DrasaviaState.isAmazon && !(android.os.Build.BRAND.equals("Amazon")) ) {
					startUpdatePopup(true);
				}
				break;

			case REMOVE_ACTIVITY:
				finish();
				break;

			}
		}
	}

	private void startCategoryListHandler() {
		// Timer path: if no app info reply has arrived, the timeout is marked so a late reply is
		// ignored, and MainActivity opens with no version check.
		if( !isNetworkComplete ){
			isNetworkTimeover = true;
			startCategoryListActivity();
		}
	}

	private void startCategoryListActivity() {
		du.v("!!!!!!!!!!!!!!!!!!! startCategoryListActivity ");

		// A captured deeplink intent takes priority, and the launching intent's extras, action and
		// data are not passed on.
		if( deeplinkIntent != null ){
			startActivity(deeplinkIntent);
			finish();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// Otherwise the launching intent's extras, action and data are copied so MainActivity
			// sees what started the app.
			Intent i = getIntent();
			Bundle bundle = i.getExtras();
			if(bundle != null){
				intent.putExtras(bundle);
			}

			intent.setAction(getIntent().getAction());
			intent.setData(getIntent().getData());
			startActivity(intent);
			finish();
		}
	}
}

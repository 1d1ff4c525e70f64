/*
 * Application subclass that sets up process-wide state at launch. onCreate runs in a fixed order:
 * debug switches and a crash handler first, then install and device facts written into
 * DrasaviaState and State. After that come preferences, the UUID, caches, downloads, the database,
 * progress, login and image loaders, then the purchase, attribution and push libraries, and last
 * the clearing of saved-file records. Afterwards, the uncaught-exception handler writes a crash
 * log built from getStringUserInfo, and onLowMemory empties image-loader memory caches. getIns
 * gives other classes static access to the application object.
 */
package jp.drasavia.plus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.pridalio.android.iap.InAppPurchases;
import com.tune.Tune;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.drasavia.cache.CacheManager;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.core.State;
import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.manager.EpubManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.orm.DatabaseInfo;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.push.onesignal.OneSignalManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.imageloader.BannerImageLoader;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DebugLog;

/**
 * アプリ全体の初期化を行う
 * 
 */
@SuppressWarnings("unused")
public class DrasaviaApplication extends BaseDrasaviaApplication {

    public static boolean useLeakCanary = false;
    private RefWatcher refWatcher = null;
    /**
     * Falls back to the top activity's application when the inherited instance field is still
     * unset. With no activity, the NullPointerException is printed and null is returned.
     */
    public static DrasaviaApplication getIns(){
        if(instance == null){
            try{
                instance = BaseActivity.getTopActivity().getApplication();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return (DrasaviaApplication)instance;
    }
    /**
     * synchronized so that concurrent first calls create a single tracker. It is built from the
     * R.xml.analytics configuration with advertising-ID collection on, and reused afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before code from secondary dex files is needed. A failure is
        // rethrown unless the VM name starts with "Java", as on a standard JVM, where it is
        // swallowed.
        try {
            super.attachBaseContext(base);

            MultiDex.install( this );
        } catch (Exception ex) {
            if(!System.getProperty("java.vm.name")
                    .startsWith("Java")) {
                throw ex;
            }
        }

    }
    public static RefWatcher getRefWatcher(Context context) {
        // The cast assumes the application context is a DrasaviaApplication. refWatcher is null
        // unless LeakCanary was installed in onCreate.
        DrasaviaApplication application = (DrasaviaApplication) context.getApplicationContext();
        return application.refWatcher;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // This flag gates StrictMode, the saved server-state override, the crash handler,
        // OneSignal's debug setting and LeakCanary below.
        DebugLog.isDebugMode = getResources().getBoolean(R.bool.debug);
        if(DebugLog.isDebugMode){
            StrictMode.enableDefaults();
            SharedPreferences pref = getSharedPreferences("debugMode", Context.MODE_PRIVATE);
            pref.edit();
            // In debug builds, a server state saved under "debugMode" overrides the default, which
            // stays when nothing is saved.
            GlobalInfoPath.serverState = pref.getInt("serverState", GlobalInfoPath.serverState);
            final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The new handler first writes the crash log, then passes the exception to the handler
            // installed before it, so normal crash handling still happens.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    handleUncaughtException(thread, e);
                    savedUncaughtExceptionHandler.uncaughtException(thread,
                            e);
                }
            });
        }

        DebugLog.t( "DrasaviaApplication onCreate" );
        try{
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Install and last-update times are compared to the minute. For example, install at
            // 10:15:20 and update at 10:15:50 both format to "10:15", so isFirstStart is true; an
            // update in a later minute makes it false.
            DrasaviaState.isFirstStart = sdf.format(new Date(pInfo.firstInstallTime)).equals(sdf.format(new Date(pInfo.lastUpdateTime)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //SmartPhone
        State.isSmartphone = getResources().getBoolean(R.bool.is_smart_phone);
        //PLUS
        State.isPLUS = true;

        try{
            //sdk version
            DrasaviaState.isLowSDK = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
            DrasaviaState.sdkVersion = android.os.Build.VERSION.SDK_INT;
            DrasaviaState.androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            DrasaviaState.appName = pInfo.packageName;
            DrasaviaState.appVersion = pInfo.versionName;
            DrasaviaState.appVersionCode = pInfo.versionCode;

        } catch(Exception e){
            e.printStackTrace();
        }

        try {
            long maxMem = Runtime.getRuntime().maxMemory();
            // maxMemory is in bytes. Below 128 MB the bitmap sample size becomes 2: a 96 MB heap
            // gets 2, while 256 MB keeps the default of 1.
            if ((double)maxMem/(1024.0)/(1024.0) < 128) {
                DrasaviaState.mBitmapSampleSize = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Preferences are initialised before the UUID, caches and DrasaviaState, which all read
        // saved settings.
        PreferenceManager.instance.init(this);
        GlobalInfoUser.createUUID();

        CacheManager.initialize(this);
        DrasaviaState.initialize(this);
        ContentDownLoadManager.initialize(this, 0);
        // The database file is opened with schema version 9 and DatabaseInfo's create and upgrade
        // statements.
        DatabaseManager.init(this, "comicodb.db", 9, DatabaseInfo.getCreateTables(), DatabaseInfo.getUpgradeTables(), null);        // DBがの初期

        ProgressManager.getIns().init( R.drawable.loding_logo, R.drawable.progress_ani, DrawerLayout.class );
        LoginManager.instance.initLogin();
        initImageLoader();

        InAppPurchases.InAppPurchase.setDebugMode(false);
        Tune.init(this, getString(R.string.tmc_advertiser_id ),  getString(R.string.tmc_conversion_key));

        OneSignalManager.init(this, DebugLog.isDebugMode);

        try{
            // Saved-file records are cleared on every launch and the DAO is released right after.
            // Failures are only printed, so start-up goes on.
            SavedFilesInfoDAO.getIns().clearFiles();
            SavedFilesInfoDAO.destory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Installed only when the static useLeakCanary flag and debug mode are both on, and not
        // inside LeakCanary's analyzer process.
        if (useLeakCanary && DebugLog.isDebugMode && !LeakCanary.isInAnalyzerProcess(this)) {
            refWatcher = LeakCanary.install(this);
        }
    }

    public void handleUncaughtException( Thread thread,
                                         Throwable exception ) {
        DebugLog.e("##################### CRASH ERROR ##################### Start");
        exception.printStackTrace();
        DebugLog.e("##################### CRASH ERROR ##################### End");
        // The crash log joins the user summary from getStringUserInfo with the path from
        // getPathLogFile.
        DebugLog.saveLogFile( DrasaviaApplication.getIns().getApplicationContext(), "CRASH", getStringUserInfo(), getPathLogFile() );
    }

    @Override
    public void onLowMemory ( ) {
        super.onLowMemory();
        // Only these two loaders lose their memory caches; the banner and user-icon loaders keep
        // theirs. The gc call is only a request to the runtime.
        DefaultImageLoader.getInstance().clearMemoryCache();
        EmptyImageLoader.getInstance().clearMemoryCache();
        Runtime.getRuntime().gc();

    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /** アプリ内で使用する画像ローダを初期化する */
    private void initImageLoader() {
        DefaultImageLoader.getInstance().setDefaultThum(R.drawable.noimg_thum );
        DefaultImageLoader.getInstance().initBase( this );
        EmptyImageLoader.getInstance().initBase( this );
        BannerImageLoader.getInstance().initBase( this );
        UserIconImageLoader.getInstance().initBase( this );
    }

    @Override
    public void clearAccount(){
        // Removes login files, every account held by DrasaviaAccountManager, and all files known
        // to EpubManager.
        LoginManager.instance.deleteAllLoginFile();
        DrasaviaAccountManager.getInstance( this.getApplicationContext() ).allremove();
        EpubManager.getIns().deleteFileAll();
    }

    @Override
    public String getStringUserInfo(){
        // Builds a plain-text summary of the user globals plus server state and policy agreement,
        // one "name = value" line each, for crash logs.
        String ret = "[[[[Drasavia PLUS]]]]\n";
        ret += "userID = "+ GlobalInfoUser.userID +'\n';
        ret += "userNickname = "+ GlobalInfoUser.userNickname +'\n';
        ret += "userBirth = "+ GlobalInfoUser.userBirth +'\n';
        ret += "userProfileImageURL = "+ GlobalInfoUser.userProfileImageURL +'\n';
        ret += "userNeoID = "+ GlobalInfoUser.userNeoID +'\n';
        ret += "userNo = "+ GlobalInfoUser.userNo +'\n';
        ret += "registMail = "+ GlobalInfoUser.registMail +'\n';
        ret += "mailSend = "+ GlobalInfoUser.mailSend +'\n';
        ret += "server state = " + GlobalInfoPath.serverState + '\n';
        ret += "isPolicyAgree = " + DrasaviaState.isPolicyAgree + '\n';
        return ret;
    }

    private Tracker mTracker;

    @Override
    public void saveClashToken() {
        // Reads the stored token from "login.dat" and writes it back with "XXXXX" appended. The
        // refresh-token method below does the same for "refreshtoken".
        String token = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat").getString("token");
        PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat").setString("token", token + "XXXXX").save();
    }

    @Override
    public void saveClashRefreshToken() {
        String refreshtoken = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat").getString("refreshtoken");
        PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat").setString("refreshtoken", refreshtoken + "XXXXX").save();
    }

    @Override
    public void saveReminderPopupTime7Days() {
        // Moves the stored reminder popup time back by seven days: 7 * 24 * 60 * 60 * 1000 =
        // 604,800,000 ms, which still fits in an int before it is subtracted from the long.
        long time = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat")
                .getLong("remainderpopuptime");
        PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat")
                .setLong("remainderpopuptime", time - (7 * 24 * 60 * 60 * 1000)).save();
    }
}

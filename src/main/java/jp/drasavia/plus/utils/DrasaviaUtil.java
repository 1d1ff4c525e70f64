/*
 * Static helpers shared across the app. They build share intents and texts for Twitter, LINE and
 * the in-app ShareActivity/ShareDialogFragment, and toggle bookmarks and favorites through
 * ApiUtil, with a confirmation PopupDialog before removal. They also cover string, date, color,
 * resource, image and encryption utilities. Every successful bookmark or favorite change,
 * including a FORBIDDEN response treated as success, refetches the bookshelf via RequestManager
 * and reports the resulting state through ReturnBooleanListener. Two static fields carry state
 * between calls: timerClickCheck backs the rapid-click guard, and mImageCaptureUri is left by
 * shareImageCut pointing at the crop output for the caller's activity result.
 */
package jp.drasavia.plus.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.share.ShareActivity;
import jp.drasavia.plus.ui.activity.share.ShareDialogFragment;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コミコで共通の処理を纏めたUtilクラス
 */
@SuppressLint("NewApi")
public class DrasaviaUtil
{
    /**
     * Single timer shared by every enableClickFastCheck call and created lazily on first use.
     * While it runs, all clicks anywhere in the app are rejected, not just clicks on one view.
     */
    private static TimerManager.TimerObject timerClickCheck = null;
    private static long backKeyPressedTime = 0L;

    /**
     * 連続クリックチェック
     */
    public static boolean enableClickFastCheck(){
        // Uses a fixed window of 600, passed unchanged to the timer's start.
        return enableClickFastCheck(600);
    }

    /**
     * Returns true and starts the shared timer when no window is active. Returns false while
     * timerClickCheck reports isRunning, and does not restart it, so the window is measured from
     * the first accepted click. Example: an accepted click opens a window, a second click inside
     * it gets false, and the first click after it ends gets true and opens a new window.
     */
    public static boolean enableClickFastCheck(long time){
        boolean enable = true;
        if(timerClickCheck == null) {
            // Count 1 with an empty onComplete: the timer is kept only for its running state.
            timerClickCheck = TimerManager.instance.create().setCount(1).setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                }
            });
        }
        if(timerClickCheck.isRunning) {
            enable = false;
        }else{
            timerClickCheck.start(time);
        }
        return enable;
    }

    public static void closeBackbuttonInit(){
        backKeyPressedTime = 0L;
    }

    /**
     * The view must sit directly in a CoordinatorLayout, since its layout params are cast to
     * CoordinatorLayout.LayoutParams. ScrollingViewBehavior then positions it relative to an
     * AppBarLayout sibling, and requestLayout makes the new behavior take effect.
     */
    public static void setBehaviorAppBar(ViewGroup view){
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)view.getLayoutParams();
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        view.requestLayout();
    }

    /**
     * Meant for onKeyDown. Search, menu and D-pad keys return true. The back key resets
     * DrasaviaState.indexInitViewMain to 0, finishes the activity and returns false. Any other key
     * code also yields true because ret starts as true.
     */
    public static boolean closeBackbutton(Activity activity,int keyCode, KeyEvent event){
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU)
                || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                || (keyCode == KeyEvent.KEYCODE_DPAD_UP)){
            du.v("onKeyDown() !!");
            ret = true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrasaviaState.indexInitViewMain = 0;
            activity.finish();
            ret = false;
        }
        return ret;
    }


    /**
     * Opens Twitter's web share page with url as its text parameter. If no installed activity can
     * view that link, makeIntentForTwitter swaps in a ShareActivity intent, and url is also
     * forwarded as the share word for that fallback. FLAG_ACTIVITY_NEW_TASK is added to whichever
     * intent comes back, so a non-Activity context can start it.
     */
    public static Intent makeTwitterIntent(String url, Context context,String sharedUrl,String shareWord , ShareType shareType) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("twitter.com");
        builder.path("/share");
        // appendQueryParameter percent-encodes the text, so spaces and '#' survive in the link.
        builder.appendQueryParameter("text", url);
        Uri uri = builder.build();

        Intent tmpShareTwitterIntent = new Intent(Intent.ACTION_VIEW,uri );
        Intent shareTwitterIntent = makeIntentForTwitter(tmpShareTwitterIntent ,context,sharedUrl,url,shareType);
        shareTwitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareTwitterIntent;

    }

    /**
     * Targets ShareActivity explicitly with shareType "TWITTER", the URL and a text chosen by
     * ShareType. Content types pass shareWord as is, ALL builds the app-share sentence, and
     * COMMENT or any unmatched type sends an empty string.
     */
    public static Intent makeTwitterLocalIntent(Context context,String sharedUrl,String shareWord,ShareType shareType){
        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("shareType", "TWITTER");
        intent.putExtra("shareUrl", sharedUrl);
        String shareText = "";
        switch (shareType) {
            case ARTICLE:
            case TITLE:
            case BTITLE:
            case BARTICLE:
            case WEBVIEW:
            case NOVEL_ARTICLE:
            case NOVEL_TITLE:
            case STORE_ARTICLE:
                shareText = shareWord;
                break;
            case ALL:
                // Example: with share_all_str "S" and URL "u" the text is "S u #drasavia ",
                // trailing space included.
                shareText = String.format("%s %s #drasavia ", context.getResources().getString(R.string.share_all_str), sharedUrl);
                break;
            case COMMENT:
                break;
            default:break;
        }
        intent.putExtra("shareText", shareText);
        return intent;
    }
    /**
     * Same ShareType switch as makeTwitterLocalIntent, but content types get the URL appended
     * after the word. Example: word "W" and URL "u" give "W u". COMMENT and unmatched types return
     * an empty string.
     */
    public static String makeTwitterShareString(Context context,String titleName,String articleName,String sharedUrl,String shareWord ,ShareType shareType){
        String shareText = "";
        switch (shareType) {
            case ARTICLE:
            case TITLE:
            case BTITLE:
            case BARTICLE:
            case WEBVIEW:
            case NOVEL_ARTICLE:
            case NOVEL_TITLE:
            case STORE_ARTICLE:
                shareText = shareWord + " " + sharedUrl;
                break;
            case ALL:
                shareText = String.format("%s %s #drasavia ",context.getResources().getString(R.string.share_all_str),sharedUrl);
                break;
            case COMMENT:
                break;
            default:break;
        }

        return shareText;
    }



    /**
     * ツイートを受け取れるアプリがなければShareActivity向けのIntentを返す
     */
    private static Intent makeIntentForTwitter(Intent tmpShareTwitterIntent ,Context context,String shareUrl,String shareWord,ShareType shareType){
        Intent shareTwitterIntent = tmpShareTwitterIntent;
        
        // The package manager is queried on every call, so the choice reflects the apps installed
        // at that moment.
        if(!isIntentRecieve(tmpShareTwitterIntent) ) {
            shareTwitterIntent = makeTwitterLocalIntent(context,shareUrl,shareWord,shareType);;
        }

        return shareTwitterIntent;
    }

    /**
     * Resolves against the application's PackageManager with MATCH_DEFAULT_ONLY, so only
     * activities that accept implicit intents count. A null or empty result gives false.
     */
    public static boolean isIntentRecieve(Intent tmpShareIntent ){
        PackageManager pm = DrasaviaApplication.getIns().getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(tmpShareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.size() == 0) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * 新着フラグ表示の判定をする
     */
    public static boolean isNewFlg(String noticeDateStr,String preferenceKey){
        try {
            // Both the notice date and the stored click date must use this exact pattern; a parse
            // failure of either lands in the catch and yields false.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A missing or empty notice date never shows the flag.
            if (noticeDateStr == null || "".equals(noticeDateStr)) return false;
            Date noticedate = sdf.parse(noticeDateStr);

            // The last click time is read from the "setting.dat" preferences under preferenceKey.
            // When nothing has been stored yet, the item counts as new.
            String clickdateStr =  PreferenceManager.instance.pref("setting.dat").getString(preferenceKey, null);
            if(TextUtils.isEmpty(clickdateStr)) return true;

            Date clickdate = sdf.parse(clickdateStr);
            // Only a strictly later notice shows the flag; equal times fall through to false.
            if(noticedate.after(clickdate)) return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Builds a LINE message link whose path carries the UTF-8 URL-encoded text. If an installed
     * LINE activity can open it, the intent is pinned to that component; otherwise the implicit
     * view intent is returned. Text follows the makeTwitterShareString rules, with typeName in
     * place of the share word and no hashtag for ALL.
     */
    public static Intent makeLineShareIntent(Context context, String typeName, String sharedUrl,ShareType shareType) {
        String shareContent = "";
        switch (shareType) {
            case ARTICLE:
            case TITLE:
            case BTITLE:
            case BARTICLE:
            case WEBVIEW:
            case NOVEL_ARTICLE:
            case NOVEL_TITLE:
            case STORE_ARTICLE:
                shareContent = typeName + " " + sharedUrl;
                break;
            case ALL:
                shareContent = String.format("%s %s",context.getResources().getString(R.string.share_all_str),sharedUrl);
                break;
            case COMMENT:
                break;
            default:break;
        }

        String line = "http://line.naver.jp/msg/text/";

        try{
            // URLEncoder turns spaces into '+'. If the encoding were rejected, the exception is
            // swallowed and the link carries no text.
            line += URLEncoder.encode(shareContent, "utf-8");
        }catch(UnsupportedEncodingException e){}

        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(line));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Flag 0 lists every matching activity, not only those in the default category.
        final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo ri : apps) {
            // Entries without application info are skipped; the first activity from LINE's package
            // wins and the loop stops.
            if (ri == null || ri.activityInfo.applicationInfo == null)
                continue;
            if("jp.naver.line.android".equals(ri.activityInfo.applicationInfo.packageName)){
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                break;
            }
        }
        return intent;
    }


    /**
     * Shows the full share dialog on the activity's support fragment manager; context must be a
     * FragmentActivity because of the cast. The dialog always receives
     * NClickUtil.SHARE_TAG_PREFIX_DETAILPOPUP as its prefix, whatever nclickPrefix holds.
     */
    public static void showShareDialogFragment(Context context,String path,int titleIndex,String titleName,String typeName,String sharedUrl,String shareWord,ShareType shareType,String nclickPrefix){
        DialogFragment dialog = ShareDialogFragment.newInstance(path,titleIndex,titleName,typeName,sharedUrl,shareWord,shareType,NClickUtil.SHARE_TAG_PREFIX_DETAILPOPUP);
        dialog.setCancelable(true);
        dialog.show((((FragmentActivity) context).getSupportFragmentManager()),"");
    }

    /**
     * Same as the overload above, additionally passing the article index and category id to the
     * dialog.
     */
    public static void showShareDialogFragment(Context context,String path,int titleIndex,String titleName,String typeName,String sharedUrl,String shareWord,ShareType shareType,String nclickPrefix,int articleIndex,int categoryId){
        DialogFragment dialog = ShareDialogFragment.newInstance(path,titleIndex,titleName,typeName,sharedUrl,shareWord,shareType,NClickUtil.SHARE_TAG_PREFIX_DETAILPOPUP,articleIndex,categoryId);
        dialog.setCancelable(true);
        dialog.show((((FragmentActivity) context).getSupportFragmentManager()),"");
    }

    /**
     * Joins the non-zero entries with commas: {0, 4, 0, 2} gives "4,2". An empty or all-zero array
     * gives "". Any exception, such as a null array, is printed and the partial result returned.
     */
    public static String getArrIntToString(int[] arrData){
        String result = "";
        boolean firstFlg = true;
        try{
            for(int i=0;i<arrData.length;i++){
                if(arrData[i] != 0){
                    if(firstFlg){
                        result += arrData[i];
                        firstFlg = false;
                    }else{
                        result += ",";
                        result += arrData[i];
                    }
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
    /**
     * Emits one "title,article" pair per slot, separated by '#'. A slot whose title is 0 stays
     * empty but keeps its separator: titles {3, 0, 5} with articles {7, 0, 9} give "3,7##5,9".
     * intArticleArr must be at least as long as intTitleArr.
     */
    public static String getTitleAndArrticleNoToString(int[] intTitleArr , int[] intArticleArr){
        String result = "";
        for(int i = 0 ;i< intTitleArr.length;i++){
            if(i>0) result = result + "#";
            if(intTitleArr[i] != 0){
                result = result + intTitleArr[i] + "," + intArticleArr[i];
            }
        }

        return result;
    }



    /**
     * Joins device UUID, OS marker "A", the current java.sql.Timestamp text, app version code,
     * user id and a fixed trailing field with semicolons, then encrypts the result. The return is
     * "" whenever encryption throws.
     */
    public static String getCertification(){
        Timestamp ts = new Timestamp(new Date().getTime());

        String targetStr = "";
        String os = "A";
        targetStr = GlobalInfoUser.deviceUUID + ";" + os + ";" + ts + ";" + DrasaviaState.appVersionCode + ";" + GlobalInfoUser.userNeoID+ ";20021";

        return DrasaviaUtil.encrypt(targetStr);
    }


    /**
     * Encrypts through Aes128CryptUtil with the key from Constant. Any exception is printed and
     * swallowed, so callers get "" instead of an error.
     */
    public static String encrypt(String plainText){
        String encryptSource = "";
        try {

            encryptSource = Aes128CryptUtil.encryptAes(Constant.AES_KEY,plainText);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return encryptSource;
    }
    /**
     * Mirror of encrypt with the same key; a failure also yields "".
     */
    public static String decrypt(String encrypteddText){
        String decryptSource = "";
        try {
            decryptSource = Aes128CryptUtil.decryptAes(Constant.AES_KEY,encrypteddText);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return decryptSource;
    }


    /**
     * Looks only at the last four characters, lowercased: "data.JSON" and "x.json" match,
     * "x.json5" does not. The path must be at least four characters long, or subSequence throws on
     * a negative start.
     */
    public static boolean isJsonType(String path){
        int fileNameLength = path.length()-4;
        String fileExtensionStr = path.subSequence(fileNameLength, path.length()).toString().toLowerCase();
        if(fileExtensionStr.contains("json")) return true;

        return false;

    }


    /**
     * Short form of the share dialog carrying only a URL and text; context must again be a
     * FragmentActivity.
     */
    public static void showSimpleShareDialogFragment(Context context,String url,String shareWord){
        DialogFragment dialog = ShareDialogFragment.newInstance(url,shareWord);
        dialog.setCancelable(true);
        dialog.show((((FragmentActivity) context).getSupportFragmentManager()),"");
    }

    /**
     * 現在見ているページのImageCapture
     */
    public static Bitmap getImageCapture(View view){
        view.setDrawingCacheEnabled(true);
        // The bitmap is created while the drawing cache is still enabled, because turning the
        // cache off on the next line releases the cached bitmap.
        Bitmap img = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return img;
    }

    /**
     * Static handoff to the caller. After shareImageCut it points at the file the crop activity is
     * asked to write, which the caller reads when request code 10 returns.
     */
    public static Uri mImageCaptureUri = null;
    /**
     * Captures the view to a JPEG in the app's share cache folder on external storage, after
     * clearing earlier files there, then starts the system crop activity on that capture.
     */
    public static  void shareImageCut(Activity mActivity,final View view){
        FileOutputStream outStream = null;
        Bitmap img = getImageCapture(view);;

        String mSdPath = String.format("%s/Android/data/%s/cache/image/share/",Environment.getExternalStorageDirectory().getAbsolutePath(),mActivity.getPackageName());
        du.v("mSdPath: " + mSdPath);
        File file = new File(mSdPath);


        // Every plain file in the folder is deleted before a new capture is written, including a
        // previous croppedShareimage.jpg; subdirectories are left alone.
        if(file!=null && file.exists() ==true){
            File childFileList[] = file.listFiles();
            for(File childFile : childFileList){
                if(childFile.isDirectory()){                        // 파일이 디렉토리인지 확인
                }else{
                    du.v("shareImageCut childFile :: " , childFile.getName());
                    childFile.delete();                        // 파일 삭제
                }
            }

        }
        // mkdirs also creates any missing parent folders of the share path.
        if(file.exists() == false) file.mkdirs();

        // The millisecond timestamp keeps capture names distinct between calls.
        String fileName = "tmp_share_" + System.currentTimeMillis() + ".jpg";
        File captureFile = new File(mSdPath,fileName);

        // Holds the raw capture's URI for now, so it can be handed to the crop intent below.
        mImageCaptureUri = Uri.fromFile(captureFile);
        try {
            outStream = new FileOutputStream(captureFile);
            // Quality 80 JPEG; the finally block closes the stream whenever it was opened.
            img.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);

        }finally {
            if(outStream != null){
                try {
                    outStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }


        // The crop activity reads the capture from the data URI and is told through the "output"
        // extra to write croppedShareimage.jpg. That is why mImageCaptureUri is reassigned before
        // the activity starts. noFaceDetection is also passed as an extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mImageCaptureUri, "image/*");
        File croppedFile = new File(mSdPath,"croppedShareimage.jpg");
        mImageCaptureUri = Uri.fromFile(croppedFile);
        intent.putExtra("output", mImageCaptureUri);
        intent.putExtra("noFaceDetection", true);

        try {
            // Request code 10 identifies this crop result in the activity's onActivityResult.
            // Without a matching crop activity, only a toast is shown.
            mActivity.startActivityForResult(intent, 10);
        }catch (ActivityNotFoundException e){
            ToastUtil.show(R.string.application_notfound);
        }
    }

    /**
     * Uses the legacy android.text.ClipboardManager, which takes plain text, then confirms with a
     * toast.
     */
    public static void setClipBoardURL(Context context,String mSharedUrl) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(mSharedUrl);
        ToastUtil.show(R.string.copy_url_success);
    }

    /**
     * Scans each running task from ActivityManager and returns true when a task's base activity
     * name equals activityClass's name, ignoring case. Only base activities are compared, so a
     * class higher up a task's stack is not found.
     */
    public static Boolean isActivityRunning(Class activityClass){
        ActivityManager activityManager = (ActivityManager) DrasaviaApplication.getIns().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            du.v("!!! ", activityClass.getName(), task.baseActivity.getClassName());
            du.v("### ", activityClass.getName().equals(task.baseActivity.getClassName()));
            if (activityClass.getName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                isActivityFound = true;
                break;
            }
        }
        return isActivityFound;
    }

    /**
     * Receives the state an item ends up in after a toggle. It is true when the item is now added,
     * false when removed or when login is required, and the pre-click state when the request fails
     * or the user cancels.
     */
    public interface ReturnBooleanListener{
        public void returnValue(boolean flg);
    }

    /**
     * お気に入りに入れる時の状態アップデートする クリック処理
     */
    public static void setStateBookmark(boolean isReserv ,final Activity activity,final int activityIndex,final int indexTitle,final int indexContent,float seekPosition,final ReturnBooleanListener listener) {
        // isCurrent is the state before the click (adding means it was not yet added); it is
        // reported whenever the change does not happen.
        final boolean isCurrent = !isReserv;
        if(DrasaviaState.isLogin){
            if(isReserv){
                // seekPosition is sent with the bookmark. On success the bookshelf is refetched
                // before the listener is told true.
                ApiUtil.getIns().addBookmark(indexTitle, indexContent, seekPosition, new Api.IResponseListener() {
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        RequestManager.instance.requestBookShelf();
                        listener.returnValue(true);
                    }

                    @Override
                    public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                        // A FORBIDDEN response is treated as success and re-enters onComplete, so
                        // the listener still receives true.
                        if (connectState == ConnectState.FORBIDDEN) {
                            onComplete(ret, delivery);
                        }else {
                            ToastUtil.show(message);

                            // The failure result is posted to the UI thread through the activity,
                            // whereas the success path calls the listener directly.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.returnValue(isCurrent);
                                }
                            });
                        }
                    }
                });
            }else{
                // Removal needs confirmation: OK sends a removeBookmark request for this one item,
                // and cancel reports the unchanged state.
                PopupDialog.create(activity)
                        .setContentText(R.string.popup_remove_bookmark)
                        .setButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // removeBookmark takes parallel title and article arrays, so the
                                // single pair is wrapped in one-element arrays.
                                int[] intTitleArr = {indexTitle};
                                int[] intArticleArr = {indexContent};
                                ApiUtil.getIns().removeBookmark(intTitleArr, intArticleArr, new Api.IResponseListener() {
                                    @Override
                                    public void onComplete(String ret, @Nullable Object delivery) {
                                        listener.returnValue(false);
                                        ToastUtil.show(R.string.toast_remove_bookmark);
                                        RequestManager.instance.requestBookShelf();
                                    }

                                    @Override
                                    public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                                        if (connectState == ConnectState.FORBIDDEN) {
                                            onComplete(ret, delivery);
                                        } else {
                                            ToastUtil.show(message);
                                            listener.returnValue(isCurrent);
                                        }
                                    }
                                });
                            }
                        })
                        .setButtonCancle(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.returnValue(isCurrent);
                            }
                        }).setEnableCancel(false, false, true).show();
            }
        }else{
            // Not logged in: opens login through ActivityUtil with activityIndex and reports false
            // without contacting the server.
            ActivityUtil.startActivityLoginForResult(activity,activityIndex);
            listener.returnValue(false);
        }
    }

    /**
     * Store variant of setStateBookmark. It has no login check, sends a page number instead of a
     * seek position, and failures report the prior state without a toast.
     */
    public static void setStoreStateBookmark(boolean isReserv ,final Activity activity,final int indexTitle,final int indexContent ,int page,final ReturnBooleanListener listener) {
        final boolean isCurrent = !isReserv;
        if (isReserv) {
            ApiUtil.getIns().addStoreBookmark(indexTitle, indexContent, page, new Api.IResponseListener() {
                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    RequestManager.instance.requestBookShelf();
                    listener.returnValue(true);
                }

                @Override
                public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                    if (connectState == ConnectState.FORBIDDEN) {
                        onComplete(ret, delivery);
                    } else {
                        // With a null activity nothing is posted, so the listener is not called on
                        // this failure path.
                        if(activity != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.returnValue(isCurrent);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            PopupDialog.create(activity)
                    .setContentText(R.string.popup_remove_bookmark)
                    .setButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int[] intTitleArr = {indexTitle};
                            int[] intArticleArr = {indexContent};
                            // Same one-element arrays as the non-store removal, sent to the store
                            // endpoint.
                            ApiUtil.getIns().removeStoreBookmark(intTitleArr, intArticleArr, new Api.IResponseListener() {
                                @Override
                                public void onComplete(String ret, @Nullable Object delivery) {
                                    listener.returnValue(false);
                                    ToastUtil.show(R.string.toast_remove_bookmark);
                                    RequestManager.instance.requestBookShelf();
                                }

                                @Override
                                public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                                    if (connectState == ConnectState.FORBIDDEN) {
                                        onComplete(ret, delivery);
                                    } else {
                                        listener.returnValue(isCurrent);
                                    }
                                }
                            });
                        }
                    })
                    .setButtonCancle(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.returnValue(isCurrent);
                        }
                    }).setEnableCancel(false, false, true).show();
        }
    }

    /**
     * 保存書庫の状態アップデートする クリック処理
     */
    public static void setStateFavorite(boolean isReserv ,final Activity activity,final int activityIndex,final int indexTitle,boolean ignoreFlg,final ReturnBooleanListener listener) {
        // Favorites counterpart of setStateBookmark; isCurrent again holds the state before the
        // click.
        final boolean isCurrent = !isReserv;
        if(DrasaviaState.isLogin){
            if(isReserv){
                ApiUtil.getIns().addFavorite(indexTitle, new Api.IResponseListener() {
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        // The listener and the bookshelf refresh run before the body is parsed. A
                        // malformed response still counts as success and only skips the toast and
                        // tracking below.
                        listener.returnValue(true);

                        RequestManager.instance.requestBookShelf();
                        try {
                            JSONObject json = new JSONObject(ret);
                            // A server message is shown only when the body's result is 200 and
                            // data.message is non-empty.
                            if(json.optInt("result") == 200){
                                JSONObject subjson = json.optJSONObject("data");
                                if(subjson != null) {
                                    String message  = subjson.optString("message");
                                    if(!TextUtils.isEmpty(message))
                                        ToastUtil.showShort(message);
                                }
                            }
                            // Tracking has its own try, so a failure inside the Tune SDK cannot
                            // touch the result already reported.
                            try {
                                String eventItems = TuneEventItems.C.name();
                                // The item name is TuneEventItems.C's name, an underscore and the
                                // static Constant.indexTitle, not the indexTitle argument.
                                // Example: Constant.indexTitle 12 gives "C_12".
                                TuneEventItem tuneContentItem = new TuneEventItem(eventItems+"_"+Constant.indexTitle);
                                List<TuneEventItem> contentItemList = new ArrayList<>();
                                contentItemList.add(tuneContentItem);

                                du.v("mobileAppTracker EVENT", eventItems+"_"+Constant.indexTitle, String.valueOf(Constant.indexTitle), eventItems);

                                Tune tune = Tune.getInstance();
                                // The Tune user id is set from GlobalInfoUser.userNo before each
                                // measured event. attribute1 carries the title index and
                                // attribute5 the item kind.
                                tune.setUserId(String.valueOf(GlobalInfoUser.userNo));
                                TuneEvent contentviewEvent = new TuneEvent("content_view").withEventItems(contentItemList).withAttribute1(String.valueOf(Constant.indexTitle)).withAttribute5(eventItems);
                                tune.measureEvent(contentviewEvent);
                            } catch(Exception e){
                                ThrowableExtension.printStackTrace(e);
                            }


                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                        // FORBIDDEN again counts as success. Other errors return the prior state
                        // and show the message through ToastUtil.showJsonMessage.
                        if(connectState == ConnectState.FORBIDDEN){
                            onComplete(ret, delivery);
                        }else {
                            listener.returnValue(isCurrent);

                            ToastUtil.showJsonMessage(message);
                        }
                    }
                });

            }else{
                // Removal is confirmed by a popup. Unlike the bookmark version, the unchanged
                // state is reported from the dismiss listener rather than a cancel button.
                PopupDialog.create(activity)
                        .setContentText(R.string.popup_remove_favorite)
                        .setButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View btn) {
                                ApiUtil.getIns().removeFavorite(new int[]{indexTitle},
                                        new Api.IResponseListener() {
                                            @Override
                                            public void onComplete(String ret, @Nullable Object delivery) {
                                                listener.returnValue(false);
                                                ToastUtil.show(R.string.toast_remove_favorite);
                                                RequestManager.instance.requestBookShelf();
                                            }

                                            @Override
                                            public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                                                if(connectState == ConnectState.FORBIDDEN){
                                                    onComplete(ret, delivery);
                                                }else{
                                                    listener.returnValue(isCurrent);
                                                    ToastUtil.showJsonMessage(message);
                                                }
                                            }
                                        });
                            }
                        })
                        .setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                listener.returnValue(isCurrent);
                            }
                        }).setEnableCancel(false, false, true).show();
            }
        }else{
            // Guests go to login and receive false, as in setStateBookmark.
            ActivityUtil.startActivityLoginForResult(activity,activityIndex);
            listener.returnValue(false);
        }
    }

    /**
     * Store variant with no login check. Errors on both add and remove simply report the prior
     * state, with no FORBIDDEN special case and no toast.
     */
    public static void setStoreStateFavorite(boolean isReserv ,final Activity activity,final int indexTitle,final ReturnBooleanListener listener) {
        final boolean isCurrent = !isReserv;
        if(isReserv){
            ApiUtil.getIns().addStoreFavorite(indexTitle, new Api.IResponseListener() {
                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    listener.returnValue(true);

                    RequestManager.instance.requestBookShelf();
                    try {
                        JSONObject json = new JSONObject(ret);
                        if(json.optInt("result") == 200){
                            JSONObject subjson = json.optJSONObject("data");
                            if(subjson != null) {
                                String message  = subjson.optString("message");
                                if(!TextUtils.isEmpty(message))
                                    ToastUtil.showShort(message);
                            }
                        }
                        try {
                            String eventItems = TuneEventItems.C.name();
                            TuneEventItem tuneContentItem = new TuneEventItem(eventItems+"_"+Constant.indexTitle);
                            List<TuneEventItem> contentItemList = new ArrayList<>();
                            contentItemList.add(tuneContentItem);

                            du.v("mobileAppTracker EVENT", eventItems+"_"+Constant.indexTitle, String.valueOf(Constant.indexTitle), eventItems);

                            Tune tune = Tune.getInstance();
                            tune.setUserId(String.valueOf(GlobalInfoUser.userNo));
                            TuneEvent contentviewEvent = new TuneEvent("content_view").withEventItems(contentItemList).withAttribute1(String.valueOf(Constant.indexTitle)).withAttribute5(eventItems);
                            tune.measureEvent(contentviewEvent);
                        } catch(Exception e){
                            ThrowableExtension.printStackTrace(e);
                        }


                    } catch (Exception e) {

                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                    listener.returnValue(isCurrent);
                }
            });
        }else{
            PopupDialog.create(activity)
                    .setContentText(R.string.popup_remove_favorite)
                    .setButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            ApiUtil.getIns().removeStoreFavorite(new int[]{indexTitle},
                                    new Api.IResponseListener() {
                                        @Override
                                        public void onComplete(String ret, @Nullable Object delivery) {
                                            listener.returnValue(false);
                                            ToastUtil.show(R.string.toast_remove_favorite);
                                            RequestManager.instance.requestBookShelf();
                                        }

                                        @Override
                                        public void onError(ConnectState connectState, String message, String ret, @Nullable Object delivery) {
                                            listener.returnValue(isCurrent);
                                        }
                                    });
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            listener.returnValue(isCurrent);
                        }
                    }).setEnableCancel(false, false, true).show();
        }
    }

    /**
     * Convenience overload that passes false for ignoreFlg.
     */
    public static void setStateFavorite(boolean isReserv ,final Activity activity,final int activityIndex,final int indexTitle,final ReturnBooleanListener listener){
        setStateFavorite(isReserv,activity,activityIndex,indexTitle,false,listener);
    }

    /**
     * Each constant carries a numeric code string. getName and toString return that code (ALL
     * gives "2"), while the built-in name() still returns the identifier.
     */
    public enum ShareType{
        ARTICLE("0"),//記事シェア
        TITLE("1"),//タイトルシェア
        ALL("2"),//アプリシェア
        COMMENT("3"),
        BARTICLE("4"),
        BTITLE("5"),
        WEBVIEW("6"),//WebViewシェア用
        NOVEL_ARTICLE("7"),
        NOVEL_TITLE("8"),//小説TITLEシェア用
        STORE_ARTICLE("9");

        private String name;

        public String getName() {
            return name;
        }

        private ShareType(String str){
            this.name = str;
        }


        public String toString(){
            return this.name;
        }
        /**
         * Linear search that parses each code with new Integer and compares it to typeNum, so 6
         * returns WEBVIEW. A number with no matching code returns null.
         */
        public static ShareType getEnum(int typeNum){
            ShareType[] text = values();
            for (ShareType type : text) {
                if (typeNum == new Integer(type.name.toString()))
                {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Maps katakana to hiragana by subtracting the fixed code-point gap between the two
     * syllabaries; characters outside the handled cases pass through unchanged.
     */
    public static String changeHiraganaToKatakana(String src) {
        StringBuffer sb = new StringBuffer(src);

        // 'ア' is U+30A2 and 'あ' is U+3042, so diff is 0x60 (96).
        int diff = 'ア' - 'あ';

        for (int i = 0; i < sb.length(); ++i) {
            char ch = sb.charAt(i);

            // Covers ァ through ン. Example: 'カ' (U+30AB) minus 0x60 becomes 'か' (U+304B).
            if ('ァ' <= ch && ch <= 'ン'){
                sb.setCharAt(i, (char) (ch - diff));
            }else if (ch == 'ヵ'){
                sb.setCharAt(i, 'か');
            }else if (ch == 'ヶ'){
                sb.setCharAt(i, 'け');
            }else if(ch == 'ヴ'){
                sb.setCharAt(i, 'う');
                // ヴ becomes two characters, う and a dakuten. i is advanced past the inserted mark
                // so the loop does not examine it again.
                sb.insert(i + 1, '゛'); // VU
                i++;
            }

        }
        return sb.toString();
    }


    /**
     * Writes a quality-100 JPEG named by the current second into /drasavia on external storage, then
     * registers it with MediaStore through its file path. Two saves in the same second overwrite
     * each other.
     */
    public static void saveBitmapToExternalDir(
            Bitmap bitmap,
            Context context
    ) throws IOException {
        // mkdir creates only this last folder, so the storage root must already exist; a
        // SecurityException is rethrown unchanged.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/drasavia/");

        try {
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (SecurityException e) {
            throw e;
        }

        Date mDate = new Date();
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = fileNameDate.format(mDate) + ".jpg";
        String AttachName = file.getAbsolutePath() + "/" + fileName;

        try {
            FileOutputStream out = new FileOutputStream(AttachName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // An IOException from opening or writing is printed and rethrown, and MediaStore is
            // then not updated.
            ThrowableExtension.printStackTrace(e);
            throw e;
        }

        ContentValues values = new ContentValues();

        ContentResolver contentResolver = context.getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // The raw "_data" column stores the absolute path, tying the MediaStore row to the file
        // just written.
        values.put("_data", AttachName);

        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Splits the whole string on '&' and drops every segment that contains "accessToken" anywhere.
     * Each kept segment is followed by '&', so "a=1&accessToken=x&b=2" gives "a=1&b=2&". Null or
     * empty input gives "".
     */
    public static String makeAccessTokenIgnoreParamString(String linkOfUrlStr)
    {
        String ingnoreAccessTokenParameter = "";
        if(linkOfUrlStr != null && ! linkOfUrlStr.equals("")){
            String allParam[] = linkOfUrlStr.split("&");
            StringBuilder parameterSB = new StringBuilder();
            for(String paramStr : allParam){
                if(!paramStr.contains("accessToken") ){
                    parameterSB.append(paramStr);
                    parameterSB.append("&");
                }
            }
            ingnoreAccessTokenParameter = parameterSB.toString();
        }

        return ingnoreAccessTokenParameter;
    }


    /**
     * Removes every query parameter whose key equals targetParam. A URL without '?', or without
     * targetParam anywhere, is returned unchanged; segments lacking a value are dropped too.
     * Example: "p?a=1&t=2&b" with target "t" gives "p?a=1". If nothing survives, only the part
     * before '?' is returned.
     */
    private String cutTargetParam(String url , String targetParam){
        String resutlStr = url;
        int firstIndex;
        firstIndex = url.indexOf("?");
        if(firstIndex != -1){
            if(url.indexOf(targetParam) != -1){
                // 適切なURLの分割を行う
                String urlpath="";                                 // URLの ? より前の部分
                urlpath = url.substring(0, firstIndex);
                url = url.substring(firstIndex + 1);
                String[] params = url.split("&");                  // paramsはURLのパラメータを ? を除去して & で分割するStringポインタ
                if((params != null) && (0 != params.length)) {
                    StringBuilder sb = new StringBuilder();        // パラメータ文字列の編集のみに使用
                    String[] keyvalue = {};                        // keyvalueはパラメータのKey=Valueの形で分割したStringポインタ
                    for (int i = 0; i < params.length; i++) {
                        keyvalue = params[i].split("=");
                        if(keyvalue.length == 1){                       // keyvalue[0]はKey、keyvalue[1]はValue
                            continue;                               // keyvalueのサイズが1個であれば走査をスキップ
                        }
                        if(!keyvalue[0].equals(targetParam)){
                            sb.append(params[i]).append("&");           // URLのパラメータが欠損しないよう & をつける
                        }
                    }

                    // 作成された文字列の編集
                    if(sb.toString() != null && ! sb.toString().equals("")){
                        // substring drops the trailing '&' the loop leaves after the last kept
                        // parameter.
                        resutlStr = urlpath + "?" + sb.toString().substring(0, sb.length() - 1);
                    }else{
                        resutlStr = urlpath;
                    }
                }

            }
        }

        return resutlStr;

    }

    /**
     * Parses birthDay as yyyy.MM.dd and returns its year as a string. Null, blank or "未設定" input,
     * or input that fails to parse, returns the R.string.unset text instead.
     */
    public static String getBirthToYear(String birthDay) {
        String YMD = null;
        int nYear;

        if (birthDay == null || birthDay.equals("未設定") || birthDay.trim().equals("")) {
            // スキップ
        } else {
            try {
                SimpleDateFormat str;
                str = new SimpleDateFormat("yyyy.MM.dd");

                Date date = null;
                try {
                    date = str.parse(birthDay);
                } catch (ParseException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                Calendar cal = Calendar.getInstance();
                // After a ParseException date stays null and setTime throws, so the outer catch
                // leaves YMD null and the unset text is used below.
                cal.setTime(date);
                nYear = cal.get(Calendar.YEAR);

                YMD = "" + nYear;

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        try {
            if (YMD == null || YMD.trim().isEmpty()) {
                YMD = (String) DrasaviaApplication.getIns().getText(R.string.unset);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return YMD;
    }


    public static void setStatusBarDarklyColor(
            Activity act,
            int defaultColor
    ) {
        // Darkens by lowering the HSV value by 0.2 before applying the color.
        setStatusBarColor(act, makeDarklyColor(defaultColor, 0.2f));
    }
    /**
     * Only on Lollipop or later, checked through DrasaviaState.sdkVersion; older versions are left
     * untouched. The translucent-status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
     * which the window needs before setStatusBarColor has any effect.
     */
    public static void setStatusBarColor(
            Activity act,
            int defaultColor
    ) {
        try{
            // StatusBar Color Change
            if(DrasaviaState.sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = act.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(defaultColor);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Subtracts value from the HSV brightness; the result from HSVToColor is fully opaque. Colors
     * already at full brightness (V = 1, such as white or pure red) come back unchanged. Example:
     * V 0.8 with value 0.2 becomes 0.6.
     */
    public static int makeDarklyColor(int defaultColor, float value)
    {
        try{
            float[] hsv = new float[3];
            Color.colorToHSV(defaultColor, hsv);
            if(hsv[2]<1) {
                hsv[2] = hsv[2] - value;
                // Keeps V at most 1 when a negative value is passed.
                if( hsv[2] >= 1) hsv[2]=1;
                defaultColor = Color.HSVToColor(hsv);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return defaultColor;
    }

    public static int getResColor(Context context ,int colorId ){
        return ContextCompat.getColor(context,colorId);
    }

    public static Drawable getResDrawable(Context context ,int drawableId ){

        return ContextCompat.getDrawable(context, drawableId);
    }

    public static String getResString(Context context ,int stringId ){
        return context.getResources().getString(stringId);
    }

    /**
     * A null args array falls back to the plain lookup; otherwise the resource is used as a format
     * string filled from args.
     */
    public static String getResString(Context context ,int stringId ,Object... args){
        String ret="";
        if (args != null) {
            ret = context.getResources().getString(stringId, args);
        } else {
            ret = context.getResources().getString(stringId);
        }
        return ret;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; 0 is returned when the system
     * does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns data.message from a JSON response body. Returns null when the body is not valid
     * JSON, lacks data or message, or data is not an object.
     */
    public static String getMessage(String ret) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(ret);
            if (jsonObj.has("data") && jsonObj.getJSONObject("data").has("message")){
                return jsonObj.getJSONObject("data").getString("message");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Codes whose names serve as Tune event item prefixes and attribute values; in this class only
     * C is used.
     */
    public enum TuneEventItems {
        C, CU, N, NU, M
    }

}

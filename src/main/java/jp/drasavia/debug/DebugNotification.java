/*
 * Shows a persistent debug notification with a custom layout, but only while du.isDebugMode is
 * set. The layout has a button that broadcasts a log-capture action and another button that opens
 * DebugActivity. A single lazily created instance holds the RemoteViews, Notification and
 * NotificationManager that showNotification builds. setTopActivity, setUserInfo and setTemp
 * rewrite text in those views and re-post under the same ID, so their text updates do nothing
 * until showNotification has run. The log button works only after settingBtnClickListener
 * registers the receiver, which saves a log file, toasts its path and offers to share it.
 */
package jp.drasavia.debug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

public class DebugNotification {

	/**
	 * One fixed ID means every notify call replaces the same notification instead of adding a new
	 * one.
	 */
	private static final int NOTIFICATION_ID = 101055;
	/**
	 * The PendingIntent built in showNotification and the IntentFilter in settingBtnClickListener
	 * both use this action, so the button reaches the receiver only while the two match.
	 */
	private static final String ACTION_LOG_CAPTURE = "jp.drasavia.debug_notification.log_capture";
	/**
	 * Created on the first getIns call and reused after that.
	 */
	private static DebugNotification ins = null;
	/**
	 * These three fields are set in showNotification; the later setters skip their work while any
	 * of them is still null.
	 */
	private RemoteViews mContentView = null;
	private Notification mNotification = null;
	private NotificationManager mNotificationManager = null;

	// ログ出力ボタンが押されたらログを出力する
	BroadcastReceiver btnReceiverLogCapture = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The debug flag is read again when the broadcast arrives, so a press after debug mode
			// is turned off does nothing.
			if (du.isDebugMode) {
				// The returned string is used both as the toast text and as the path of the file
				// to share.
				String filePath = du.saveLogFile(context , "LOG", BaseDrasaviaApplication.getInsCus().getStringUserInfo() , BaseDrasaviaApplication.getPathLogFile());
				ToastUtil.showLong(filePath);
				// Starting the chooser needs an activity, so without a recorded top activity the
				// press only shows the toast.
				if (mTopActivity != null) SendLogFile(mTopActivity , filePath);
			}
		}
	};

	/**
	 * Private, so instances come only from getIns.
	 */
	private DebugNotification(){}
	
	public static DebugNotification getIns(){
		if(ins == null){ ins = new DebugNotification(); }
		return ins;
	}

	/**
	 * Builds and posts the notification. serverState 1, 2 and 3 label the server Alpha, Beta and
	 * Real, and icon_id serves as both the small icon and the image in the custom layout.
	 */
	public void showNotification(Context context, int serverState, int icon_id) {

		if(!du.isDebugMode) return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // This title and text are what shows while the custom layout is not expanded, and they
        // tell the user to pull the message down.
        builder.setContentTitle("見えない場合は")
                .setContentText("メッセージを押しながら降ろしてください。")
                .setSmallIcon(icon_id)
                .setDefaults(Notification.DEFAULT_ALL);

        // Category, priority and public visibility are set only on Android 5.0 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // android 5.0 以降
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // カスタムレイアウトを設定
        mContentView = new RemoteViews( context.getPackageName() , R.layout.debug_notification);
        // ログ出力ボタンのインテントを設定
        Intent intent_ = new Intent(ACTION_LOG_CAPTURE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing broadcast
		// PendingIntent and updates it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent_, PendingIntent.FLAG_UPDATE_CURRENT);
        // DebugActivityへのPendingIntentを設定
        Intent intentDebugActivity = new Intent(context, DebugActivity.class);
        // DebugActivity receives the server state through this extra.
        intentDebugActivity.putExtra("serverState", serverState);
        PendingIntent PiDebugActivity = PendingIntent.getActivity(context, 0 , intentDebugActivity , 0);
        mContentView.setOnClickPendingIntent(R.id.debug_notification_btn_log_capture, pendingIntent);
        mContentView.setOnClickPendingIntent(R.id.debug_notification_btn_debug_activity, PiDebugActivity);
        mContentView.setImageViewResource(R.id.debug_notification_icon, icon_id);

        // サーバー情報を設定
        String strServerState = "";
        // Maps the state to a label; any other value, such as 0, leaves it empty and shows
        // "ServerState : ".
        switch (serverState) {
        case 1:
            strServerState = "Alpha";
            break;
        case 2:
            strServerState = "Beta";
            break;
        case 3:
            strServerState = "Real";
            break;
        }
        mContentView.setTextViewText(R.id.debug_notification_tv_server_state,"ServerState : " + strServerState);
        
        // Notification生成
        mNotification = builder.build();

        // カスタムレイアウトを展開可能よに設定
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean on, the custom layout becomes the expanded view, and the collapsed
            // view keeps the builder's title and text.
            mNotification.bigContentView = mContentView;
        } else {
            mNotification.contentView = mContentView;
        }

        // バイブレーションの設定
        mNotification.defaults = Notification.DEFAULT_VIBRATE;
        // FLAG設定 : 通知が消えないように・通知を一回だけ鳴らすように
        mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        // NotificationManager設定
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under NOTIFICATION_ID replaces any earlier debug notification.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

	public static void SendLogFile(Context context , String pathFile)
	{
	    // ACTION_SEND_MULTIPLEでintent生成
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		    emailIntent.setType("plain/text");

		    ArrayList<Uri> uris = new ArrayList<Uri>();
		    File fileIn = new File(pathFile);
		    Uri u = Uri.fromFile(fileIn);
		    uris.add(u);

		    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		    // メーラー選択用ダイアログ表示
		    context.startActivity(Intent.createChooser(emailIntent, "Send file..."));
	}

	/**
	* ログ出力ボタンの処理を登録
	* */
    public void settingBtnClickListener(final Context context){
        // This must run before the log button has any effect; the receiver is registered on the
        // given context.
        if(!du.isDebugMode) return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOG_CAPTURE);
        context.registerReceiver(btnReceiverLogCapture, intentFilter);
    }
	/**
	 * Set by setTopActivity and cleared only by removeTopActivity with the same instance.
	 */
	private AppCompatActivity mTopActivity = null;
	/**
	 * TopActivityの設定
	 * @param act TopActivity
     */
	public void setTopActivity(AppCompatActivity act){
		if(!du.isDebugMode) return;

		// The activity is stored even before the notification exists, so log sharing works
		// although no label is updated.
		mTopActivity = act;
		if(mContentView != null && mNotification != null && mNotificationManager != null){
			// The RemoteViews is changed in place, and re-posting the same Notification carries
			// the new text.
			mContentView.setTextViewText(R.id.debug_notification_tv_top_activity,"Top Activity : " + act.getClass().getSimpleName());
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}
	public void removeTopActivity(AppCompatActivity act){
		if(!du.isDebugMode || mTopActivity == null) return;

		// Compared by reference. If A is set, then B is set, then A is removed, the field still
		// holds B.
		if(mTopActivity == act) mTopActivity = null;
	}
	/**
	 * TopActivityの設定
	 * @param name TopActivity名
     */
	public void setTopActivity(String name){
		// Updates only the label; mTopActivity is left unchanged.
		if(!du.isDebugMode || mContentView == null || mNotification == null || mNotificationManager == null) return;

		mContentView.setTextViewText(R.id.debug_notification_tv_top_activity,"Top Activity : " + name);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	/**
	 * ユーザー情報の設定
	 * @param user_id ユーザーID
	 * @param user_neo_id ネオユーザーID
	 * @param user_no ユーザー番号
     */
	public void setUserInfo(String user_id , String user_neo_id , String user_no){
		// Does nothing until showNotification has built the views.
		if(!du.isDebugMode || mContentView == null || mNotification == null || mNotificationManager == null) return;

		mContentView.setTextViewText(R.id.debug_notification_tv_user_id,"userID : " + user_id);
		mContentView.setTextViewText(R.id.debug_notification_tv_neo_id,"userNeoID : " + user_neo_id);
		mContentView.setTextViewText(R.id.debug_notification_tv_user_no,"userNo : " + user_no);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Tempの設定
     */
	public void setTemp(String temp){
		if(!du.isDebugMode || mContentView == null || mNotification == null || mNotificationManager == null) return;

		mContentView.setTextViewText(R.id.debug_notification_tv_temp,"Temp : " + temp);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
}

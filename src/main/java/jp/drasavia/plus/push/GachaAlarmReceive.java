/*
 * Shows a status-bar notification when its broadcast arrives. The title and message come from the
 * intent's pushTitle and pushMessage extras, or from string resources when those extras are
 * missing or empty. Tapping the notification opens SplashActivity with a gcm extra set to true,
 * and the notification dismisses itself on tap.
 */
package jp.drasavia.plus.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.SplashActivity;

public class GachaAlarmReceive extends BroadcastReceiver
{
	private NotificationManager mManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


		String titleName="";
		String pushword="";

		// If reading the extras throws, the empty defaults remain and the checks below replace
		// them with the resource strings.
		try {

			titleName = intent.getStringExtra("pushTitle");
			pushword = intent.getStringExtra("pushMessage");

		} catch (Exception e) {

		}

		if(titleName == null || titleName.isEmpty()){
			titleName = context.getResources().getString(R.string.gacha_push_title);
		}
		if(pushword == null || pushword.isEmpty()){
			pushword = context.getResources().getString(R.string.gacha_push_message);
		}
		// 通知をタップ時の遷移先
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		// 引数使うのであれば、何か付加する
		notificationIntent.putExtra("gcm", true);

		long when = System.currentTimeMillis();
		int icon = R.drawable.notification_icon;

		notificationIntent.setFlags(
		        // 既に起動しているアプリが上がってきたとき最前面に表示する
		        Intent.FLAG_ACTIVITY_SINGLE_TOP |
		        // 既にスタックで起動しているアクティビティまで、アクティビティを破棄することで新しく起動しているように見せる
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent and
		// creates a new one that carries the current extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
		                        PendingIntent.FLAG_CANCEL_CURRENT);

		// 大アイコンのロード
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// 通知バー
		builder.setTicker(pushword);
		// 日時
		builder.setWhen(when);
		// タイトル
		builder.setContentTitle(titleName);
		// メッセージ
		builder.setContentText(pushword);
		// アイコン
		builder.setSmallIcon(icon);
		// 大アイコン
		builder.setLargeIcon(largeIcon);
		// 動作
		builder.setContentIntent(pendingIntent);
		// 通知バーをタップしたら消えるように
		builder.setAutoCancel(true);

		// The fixed id 0 makes each new notification from this receiver replace the one still
		// shown.
		nm.notify(0, builder.build());
	}
}

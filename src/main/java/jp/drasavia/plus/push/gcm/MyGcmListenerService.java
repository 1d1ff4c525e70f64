/*
 * Turns incoming GCM push messages into status-bar notifications that open SplashActivity.
 * onMessageReceived passes the Bundle to onMessageBackGroundStatus. That method drops a repeat of
 * the last push number, builds the launch Intent from openoption and calls
 * generateNotificationRunOnBackground to fill a NotificationCompat builder.
 * settingNotificationStyle then posts it as big text, or it loads the banner image first and posts
 * a big picture from the loader callback. Every notification uses id 0, so each new one replaces
 * the one before.
 */
package jp.drasavia.plus.push.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.android.gms.gcm.GcmListenerService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.utils.du;

public class MyGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {

		du.v("##Push## ", "[GCM] onMessageReceived from " + from);
		du.v("##Push## ", "[GCM] onMessageReceived data " + data.toString());

		onMessageBackGroundStatus(data);
	}

	private void onMessageBackGroundStatus(Bundle data) {
		try {
			String title = data.getString("title");
			String openoption = data.getString("openoption");
			String content = data.getString("content");
			String pushno = data.getString("pushno");
			String imageUrl = data.getString("bannerurl");

			// Only the most recent pushno is remembered in push.dat: pushes A, A drop the second,
			// but pushes A, B, A show A again. With no pushno the check is skipped and nothing is
			// stored.
			if(pushno != null) {
				if(PreferenceManager.instance.pref("push.dat").getString("pushno", "").equals(pushno)) {
					return;
				} else {
					PreferenceManager.instance.pref("push.dat").setString("pushno",pushno).save();
				}
			}

			Intent intent = new Intent(MyGcmListenerService.this, SplashActivity.class);
			intent.putExtra("gcm", true);
			// A missing or non-numeric openoption makes Integer.valueOf throw, and the catch below
			// ends the method with no notification. Option 1 marks a bookmark launch, 2 and 99
			// both carry openurl as a notice, and any other number passes only the push number.
			switch (Integer.valueOf(openoption)) {
				case 1:
					intent.putExtra("NOTIFICATION_BOOKMARK", true);
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationRunOnBackground(content, title, imageUrl, intent);
					break;

				case 2:
				case 99:
					String openurl = data.getString("openurl");
					intent.putExtra("NOTIFICATION_NOTICE", true);
					intent.putExtra("NOTIFICATION_NOTICE_URL", openurl);
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationRunOnBackground(content, title, imageUrl, intent);
					break;
				default:
					intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
					generateNotificationRunOnBackground(content, title, imageUrl, intent);
					break;
			}
		} catch (Exception e) {}
	}

	@SuppressWarnings({ "deprecation" })
	public void generateNotificationRunOnBackground(String message, String title, String imageUrl, Intent notificationIntent) {
		if(title == null || "".equals(title)) {
			title = getString(R.string.app_name);
		}

		long when = System.currentTimeMillis();
		int icon = R.drawable.notification_icon;
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		// CLEAR_TOP removes activities stacked above an existing SplashActivity, and FLAG_ONE_SHOT
		// lets the tap fire the PendingIntent only once.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(MyGcmListenerService.this);
		builder.setTicker(message);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(icon);
		builder.setLargeIcon(largeIcon);
		builder.setWhen(when);
		builder.setContentIntent(intent);
		builder.setAutoCancel(true);

		// The notification is posted inside settingNotificationStyle, and when a banner URL is
		// present that happens later from the image loader's callback, after this method has
		// returned.
		settingNotificationStyle(message, title, imageUrl, builder);
	}

	private void settingNotificationStyle(final String message, final String title, final String imageUrl,
			final NotificationCompat.Builder builder) {

		// The image branch posts the picture when loading completes; if loading fails it falls
		// back to the text style.
		if(!"".equals(imageUrl) && imageUrl != null ) {
			// The loader is given a default configuration before each load, and loadImage delivers
			// its result asynchronously to the listener below.
			final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyGcmListenerService.this).build();
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					notificationWithBigPicture(title, message, loadedImage, builder);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					settingNotificationStyle(message, title, null, builder);
				}
			});
		} else {
			// 멀티 라인으로 상단에 알림창을 노출하기 위한 셋팅
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
			bigTextStyle.bigText(message);

			// 상태바에 노출할 알림창 생성
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Id 0 is shared with notificationWithBigPicture, so a text notification replaces any
			// earlier one from this service.
			notificationManager.notify(0 , bigTextStyle.build());
		}
	}

	/**
	 * Reached only from the loader's success callback; the title heads the expanded view and the
	 * message becomes the summary line under the picture.
	 */
	private void notificationWithBigPicture(String title, String message,
			Bitmap banner, NotificationCompat.Builder builder) {

		// 큰 이미지로 상단에 알림창을 노출하기 위한 셋팅
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
		bigPictureStyle.bigPicture(banner);
		bigPictureStyle.setBigContentTitle(title);
		bigPictureStyle.setSummaryText(message);

		// 상태바에 알림창 생성
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(0 , bigPictureStyle.build());
	}
}

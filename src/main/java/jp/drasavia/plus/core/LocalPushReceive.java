/*
 * Schedules, cancels and shows local reminder notifications for a title number and content type.
 * registerPush sets a wake-up alarm whose broadcast comes back to onReceive, and both use the
 * request code titleno * 10 + the type's push index, so removePush can rebuild the same
 * PendingIntent and cancel it. Scheduled title numbers are kept as comma-separated strings in the
 * "localpush.dat" preferences under a key per type, and a separate "localpushignore" list records
 * title and type pairs that were switched off; registerPush does nothing for a pair on that list.
 * removeAll cancels each stored entry and then clears both title lists.
 */
package jp.drasavia.plus.core;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.activity.SplashActivity;

public class LocalPushReceive extends BroadcastReceiver {

    /**
     * Each list is handled in its own try block, so a failure on the MANGA list still lets the
     * STORE list be cleared.
     */
    public static void removeAll(){
        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
        try {
            removePushList(pref.getString("localpushc"),EnumContentType.MANGA);
            pref.setString("localpushc","").save();
        } catch (Exception e) { }
        try {
            removePushList(pref.getString("localpushs"),EnumContentType.STORE);
            pref.setString("localpushs","").save();
        } catch (Exception e) { }
    }

    private static void removePushList(String list,EnumContentType contentType){
        try {
            // The regex keeps digits, commas and '|' and strips the brackets and spaces that
            // ArrayList.toString writes when lists are saved, so "[12, 34]" becomes "12,34"; the
            // second pass drops one leading comma. Every read of a stored list below uses the same
            // two steps.
            list = list.replaceAll("[^\\d|,]","");
            list = list.replaceAll("^,","");
            if(list.isEmpty() == false){
                String[] sep = list.split(",");
                if(sep != null){
                    ArrayList<String> localpushList = new ArrayList<String>(Arrays.asList(sep));
                    if(localpushList != null){
                        // A title number that is not an integer makes parseInt throw, which ends
                        // the loop and leaves the later entries uncancelled.
                        for(int i = 0;i < localpushList.size();i++){
                            removePush(localpushList.get(i),contentType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void removePush(String titleno,EnumContentType contentType){
        removePush(Integer.parseInt(titleno),contentType);
    }

    public static void removePush(int titleno,EnumContentType contentType){
        Intent pushIntent = new Intent(DrasaviaApplication.getIns(), LocalPushReceive.class);
        pushIntent.putExtra("titleno", titleno);
        // Must match registerPush: the intent names the same receiver class and the request code
        // is the same, e.g. title 123 with push index 2 gives 1232. Extras are not part of
        // PendingIntent matching, so leaving out title and type here still finds the scheduled
        // alarm.
        int requestCode = titleno * 10 + contentType.getPushRequestIndex();
        PendingIntent sender = PendingIntent.getBroadcast(DrasaviaApplication.getIns(), requestCode, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(sender != null){
            try {
                AlarmManager am = (AlarmManager) DrasaviaApplication.getIns().getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                // Besides removing the alarm, this also invalidates the PendingIntent itself so it
                // can no longer be sent.
                sender.cancel();
            } catch (Exception e) {}
        }
        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
            String prefKey = contentType.getPreferenceValue();
            String list = pref.getString(prefKey);
            list = list.replaceAll("[^\\d|,]","");
            list = list.replaceAll("^,","");
            if(list.isEmpty() == false){
                String[] sep = list.split(",");
                if(sep != null){
                    ArrayList<String> localpushList = new ArrayList<String>(Arrays.asList(sep));
                    if(localpushList.contains("" + titleno)){
                        localpushList.remove("" + titleno);
                        // Saved in toString form such as "[12, 34]"; readers normalise it back
                        // before splitting.
                        list = localpushList.toString();
                        pref.setString(prefKey,list).save();
                    }
                }
            }
            // Removing also puts the pair on the ignore list, so later registerPush calls skip it
            // until setEnablePush(true, ...) is called directly.
            setEnablePush(false,titleno,contentType);
        } catch (Exception e) {}
    }

    public static void registerPush(int titleno, String title, long releaseTime,EnumContentType contentType){
        // Both the global rental-push flag and the ignore list must allow the pair; otherwise
        // nothing is scheduled or stored.
        if(DrasaviaState.isEnableRentalPush == true && enableRegistered(titleno,contentType) == true){
            // releaseTime is a delay in seconds from now, not an absolute time: 3600 puts the
            // alarm one hour ahead.
            long timeinterval = releaseTime*1000;
            try {
                long crt = System.currentTimeMillis() + timeinterval;
                // Passing the value through Calendar leaves the milliseconds unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(crt);
                crt = calendar.getTimeInMillis();
                AlarmManager am = (AlarmManager) DrasaviaApplication.getIns().getSystemService(Context.ALARM_SERVICE);
                Intent pushIntent = new Intent(DrasaviaApplication.getIns(), LocalPushReceive.class);
                pushIntent.putExtra("titleno", titleno);
                pushIntent.putExtra("title", title);
                pushIntent.putExtra("type", contentType.getPushRequestIndex());
                int requestCode = titleno * 10 + contentType.getPushRequestIndex();
                PendingIntent sender = PendingIntent.getBroadcast(DrasaviaApplication.getIns(), requestCode, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if(sender != null){
                    am.cancel(sender);
                }
                // RTC_WAKEUP fires at wall-clock time and wakes the device; the title and type
                // extras set above are what onReceive reads.
                am.set(AlarmManager.RTC_WAKEUP, crt, sender);
            } catch (Exception e) { }
            // This block runs even when scheduling above threw, so the title can be recorded
            // without an alarm.
            try {
                PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
                String prefKey = contentType.getPreferenceValue();
                String list = pref.getString(prefKey);
                list = list.replaceAll("[^\\d|,]","");
                list = list.replaceAll("^,","");
                // An empty list is replaced by the bare number; otherwise the number is appended
                // only if absent, keeping entries unique.
                if(list.isEmpty() == true){
                    pref.setString(prefKey,""+titleno).save();
                }else{
                    String[] sep = list.split(",");
                    if(sep != null){
                        ArrayList<String> localpushList = new ArrayList<String>(Arrays.asList(sep));
                        if(localpushList.contains("" + titleno) == false){
                            localpushList.add("" + titleno);
                            list = localpushList.toString();
                            pref.setString(prefKey,list).save();
                        }
                    }
                }
                setEnablePush(true,titleno,contentType);
            } catch (Exception e) {}
        }
    }
    public static void setEnablePush(boolean enable,int titleno,EnumContentType contentType){
        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
            String prefKey = "localpushignore";
            String list = pref.getString(prefKey);
            // The id joins the digits as strings, e.g. title 123 and index 2 give "1232", the same
            // digits as the request code when the index is a single digit.
            String id = "" + titleno + contentType.getPushRequestIndex();
            // true takes the id off the ignore list, allowing registerPush again; false adds it
            // once.
            if(enable == true){
                list = list.replaceAll("[^\\d|,]","");
                list = list.replaceAll("^,","");
                if(list.isEmpty() == false){
                    String[] sep = list.split(",");
                    if(sep != null){
                        ArrayList<String> localpushList = new ArrayList<String>(Arrays.asList(sep));
                        if(localpushList.contains(id)){
                            localpushList.remove(id);
                            list = localpushList.toString();
                            pref.setString(prefKey,list).save();
                        }
                    }
                }
            }else{
                list = list.replaceAll("[^\\d|,]","");
                list = list.replaceAll("^,","");
                if(list.isEmpty() == true){
                    pref.setString(prefKey,id).save();
                }else{
                    String[] sep = list.split(",");
                    if(sep != null){
                        ArrayList<String> localpushList = new ArrayList<String>(Arrays.asList(sep));
                        if(localpushList.contains(id) == false){
                            localpushList.add(id);
                            list = localpushList.toString();
                            pref.setString(prefKey,list).save();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    public static boolean enableRegistered(int titleno,EnumContentType contentType){
        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
            String prefKey = "localpushignore";
            String list = pref.getString(prefKey);
            String id = "" + titleno + contentType.getPushRequestIndex();
            // The stored list is normalised and compared element by element, so id "12" only
            // matches a stored entry "12".
            if(list != null && Arrays.asList(list.replaceAll("[^\\d|,]","").split(",")).contains(id)){
                // Only a listed id blocks registration; a missing list or any exception falls
                // through to true.
                return false;
            }
        } catch (Exception e) {}
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = intent.getStringExtra("title");
            int titleno = intent.getIntExtra("titleno", 0);
            int type = intent.getIntExtra("type",0);
            // Rebuilt with the same formula as the alarm's request code; missing extras default to
            // 0.
            int pushNo = (titleno * 10 + type);
            String message = context.getString(R.string.rental_local_push_title);
            String messageType = context.getString(R.string.rental_local_push_message, title);
            Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra("local_gcm", true);
            notificationIntent.putExtra("NOTIFICATION_PUSH_NO", "" + pushNo);
            // Only the MANGA index opens the title's article list; every other type opens the
            // store article list.
            if(EnumContentType.MANGA.getPushRequestIndex() == type){
                notificationIntent.putExtra("NOTIFICATION_PUSH_URL", "comicoplus://articlelist?titleno=" + titleno);
            }else{
                notificationIntent.putExtra("NOTIFICATION_PUSH_URL", "comicoplus://storearticlelist?titleno=" + titleno);
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is pushNo, so a new notification only replaces the tap intent of an
            // earlier one for the same title and type.
            PendingIntent intent1 = PendingIntent.getActivity(context, pushNo, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(messageType);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(message);
            builder.setContentText(messageType);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentIntent(intent1);
            builder.setAutoCancel(true);
            builder.setLargeIcon(picture);
            // The notification id is titleno alone, so a notification for the same title number of
            // another type replaces the one already shown. Any exception in this method is
            // swallowed and no notification appears.
            notificationmanager.notify(titleno, builder.build());
        } catch (Exception e) { }
    }
}

/*
 * Fetches remote settings through ApiUtil, parses the reply on the io scheduler, and keeps three
 * values in a lazily built singleton: an overscroll switch, a list of allowed last user-number
 * digits, and a millisecond offset added to the device clock. getWeekFromServer reads the offset
 * on every call, while isEnableOverscroll combines the switch with the digit check and caches the
 * answer the first time it is asked. Because of that cache, asking before loadConfig's parse has
 * finished fixes the answer at false for the rest of the process.
 */
package jp.drasavia.plus.core;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.RxUtil;
import jp.drasavia.utils.du;

import org.json.JSONObject;

public class GlobalConfig {

    /**
     * Built on the first call to getIns and kept for the process; getIns has no locking.
     */
    private static GlobalConfig instant    = null;
    private long intervalRenewalTimeMillis = 0;

    private boolean valEnableOverscroll                  = false;
    private String[] listIgnoreOverscroll                ;
    private Boolean  enableOverscroll                   = null;

    public static GlobalConfig getIns(){
        if(instant == null){
            instant = new GlobalConfig();
        }
        return instant;
    }
    private GlobalConfig(){
        listIgnoreOverscroll = null;
    }

    /**
     * Returns true when the list is null or empty, otherwise only when the last decimal digit of
     * the user number equals a trimmed entry. Example: 12345 with entries {" 5", "7"} gives "5",
     * which matches " 5" after trimming, so true. A blank ignore_list splits into one empty entry,
     * which matches no digit and yields false.
     */
    private boolean checkLastUserNo(long userNoIN, String[] listEnableLastNum){
        boolean ret = false;
        try {
            if(listEnableLastNum != null && listEnableLastNum.length > 0){
                String userNo = String.valueOf(userNoIN);
                if(!TextUtils.isEmpty(userNo)){
                    userNo = userNo.substring(userNo.length() - 1);
                    if(!TextUtils.isEmpty(userNo)){
                        for(String enableLastNum : listEnableLastNum){
                            if(userNo.equals(enableLastNum.trim())){
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }else{
                ret = true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    public void loadConfig() {
        ApiUtil.getIns().getConfig(new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                parserJson(ret);
            }

            // Failures are dropped, so the defaults or the values from an earlier load stay in
            // place.
            @Override
            public void onError(ConnectState res, String errMsg, String ret, @Nullable Object delivery) {

            }
        });
    }

    // 月曜日を0とする曜日インデックス
    public int getWeekFromServer(){
        GregorianCalendar cal = new GregorianCalendar();
        // The server offset shifts the device time before the weekday is read. Monday has no case
        // and falls to the default 0, giving Monday 0 through Sunday 6; a Sunday, for example,
        // yields 6.
        cal.setTime(new Date(System.currentTimeMillis() + intervalRenewalTimeMillis));
        int cw = cal.get(Calendar.DAY_OF_WEEK);
        int wk = 0;
        switch(cw){
            case Calendar.SUNDAY:
                wk=6;
                break;
            case Calendar.TUESDAY:
                wk=1;
                break;
            case Calendar.WEDNESDAY:
                wk=2;
                break;
            case Calendar.THURSDAY:
                wk=3;
                break;
            case Calendar.FRIDAY:
                wk=4;
                break;
            case Calendar.SATURDAY:
                wk=5;
                break;
            default:
                break;
        }
        return wk;
    }

    /**
     * Parsing runs on the io scheduler, so the fields are written off the main thread and readers
     * may see the old values for a short time. Anything other than result 200 is ignored. Parse
     * errors are logged and the previous values are kept.
     */
    private void parserJson(String ret) {
        if(!TextUtils.isEmpty(ret)){
            Single.just(ret)
            .observeOn(Schedulers.io())
                    .subscribe((response)->{
                        du.v("##global## ","current is Main Thread = "+RxUtil.isMainThread());
                        JSONObject json = new JSONObject(response);
                        int result = json.getInt("result");
                        if (result == 200) {
                            json = json.getJSONObject("data");
                            if (json.has("comic_overscroll")) {
                                JSONObject obj = json.getJSONObject("comic_overscroll");
                                valEnableOverscroll = JSONUtil.getBoolean(obj, "enable", "Y", false);
                                listIgnoreOverscroll = JSONUtil.getString(obj, "ignore_list").split(",");
                            }
                            if(JSONUtil.has(json, "time_remaining_until_today")){
                                // Only the offset is stored; getWeekFromServer adds it to the
                                // current time on each call.
                                intervalRenewalTimeMillis = JSONUtil.getLong(json.getJSONObject("time_remaining_until_today"),"miliseconds");
                            }
                        }
                    }, (throwable) -> ThrowableExtension.printStackTrace(throwable));
        }
    }

    public boolean isEnableOverscroll(){
        if(enableOverscroll == null){
            enableOverscroll = (valEnableOverscroll && checkLastUserNo(GlobalInfoUser.userNo,listIgnoreOverscroll));
        }
        return enableOverscroll;
    }
}

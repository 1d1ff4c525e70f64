/*
 * Decides whether a popup banner should appear when the app moves to a target LCS string, and
 * shows it. initialize parses popup_info into two maps. jsonDisplay links each display_lcs to
 * popup sno lists keyed by the previous LCS, and jsonPopup links each sno to its banner settings.
 * visiblePopup finds the list for the target and the LCS recorded in refererLCS, or the none
 * entry, and shows the first popup that is due, then saves its next reset time in banner.dat.
 * refererLCS carries state between calls, and lookups find nothing until initialize has loaded
 * data.
 */
package jp.drasavia.plus.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.activity.popup.BannerActivity;
import jp.drasavia.plus.ui.common.activity.PopupActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupManager {

    /**
     * Created eagerly when the class loads.
     */
    private static PopupManager instance = new PopupManager();

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    private PopupManager() {

    }

    /**
     * Maps display_lcs to a map of referer_lcs to its array of popup sno values; only initialize
     * fills it.
     */
    private HashMap<String, HashMap<String, JSONArray>> jsonDisplay;
    /**
     * Maps popup sno to its banner_info object, which supplies type, repeat, reset, title,
     * display_url and link_url below.
     */
    private HashMap<Integer, JSONObject> jsonPopup;

    {
        jsonDisplay = new HashMap<>();
        jsonPopup = new HashMap<>();
    }

    /**
     * The LCS of the last visiblePopup(Activity, String) call that passed the duplicate check. The
     * value none also names the fallback list used when the previous LCS has no list of its own.
     */
    private String refererLCS = "none";

    /**
     * Unparseable text throws before the maps are cleared, so the previous data stays.
     */
    public void initialize(String json) {
        try {
            initialize(new JSONObject(json));
        } catch (Exception e) {
        }
    }

    public void initialize(JSONObject json) {
        try {
            // Both maps are cleared first, so new data replaces old data rather than merging with
            // it. A later exception keeps whatever was added up to that point.
            jsonDisplay.clear();
            jsonPopup.clear();
            if (JSONUtil.has(json, "result") && JSONUtil.getBoolean(json, "result", 200, false)) {
				if (JSONUtil.has(json, "data")) {
					// The data wrapper is optional; without it, popup_info is read from the top
					// level.
					json = JSONUtil.getJSONObject(json, "data");
				}

                if (JSONUtil.has(json, "popup_info")) {
                    json = json.getJSONObject("popup_info");

                    du.v("#POPUP###initialize", json);

                    // Both lcs_index and banner_info must be present, otherwise nothing is loaded.
                    if (JSONUtil.has(json, "lcs_index", "banner_info")) {
                        JSONArray jsonLcsIndex = json.getJSONArray("lcs_index");
                        JSONArray jsonLcsInfo;
                        JSONObject jsonLcsTemp;
                        int key;
                        String display_lcs;

                        du.v("#POPUP###initialize lcs_index", jsonLcsIndex);

                        for (int i = 0; i < jsonLcsIndex.length(); i++) {
                            jsonLcsTemp = jsonLcsIndex.getJSONObject(i);
                            if (JSONUtil.has(jsonLcsTemp, "display_lcs", "lcs_info")) {
                                display_lcs = JSONUtil.get(jsonLcsTemp, "display_lcs", "");
                                // One map per lcs_index entry. A later entry with the same
                                // display_lcs replaces the earlier map entirely, and a repeated
                                // referer_lcs within one entry keeps the last visible_sno array.
                                HashMap<String, JSONArray> tempMap = new HashMap<String, JSONArray>();
                                String referer_lcs;
                                jsonLcsInfo = jsonLcsTemp.getJSONArray("lcs_info");
                                for (int j = 0; j < jsonLcsInfo.length(); j++) {
                                    // The variable is reused for inner items; the outer loop
                                    // reloads it from jsonLcsIndex on each pass.
                                    jsonLcsTemp = jsonLcsInfo.getJSONObject(j);
                                    if (JSONUtil.has(jsonLcsTemp, "referer_lcs", "visible_sno")) {
                                        referer_lcs = JSONUtil.get(jsonLcsTemp, "referer_lcs", "");
                                        tempMap.put(referer_lcs, jsonLcsTemp.getJSONArray("visible_sno"));
                                        jsonDisplay.put(display_lcs, tempMap);
                                    }
                                }
                            }
                        }

                        JSONArray jsonBannerInfo = json.getJSONArray("banner_info");
                        JSONObject jsonBannerTemp;
                        du.v("#POPUP###initialize banner_info", jsonBannerInfo);
                        for (int i = 0; i < jsonBannerInfo.length(); i++) {
                            jsonBannerTemp = jsonBannerInfo.getJSONObject(i);
                            if (JSONUtil.has(jsonBannerTemp, "sno")) {
                                key = JSONUtil.get(jsonBannerTemp, "sno", -1);
                                jsonPopup.put(key, jsonBannerTemp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores when popup sno may show again: the next occurrence of the reset time, given as HHMM.
     * Example: reset 0500 at 10:00 gives today's 05:00, which has passed, so tomorrow 05:00 is
     * saved; at 03:00 today's 05:00 is kept. Seconds and milliseconds stay those of the current
     * time.
     */
    private boolean registPopupTime(String reset, int sno) {
        int hour = Integer.parseInt(reset.substring(0, 2));
        int min = Integer.parseInt(reset.substring(2));

        Calendar cal = Calendar.getInstance();
        long nowTime = cal.getTimeInMillis();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hour, min);
        long resetTime = cal.getTimeInMillis();
        if (nowTime > resetTime) {
            // A day past month end rolls into the next month because Calendar is lenient by
            // default.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1, hour, min);
            resetTime = cal.getTimeInMillis();
        }

		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").setLong("popupbanner_" + sno, resetTime).save();
        return true;
    }

    /**
     * Same lookup as visiblePopup(Activity, String) without side effects: refererLCS is not
     * changed, nothing is shown and no time is saved. Returns true when any listed popup of type 0
     * or 1 is currently due.
     */
    public boolean hasPopup(String targetLCS) {
        try {
            if (targetLCS.contains("client://")) {
                targetLCS = targetLCS.replaceFirst("client://", "");
            }

            // Asking for the LCS already recorded as the referer never reports a popup.
            if (targetLCS.equals(refererLCS)) {
                return false;
            }

            String tempRefererLCS = refererLCS;

            if (jsonDisplay.containsKey(targetLCS)) {
                HashMap<String, JSONArray> tempMap = jsonDisplay.get(targetLCS);

                JSONArray jsonDisplays = null;
                // The list for the previous LCS wins. The none list applies when that LCS has no
                // list, and with neither, nothing is due.
                if (tempMap.containsKey(tempRefererLCS)) {
                    jsonDisplays = tempMap.get(tempRefererLCS);
                } else if (tempMap.containsKey("none")) {
                    jsonDisplays = tempMap.get("none");
                } else {
                    return false;
                }

                for (int i = 0; i < jsonDisplays.length(); i++) {
                    int sno = jsonDisplays.getInt(i);
                    if (jsonPopup.containsKey(sno)) {
                        JSONObject popupSub = jsonPopup.get(sno);

                        long resetTime = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").getLong("popupbanner_" + sno);
                        Calendar cal = Calendar.getInstance();
                        long nowTime = cal.getTimeInMillis();

                        boolean visiblePopup = JSONUtil.getBoolean(popupSub, "repeat", "Y", false);

                        // Due when the saved time is 0, treated as never shown, or when repeat is
                        // Y and the saved reset time has passed; without repeat Y, a popup is not
                        // due again once a time is saved.
                        if (resetTime == 0 || (visiblePopup && nowTime > resetTime)) {
                            int type = JSONUtil.get(popupSub, "type", -1);
                            switch (type) {
                                case 0:// webview
                                case 1:// image
                                    return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses an empty LCS, which only matches an lcs_index entry whose display_lcs is empty.
     */
    public boolean visiblePopup(Activity activity) {
        return visiblePopup(activity, "");
    }

    /**
     * Shows on the current top activity; returns false when there is none.
     */
    public boolean visiblePopup(String targetLCS) {
        try {
            Activity activity = BaseActivity.getTopActivity();
            if (activity != null) {
                return visiblePopup(BaseActivity.getTopActivity(), targetLCS);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean visiblePopup(Activity activity, String targetLCS) {
        try {
            if (targetLCS.contains("client://")) {
                targetLCS = targetLCS.replaceFirst("client://", "");
            }

            du.v("#POPUP###visiblePopup_current/referer", targetLCS, refererLCS);

            if (targetLCS.equals(refererLCS)) {
                return false;
            }

            String tempRefererLCS = refererLCS;
            // Recorded before the lookup, so the next call treats this LCS as its referer even
            // when nothing is shown here.
            refererLCS = targetLCS;

            if (jsonDisplay.containsKey(targetLCS)) {
                HashMap<String, JSONArray> tempMap = jsonDisplay.get(targetLCS);

                JSONArray jsonDisplays = null;
                if (tempMap.containsKey(tempRefererLCS)) {
                    jsonDisplays = tempMap.get(tempRefererLCS);
                } else if (tempMap.containsKey("none")) {
                    jsonDisplays = tempMap.get("none");
                } else {
                    return false;
                }

                // Tries each listed sno in order and stops at the first one actually shown.
                for (int i = 0; i < jsonDisplays.length(); i++) {
                    int sno = jsonDisplays.getInt(i);
                    boolean visiblePopup =  visiblePopup(activity, sno);
                    if (visiblePopup) {
                        return visiblePopup;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean visiblePopup(int sno) {
        try {
            Activity activity = BaseActivity.getTopActivity();
            if (activity != null) {
                return visiblePopup(BaseActivity.getTopActivity(), sno);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Shows popup sno if it is due and saves its next reset time. Returns false when the sno is
     * unknown, not due, or of a type other than 0 or 1.
     */
    public boolean visiblePopup(final Activity activity, int sno) {
        try {

            du.v("#POPUP###visiblePopup_sno", sno, jsonPopup.containsKey(sno));

            if (jsonPopup.containsKey(sno)) {
                JSONObject popupSub = jsonPopup.get(sno);

                long resetTime = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").getLong("popupbanner_" + sno);
                Calendar cal = Calendar.getInstance();
                long nowTime = cal.getTimeInMillis();

                boolean repeatPopup = JSONUtil.getBoolean(popupSub, "repeat", "Y", false);

                du.v("#POPUP###visiblePopup_visible", repeatPopup && nowTime > resetTime);

                if (resetTime == 0 || (repeatPopup && nowTime > resetTime)) {// 最初起動
                    String reset = JSONUtil.get(popupSub, "reset", "");
                    int type = JSONUtil.get(popupSub, "type", -1);
                    String img_url = JSONUtil.get(popupSub, "display_url", "");

                    du.v("#POPUP###visiblePopup_info", reset, type, img_url);

                    switch (type) {
                        case 0:// webview
                            String title = JSONUtil.get(popupSub, "title", "");
                            // Type 0 opens display_url in a web view inside PopupActivity, passing
                            // title.
                            PopupActivity.startActivity(activity, title, WebViewDialogFragment.newInstance(img_url, true), false, true);
                            // The reset time is recorded only after the popup has been started.
                            return registPopupTime(reset, sno);
                        case 1:// image
                            // Type 1 opens BannerActivity with request code 1, passing sno as a
                            // string along with display_url and link_url.
                            Intent i = new Intent(activity, BannerActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.putExtra("sno", sno + "");
                            i.putExtra("display_url", img_url);
                            i.putExtra("link_url", JSONUtil.get(popupSub, "link_url", ""));
                            activity.startActivityForResult(i, 1);
                            return registPopupTime(reset, sno);
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}

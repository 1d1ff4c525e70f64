/*
 * Holds static state shared across the store's book detail screens: the open ContentReader, its
 * content path list and the vertical reading flag. It also provides a helper that releases the
 * reader and the path list, and one that classifies a tap by the screen edge it falls on.
 */
package jp.drasavia.ui.store;

import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import jp.velvaro.mdbooks.io.ContentReader;

/**
 * 本棚で読み込む本の詳細画面表示用データ
 */

public class StoreCommonData {
    /** シングルタップ時の範囲設定 */
    public static final float STATE_SINGLE_TAP_AREA = 0.25f;

    /** シングルタップ時の状態 */
    public static final int STATE_SINGLE_TAP_NONE = 0;
    /**
     * Return codes of getDerection; 0 (NONE) means the tap fell in the middle area or in a corner.
     */
    public static final int STATE_SINGLE_TAP_TOP = 10;
    public static final int STATE_SINGLE_TAP_BOTTOM = 11;
    public static final int STATE_SINGLE_TAP_LEFT = 12;
    public static final int STATE_SINGLE_TAP_RIGHT = 13;

    /** EpubReader */
    public static ContentReader reader = null;
    public static ArrayList<String> mArrItemEpubPath = null;
    /** 縦読みモード */
    public static boolean mIsVerticalMode = false;

    /**
     * 保持しているepubのリーダーとコンテントパスリストを破棄する
     */
    public static void destory(){
        if(mArrItemEpubPath != null){
            mArrItemEpubPath.clear();
            mArrItemEpubPath = null;
        }
        try {
            // The listener is cleared before close and the field is nulled only after close
            // returns; if close throws, the catch swallows it and reader keeps its old value.
            if(reader != null){
                reader.setListener(null);
                reader.close();
                reader = null;
            }
        } catch (Exception e) {
        }
        if(mArrItemEpubPath != null){
            mArrItemEpubPath.clear();
            mArrItemEpubPath = null;
        }
    }

    /**
     *  イベント発生位置の取得
     */
    public static int getDerection(MotionEvent e, float width, float height) {
        // Edge zones are the outer 25% of each dimension. With width 1000, x < 250 is LEFT (12)
        // and x > 750 is RIGHT (13), while x of exactly 250 or 750 is neither.
        int derection = 0;
        try {
	        int state_horizontal = 0;
	        float x = e.getX();
	        float left_width = width * STATE_SINGLE_TAP_AREA;
	        float right_width = width - (width * STATE_SINGLE_TAP_AREA);
	        if (x < left_width) {
	            state_horizontal = StoreCommonData.STATE_SINGLE_TAP_LEFT;
	        } else if (x > right_width) {
	            state_horizontal = StoreCommonData.STATE_SINGLE_TAP_RIGHT;
	        }
	
	        int state_vertical = 0;
	        float y = e.getY();
	        float top_height = height * STATE_SINGLE_TAP_AREA;
	        float bottom_width = height - (height * STATE_SINGLE_TAP_AREA);
	        if (y < top_height) {
	            state_vertical = StoreCommonData.STATE_SINGLE_TAP_TOP;
	        } else if (y > bottom_width) {
	            state_vertical = StoreCommonData.STATE_SINGLE_TAP_BOTTOM;
	        }
	
	        // A tap in a corner matches both axes and both are reset to 0. On a 1000 x 2000 view,
	        // (100, 100) returns NONE while (100, 1000) returns LEFT.
	        if (state_vertical != 0 && state_horizontal != 0) {
	            state_horizontal = 0;
	            state_vertical = state_horizontal;
	        }
	
	        if (state_vertical != 0) {
	            derection = state_vertical;
	        } else if (state_horizontal != 0) {
	            derection = state_horizontal;
	        }
        } catch (Exception e2) {
        	ThrowableExtension.printStackTrace(e2);
        }
        return derection;
    }
}

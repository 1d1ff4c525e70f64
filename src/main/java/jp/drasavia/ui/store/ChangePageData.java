/*
 * Carries one page change: typeAt says whether the view pager or the seek bar caused it, position
 * is the page, and trans is set on the event sent once a drag settles.
 */
package jp.drasavia.ui.store;

public class ChangePageData {
    public static final int TYPE_AT_VIEWPAGER = 1;
    public static final int TYPE_AT_SEEKBAR = 2;

    public int typeAt = 0;
    public int position = 0;
    public boolean trans = false;

    public ChangePageData(int _typeAt, int _position){
        typeAt = _typeAt;
        position = _position;
    }

    public void setTrans(boolean t){
        trans = t;
    }
}

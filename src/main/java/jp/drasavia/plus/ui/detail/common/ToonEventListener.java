/*
 * Callbacks for a scrolling detail view: top or bottom reached, scroll changes, single taps, raw
 * touches, and menu show or hide.
 */
package jp.drasavia.plus.ui.detail.common;

import android.view.MotionEvent;

public interface ToonEventListener {

    public void onBottom();

    public void onTop();

    public void onScrollChanged();

    public void onSingleTap();

    public void touchEvent(MotionEvent event);

    public void onMenuShow(boolean isAutoCloseMenuPieSection);

    public void onMenuShow();

    public void onMenuHide();
}

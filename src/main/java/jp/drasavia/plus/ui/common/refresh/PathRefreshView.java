/*
 * Pull-to-refresh indicator that draws an SVG path in proportion to pull progress. Once refreshing
 * starts, it plays the full path animation with the listeners given to the constructor. refreshing
 * sets a flag that stops pullProgress from changing the drawn percentage, and only reset clears
 * it, so reset must come before the next pull can show progress. pullToRefresh and
 * releaseToRefresh have no effect here.
 */
package jp.drasavia.plus.ui.common.refresh;

import android.content.Context;
import android.support.annotation.RawRes;
import android.view.animation.AccelerateDecelerateInterpolator;

import jp.drasavia.plus.ui.common.view.PathView;

/**
 * path 애니메이션 그리기
 */
public class PathRefreshView extends PathView implements IRefreshStatus {
    
    private boolean mHasTriggeredRefresh;
    private PathView.AnimatorBuilder.ListenerStart mAnimationListenerStart = null;
    private PathView.AnimatorBuilder.ListenerEnd mAnimationListenerEnd = null;
    private int mResIdSvgImage;
    private float mPathWidth = 0.f;

    /**
     * The duration of the refreshing animation in milliseconds.
     */
    private static final int ANIMATION_DURATION = 400;
    
    
    public PathRefreshView(
            Context context
            , @RawRes int svg_image
            , float path_width
            , PathView.AnimatorBuilder.ListenerStart listenerStart
            , PathView.AnimatorBuilder.ListenerEnd listenerEnd) {
        super(context);

        mAnimationListenerStart = listenerStart;
        mAnimationListenerEnd = listenerEnd;
        mResIdSvgImage = svg_image;
        mPathWidth = path_width;
        // Must run after the fields are assigned, since init reads the resource id and path width
        // from them.
        init();
    }

    private void init() {
        setSvgResource(mResIdSvgImage);
        setForcePathWidth(mPathWidth);
        useNaturalColors();
    }

    @Override
    public void reset() {
        mHasTriggeredRefresh = false;
    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void releaseToRefresh() {

    }

    @Override
    public void refreshing() {
        mHasTriggeredRefresh = true;
            
        getPathAnimator()
            .delay(0)
            .duration(ANIMATION_DURATION)
            .listenerStart(mAnimationListenerStart)
            .listenerEnd(mAnimationListenerEnd)
            .interpolator(new AccelerateDecelerateInterpolator())
            .start();
    }

    @Override
    public void pullProgress(float pullDistance, float pullProgress) {
        if (!mHasTriggeredRefresh) {
            // Capped at 1 so that pulling past the trigger distance draws the whole path rather
            // than overshooting.
            float swipeProgress  = Math.min(1f, pullProgress);
            this.setPercentage(swipeProgress);
        }
    }

}

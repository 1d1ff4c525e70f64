package jp.drasavia.plus.ui.common.refresh;

/**
 * Callbacks a refresh indicator receives as a pull moves through its states. reset() begins a new
 * cycle.
 */
public interface IRefreshStatus {
    /**
     * 新状态重置
     */
    void reset();

    /**
     * 更新状态
     */
    void pullToRefresh();

    /**
     * 释放状态刷新
     */
    void releaseToRefresh();

    /**
     * 刷新
     */
    void refreshing();

    /**
     * Pull progress
     *
     * @param pullDistance pull distance
     * @param pullProgress pull progress (0~1)
     */
    void pullProgress(float pullDistance, float pullProgress);

}

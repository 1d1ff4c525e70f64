package jp.drasavia.plus.ui.common.refresh;

/**
 * Maps a raw drag distance to the distance the refresh indicator moves. Implementations decide how
 * much the pull resists past the threshold.
 */
public interface IDragDistanceConverter {
    /**
     * Converts the raw scroll distance into a dampened distance.
     *
     * @param scrollDistance The distance the user has dragged
     * @param refreshDistance The maximum distance that can be scrolled before triggering a
     *                          refresh
     * @return The converted value
     */
    float convert(float scrollDistance, float refreshDistance);
}

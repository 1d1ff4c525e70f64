/*
 * Damps a drag distance so that it is linear up to refreshDistance; past that, extra travel grows
 * ever more slowly and is capped at twice refreshDistance.
 */
package jp.drasavia.plus.ui.common.refresh;

public class MaterialDragDistanceConverter implements IDragDistanceConverter {
    @Override
    public float convert(float scrollDistance, float refreshDistance) {
        float dragPercent = Math.min(1f,
            Math.abs(scrollDistance / refreshDistance));
        float slingshotDist = refreshDistance;
        float extraOS = Math.abs(scrollDistance) - slingshotDist;
        // Example with refreshDistance 100 and scroll 150: the excess of 50 gives 0.5, tension is
        // (0.125 - 0.015625) * 2 = 0.21875, extra travel is 43.75, and the result is 143 after
        // truncation.
        float tensionSlingshotPercent = Math
            .max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
        float tensionPercent = (float) 
            ((tensionSlingshotPercent / 4) - Math.pow(
                (tensionSlingshotPercent / 4),
                2)) * 2f;
        float extraMove = slingshotDist * tensionPercent * 2;
        int convertY = (int) ((slingshotDist * dragPercent) + extraMove);

        return convertY;
    }
}

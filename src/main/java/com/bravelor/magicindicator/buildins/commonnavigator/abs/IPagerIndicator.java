package com.bravelor.magicindicator.buildins.commonnavigator.abs;

/**
 * The mark under the selected title. Implementations are Views laid over the whole title strip.
 */
public interface IPagerIndicator {
    /**
     * The selection window, in the strip's coordinates. While the selection moves it lies
     * between two titles; position is the title it is moving to.
     */
    void onWindowChanged(float left, float right, int position);
}

package com.bravelor.magicindicator.buildins.commonnavigator.abs;

/**
 * One title of the strip. Implementations are Views.
 */
public interface IPagerTitleView {
    /**
     * The part of this title, in its own coordinates, that the selection window covers. An empty
     * range (left >= right) means not selected.
     */
    void onClipChanged(float left, float right);
}

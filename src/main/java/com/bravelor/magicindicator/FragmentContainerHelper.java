package com.bravelor.magicindicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the selection of attached MagicIndicators for a screen that switches its content itself,
 * without a ViewPager.
 */
public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public void handlePageSelected(int position) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(position);
        }
    }
}

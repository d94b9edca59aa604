// Stand-in for the BottomNavigationViewEx library (not served): the design library's
// BottomNavigationView with the settings the app calls; a, b and c return the view and change nothing.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx a(boolean enable) {
        return this;
    }

    public BottomNavigationViewEx b(boolean enable) {
        return this;
    }

    public BottomNavigationViewEx c(boolean enable) {
        return this;
    }

    public BottomNavigationViewEx setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        return this;
    }

    /** width and height in dp; the design library draws square icons */
    public BottomNavigationViewEx setIconSize(float width, float height) {
        setItemIconSize(dpToPx(Math.max(width, height)));
        return this;
    }

    /** the top margin of every item's icon, in dp */
    public BottomNavigationViewEx setIconsMarginTop(int marginTop) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View icon = menuView.getChildAt(i).findViewById(android.support.design.R.id.icon);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            params.topMargin = dpToPx(marginTop);
            icon.setLayoutParams(params);
        }
        return this;
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}

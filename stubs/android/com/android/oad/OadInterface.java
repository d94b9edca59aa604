// Stand-in for the OAD ad platform's splash session (not served): its ad view, its display time and its end.
package com.android.oad;

import android.view.View;

public interface OadInterface {

    View findView(String pkgName);

    /** How long the splash is shown, in ms. */
    long getLongValue(String pkgName);

    /** Ends the session: the ad sends no more calls. */
    void setValue(String pkgName);
}

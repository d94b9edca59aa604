/*
 * Gives the Robolectric tests of the app's money screens shared helpers for opening and reading
 * them. A test opens a screen with open or mainTab, follows each start request the screen makes
 * with next, and reads what it shows through text, rows, billRows and page. Every start builds the
 * activity through setup and then calls settle, so a helper returns only after that wait has run.
 * Before each test, phone calls Device.realPhone.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.ypai.Device;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.ViewPagerAdapter;
import com.bravelor.ypai.http.TaskTestBase;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.view.PullDownView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The money screens (tasks, me, wallet, bills, invites) used on the phone, the server answering. */
public abstract class WalletScreensBase extends TaskTestBase {

    @Before
    public void phone() {
        Device.realPhone();
    }

    /**
     * Delegates to AccountScreensTest.settle, so these screens and the account screens wait in one
     * way.
     */
    protected static void settle() throws InterruptedException {
        AccountScreensTest.settle();
    }

    protected static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // A null intent lets Robolectric build a default intent for the class.
        return start(screen, null);
    }

    /** Starts, as the system does, the activity that this one asked for. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        // getNextStartedActivity removes and returns the oldest recorded start request. If the
        // screen asked for another class, the assertion fails; if it asked for none, getComponent
        // throws on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible before settle waits on the
        // screen's own work.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static MainActivity mainTab(int item) throws InterruptedException {
        MainActivity main = open(MainActivity.class);
        // The item is a tab control on MainActivity, clicked through its own listener as a tap
        // would be.
        main.findViewById(item).performClick();
        settle();
        return main;
    }

    protected static Object page(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The adapter's item at the pager's current index is the page now in front.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the given views in each row that the PullDownView's list shows. */
    protected static List<String> rows(Activity screen, int list, int... ids) {
        ListView rows = ((PullDownView) screen.findViewById(list)).getListView();
        List<String> texts = new ArrayList<>();
        // Only rows the ListView has laid out as children are read, so rows scrolled out of sight
        // are not included.
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int id : ids) {
                // A row lacking one of the ids adds nothing for it. With two ids and both views
                // present, each row adds two entries in the order of ids.
                if (rows.getChildAt(i).findViewById(id) != null) {
                    texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
                }
            }
        }
        return texts;
    }

    protected static List<String> billRows(Activity bills) {
        // Where both views are present in every row, the list alternates user text and money text.
        return rows(bills, R.id.bill_item_view, R.id.item_tx_user, R.id.item_tx_usermoney);
    }
}

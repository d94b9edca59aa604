/*
 * Checks the bills screen of a newly verified user. It opens on today's date with the two rewards
 * from the sign-up steps. A day is then tapped in the calendar dialog, and that dialog's result is
 * handed back to the bills screen. After that, the screen shows the picked day with a zero sum and
 * no rows.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.bravelor.ypai.R;
import com.bravelor.ypai.http.task.AutonymTask;
import com.bravelor.ypai.http.task.RegistTask;
import com.bravelor.ypai.ui.activity.KalendarDialogActivity;
import com.bravelor.ypai.ui.activity.NotecaseActivity;
import com.bravelor.ypai.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotecaseActivityTest extends WalletScreensBase {

    @Test
    public void showsTodaysBillsThenTheDayPickedInTheCalendar() throws Exception {
        newUser();
        call(r -> new RegistTask(context, false, r::accept));
        call(r -> new AutonymTask(context, false, r::accept), "张三");
        NotecaseActivity bills = open(NotecaseActivity.class);
        assertEquals(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), text(bills, R.id.notecase_date));
        // The 500.0 gift plus the 200.0 verification reward give 700.0.
        assertEquals("700.0", text(bills, R.id.notecase_sum_money));
        assertEquals("[任务奖励：实名认证, 200.0金, 新人礼包, 500.0金]", billRows(bills).toString());

        bills.findViewById(R.id.ild_notecase).findViewById(R.id.img_menology).performClick();
        KalendarDialogActivity calendar = next(bills, KalendarDialogActivity.class);
        // It opens on 2018年9月: a 48dp title row, a 32dp week row, then 44dp rows; the 12th is in row 2, column 3.
        View days = calendar.findViewById(R.id.cal);
        // Column 3 of 7 has its centre at 3.5/7 of the width. Row 2 has its centre at 48 + 32 + 44
        // × 2.5 = 190 dp, which the display density turns into pixels.
        float x = days.getWidth() * 3.5f / 7, y = (48 + 32 + 44 * 2.5f) * days.getResources().getDisplayMetrics().density;
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric does not carry a result between screens. So the calendar's result code and
        // intent are delivered to the bills screen by hand, against the intent that screen started
        // for a result.
        shadowOf(bills).receiveResult(shadowOf(bills).getNextStartedActivityForResult().intent,
                shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        settle();

        assertEquals("2018-09-12", text(bills, R.id.notecase_date));
        assertEquals("0.0", text(bills, R.id.notecase_sum_money));
        assertEquals("[]", billRows(bills).toString());
    }
}

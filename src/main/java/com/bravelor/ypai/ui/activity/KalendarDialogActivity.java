/*
 * Shows a CustomCalendar as a picker screen filled with a fixed list of sample tasks, one TaskDay
 * for each day from 1 to 31. Switching months moves the calendar, then reapplies the same list on
 * the UI thread after a one-second pause on a background thread. Tapping a day returns the tapped
 * month string to the caller as a result and closes the screen.
 */
package com.bravelor.ypai.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravelor.ypai.R;
import com.bravelor.ypai.view.CustomCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KalendarDialogActivity extends Activity {

    private CustomCalendar calendar;
    private Context context;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalendar);

        calendar = (CustomCalendar) findViewById(R.id.cal);
        context = this;
        //多个可看任务
        final List<TaskDay> tasks=new ArrayList<>();
        tasks.add(new TaskDay(1,2,2));
        tasks.add(new TaskDay(2,1,2));
        tasks.add(new TaskDay(3,0,2));
        tasks.add(new TaskDay(4,2,2));
        tasks.add(new TaskDay(5,2,2));
        tasks.add(new TaskDay(6,2,2));
        tasks.add(new TaskDay(7,2,2));

        tasks.add(new TaskDay(8,0,2));
        tasks.add(new TaskDay(9,1,2));
        tasks.add(new TaskDay(10,2,2));
        tasks.add(new TaskDay(11,5,2));
        tasks.add(new TaskDay(12,2,2));
        tasks.add(new TaskDay(13,2,2));
        tasks.add(new TaskDay(14,3,2));

        tasks.add(new TaskDay(15,2,2));
        tasks.add(new TaskDay(16,1,2));
        tasks.add(new TaskDay(17,0,2));
        tasks.add(new TaskDay(18,2,2));
        tasks.add(new TaskDay(19,2,2));
        tasks.add(new TaskDay(20,0,2));
        tasks.add(new TaskDay(21,2,2));

        tasks.add(new TaskDay(22,1,2));
        tasks.add(new TaskDay(23,2,0));
        tasks.add(new TaskDay(24,0,2));
        tasks.add(new TaskDay(25,2,2));
        tasks.add(new TaskDay(26,2,2));
        tasks.add(new TaskDay(27,2,2));
        tasks.add(new TaskDay(28,2,2));

        tasks.add(new TaskDay(29,2,2));
        tasks.add(new TaskDay(30,2,2));
        tasks.add(new TaskDay(31,2,2));
        // This first call also sets the month label. The later calls in the month handlers pass
        // only the task list, so the label set here is not repeated.
        calendar.setRenwu("2018年9月",tasks);
        calendar.setOnClickListener(new CustomCalendar.OnCalendarClickListener() {
            @Override
            public void onPreviousMonth() {
                // changeMonth runs first so the calendar has moved before the delayed setRenwu
                // refills it with the tasks.
                calendar.changeMonth(-1);
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    calendar.setRenwu(tasks);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }

            @Override
            public void onMonthClick(int year, String month) {

            }

            @Override
            public void onDateSelected(String YearMonth, Date downDate) {


            }

            @Override
            public void onNextMonth() {
               // Mirrors onPreviousMonth with a step of +1, followed by the same delayed refill.
               calendar.changeMonth( 1);
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    calendar.setRenwu(tasks);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }.start();

            }

            @Override
            public void onDayClick(int day, String month, Object dayTask) {
                // Only the trimmed month string goes back, under key_data with RESULT_OK. The day
                // number and dayTask are not included.
                Intent intent = new Intent()
                        .putExtra("key_data", month.trim());
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * The constructor order is (day, status, total), which differs from the field order. For
     * example, new TaskDay(11, 5, 2) gives day 11, status 5 and total 2.
     */
    public class TaskDay{
        public int day; //日期
        public int total;
        public int status;

        public TaskDay(int day,int status,int total){
            this.day = day;
            this.total = total;
            this.status = status;
        }
    }
}

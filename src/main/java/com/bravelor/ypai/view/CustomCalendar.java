/*
 * The shown month is a Calendar pinned to day 1, and layout, drawing and hit-testing all derive
 * from it. firstColumn and rowCount size the grid, onMeasure turns the rows into a height, onDraw
 * puts each day in cell firstColumn + day - 1, and onTouchEvent inverts that mapping. setRenwu and
 * changeMonth both replace the task list and request layout as well as a redraw, because a new
 * month can have a different row count. A day's mark comes from a linear search of the task list.
 */
package com.bravelor.ypai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bravelor.ypai.ui.activity.KalendarDialogActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month calendar drawn on one canvas: a title row "‹ 2018年9月 ›", the week days, and the days
 * of the month, each marked with its task state. Taps go to an OnCalendarClickListener; the
 * arrows only report, and the listener moves the month with changeMonth.
 */
public class CustomCalendar extends View {

    public interface OnCalendarClickListener {
        void onPreviousMonth();

        void onMonthClick(int year, String month);

        void onDateSelected(String yearMonth, Date date);

        void onNextMonth();

        /**
         * @param month   the tapped date as "2018年9月12"
         * @param dayTask the KalendarDialogActivity.TaskDay of that day, or null
         */
        void onDayClick(int day, String month, Object dayTask);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Staying on day 1 keeps DAY_OF_WEEK equal to the first column's weekday. It also means
     * add(MONTH) never clamps, as Jan 31 plus one month would.
     */
    private final Calendar month = Calendar.getInstance(); // 当前显示月份的1号
    /**
     * Never null: both setters replace it with an empty list rather than null.
     */
    private List<KalendarDialogActivity.TaskDay> tasks = new ArrayList<>();
    private OnCalendarClickListener listener;

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint weekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float titleHeight;
    private final float weekHeight;
    private final float markRadius;

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Converted to pixels once, so later density changes are not picked up.
        titleHeight = dp(48);
        weekHeight = dp(32);
        markRadius = dp(3);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(sp(17));
        titlePaint.setColor(Color.parseColor("#333333"));
        weekPaint.setTextAlign(Paint.Align.CENTER);
        weekPaint.setTextSize(sp(13));
        weekPaint.setColor(Color.parseColor("#999999"));
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(sp(15));
        dayPaint.setColor(Color.parseColor("#333333"));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the month named by the label, e.g. "2018年9月", with its task days.
     */
    public void setRenwu(String monthLabel, List<KalendarDialogActivity.TaskDay> tasks) {
        // "2018年9月" becomes "2018年9", then ["2018", "9"]. A label without 年 leaves one part and
        // throws ArrayIndexOutOfBoundsException; non-digits throw NumberFormatException.
        String[] parts = monthLabel.replace("月", "").split("年");
        // Calendar months are zero-based, so 9 becomes index 8.
        month.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1, 1);
        setRenwu(tasks);
    }

    /**
     * Task days of the month shown now.
     */
    public void setRenwu(List<KalendarDialogActivity.TaskDay> tasks) {
        // The caller's list is kept by reference.
        this.tasks = tasks != null ? tasks : new ArrayList<KalendarDialogActivity.TaskDay>();
        // Layout is requested as well as a redraw, since the row count, and so the height, can
        // change.
        requestLayout();
        invalidate();
    }

    /**
     * Moves the month by delta (-1 back, 1 forward). Its task days are gone until setRenwu.
     */
    public void changeMonth(int delta) {
        // add carries over the year: December plus 1 gives January of the next year.
        month.add(Calendar.MONTH, delta);
        tasks = new ArrayList<>();
        requestLayout();
        invalidate();
    }

    public void setOnClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    private String monthLabel() {
        return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
    }

    /** Column of the 1st: 0 for Sunday. */
    private int firstColumn() {
        // Calendar.SUNDAY is 1, so Sunday gives 0 and Saturday gives 6, matching WEEK_DAYS.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int rowCount() {
        int cells = firstColumn() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Ceiling division: September 2018 starts on Saturday (6) and has 30 days, so 36 cells
        // give 6 rows.
        return (cells + 6) / 7;
    }

    private float cellWidth() {
        // Zero before the first layout, since getWidth is still 0.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float cellHeight() {
        // Only the width stretches with the view; each row is a fixed 44dp.
        return dp(44);
    }

    private KalendarDialogActivity.TaskDay taskOf(int day) {
        for (KalendarDialogActivity.TaskDay task : tasks) {
            // The first entry for a day wins. Null entries are skipped.
            if (task != null && task.day == day) {
                return task;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec as given, while the height is built from rows, so a
        // six-row month is one row taller than a five-row one.
        int height = (int) (getPaddingTop() + titleHeight + weekHeight + rowCount() * cellHeight() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();

        // ascent is negative, so subtracting half of descent + ascent centres the glyphs
        // vertically on the row's middle.
        float titleBase = top + titleHeight / 2 - (titlePaint.descent() + titlePaint.ascent()) / 2;
        // The arrows sit in the centres of columns 0 and 6, the same columns that onTouchEvent
        // maps to previous and next.
        canvas.drawText("‹", left + cellWidth / 2, titleBase, titlePaint);
        canvas.drawText(monthLabel(), left + width / 2, titleBase, titlePaint);
        canvas.drawText("›", left + width - cellWidth / 2, titleBase, titlePaint);

        float weekBase = top + titleHeight + weekHeight / 2 - (weekPaint.descent() + weekPaint.ascent()) / 2;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], left + cellWidth * i + cellWidth / 2, weekBase, weekPaint);
        }

        float gridTop = top + titleHeight + weekHeight;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = firstColumn();
        for (int day = 1; day <= days; day++) {
            // E.g. with the 1st in column 6, day 2 falls in cell 7: column 0, row 1.
            int cell = first + day - 1;
            float cx = left + (cell % 7) * cellWidth + cellWidth / 2;
            float cellTop = gridTop + (cell / 7) * cellHeight;
            // The number sits at 42% of the cell height and the mark at 80%, so they do not
            // overlap.
            float dayBase = cellTop + cellHeight * 0.42f - (dayPaint.descent() + dayPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(day), cx, dayBase, dayPaint);
            drawMark(canvas, taskOf(day), cx, cellTop + cellHeight * 0.8f);
        }
    }

    /**
     * A day with tasks gets a dot: solid red when all are done, a red ring when some are, grey
     * when none are.
     */
    private void drawMark(Canvas canvas, KalendarDialogActivity.TaskDay task, float cx, float cy) {
        // A day with no entry or a non-positive total gets no mark.
        if (task == null || task.total <= 0) {
            return;
        }
        // A status above total also draws the solid mark.
        if (task.status >= task.total) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(Color.parseColor("#FF2F4A"));
        } else if (task.status > 0) {
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(dp(1));
            markPaint.setColor(Color.parseColor("#FF2F4A"));
        } else {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(Color.parseColor("#CCCCCC"));
        }
        canvas.drawCircle(cx, cy, markRadius, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming DOWN is what lets this view receive the matching UP.
            return true;
        }
        // Without a listener, or for other actions, the default View handling applies.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || listener == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() - getPaddingLeft();
        float y = event.getY() - getPaddingTop();
        float cellWidth = cellWidth();
        // Taps in the padding are consumed but do nothing.
        if (x < 0 || x >= cellWidth * 7 || y < 0) {
            return true;
        }
        int column = (int) (x / cellWidth);
        // The title row acts as three zones: column 0, column 6, and everything between.
        if (y < titleHeight) {
            if (column == 0) {
                listener.onPreviousMonth();
            } else if (column == 6) {
                listener.onNextMonth();
            } else {
                // The month is sent unpadded and one-based, e.g. "9".
                listener.onMonthClick(month.get(Calendar.YEAR), String.valueOf(month.get(Calendar.MONTH) + 1));
            }
            return true;
        }
        y -= titleHeight + weekHeight;
        // Taps on the week-day row end up here and are ignored.
        if (y < 0) {
            return true;
        }
        // The inverse of onDraw: row 1, column 0 with the 1st in column 6 gives 7 + 0 - 6 + 1 = 2.
        // Blank leading cells give values below 1, and cells after the last day give values past
        // the maximum.
        int day = (int) (y / cellHeight()) * 7 + column - firstColumn() + 1;
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        // A clone, so the shown month stays on day 1.
        Calendar date = (Calendar) month.clone();
        date.set(Calendar.DAY_OF_MONTH, day);
        // onDateSelected always fires before onDayClick. The label for onDayClick has the day
        // appended, e.g. "2018年9月12".
        listener.onDateSelected(monthLabel(), date.getTime());
        listener.onDayClick(day, monthLabel() + day, taskOf(day));
        return true;
    }
}

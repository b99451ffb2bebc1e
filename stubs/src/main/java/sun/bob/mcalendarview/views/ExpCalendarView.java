// A stand-in for the sun.bob mcalendarview calendar library, written for this project.
package sun.bob.mcalendarview.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import sun.bob.mcalendarview.CellConfig;
import sun.bob.mcalendarview.listeners.OnExpDateClickListener;
import sun.bob.mcalendarview.listeners.OnMonthScrollListener;
import sun.bob.mcalendarview.vo.DateData;

/**
 * A month calendar: a row of weekday names over one row of day cells per week. Each day cell
 * carries its DateData as tag. Today has blue bold digits, the tapped day a dark blue fill, marked
 * days a ring. A sideways swipe moves one month; shrink() keeps only one week row.
 */
public class ExpCalendarView extends ExpCalendarPlus {
    private static final int TODAY_COLOR = 0xFF33B5E5;
    private static final int SELECTED_COLOR = 0xFF2E4A66;
    private static final int MARK_COLOR = 0xFFFF9800;

    private final Set<DateData> marked = new HashSet<DateData>();
    private int markedStyle = 2;
    private DateData selected;
    private int position = -1;
    private OnExpDateClickListener dateClickListener;
    private OnMonthScrollListener monthScrollListener;
    private int touchSlop;
    private float downX;
    private float downY;

    public ExpCalendarView(Context context) {
        super(context);
        init();
    }

    public ExpCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Calendar now = Calendar.getInstance();
        CellConfig.ifMonth = true;
        show(now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
    }

    public ExpCalendarView setOnDateClickListener(OnExpDateClickListener listener) {
        dateClickListener = listener;
        return this;
    }

    public ExpCalendarView setOnMonthScrollListener(OnMonthScrollListener listener) {
        monthScrollListener = listener;
        return this;
    }

    /** Width in dp of the ring drawn round marked days. */
    public void setMarkedStyle(int style) {
        markedStyle = style;
        render();
    }

    public void markDate(int year, int month, int day) {
        if (marked.add(new DateData(year, month, day)) && position == year * 12 + month - 1) {
            render();
        }
    }

    /** Shows one week row of the month at CellConfig.Month2WeekPos. */
    public void shrink() {
        show(CellConfig.Month2WeekPos);
    }

    /** Shows the whole month at CellConfig.Week2MonthPos. */
    public void expand() {
        show(CellConfig.Week2MonthPos);
    }

    private void show(int newPosition) {
        boolean changed = position >= 0 && newPosition != position;
        position = newPosition;
        CellConfig.middlePosition = newPosition;
        render();
        if (changed && monthScrollListener != null) {
            monthScrollListener.onMonthChange(newPosition / 12, newPosition % 12 + 1);
        }
    }

    private void render() {
        removeAllViews();
        int year = position / 12;
        int month = position % 12 + 1;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int firstDay = c.getFirstDayOfWeek();
        int lead = (c.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // In week mode the row kept is that of the selected day, else today, else the first.
        Calendar now = Calendar.getInstance();
        DateData today = new DateData(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        DateData focus = selected;
        if (focus == null || focus.getYear() != year || focus.getMonth() != month) {
            focus = today;
        }
        int weekRow = focus.getYear() == year && focus.getMonth() == month
                ? (lead + focus.getDay() - 1) / 7 : 0;

        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout head = row();
        for (int i = 0; i < 7; i++) {
            head.addView(cell(names[(firstDay - 1 + i) % 7 + 1]));
        }
        addView(head);
        for (int r = 0; r * 7 < lead + days; r++) {
            if (!CellConfig.ifMonth && r != weekRow) {
                continue;
            }
            LinearLayout line = row();
            for (int i = 0; i < 7; i++) {
                int day = r * 7 + i - lead + 1;
                if (day < 1 || day > days) {
                    line.addView(cell(""));
                } else {
                    line.addView(dayCell(new DateData(year, month, day), today));
                }
            }
            addView(line);
        }
    }

    private LinearLayout row() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        return line;
    }

    private TextView cell(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, dp(6), 0, dp(6));
        t.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return t;
    }

    private TextView dayCell(final DateData date, DateData today) {
        TextView t = cell(String.valueOf(date.getDay()));
        t.setTag(date);
        if (date.equals(today)) {
            t.setTextColor(TODAY_COLOR);
            t.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (date.equals(selected) || marked.contains(date)) {
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            if (date.equals(selected)) {
                g.setColor(SELECTED_COLOR);
            }
            if (marked.contains(date)) {
                g.setStroke(dp(markedStyle), MARK_COLOR);
            }
            t.setBackground(g);
        }
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = date;
                if (dateClickListener != null) {
                    dateClickListener.onDateClick(v, date);
                }
                render();
            }
        });
        return t;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    // A drag that runs more sideways than up or down is taken from the day cells.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(e, touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = e.getX();
            downY = e.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (monthScrollListener != null && getWidth() > 0) {
                monthScrollListener.onMonthScroll((downX - e.getX()) / getWidth());
            }
            break;
        case MotionEvent.ACTION_UP:
            // Leftwards shows the next month, rightwards the previous one.
            if (isSwipe(e, Math.max(touchSlop, getWidth() / 6))) {
                show(position + (e.getX() < downX ? 1 : -1));
            }
            break;
        }
        return true;
    }

    private boolean isSwipe(MotionEvent e, float min) {
        float dx = Math.abs(e.getX() - downX);
        return dx > min && dx > Math.abs(e.getY() - downY);
    }
}

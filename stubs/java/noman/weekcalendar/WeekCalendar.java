// Stand-in for WeekCalendar: a strip of one week's days (arrows change the week); a tap selects and reports the day.
package noman.weekcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import noman.weekcalendar.listener.OnDateClickListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class WeekCalendar extends LinearLayout {

    private OnDateClickListener listener;
    private DateTime weekStart;
    private DateTime selected;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected = new DateTime().withTimeAtStartOfDay();
        weekStart = selected.withDayOfWeek(DateTimeConstants.MONDAY);
        // Weeks change by tapping the arrow cells here; the library moves between weeks by
        // swiping.
        addView(arrow("‹", -1));
        for (int i = 0; i < 7; i++) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, 16, 0, 16);
            final int index = i;
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = weekStart.plusDays(index);
                    show_week();
                    if (listener != null) listener.onDateClick(selected);
                }
            });
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(arrow("›", 1));
        show_week();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    private TextView arrow(String text, final int weeks) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(24);
        arrow.setPadding(24, 0, 24, 0);
        arrow.setGravity(Gravity.CENTER);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                weekStart = weekStart.plusWeeks(weeks);
                show_week();
            }
        });
        return arrow;
    }

    private void show_week() {
        for (int i = 0; i < 7; i++) {
            DateTime day = weekStart.plusDays(i);
            TextView cell = (TextView) getChildAt(i + 1);
            cell.setText(day.toString("EEE") + "\n" + day.getDayOfMonth());
            cell.setBackgroundColor(day.equals(selected) ? 0x33000000 : 0);
        }
    }
}

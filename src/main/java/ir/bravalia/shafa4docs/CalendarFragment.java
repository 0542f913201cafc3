/*
 * Shows one Iranian month as a grid of seven columns, Saturday first, and lets the user pick a
 * day. onCreateView reads month, year, position and today from the arguments, collects this
 * month's holidays from the parent CalendarActivity, and returns an empty container. Cells are
 * built only in populateDays, after the first layout gives the container a size. Each day cell
 * takes its 0-based day index as its view id, and the click listener, the preselection and
 * clearSelection find cells by that id. Picks are reported to the activity through onDaySelected.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.bravalia.shafa4docs.model.FreeTime;

import java.util.ArrayList;
import java.util.List;

// A fragment that represents a single month of Persian-calendar date
public class CalendarFragment extends Fragment {

    Context context;
    LinearLayout container;

    int cellHeight; // Height of each cell of days in current grid
    int cellWidth; // Width of each cell of days in current grid
    int gridHeight; // Height of whole table
    int gridWidth; // Width of whole table
    int cellSize; // Width or Height, whichever is less, of a cell

    int todayDay; // 1-based, 0 when no day is preselected

    int position;
    int month, year;

    int selectedDay = -1; // 0-based
    /**
     * Set in populateDays from remapWeekday for day 1 of the month; isHoliday and the column
     * placement read it.
     */
    int firstWeekdayOffset; // 1-based

    CalendarDate calendarDate = new CalendarDate(0, 0, 0);
    List<String> eventDayStrings = new ArrayList<>(); // "به فارسی زده شده"
    List<Integer> eventDayNumbers = new ArrayList<>(); // 1-based

    View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id is the 0-based day index set in populateDays. This listener does not reset
            // the previously selected cell; clearSelection does that.
            int clicked = view.getId();
            if (!isHoliday(clicked)) {
                CalendarActivity parent = (CalendarActivity) getActivity();
                parent.onDaySelected(clicked + 1, month, year, position);
                selectedDay = clicked;
                FrameLayout container = (FrameLayout) view;
                View tv = container.getChildAt(0);
                tv.setBackground(getResources().getDrawable(R.drawable.selected_day_back));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        month = getArguments().getInt("month");
        position = getArguments().getInt("pos");
        year = getArguments().getInt("year");
        todayDay = getArguments().getInt("today");
        context = getContext();

        this.container = new LinearLayout(context);
        this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        getTableSize();

        // Each holiday entry must be year/month/day with numeric parts; any other form makes the
        // parsing here throw.
        for (String s : ((CalendarActivity) getActivity()).holidays) {
            String[] split = s.split("/");
            if (Integer.parseInt(split[0]) == year && Integer.parseInt(split[1]) == month) {
                eventDayNumbers.add(Integer.parseInt(split[2]));
            }
        }

        return this.container;
    }

    private void getTableSize() {
        container.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The grid has six rows of seven cells. cellSize, the smaller side, sizes
                        // the square day view.
                        gridHeight = container.getHeight();
                        gridWidth = container.getWidth();
                        cellHeight = gridHeight / 6;
                        cellWidth = gridWidth / 7;
                        cellSize = Math.min(cellWidth, cellHeight);

                        // Layout listeners fire on every layout pass; removing this one at once
                        // keeps populateDays from rebuilding the grid on later passes.
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        populateDays();
                    }
                });
    }

    public boolean isHoliday(int dayIndex) {
        // A day is a holiday if it is listed for this month or falls in the seventh column,
        // Friday. For a month starting on Tuesday (offset 4), dayIndex 3 gives (4 + 3 - 1) % 7 =
        // 6.
        return eventDayNumbers.contains(dayIndex + 1) || ((firstWeekdayOffset + dayIndex - 1) % 7) == 6;
    }

    public void populateDays() {
        // populateDays rebuilds the grid from scratch, so the old free days and views are cleared
        // first.
        eventDayStrings.clear();
        container.removeAllViews();

        for (FreeTime ft : ((CalendarActivity) getActivity()).getFreeTimes()) {
            if (ft.month == month && ft.year == year)
                eventDayStrings.add(PersianDigits.toPersianDigits("" + ft.day));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth, cellHeight);

        calendarDate.setIranian(year, month, 1);
        firstWeekdayOffset = calendarDate.remapWeekday(calendarDate.getWeekdayIndex());

        for (int i = 1; i <= 7; ++i) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            // Columns before day 1's column get one empty cell on top, so their days start in the
            // second row after day 1's row wraps.
            if (i < firstWeekdayOffset) { // push days to appropriate place
                View spacer = new View(context);
                spacer.setLayoutParams(lp);
                column.addView(spacer);
            }
            container.addView(column);
        }

        // 31 days for months 1 to 6, 30 for months 7 to 11, and 30 or 29 for month 12, depending
        // on isLeapYear.
        int daysInMonth = month <= 6 ? 31 : 30;
        if (!calendarDate.isLeapYear(year) && month == 12)
            daysInMonth = 29;

        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(cellSize - 8, cellSize - 8);
        tp.gravity = Gravity.CENTER;

        for (int j = 0; j <= daysInMonth - 1; j++) {
            FrameLayout dayContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.days_textview, null);
            // Click handling, clearSelection and the today lookup all find this cell by its id.
            dayContainer.setId(j);

            TextView aDay = dayContainer.findViewById(R.id.days_txt);
            aDay.setLayoutParams(tp);

            // With offset 4, day 1 goes to column index 3 and day 5 wraps to column 0.
            LinearLayout parentLayout = (LinearLayout) container.getChildAt((firstWeekdayOffset + j - 1) % 7);

            aDay.setText(PersianDigits.toPersianDigits("" + (j + 1)));
            dayContainer.setOnClickListener(dayClickListener);

            String text = aDay.getText().toString();
            if (eventDayStrings.contains(text)) {
                aDay.setBackground(getResources().getDrawable(R.drawable.days_with_free_time_back));
            }
            if (isHoliday(j)) {
                aDay.setTextColor(getResources().getColor(R.color.red));
            }
            parentLayout.addView(dayContainer, lp);
        }

        // todayDay is 1-based, so its cell id is todayDay - 1. The activity is told as if the user
        // had picked that day.
        if (todayDay != 0) {
            CalendarActivity parent = (CalendarActivity) getActivity();
            parent.onDaySelected(todayDay, month, year, position);
            FrameLayout day = getView().findViewById(
                    todayDay - 1);
            TextView tv = (TextView) day.getChildAt(0);
            tv.setBackground(getResources().getDrawable(R.drawable.selected_day_back));
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            selectedDay = todayDay - 1;
        }
    }

    public void clearSelection() {
        if (selectedDay != -1) {
            FrameLayout day = getView().findViewById(
                    selectedDay);
            TextView tv = (TextView) day.getChildAt(0);
            String text = tv.getText().toString();
            // Restores the free-time background if the day has one; otherwise it removes the
            // highlight.
            tv.setBackground(eventDayStrings.contains(text) ? getResources().getDrawable(R.drawable.days_with_free_time_back) : null);
            selectedDay = -1;
        }
    }
}

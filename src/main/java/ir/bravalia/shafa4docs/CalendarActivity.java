/*
 * Loading runs as a chain that onCreate starts: loadToday sets today's Iranian date, loadHolidays
 * fills holidays, loadNodes fills the clinic spinner, and the first loadFreeTimes builds the month
 * pages. After that, each page swipe, clinic change or RESULT_OK from a free-time screen calls
 * loadFreeTimes again, which refills freeTimes in place and redraws every page. onDaySelected
 * stores the picked day in the selected* fields, and refreshCalendar and dayAction read them from
 * there. A failed step offers a retry snackbar that reruns only that step, except the holiday
 * step, which moves on without holidays.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.bravalia.shafa4docs.adapters.FreeTimeAdapter;
import ir.bravalia.shafa4docs.adapters.NodeArrayAdapter;
import ir.bravalia.shafa4docs.model.Category;
import ir.bravalia.shafa4docs.model.FreeTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calendar of free times: one CalendarFragment page per month from today's month on, the
 * chosen clinic's free times of the month in view, the selected day's free times (read or edit
 * mode) and the screens that add, edit or cancel free times of that day and clinic.
 */
public class CalendarActivity extends AppCompatActivity {

    /**
     * Number of month pages, so the last page, monthAt(5), is five months after today's month; it
     * also sets the pager's offscreen limit.
     */
    static final int MONTHS_SHOWN = 6;

    /**
     * Iranian "year/month/day" strings; CalendarFragment reads them when its page is built.
     */
    public List<String> holidays = new ArrayList<>();
    /**
     * Kept in page order, so an index here equals the page position and the "pos" argument, which
     * lets loadFreeTimes look up a page by selectedPosition.
     */
    public List<CalendarFragment> calendarFragments = new ArrayList<>();
    /**
     * Holds only the chosen clinic's free times for the month in view. A reply that fails to parse
     * as an array leaves the previous list, while a bad item leaves the items parsed before it.
     */
    List<FreeTime> freeTimes = new ArrayList<>();
    /**
     * Clinics from getRelatedNodes, in spinner order; each one's timestamp holds the server id
     * that is sent as node_id and to getFreeTimesOfHpForDate.
     */
    ArrayList<Category> nodes = new ArrayList<>();
    /**
     * Starts at 0, which matches the spinner's first selection, so that selection does not trigger
     * a second load.
     */
    int nodeIndex = 0;
    int todayYear, todayMonth, todayDay;
    /**
     * A selectedPosition of -1 means no day has been picked yet; dayAction ignores button clicks
     * until a page reports a day.
     */
    int selectedYear, selectedMonth, selectedDay, selectedPosition = -1;

    ViewPager pager;
    Spinner nodeSpinner;
    TextView monthTitle, emptyText;
    RecyclerView dayRecycler;
    View readModeButton;
    FreeTimeAdapter dayAdapter;

    /**
     * Returns the live list that loadFreeTimes clears and refills, so a holder of it sees each
     * reload.
     */
    public List<FreeTime> getFreeTimes() {
        return freeTimes;
    }

    /**
     * Hides the soft keyboard of the given activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Iranian {year, month} of a page; page 0 is today's month.
     */
    int[] monthAt(int position) {
        // Works with a zero-based month count: todayMonth 11 and position 3 give month 13, which
        // is year todayYear + 1 and month 13 % 12 + 1 = 2.
        int month = todayMonth - 1 + position;
        return new int[]{todayYear + month / 12, month % 12 + 1};
    }

    /**
     * The snackbar stays until its action is pressed; the action shows the progress bar again and
     * reruns the failed step, which comes back here if it fails again.
     */
    private void showRetry(final Runnable retry) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("دوباره!", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                retry.run();
            }
        });
        snackbar.show();
    }

    public void onDaySelected(int day, int month, int year, int position) {
        // Clears the mark on every page, so only one day is marked across all the months.
        for (CalendarFragment fragment : calendarFragments) {
            fragment.clearSelection();
        }
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
        selectedPosition = position;
        refreshCalendar();
    }

    /**
     * Lists the selected day's free times from getFreeTimes(), in read mode.
     */
    public void refreshCalendar() {
        List<FreeTime> dayList = new ArrayList<>();
        for (FreeTime freeTime : freeTimes) {
            // Matches on the Iranian year, month and day that loadFreeTimes stored, so a day with
            // no free times gives an empty list and the empty text.
            if (freeTime.year == selectedYear && freeTime.month == selectedMonth && freeTime.day == selectedDay)
                dayList.add(freeTime);
        }
        // A new adapter for each day drops any edit mode. The edit callback ignores its values and
        // only switches the adapter to mode 1 and shows the button that returns it to mode 0.
        dayAdapter = new FreeTimeAdapter(dayList, this, new FreeTimeAdapter.OnFreeTimeEditListener() {
            @Override
            public void onEditFreeTime(long id, String timeOf, String timeTo, boolean status, int capacity, String description, int adapterPos) {
                dayAdapter.setMode(1);
                readModeButton.setVisibility(View.VISIBLE);
            }
        });
        dayRecycler.setAdapter(dayAdapter);
        emptyText.setVisibility(dayList.isEmpty() ? View.VISIBLE : View.GONE);
        // The new adapter starts in read mode, so the button that leaves edit mode is hidden.
        readModeButton.setVisibility(View.GONE);
    }

    /**
     * Runs once, from the first successful loadFreeTimes, so the pages are built after freeTimes
     * and holidays are filled. Only page 0 gets a nonzero "today", namely the day of the month.
     */
    private void buildPages() {
        for (int i = 0; i < MONTHS_SHOWN; i++) {
            int[] yearMonth = monthAt(i);
            Bundle args = new Bundle();
            args.putInt("year", yearMonth[0]);
            args.putInt("month", yearMonth[1]);
            args.putInt("pos", i);
            args.putInt("today", i == 0 ? todayDay : 0);
            CalendarFragment fragment = new CalendarFragment();
            fragment.setArguments(args);
            calendarFragments.add(fragment);
        }
        // Every page stays built, so all of them can be redrawn after a change.
        pager.setOffscreenPageLimit(MONTHS_SHOWN - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return calendarFragments.get(position);
            }

            @Override
            public int getCount() {
                return calendarFragments.size();
            }
        });
        // Sets the first title; the page-change listener sets the title for later pages.
        showMonthTitle(0);
    }

    private void showMonthTitle(int position) {
        int[] yearMonth = monthAt(position);
        // Month name followed by the year in Persian digits, from monthAt of the same position.
        monthTitle.setText(CalendarDate.persianMonthName(yearMonth[1]) + " " + PersianDigits.toPersianDigits(String.valueOf(yearMonth[0])));
    }

    /**
     * Loads the chosen clinic's free times of the month in view, then marks them on the pages.
     */
    void loadFreeTimes() {
        // Always asks for the month of the page in view; the request covers the whole month from
        // day 1 of that Iranian month.
        int[] yearMonth = monthAt(pager.getCurrentItem());
        PersianDate date = new PersianDate();
        date.setIranian(yearMonth[0], yearMonth[1], 1);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        ShafaDocApi.getFreeTimesOfHpForDate(this, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    JSONArray array = new JSONArray(result);
                    freeTimes.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        FreeTime freeTime = new FreeTime();
                        freeTime.id = item.getLong("id");
                        // Keeps the first five characters, the "HH:mm" that FreeTime holds, so the
                        // server time must be at least five characters long.
                        freeTime.timeOf = item.getString("ft_of_time").substring(0, 5);
                        freeTime.timeTo = item.getString("ft_to_time").substring(0, 5);
                        freeTime.capacity = item.getInt("ft_capacity");
                        freeTime.status = item.getBoolean("ft_status");
                        freeTime.description = item.getString("ft_description");
                        freeTime.reservationCount = item.getInt("res_count");
                        String ftDate = item.getString("ft_date");
                        // Reads ft_date by fixed positions as yyyy-MM-dd (year 0-4, month 5-7, day
                        // 8-10) and converts it with CalendarDate to the Iranian date that
                        // refreshCalendar filters on.
                        CalendarDate calendarDate = new CalendarDate(Integer.parseInt(ftDate.substring(0, 4)), Integer.parseInt(ftDate.substring(5, 7)), Integer.parseInt(ftDate.substring(8, 10)));
                        freeTime.year = calendarDate.getIranianYear();
                        freeTime.month = calendarDate.getIranianMonth();
                        freeTime.day = calendarDate.getIranianDay();
                        freeTimes.add(freeTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The first load has no adapter yet; buildPages creates pages that read the list
                // just filled, and the return skips the reselect because nothing was picked.
                if (pager.getAdapter() == null) {
                    buildPages();
                    return;
                }
                // Redrawing the pages selects today again; a day picked in the month in view is
                // picked again after it.
                int day = selectedDay, position = selectedPosition;
                for (CalendarFragment fragment : calendarFragments) {
                    fragment.populateDays();
                }
                // Only when the picked day's page is the one in view; otherwise, or with position
                // -1, the redraw's selection of today stays.
                if (position == pager.getCurrentItem()) {
                    // A day's view id is its day number minus one within its page, and the click
                    // goes through onDaySelected again, so the day list is rebuilt from the new
                    // data.
                    calendarFragments.get(position).getView().findViewById(day - 1).performClick();
                }
            }

            @Override
            public void onError(String error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadFreeTimes();
                    }
                });
            }
        }, nodes.get(nodeIndex).timestamp, date.getDay() + "-" + date.getMonth() + "-" + date.getYear());
    }

    private void loadNodes() {
        ShafaDocApi.getRelatedNodes(this, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // The shown name is type_caption and node_title separated by a space.
                        Category node = new Category(item.getString("type_caption") + " " + item.getString("node_title"), 0, "");
                        node.timestamp = item.getLong("id");
                        nodes.add(node);
                    }
                    // The drop-down rows are the same rows as the chosen one.
                    nodeSpinner.setAdapter(new NodeArrayAdapter(CalendarActivity.this, nodes) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            return getView(position, convertView, parent);
                        }
                    });
                    // loadFreeTimes reads nodes.get(nodeIndex), so it needs at least one clinic in
                    // the list.
                    loadFreeTimes();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadNodes();
                    }
                });
            }
        }, CredentialsLoader.getInstance().cachedValue);
    }

    /**
     * The month pages read the holidays when they are built, so they load first; without them the
     * calendar shows only Fridays as holidays.
     */
    private void loadHolidays() {
        ShafaDocApi.getHolidays(this, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        holidays.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Holidays parsed before a bad entry are kept; the chain goes on either way.
                loadNodes();
            }

            @Override
            public void onError(String error) {
                // A holiday failure does not block the calendar; it goes on with an empty holiday
                // list.
                loadNodes();
            }
        });
    }

    private void loadToday() {
        ShafaDocApi.getDateTime(this, new ResultCallback<String>() {
            @Override
            public void onResult(String data) {
                // Skips the first character and reads the year at positions 1-4, the month at 6-7
                // and the day at 9-10, then converts them to the Iranian date.
                CalendarDate today = new CalendarDate(Integer.parseInt(data.substring(1, 5)), Integer.parseInt(data.substring(6, 8)), Integer.parseInt(data.substring(9, 11)));
                todayYear = today.getIranianYear();
                todayMonth = today.getIranianMonth();
                todayDay = today.getIranianDay();
                // Today's month must be known before the pages are built, because monthAt reads
                // it.
                loadHolidays();
            }

            @Override
            public void onError(String error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadToday();
                    }
                });
            }
        });
    }

    /**
     * Opens a free-time screen for the selected day and clinic with the extras it reads.
     */
    private View.OnClickListener dayAction(final Class<? extends Activity> screen, final boolean isEdit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before a day is picked, because every screen needs a day.
                if (selectedPosition == -1)
                    return;
                Category node = nodes.get(nodeIndex);
                Intent intent = new Intent(CalendarActivity.this, screen);
                intent.putExtra("node_id", node.timestamp);
                intent.putExtra("node_name", node.name);
                intent.putExtra("year", selectedYear);
                intent.putExtra("month", selectedMonth);
                intent.putExtra("day", selectedDay);
                intent.putExtra("isEdit", isEdit);
                // Every screen uses request code 1, and onActivityResult does not check the code.
                startActivityForResult(intent, 1);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading brings in what the screen added, edited or cancelled, and loadFreeTimes picks
        // the selected day again if its month is in view.
        if (resultCode == RESULT_OK)
            loadFreeTimes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        pager = findViewById(R.id.calendar_pager);
        nodeSpinner = findViewById(R.id.node_spinner);
        monthTitle = findViewById(R.id.month_title);
        emptyText = findViewById(R.id.no_free_time_txt);
        readModeButton = findViewById(R.id.btn_read_mode);
        dayRecycler = findViewById(R.id.free_times_recycler);
        dayRecycler.setLayoutManager(new LinearLayoutManager(this));
        dayRecycler.setNestedScrollingEnabled(false);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each swipe reloads, because freeTimes only ever holds the month in view.
                showMonthTitle(position);
                loadFreeTimes();
            }
        });
        nodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips a reselect of the current clinic; a new clinic reloads the month in view.
                if (position != nodeIndex) {
                    nodeIndex = position;
                    loadFreeTimes();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        readModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is shown only after refreshCalendar has created dayAdapter, so it is
                // not null here.
                dayAdapter.setMode(0);
                readModeButton.setVisibility(View.GONE);
            }
        });
        // All five buttons send the same extras for the selected day and clinic; only "edit group"
        // sets isEdit to true.
        findViewById(R.id.btn_add_free_time).setOnClickListener(dayAction(AddFreeTime.class, false));
        findViewById(R.id.btn_add_group).setOnClickListener(dayAction(AddFreeTimeGroup.class, false));
        findViewById(R.id.btn_edit_group).setOnClickListener(dayAction(AddFreeTimeGroup.class, true));
        findViewById(R.id.btn_cancel_group).setOnClickListener(dayAction(DeleteFreeTimeGroupActivity.class, false));
        findViewById(R.id.btn_month_logs).setOnClickListener(dayAction(MonthLogsActivity.class, false));

        // Starts the loading chain; nothing else loads until today's date arrives.
        loadToday();
    }
}

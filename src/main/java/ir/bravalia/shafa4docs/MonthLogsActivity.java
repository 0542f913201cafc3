/*
 * Screen showing one provider node's time slots for a chosen Iranian month. onCreate binds views,
 * asks the server for today's date to fill a year spinner centred on the current Iranian year, and
 * loads the doctor's name and avatar. Picking a month turns day 1 of that month into a
 * day-month-year string, and fetchLogs sends it with nodeId. LogsResponseCallback writes into
 * dayItems, allItems and the totals here, reads the current-date fields, then calls updateSummary.
 * While a month is shown the grid and year spinner are hidden; tapping the month card brings them
 * back.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import com.jaredrummler.materialspinner.MaterialSpinner;

import ir.bravalia.shafa4docs.adapters.MonthLogsAdapter;
import ir.bravalia.shafa4docs.adapters.MonthSelectAdapter;
import ir.bravalia.shafa4docs.decoration.SpaceItemDecoration;
import ir.bravalia.shafa4docs.model.ReservationDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthLogsActivity extends AppCompatActivity {

    String clinicNameExtra;
    long nodeId;
    /**
     * Names run from the twelfth Iranian month down to the first. A clicked grid index i means
     * month 12 - i, so index 0 is month 12 and index 11 is month 1.
     */
    String[] monthNames = new String[]{"اسفند", "بهمن", "دی", "آذر", "آبان", "مهر", "شهریور", "مرداد", "تیر", "خرداد", "اردیبهشت", "فروردین"};
    /**
     * Today's Iranian date, set by loadCalendar's reply; they stay 0 until it arrives.
     * LogsResponseCallback compares slot dates against them to mark slots expired.
     */
    int currentYear, currentMonth, currentDay;
    int selectedYear, selectedDay;
    /**
     * Summed by LogsResponseCallback over every slot and reset to zero on each month click;
     * updateSummary displays them.
     */
    int reserveCount = 0, capacity = 0;
    /**
     * dayItems holds the first slot of each date and allItems holds every slot.
     * LogsResponseCallback refills both, and updateSummary passes both to MonthLogsAdapter.
     */
    List<ReservationDetail> dayItems = new ArrayList<>(), allItems = new ArrayList<>();
    RecyclerView monthsRecycler;
    RecyclerView monthLogsRecycler;
    CardView selectMonthCard;
    TextView selectMonthText, monthCountText, monthCapacityText, clinicName, yearText, noResultText;
    ProgressBar progressBar;
    MaterialSpinner yearSpinner;
    Context context;
    
    /**
     * RetryClickListener calls this again with the same date. The callback keeps fromDate so a
     * retry can resend it.
     */
    void fetchLogs(String fromDate) {
        ShafaDocApi.getFreeTimesOfHp(context, nodeId, fromDate, new LogsResponseCallback(this, fromDate));
    }

    /**
     * Runs alongside loadCalendar; a successful reply hides the progress bar that onCreate showed.
     * Errors are ignored, leaving the name and avatar unset.
     */
    private void loadDoctorInfo() {
        ShafaDocApi.getProfileInfo(this, new ResultCallback<String>() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // The avatar file name from the reply is appended to a fixed image path.
                    String avatar = "http://medical-portal.example/Content/images/avatars/" + json.getString("doc_avatar");
                    Picasso.with(MonthLogsActivity.this).load(avatar).into((ImageView) findViewById(R.id.logs_avatar));

                    ((TextView) findViewById(R.id.logs_name)).setText(json.getString("doc_name") + " " + json.getString("doc_family"));
                    clinicName.setText(clinicNameExtra);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String des) {
            }
        }, CredentialsLoader.getInstance().cachedValue);
    }

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout. It also
     * reads the intent extras, builds the month grid and wires the month card.
     */
    private void bindViews() {
        yearSpinner = findViewById(R.id.reserve_year);
        monthLogsRecycler = findViewById(R.id.month_logs_recycler);
        monthsRecycler = findViewById(R.id.months_recycler);
        selectMonthCard = findViewById(R.id.select_month_card);
        selectMonthText = findViewById(R.id.select_month_text);
        progressBar = findViewById(R.id.logsProgressBar);
        clinicName = findViewById(R.id.logs_clinic);
        TextView name = findViewById(R.id.logs_name);
        noResultText = findViewById(R.id.no_res_txt);
        monthCountText = findViewById(R.id.month_count_text);
        monthCapacityText = findViewById(R.id.month_capacity_text);
        yearText = findViewById(R.id.txtyer);

        Intent intent = getIntent();
        // An absent node_id extra gives 0, and that 0 is sent as the node in every logs request.
        nodeId = intent.getLongExtra("node_id", 0);
        intent.getIntExtra("month", 0);
        // selectedDay is read but not used for the requested months; an absent extra gives 0.
        selectedYear = intent.getIntExtra("year", 0);
        selectedDay = intent.getIntExtra("day", 0);
        clinicNameExtra = intent.getStringExtra("node_name");

        setupMonthsList();

        selectMonthCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the month label is showing, meaning a month has been picked. It
                // restores the grid, year label and spinner but leaves the slot list and totals in
                // place.
                if (selectMonthText.getVisibility() == View.VISIBLE) {
                    selectMonthText.setVisibility(View.GONE);
                    monthsRecycler.setVisibility(View.VISIBLE);
                    yearText.setVisibility(View.VISIBLE);
                    yearSpinner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the totals in Persian digits and builds a new LinearLayoutManager and MonthLogsAdapter
     * on every call, so the list matches the current contents of both lists. LogsResponseCallback
     * calls it on both the empty and non-empty paths.
     */
    final void updateSummary() {
        monthCountText.setText("رزرو ها: " + PersianDigits.toPersianDigits(String.valueOf(reserveCount)));
        monthCapacityText.setText("ظرفیت: " + PersianDigits.toPersianDigits(String.valueOf(capacity)));
        monthCountText.setVisibility(View.VISIBLE);
        monthCapacityText.setVisibility(View.VISIBLE);

        monthLogsRecycler.setLayoutManager(new LinearLayoutManager(context));
        monthLogsRecycler.setAdapter(new MonthLogsAdapter(context, dayItems, allItems));
    }

    private void setupMonthsList() {

        // Three columns with reverseLayout true stack rows from the bottom. Index 0, the twelfth
        // month, lands in the bottom row, and indexes 9 to 11 fill the top row.
        monthsRecycler.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, true));
        // A pool limit of 0 for view type 0 keeps no spare item views, so rows are inflated afresh
        // instead of reused.
        monthsRecycler.getRecycledViewPool().setMaxRecycledViews(0, 0);
        SpaceItemDecoration decoration = new SpaceItemDecoration(context, R.dimen.item_offset);
        monthsRecycler.addItemDecoration(decoration);

        monthsRecycler.setAdapter(new MonthSelectAdapter(context, monthNames, new MonthSelectAdapter.OnMonthClickListener() {
            @Override
            public void onMonthClick(int index) {
                // Zeroed before the request because LogsResponseCallback only adds to these
                // totals.
                reserveCount = 0;
                capacity = 0;
                selectMonthText.setVisibility(View.VISIBLE);
                monthsRecycler.setVisibility(View.GONE);
                yearSpinner.setVisibility(View.GONE);
                yearText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                selectMonthText.setText(monthNames[index]);

                PersianDate calendar = new PersianDate();

                // months are listed in reverse order
                int monthIndex = 11;
                monthIndex -= index;

                try {
                    // yearLabels holds Persian-digit strings, which Integer.parseInt accepts
                    // because it reads Unicode decimal digits. If no years were loaded, get throws
                    // and the catch below runs.
                    selectedYear = Integer.parseInt(yearLabels.get(yearSpinner.getSelectedIndex()));
                    // Day 1 of the picked month: any later day may not exist in a shorter month and
                    // would roll into the next one.
                    calendar.setIranian(selectedYear, monthIndex + 1, 1);
                    // fromDate is built from these values as day-month-year without zero padding;
                    // for example day 1, month 7 gives "1-7-" followed by the year.
                    int day = calendar.getDay();
                    int month = calendar.getMonth();
                    int year = calendar.getYear();
                    // Adds the chosen year in Persian digits after the month name, for example
                    // "name (year)".
                    selectMonthText.setText(selectMonthText.getText().toString() + " (" + PersianDigits.toPersianDigits(String.valueOf(selectedYear)) + ")");
                    String fromDate = String.valueOf(day) + "-" + String.valueOf(month) + "-" + String.valueOf(year);
                    fetchLogs(fromDate);
                } catch (Exception e) {
                    // Nothing was sent, so the progress bar goes and the year picker comes back.
                    progressBar.setVisibility(View.GONE);
                    selectMonthText.setVisibility(View.GONE);
                    monthsRecycler.setVisibility(View.VISIBLE);
                    yearSpinner.setVisibility(View.VISIBLE);
                    yearText.setVisibility(View.VISIBLE);
                    Toast.makeText(context, " لطفا سال را انتخاب کنید ", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    ArrayList<String> yearLabels = new ArrayList<>();

    /**
     * Returns currentYear as it stands when the method returns; the callback assigns it only when
     * the reply is handled. onCreate ignores the returned value.
     */
    public int loadCalendar() {
        ShafaDocApi.getDateTime(getApplicationContext(), new ResultCallback<String>() {
            @Override
            public void onResult(String data) {

                // The reply carries one leading character before the year, so characters 1-4, 6-7
                // and 9-10 hold year, month and day, as in a quoted "yyyy-MM-dd…" string.
                currentYear = Integer.parseInt(data.substring(1, 5));
                currentMonth = Integer.parseInt(data.substring(6, 8));
                currentDay = Integer.parseInt(data.substring(9, 11));


                CalendarDate calendar = new CalendarDate(currentYear, currentMonth, currentDay);
                // From here on the three fields hold CalendarDate's Iranian date, the form both
                // the spinner and the expiry check use.
                currentYear = calendar.getIranianYear();
                currentMonth = calendar.getIranianMonth();
                currentDay = calendar.getIranianDay();
                yearLabels.clear();
                // A year of 0 leaves the spinner empty, so a later month click falls into the
                // "please pick a year" path.
                if (currentYear != 0) {
                    // Eleven labels, from five years before to five after; for year Y, index 5 is
                    // Y, which is why index 5 is selected below.
                    for (int i = currentYear - 5; i <= currentYear + 5; i++) {
                        yearLabels.add(PersianDigits.toPersianDigits(String.valueOf(i)));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(MonthLogsActivity.this, android.R.layout.simple_spinner_item, yearLabels);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    yearSpinner.setAdapter(adapter);
                    yearSpinner.setSelectedIndex(5);
                }
            }

            @Override
            public void onError(String des) {
                // The retry action calls loadCalendar again, which sends a new date request and
                // rebuilds the spinner when it succeeds.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("دوباره!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCalendar();
                    }
                });
                snackbar.show();
            }
        });
        return currentYear;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be set before bindViews, because setupMonthsList passes it to the layout
        // manager, decoration and adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_logs);
        context = this;

        bindViews();
        progressBar.setVisibility(View.VISIBLE);
        loadCalendar();
        loadDoctorInfo();
    }
}

/*
 * Lets the user pick a start and end date from two groups of three spinners and a set of weekdays,
 * then asks the server to cancel free time for the node passed in the intent over that range.
 * onCreate reads the node and a reference date. bindViews finds the views and wires the submit
 * button, setupSpinners fills the date lists around the reference year, and setupToggleListeners
 * keeps one boolean per weekday in step with its toggle. On submit the handler checks the range
 * and the weekdays, turns spinner positions back into numbers, runs both dates through one
 * PersianDate and sends them with a seven-entry weekday array. A response carrying hol or notreg
 * entries opens a dialog that leads to MainActivity; any other response closes the screen with
 * RESULT_OK.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.nex3z.togglebuttongroup.button.OnCheckedChangeListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFreeTimeGroupActivity extends AppCompatActivity {
    /**
     * Both spinner groups use these same lists, so a selected index means the same value in the
     * from and to groups. The click handler relies on this when it compares indexes and when it
     * reads values back with get(index).
     */
    ArrayList<String> yearItems = new ArrayList<>();
    ArrayList<String> monthItems = new ArrayList<>();
    ArrayList<String> dayItems = new ArrayList<>();
    /**
     * One flag per weekday, false until its toggle's listener reports a change; hasAnyDaySelected
     * reads them and the click handler sends them in Saturday-to-Friday order.
     */
    boolean saturdaySelected, sundaySelected,
            mondaySelected, tuesdaySelected,
            wednesdaySelected, thursdaySelected, fridaySelected;
    TextView selectDayTextView;
    Button cancelButton;
    /**
     * Node the cancellation applies to, taken from the node_id extra; it is 0 when the extra is
     * missing.
     */
    long nodeId;
    MaterialSpinner fromYearSpinner, fromMonthSpinner, fromDaySpinner;
    MaterialSpinner toYearSpinner, toMonthSpinner, toDaySpinner;
    CircularToggle saturdayToggle, sundayToggle, mondayToggle,
            tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle;
    int year;
    int month;
    int day;
    /**
     * Reference date as converted text, set in onCreate. yearText is the centre of the year list
     * and the base for turning a year index back into a year; monthText and dayText pick the
     * initial month and day.
     */
    String yearText, monthText, dayText;

    /**
     * True when at least one weekday flag is set; the click handler refuses to send a request
     * otherwise.
     */
    private boolean hasAnyDaySelected() {
        if (fridaySelected || mondaySelected || saturdaySelected || sundaySelected || thursdaySelected || tuesdaySelected || wednesdaySelected) {
            return true;
        }
        return false;
    }

    /**
     * Builds the value lists and gives each spinner its own adapter over the shared lists. The
     * year list holds eleven entries, so index 5 is the reference year itself. Must run after
     * bindViews and after onCreate has set the reference texts, since it reads both.
     */
    private void setupSpinners() {
        // two-digit years from five before to five after the given year
        for (int itemYear = Integer.parseInt(yearText) - 5; itemYear <= Integer.parseInt(yearText) + 5; itemYear++) {
            String itemYearString = String.valueOf(itemYear);
            // split("") gives one piece per digit, so indexes 2 and 3 are the last two digits.
            // For example, 1398 gives ["1", "3", "9", "8"] and so "98".
            String[] itemYearDigits = itemYearString.split("");
            String twoDigitYear = itemYearDigits[2] + itemYearDigits[3];
            yearItems.add(PersianDigits.toPersianDigits(twoDigitYear));
        }
        // Index i-1 holds month i, so month index 4 is month 5.
        for (int i = 1; i < 13; i++) {
            monthItems.add(PersianDigits.toPersianDigits(i + ""));

        }
        // Days 1 to 31 whatever the month, with index d-1 holding day d.
        for (int i = 1; i < 32; i++) {
            dayItems.add(PersianDigits.toPersianDigits(i + ""));
        }
        fromDaySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, dayItems));
        fromMonthSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, monthItems));
        fromYearSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, yearItems));

        fromYearSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
            }
        });

        toDaySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, dayItems));
        toMonthSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, monthItems));
        toYearSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, yearItems));
        // indexOf gives -1 when the converted text is not in a list. Any exception from these
        // selection calls is dropped, and the spinners keep what they already showed.
        try {
            // Index 5 is the reference year, the middle of the eleven-entry list.
            fromYearSpinner.setSelectedIndex(5);
            fromMonthSpinner.setSelectedIndex(monthItems.indexOf(PersianDigits.toPersianDigits(monthText)));
            fromDaySpinner.setSelectedIndex(dayItems.indexOf(PersianDigits.toPersianDigits(dayText)));

            toYearSpinner.setSelectedIndex(5);
            toMonthSpinner.setSelectedIndex(monthItems.indexOf(PersianDigits.toPersianDigits(monthText)));
            // The end day starts on the second-last item, index 29, which is day 30. With a start
            // day before 30 in the same month and year, the default range already passes the check
            // on submit.
            toDaySpinner.setSelectedIndex(dayItems.size() - 2);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each listener copies its toggle's checked state into the matching flag, so the flags follow
     * the UI and the click handler never reads the toggles directly.
     */
    private void setupToggleListeners() {
        saturdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                saturdaySelected = isChecked;
            }
        });
        sundayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                sundaySelected = isChecked;
            }
        });
        mondayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                mondaySelected = isChecked;
            }
        });
        tuesdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                tuesdaySelected = isChecked;
            }
        });
        wednesdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                wednesdaySelected = isChecked;
            }
        });
        thursdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                thursdaySelected = isChecked;
            }
        });
        fridayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T toggle, boolean isChecked) {
                fridaySelected = isChecked;
            }
        });
    }

    /**
     * Finds the spinners, toggles, button and label, then attaches the submit handler. The
     * PersianDate is created once here and reused by every click for both dates.
     */
    private void bindViews() {
        fromDaySpinner = findViewById(R.id.from_day_cancel_group);
        fromMonthSpinner = findViewById(R.id.from_month_cancel_group);
        fromYearSpinner = findViewById(R.id.from_year_cancel_group);
        toDaySpinner = findViewById(R.id.to_day_cancel_group);
        toMonthSpinner = findViewById(R.id.to_month_cancel_group);
        toYearSpinner = findViewById(R.id.to_year_cancel_group);

        saturdayToggle = findViewById(R.id.sat);
        sundayToggle = findViewById(R.id.sun);
        mondayToggle = findViewById(R.id.mon);
        tuesdayToggle = findViewById(R.id.tue);
        wednesdayToggle = findViewById(R.id.wed);
        thursdayToggle = findViewById(R.id.thu);
        fridayToggle = findViewById(R.id.fri);
        // A disabled view ignores taps, so fridaySelected stays at its false start as far as the
        // UI is concerned.
        fridayToggle.setEnabled(false);

        cancelButton = findViewById(R.id.btn_cancel);
        selectDayTextView = findViewById(R.id.select_day_TXT);
        final PersianDate pd = new PersianDate();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares spinner indexes year first, then month, then day, and marks the end date
                // red and stops when it is not after the start.
                boolean canProceed = true;
                // Every list is in ascending order, so comparing indexes is the same as comparing
                // values. Example: from year index 5, month index 4, day index 9 against the same
                // to date falls through to the day test, and 9 >= 9 holds, so an end date equal to
                // the start is rejected too.
                if (fromYearSpinner.getSelectedIndex() > toYearSpinner.getSelectedIndex() ||
                        (fromYearSpinner.getSelectedIndex() == toYearSpinner.getSelectedIndex() &&
                        (fromMonthSpinner.getSelectedIndex() > toMonthSpinner.getSelectedIndex() ||
                        (fromMonthSpinner.getSelectedIndex() == toMonthSpinner.getSelectedIndex() &&
                        fromDaySpinner.getSelectedIndex() >= toDaySpinner.getSelectedIndex())))) {
                    toYearSpinner.setTextColor(Color.RED);
                    toMonthSpinner.setTextColor(Color.RED);
                    toDaySpinner.setTextColor(Color.RED);
                    canProceed = false;
                } else {
                    // Colours are reset on each click, so an earlier red marking clears once the
                    // range is valid.
                    toYearSpinner.setTextColor(Color.BLACK);
                    toMonthSpinner.setTextColor(Color.BLACK);
                    toDaySpinner.setTextColor(Color.BLACK);
                }

                // Both checks run before anything is decided, so a click with a bad range and no
                // weekday marks both in red.
                if (!hasAnyDaySelected()) {
                    canProceed = false;
                    selectDayTextView.setTextColor(Color.RED);
                } else {
                    selectDayTextView.setTextColor(Color.BLACK);
                }
                if (canProceed) {
                    // The progress bar replaces the form until one of the callbacks below restores
                    // it.
                    findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    findViewById(R.id.content).setVisibility(View.GONE);

                    // Values are read back from the lists at the selected index and parsed after
                    // converting to English digits; for example, month index 4 gives 5.
                    int fromMonthValue = Integer.parseInt(PersianDigits.toEnglishDigits(monthItems.get(fromMonthSpinner.getSelectedIndex())));
                    int fromDayValue = Integer.parseInt(PersianDigits.toEnglishDigits(dayItems.get(fromDaySpinner.getSelectedIndex())));

                    int toMonthValue = Integer.parseInt(PersianDigits.toEnglishDigits(monthItems.get(toMonthSpinner.getSelectedIndex())));
                    int toDayValue = Integer.parseInt(PersianDigits.toEnglishDigits(dayItems.get(toDaySpinner.getSelectedIndex())));

                    // restore the full four-digit Persian year from the item's index: the list starts five years before yearText
                    int forStartPersianYear = Integer.parseInt(yearText) - 5 + fromYearSpinner.getSelectedIndex();
                    // Example: yearText 1398 and to-year index 7 give 1398 - 5 + 7 = 1400.
                    int forEndPersianYear = Integer.parseInt(yearText) - 5 + toYearSpinner.getSelectedIndex();
                    // The same PersianDate object is reused for the end date, so the start fields
                    // are copied out here before the second setIranian overwrites them.
                    pd.setIranian(forStartPersianYear, fromMonthValue, fromDayValue);
                    ArrayList<Integer> realstartDate = new ArrayList<Integer>();
                    int startYear = pd.getYear();
                    int startMonth = pd.getMonth();
                    int startDay = pd.getDay();
                    realstartDate.add(startYear);
                    realstartDate.add(startMonth);
                    realstartDate.add(startDay);

                    pd.setIranian(forEndPersianYear, toMonthValue, toDayValue);
                    ArrayList<Integer> realEndDate = new ArrayList<Integer>();
                    realEndDate.add(pd.getYear());
                    realEndDate.add(pd.getMonth());
                    realEndDate.add(pd.getDay());

                    // Parts are joined with dashes and no zero padding; for example, year 1400,
                    // month 5 and day 1 give 1400-5-1.
                    String startDate = String.valueOf(realstartDate.get(0)) + "-" + realstartDate.get(1) + "-" + realstartDate.get(2);
                    String endDate = String.valueOf(realEndDate.get(0)) + "-" + realEndDate.get(1) + "-" + realEndDate.get(2);
                    // The position carries the weekday: 0 is Saturday through 6 Friday, each
                    // stored as a boolean.
                    JSONArray days = new JSONArray();

                    try {
                        days.put(0, saturdaySelected);
                        days.put(1, sundaySelected);
                        days.put(2, mondaySelected);
                        days.put(3, tuesdaySelected);
                        days.put(4, wednesdaySelected);
                        days.put(5, thursdaySelected);
                        days.put(6, fridaySelected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The arguments after the callback are the start date, end date and weekday
                    // array. Both callbacks first swap the progress bar back for the form.
                    ShafaDocApi.cancelFreeTimeAdvanced(DeleteFreeTimeGroupActivity.this, nodeId, new ResultCallback<String>() {
                        @Override
                        public void onError(String error) {
                            Log.i("Volley Error", error);
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResult(String result) {
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            String msg = "";
                            JSONArray warningsArray = null;
                            JSONArray notRegArray = null;
                            // Fields are read in the order msg, hol, notreg, and a JSONException
                            // stops at the failing field, so later ones stay empty or null. A body
                            // that cannot be parsed at all leaves both arrays null and takes the
                            // closing branch below.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                msg = jsonObject.getString("msg");
                                warningsArray = jsonObject.getJSONArray("hol");
                                notRegArray = jsonObject.getJSONArray("notreg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Lengths start at 0, so a missing array counts as empty.
                            int warningArrayLength = 0;
                            int notRegArrayLength = 0;
                            if (warningsArray != null) {
                                warningArrayLength = warningsArray.length();
                            }
                            if (notRegArray != null) {
                                notRegArrayLength = notRegArray.length();
                            }
                            // Any hol or notreg entry keeps the screen open and lists them; only a
                            // response with neither closes it with RESULT_OK.
                            if (warningArrayLength != 0 || notRegArrayLength != 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeleteFreeTimeGroupActivity.this);
                                builder.setPositiveButton("\u0627\u062f\u0627\u0645\u0647", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Continuing starts MainActivity with returnToCalender set
                                        // to 1 instead of returning a result to the caller.
                                        Intent i = new Intent(DeleteFreeTimeGroupActivity.this, MainActivity.class);
                                        i.putExtra("returnToCalender", 1);
                                        startActivity(i);
                                    }
                                });
                                builder.setView(R.layout.list_alert_dialog);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                // The dialog's views are looked up only after show(), once the
                                // custom layout has been inflated into it.
                                ImageView alertIcon = dialog.findViewById(R.id.alert_icon);
                                alertIcon.setImageDrawable(getResources().getDrawable(R.drawable.error));
                                TextView msgTitle = dialog.findViewById(R.id.msg_title);
                                msgTitle.setText(msg);
                                TextView warningContentTxt = dialog.findViewById(R.id.warning_content);
                                StringBuilder warningContentBuilder = new StringBuilder();
                                StringBuilder notRegBuilder = new StringBuilder();
                                // Each entry goes on its own line; an entry that cannot be read as
                                // a string is skipped.
                                for (int i = 0; i < warningsArray.length(); i++) {
                                    try {
                                        warningContentBuilder.append(warningsArray.getString(i));
                                        warningContentBuilder.append("\n");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                for (int i = 0; notRegArray != null && i < notRegArray.length(); i++) {
                                    try {
                                        notRegBuilder.append(notRegArray.getString(i));
                                        notRegBuilder.append("\n");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String builtContent = "";
                                // When hol serialises as an empty array, the text is just the
                                // notreg lines. Otherwise it is the hol lines, a blank line, then
                                // the notreg lines, each part passed through toPersianDigits.
                                if ("[]".contentEquals(warningsArray.toString())) {
                                    builtContent = PersianDigits.toPersianDigits(notRegBuilder.toString());
                                } else {
                                    builtContent = PersianDigits.toPersianDigits(warningContentBuilder.toString()) + "\n" + PersianDigits.toPersianDigits(notRegBuilder.toString());
                                }
                                warningContentTxt.setText(builtContent);
                            } else {
                                // An empty Intent goes back, so the caller learns only RESULT_OK.
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }
                    }, startDate, endDate, days);
                }
            }
        });
    }

    /**
     * Sizes the window to full width and content height and reads the node id and reference date,
     * each defaulting to 0. It then binds views before filling the spinners, since setupSpinners
     * uses both the views and the reference texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_free_time_group);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Intent intent = getIntent();
        nodeId = intent.getLongExtra("node_id", 0);
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        day = intent.getIntExtra("day", 0);
        yearText = PersianDigits.toPersianDigits(String.valueOf(year));
        monthText = PersianDigits.toPersianDigits(String.valueOf(month));
        dayText = PersianDigits.toPersianDigits(String.valueOf(day));
        bindViews();
        setupSpinners();
        setupToggleListeners();
    }
}

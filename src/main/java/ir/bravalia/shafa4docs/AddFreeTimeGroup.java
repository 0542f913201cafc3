/*
 * Shows a form for a recurring free-time slot of one node: start and end times, a start and end
 * date, a capacity, a description and the weekdays it repeats on. onCreate reads the node id, the
 * reference date and the edit flag from the launching Intent, binds the widgets, then wires the
 * day toggles and fills the date spinners around that date. The toggles write into the boolean
 * fields. SubmitClickListener reads the spinners, option lists, text fields and flags directly
 * when the button is clicked. For an edit it calls requestEditFreeTime, whose callback shows the
 * server's message and either returns RESULT_OK to the caller or opens MainActivity.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.nex3z.togglebuttongroup.button.OnCheckedChangeListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFreeTimeGroup extends AppCompatActivity {
    Context context;

    /**
     * Node the slot belongs to, taken from the "node_id" extra (0 when absent) and passed
     * unchanged to every server call made for this form.
     */
    long nodeId;
    /**
     * Reference date from the Intent extras, 0 when missing; after onCreate only their
     * Persian-digit string copies below are read.
     */
    int year, month, day;
    /**
     * Persian-digit forms of the reference date. yearString is the centre of the year list, and it
     * is also the base that SubmitClickListener adds the selected year index to. Integer.parseInt
     * accepts any Unicode decimal digit, so it can parse yearString without conversion.
     */
    String yearString, monthString, dayString;
    /**
     * Chooses the button label and, in SubmitClickListener, whether a submit runs the edit check
     * and edit request or adds a new slot.
     */
    boolean isEdit = false;
    MaterialSpinner fromDaySpinner, fromMonthSpinner, fromYearSpinner,toDaySpinner, toMonthSpinner, toYearSpinner;
    TextView attendanceText;
    AppCompatEditText capacityEditText, descriptionEditText;


    /**
     * Label lists shared by the from and to spinners of each field. SubmitClickListener maps a
     * selected index back to a number through these same lists, so their order must match the
     * adapters'. populateSpinners appends to them, so it must run only once per instance.
     */
    ArrayList<String> yearOptions = new ArrayList<>();
    ArrayList<String> monthOptions = new ArrayList<>();
    ArrayList<String> dayOptions = new ArrayList<>();

    /**
     * Each adapter is shared by the start and end spinner, so a given index means the same hour or
     * minute on both, which the time comparison on submit relies on.
     */
    ArrayAdapter minuteAdapter, hourAdapter;

    CircularToggle sunToggle, monToggle, tueToggle, wedToggle, thuToggle, friToggle,satToggle;
    /**
     * Mirror the checked state of the matching toggles and are set only by the listeners from
     * setToggleListeners. Saturday to Friday become indexes 0 to 6 of the weekday array sent to
     * the server.
     */
    boolean sunday, monday, tuesday, wednesday, thursday, friday,saturday;
    /**
     * Hour labels 08 through 22 and minute labels 00, 15, 30, 45 in Persian digits, in ascending
     * order, so a larger spinner index is always a later time. Submit builds the "HH:MM" strings
     * by indexing these arrays with the spinner positions.
     */
    static final String[] hourValues = new String[]{"۰۸", "۰۹", "۱۰", "۱۱", "۱۲", "۱۳", "۱۴", "۱۵", "۱۶", "۱۷", "۱۸", "۱۹", "۲۰", "۲۱", "۲۲"};
    static final String[] minuteValues = new String[]{"۰۰", "۱۵", "۳۰", "۴۵"};

    /**
     * True when at least one weekday toggle is on; submit refuses to send the form otherwise.
     */
    final boolean anyDaySelected() {
        return friday || monday || saturday || sunday|| thursday || tuesday || wednesday;
    }
    /**
     * Sends the edited slot for nodeId and handles the reply. The progress view is swapped back
     * for the form, then "msg" and the "hol" and "notreg" arrays are read. Non-empty lists are
     * shown in a dialog whose button opens MainActivity; otherwise a confirmation dialog shows msg
     * and its button returns RESULT_OK and finishes. SubmitClickListener calls this after the edit
     * check passes or the user chooses to continue.
     */
    final void requestEditFreeTime(String startTime, String endTime, int capacity, String description, String startDate, String endDate, JSONArray wd) {
        ShafaDocApi.editFreeTimeAdvanced(this, nodeId, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                findViewById(R.id.content).setVisibility(View.VISIBLE);

                String msg = "";
                JSONArray hol = null, notReg = null;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    msg = jsonObject.getString("msg");
                    hol = jsonObject.getJSONArray("hol");
                    notReg = jsonObject.getJSONArray("notreg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A list counts as empty only when it prints as "[]". If parsing stopped before a
                // list was read, it stays null, prints as "null" and also leads to the list
                // dialog.
                if (!"[]".contentEquals(String.valueOf(hol)) || !"[]".contentEquals(String.valueOf(notReg))) {
                    //invoke dialog for the things you have
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AddFreeTimeGroup.this);
                        dialog
                                .setPositiveButton("ادامه", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        Intent i = new Intent(AddFreeTimeGroup.this, MainActivity.class);
                                        // The extra tells MainActivity to go back to the calendar;
                                        // this activity is not finished here.
                                        i.putExtra("returnToCalender", 1);
                                        startActivity(i);
                                    }
                                });

                    dialog.setView(R.layout.list_alert_dialog);
                    AlertDialog alertDialog = dialog.create();
                    // The custom view given to setView is only inflated when the dialog is shown,
                    // so the findViewById calls below must come after show().
                    alertDialog.show();
                    ImageView imgIcon = alertDialog.findViewById(R.id.alert_icon);
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.error));
                    TextView msgTitle = alertDialog.findViewById(R.id.msg_title);
                    msgTitle.setText(msg);
                    TextView warningContent = alertDialog.findViewById(R.id.warning_content);
                    StringBuilder holString = new StringBuilder();
                    StringBuilder notRegString = new StringBuilder();
                    // Each entry goes on its own line; an entry that cannot be read as a string is
                    // skipped after its stack trace is printed.
                    for (int i = 0; hol != null && i < hol.length(); i++) {
                        try {
                            holString.append(hol.getString(i));
                            holString.append("\n");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; notReg != null && i < notReg.length(); i++) {
                        try {
                            notRegString.append(notReg.getString(i));
                            notRegString.append("\n");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // When hol is missing or empty only the notreg lines are shown; otherwise the
                    // hol lines, a blank line, then the notreg lines.
                    if (hol == null || "[]".contentEquals(hol.toString())) {
                        warningContent.setText(notRegString);
                    } else {
                        warningContent.setText(holString + "\n" + notRegString);
                    }
                } else {
                    //finish and return
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog
                            .setPositiveButton("ادامه", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    Intent returnIntent = new Intent();
                                    // setResult has to come before finish() so the caller receives
                                    // RESULT_OK.
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            });
                    dialog.setView(R.layout.alertdialog);
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    ImageView imgIcon = alertDialog.findViewById(R.id.alert_icon);
                    imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checked));
                    TextView warningTitle = alertDialog.findViewById(R.id.warning_title);
                    warningTitle.setText("توجه");
                    TextView warningContent = alertDialog.findViewById(R.id.warning_content);
                    warningContent.setText(msg);
                }

            }

            @Override
            public void onError(String s) {
                Log.i("Volley Error", s);
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                findViewById(R.id.content).setVisibility(View.VISIBLE);
            }
        }, startTime,endTime, capacity, description, startDate, endDate, wd);
    }

    /**
     * Builds the date option lists, attaches one adapter per spinner and preselects the reference
     * date. Year index 5 is the centre of the eleven-year range: for 1402 the list runs 1397 to
     * 1407, shown as two digits. The end day starts at index 29, the label 30, in the 31-entry day
     * list.
     */
    private void populateSpinners() {
        for (int i = Integer.parseInt(yearString) - 5; i <= Integer.parseInt(yearString) + 5; i++) {
            String s = String.valueOf(i);
            String[] digits = s.split("");

            // keep the last two digits of the year
            String tens = digits[2];
            String ones = digits[3];

            s = tens + ones;

            s = PersianDigits.toPersianDigits(s);

            yearOptions.add(s);

        }
        // Month labels 1 to 12 and day labels 1 to 31 have no zero padding, so index i holds the
        // value i + 1.
        for (int i = 1; i < 13; i++) {
            String s = "" + i;
            s = PersianDigits.toPersianDigits(s);
            monthOptions.add(s);
        }
        for (int i = 1; i < 32; i++) {
            String s = "" + i;
            s = PersianDigits.toPersianDigits(s);
            dayOptions.add(s);

        }
        // The from and to spinners of a field share one label list but get separate adapters.
        ArrayAdapter<String> fromDayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, dayOptions);
        fromDaySpinner.setAdapter(fromDayAdapter);
        ArrayAdapter<String> fromMonthAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, monthOptions);
        fromMonthSpinner.setAdapter(fromMonthAdapter);
        ArrayAdapter<String> fromYearAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, yearOptions);
        fromYearSpinner.setAdapter(fromYearAdapter);

        ArrayAdapter<String> toDayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, dayOptions);
        toDaySpinner.setAdapter(toDayAdapter);
        ArrayAdapter<String> toMonthAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, monthOptions);
        toMonthSpinner.setAdapter(toMonthAdapter);
        ArrayAdapter<String> toYearAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, yearOptions);
        toYearSpinner.setAdapter(toYearAdapter);
        // Months and days are matched by label, so the reference month and day are selected. An
        // exception from any of these calls is ignored, and the remaining selections in the block
        // are skipped.
        try {
            fromYearSpinner.setSelectedIndex(5);
            fromMonthSpinner.setSelectedIndex(monthOptions.indexOf(PersianDigits.toPersianDigits(monthString)));
            fromDaySpinner.setSelectedIndex(dayOptions.indexOf(PersianDigits.toPersianDigits(dayString)));
            toYearSpinner.setSelectedIndex(5);
            toMonthSpinner.setSelectedIndex(monthOptions.indexOf(PersianDigits.toPersianDigits(monthString)));
            toDaySpinner.setSelectedIndex(dayOptions.size() - 2);

        } catch (Exception e) {

        }
    }

    /**
     * Each toggle only writes its checked state into its boolean field; nothing else reacts, so
     * the fields matter only when submit reads them.
     */
    private void setToggleListeners() {
        satToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                saturday = isChecked;
            }
        });
        sunToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                sunday = isChecked;
            }
        });
        monToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                monday = isChecked;
            }
        });
        tueToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                tuesday = isChecked;
            }
        });
        wedToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                wednesday = isChecked;
            }
        });
        thuToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                thursday = isChecked;
            }
        });
        friToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public <T extends View & Checkable> void onCheckedChanged(T view, boolean isChecked) {
                friday = isChecked;
            }
        });
    }

    /**
     * Order matters here: every widget is bound before setToggleListeners and populateSpinners
     * run, since both use the toggle and date spinner fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_free_time_group);
        // The window fills the screen's width, and its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Kept for the success dialog in requestEditFreeTime's callback, which runs after
        // onCreate.
        context = this;
        Intent i = getIntent();
        nodeId = i.getLongExtra("node_id", 0);
        year = i.getIntExtra("year", 0);
        month = i.getIntExtra("month", 0);
        day = i.getIntExtra("day", 0);
        isEdit = i.getBooleanExtra("isEdit", false);

        yearString = PersianDigits.toPersianDigits(String.valueOf(year));
        monthString = PersianDigits.toPersianDigits(String.valueOf(month));
        dayString = PersianDigits.toPersianDigits(String.valueOf(day));

        //binding widgets to Java code
        MaterialSpinner startHourSpinner = findViewById(R.id.time_of_spinner_hour);
        MaterialSpinner endHourSpinner = findViewById(R.id.time_to_spinner_hour);
        MaterialSpinner startMinuteSpinner = findViewById(R.id.time_of_spinner_min);
        MaterialSpinner endMinuteSpinner = findViewById(R.id.time_to_spinner_min);

        attendanceText = findViewById(R.id.attendanceTXT);
        minuteAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, minuteValues);
        hourAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, hourValues);
        startHourSpinner.setAdapter(hourAdapter);
        endHourSpinner.setAdapter(hourAdapter);
        endMinuteSpinner.setAdapter(minuteAdapter);
        startMinuteSpinner.setAdapter(minuteAdapter);
        Button btnAdd = findViewById(R.id.btn_add);


        capacityEditText = findViewById(R.id.capacity_edittext);
        descriptionEditText = findViewById(R.id.description_edittext);

        fromDaySpinner = findViewById(R.id.from_day_group);
        fromMonthSpinner = findViewById(R.id.from_month_group);
        fromYearSpinner = findViewById(R.id.from_year_group);

        toDaySpinner = findViewById(R.id.to_day_group);
        toMonthSpinner = findViewById(R.id.to_month_group);
        toYearSpinner = findViewById(R.id.to_year_group);

        //week days
        MultiSelectToggleGroup weekDaysGroup = findViewById(R.id.group_weekdays);
        satToggle = findViewById(R.id.sat);
        sunToggle = findViewById(R.id.sun);
        monToggle = findViewById(R.id.mon);
        tueToggle = findViewById(R.id.tue);
        wedToggle = findViewById(R.id.wed);
        thuToggle = findViewById(R.id.thu);
        friToggle = findViewById(R.id.fri);
        // Friday's toggle is disabled, so the user cannot switch it.
        friToggle.setEnabled(false);

        //button
        btnAdd.setText(isEdit ? "ویرایش" : "افزودن");
        // One PersianDate is handed to the listener and reused for every submit.
        final PersianDate pdate = new PersianDate();
        btnAdd.setOnClickListener(new SubmitClickListener(this,startHourSpinner,endHourSpinner,startMinuteSpinner,endMinuteSpinner,pdate));



        // Rewrites whatever the user types into Persian digits and puts the cursor at the end.
        // Typing 1 then 2 leaves "۱۲" in the field.
        capacityEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Detached while the text is replaced, so the setText calls don't fire this method
                // again and recurse; it is reattached at the end.
                capacityEditText.removeTextChangedListener(this);

                // Skipped when the field is empty, so clearing it needs no rewrite.
                if (!"".contentEquals(capacityEditText.getText().toString())) {
                    String capacityStr = capacityEditText.getText().toString();
                    capacityEditText.setText("");
                    capacityStr = PersianDigits.toPersianDigits(capacityStr);
                    capacityEditText.setText(capacityStr);
                    capacityEditText.setSelection(capacityEditText.getText().length());
                }
                capacityEditText.addTextChangedListener(this);

            }

        });
        setToggleListeners();
        populateSpinners();

    }
}

/*
 * A form for adding a free time slot for a node on one day. node_id and the date come from the
 * intent. Start and end times come from paired hour and quarter-hour spinners, alongside capacity
 * and description fields. On Add, it checks that capacity is nonzero and that start is before end,
 * then hides the form behind a progress bar and calls ShafaDocApi.addFreeTime(). A "true" reply
 * finishes with RESULT_OK, any other reply shows an alert, and an error only restores the form.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

public class AddFreeTime extends android.support.v7.app.AppCompatActivity {

    /**
     * Hour labels 08 through 22 in Persian digits. Spinner indexes map straight into this array,
     * so the start/end check compares indexes and relies on this ascending order.
     */
    private static final String[] hours = {"۰۸", "۰۹", "۱۰","۱۱","۱۲","۱۳","۱۴","۱۵","۱۶","۱۷","۱۸","۱۹","۲۰","۲۱","۲۲"};
    /**
     * Quarter-hour labels, also indexed by spinner position.
     */
    private static final String[] minutes ={"۰۰","۱۵","۳۰","۴۵"};

    /**
     * Each of these defaults to 0 when the intent lacks the extra.
     */
    long nodeId;
    int year,month,day;
    ArrayAdapter minuteAdapter, hourAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_free_time);
        // The window spans the full width while its height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent myIntent = getIntent();
        nodeId = myIntent.getLongExtra("node_id", 0);
        year = myIntent.getIntExtra("year", 0);
        month = myIntent.getIntExtra("month", 0);
        day = myIntent.getIntExtra("day", 0);

        final MaterialSpinner timeOfSpinnerHour, timeToSpinnerHour, timeOfSpinnerMin, timeToSpinnerMin;
        timeOfSpinnerHour = findViewById(R.id.time_of_spinner_hour);
        timeToSpinnerHour = findViewById(R.id.time_to_spinner_hour);
        timeOfSpinnerMin = findViewById(R.id.time_of_spinner_min);
        timeToSpinnerMin = findViewById(R.id.time_to_spinner_min);
        minuteAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, minutes);
        hourAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, hours);
        // Both hour spinners share one adapter, and both minute spinners share another.
        timeOfSpinnerHour.setAdapter(hourAdapter);
        timeToSpinnerHour.setAdapter(hourAdapter);
        timeToSpinnerMin.setAdapter(minuteAdapter);
        timeOfSpinnerMin.setAdapter(minuteAdapter);

        Button add = findViewById(R.id.btn_add);
        final AppCompatEditText capacity = findViewById(R.id.capacity_edittext);
        final AppCompatEditText description = findViewById(R.id.description_edittext);

        // Built from the intent's date and converted to Gregorian parts when the request is made.
        final CalendarDate date = new CalendarDate(year, month, day, false);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allOK = true;
                // This catches an empty field and a single zero in Western or Persian digits. Only
                // those single-character forms are caught.
                if (capacity.getText().toString().isEmpty() || capacity.getText().toString().equals("0") || capacity.getText().toString().equals("۰")) {
                    capacity.setError("ظرفیت پذیرش را وارد کنید");
                    allOK = false;
                }
                // The start time must be earlier than the end time
                if (timeOfSpinnerHour.getSelectedIndex() > timeToSpinnerHour.getSelectedIndex()
                        || (timeOfSpinnerHour.getSelectedIndex() == timeToSpinnerHour.getSelectedIndex()
                        && timeOfSpinnerMin.getSelectedIndex() >= timeToSpinnerMin.getSelectedIndex())) {
                    // Only the end-time spinners are marked. For example, 10:30 to 10:30 is
                    // rejected because the hour indexes match and the minute index 2 >= 2, while
                    // 10:30 to 11:00 passes.
                    timeToSpinnerHour.setTextColor(Color.RED);
                    timeToSpinnerMin.setTextColor(Color.RED);
                    allOK = false;
                }
                if (allOK) {
                    // The form is hidden during the request, and both callbacks restore it.
                    findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    findViewById(R.id.content).setVisibility(View.GONE);

                    // Arguments are callback, nodeId, start, end, date, capacity and description.
                    // Hour index 2 with minute index 1 gives "۱۰:۱۵", which is sent as "10:15".
                    // The Gregorian month and day are zero-padded, so 3 becomes "03". Capacity is
                    // converted to Western digits before parseInt.
                    ShafaDocApi.addFreeTime(AddFreeTime.this, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            // Only the literal reply "true" counts as success.
                            if (result.equals("true")) {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            } else {
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AddFreeTime.this);
                                builder.setPositiveButton("ادامه", null);
                                builder.setView(R.layout.alertdialog);
                                android.support.v7.app.AlertDialog dialog = builder.create();
                                // The dialog is shown first because its custom views are looked up
                                // only after that.
                                dialog.show();
                                ((ImageView) dialog.findViewById(R.id.alert_icon)).setImageDrawable(getResources().getDrawable(R.drawable.error));
                                ((TextView) dialog.findViewById(R.id.warning_title)).setText("توجه");
                                ((TextView) dialog.findViewById(R.id.warning_content)).setText(R.string.freetime_add_error);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // On error, the form comes back without any message.
                            findViewById(R.id.progressbar).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                        }
                    },
                    nodeId,
                    PersianDigits.toEnglishDigits((hours[timeOfSpinnerHour.getSelectedIndex()].length() < 2 ? "۰" + hours[timeOfSpinnerHour.getSelectedIndex()] : hours[timeOfSpinnerHour.getSelectedIndex()]) + ":" + minutes[timeOfSpinnerMin.getSelectedIndex()]),
                    PersianDigits.toEnglishDigits((hours[timeToSpinnerHour.getSelectedIndex()].length() < 2 ? "۰" + hours[timeToSpinnerHour.getSelectedIndex()] : hours[timeToSpinnerHour.getSelectedIndex()]) + ":" + minutes[timeToSpinnerMin.getSelectedIndex()]),
                    date.getGregorianYear() + "-" +
                            (("" + date.getGregorianMonth()).length() < 2 ? ("0" + date.getGregorianMonth()) : date.getGregorianMonth()) +
                            "-" +
                            (("" + date.getGregorianDay()).length() < 2 ? ("0" + date.getGregorianDay()) : date.getGregorianDay()),
                    Integer.parseInt(PersianDigits.toEnglishDigits(capacity.getText().toString())),
                    description.getText().toString());
                }
            }
        });

        capacity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is removed so the setText calls below do not re-enter this method.
                // It is added back at the end.
                capacity.removeTextChangedListener(this);
                if(!"".contentEquals(capacity.getText().toString())) {
                    String unformatted = capacity.getText().toString();
                    // The typed digits are rewritten as Persian digits, so typing "12" shows "۱۲".
                    // The cursor is moved to the end because setText resets it.
                    capacity.setText("");
                    String formatted = PersianDigits.toPersianDigits(unformatted);
                    capacity.setText(formatted);
                    capacity.setSelection(capacity.getText().length());
                }
                capacity.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

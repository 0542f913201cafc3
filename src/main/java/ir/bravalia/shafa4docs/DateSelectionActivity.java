/*
 * Lets the user pick one date or a date range from day, month and year spinners, then returns it
 * to the caller. It reads the "today", "range", "from" and "to" extras, and on accept returns
 * "from", "to" and "range" with RESULT_OK. The year list spans the current year plus and minus
 * five, so index 5 is the current year and the accept handler turns an index back into a year as
 * currentYear - 5 + index. The day list is always 1 to 31, whatever month is chosen.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

public class DateSelectionActivity extends android.support.v7.app.AppCompatActivity {
    MaterialSpinner fromDaySpinner;
    MaterialSpinner fromMonthSpinner;
    MaterialSpinner fromYearSpinner;
    MaterialSpinner toDaySpinner;
    MaterialSpinner toMonthSpinner;
    MaterialSpinner toYearSpinner;
    AppCompatCheckBox rangeCheck;
    String currentYear;
    ArrayList<String> years = new ArrayList<>();
    ArrayList<String> months = new ArrayList<>();
    ArrayList<String> days = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Back returns an empty intent, so the caller gets no dates.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_selection);

        // Full width but only as tall as the content, so the screen shows as a dialog-sized
        // window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Intent intent = getIntent();
        String today = intent.getStringExtra("today");
        // "today" must start with a four-digit year, e.g. "1398/05/12" gives currentYear "1398".
        currentYear = today.substring(0, 4);
        fromDaySpinner = findViewById(R.id.reserve_from_day);
        fromMonthSpinner = findViewById(R.id.reserve_from_month);
        fromYearSpinner = findViewById(R.id.reserve_from_year);
        toYearSpinner = findViewById(R.id.reserve_to_year);
        toMonthSpinner = findViewById(R.id.reserve_to_month);
        toDaySpinner = findViewById(R.id.reserve_to_day);
        rangeCheck = findViewById(R.id.range_check);
        // The listener is set before setChecked below so a true "range" extra also shows the
        // end-date spinners; setChecked(false) on an unchecked box fires no change, hence the
        // separate hide block after it.
        rangeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toDaySpinner.setVisibility(View.VISIBLE);
                    toMonthSpinner.setVisibility(View.VISIBLE);
                    toYearSpinner.setVisibility(View.VISIBLE);
                    TextView textView = findViewById(R.id.range_txt);
                    textView.setText("از تاریخ:");
                } else {
                    toDaySpinner.setVisibility(View.GONE);
                    toMonthSpinner.setVisibility(View.GONE);
                    toYearSpinner.setVisibility(View.GONE);
                    TextView textView = findViewById(R.id.range_txt);
                    textView.setText("تاریخ:");
                }
            }
        });
        rangeCheck.setChecked(intent.getBooleanExtra("range", false));
        if (!rangeCheck.isChecked()) {
            toDaySpinner.setVisibility(View.GONE);
            toMonthSpinner.setVisibility(View.GONE);
            toYearSpinner.setVisibility(View.GONE);
            TextView textView = findViewById(R.id.range_txt);
            textView.setText("تاریخ:");
        }
        // Eleven years: with currentYear 1398 the list runs 1393 to 1403, shown by their last two
        // digits ("93" to "03").
        for (int i = Integer.parseInt(currentYear) - 5; i <= Integer.parseInt(currentYear) + 5; i++) {
            // last two digits of the year
            String year = String.valueOf(i).substring(2, 4);
            years.add(PersianDigits.toPersianDigits(year));
        }
        // Months and days are kept as converted strings so indexOf can match the converted parts
        // of the from and to extras.
        for (int i = 1; i < 13; i++) {
            months.add(PersianDigits.toPersianDigits(i + ""));
        }
        for (int i = 1; i < 32; i++) {
            days.add(PersianDigits.toPersianDigits(i + ""));
        }
        fromDaySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, days));
        fromMonthSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, months));
        fromYearSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, years));
        toDaySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, days));
        toMonthSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, months));
        toYearSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, years));
        String from = intent.getStringExtra("from");
        // "from" and "to" must be year/month/day strings; their year parts are ignored, since both
        // year spinners are set to index 5, the current year.
        String[] fromArr = from.split("/");
        String to = intent.getStringExtra("to");
        String[] toArr = to.split("/");
        try {
            fromYearSpinner.setSelectedIndex(5);
            // indexOf gives -1 when a part is not in the list, and any exception here is
            // swallowed, leaving the remaining spinners at their defaults.
            fromMonthSpinner.setSelectedIndex(months.indexOf(PersianDigits.toPersianDigits(fromArr[1])));
            fromDaySpinner.setSelectedIndex(days.indexOf(PersianDigits.toPersianDigits(fromArr[2])));
            toYearSpinner.setSelectedIndex(5);
            toMonthSpinner.setSelectedIndex(months.indexOf(PersianDigits.toPersianDigits(toArr[1])));
            toDaySpinner.setSelectedIndex(days.indexOf(PersianDigits.toPersianDigits(toArr[2])));
        } catch (Exception e) {}
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // setResult keeps this Intent, so the extras put on it below are still delivered
                // when finish runs.
                setResult(RESULT_OK, intent);
                // Example: currentYear 1398 and selected index 7 give 1398 - 5 + 7 = 1400, a full
                // year, unlike the two-digit label in the list.
                String fromYear = PersianDigits.toPersianDigits(String.valueOf(Integer.parseInt(currentYear) - 5 + fromYearSpinner.getSelectedIndex()));
                String fromMonth = months.get(fromMonthSpinner.getSelectedIndex());
                String fromDay = days.get(fromDaySpinner.getSelectedIndex());
                // The year is the full year of the chosen list item, and all parts use the Persian
                // digits produced by PersianDigits.toPersianDigits.
                intent.putExtra("from", fromYear + "/" + fromMonth + "/" + fromDay);
                String toYear = PersianDigits.toPersianDigits(String.valueOf(Integer.parseInt(currentYear) - 5 + toYearSpinner.getSelectedIndex()));
                String toMonth = months.get(toMonthSpinner.getSelectedIndex());
                String toDay = days.get(toDaySpinner.getSelectedIndex());
                intent.putExtra("to", toYear + "/" + toMonth + "/" + toDay);
                // "to" is filled even when the range box is unchecked, from the hidden spinners;
                // "range" tells the caller whether it applies.
                intent.putExtra("range", rangeCheck.isChecked());
                finish();
            }
        });
    }
}

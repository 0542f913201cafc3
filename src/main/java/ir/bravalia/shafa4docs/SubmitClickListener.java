/*
 * Validates the free-time form when its button is clicked and, if every check passes, sends it to
 * the server. onClick reads the widgets and flags of the owning AddFreeTimeGroup directly and
 * marks each invalid field. It then converts the chosen labels to numbers, passes both dates
 * through the shared PersianDate, and builds the time strings and the weekday array. For an edit
 * it first calls checkEditFreeTimeAdvanced, then on an empty "haveRes" list or the user's
 * confirmation hands off to afg.requestEditFreeTime. For a new slot it calls addFreeTimeAdvanced
 * and handles the reply itself, finishing with RESULT_OK when both returned lists are empty.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bravalia.shafa4docs.util.DialogUtils;

class SubmitClickListener implements View.OnClickListener {
    /**
     * The activity whose fields are read and written; the spinners and PersianDate are the ones it
     * created in onCreate.
     */
    final AddFreeTimeGroup afg;
    final MaterialSpinner startHourSpinner;
    final MaterialSpinner endHourSpinner;
    final MaterialSpinner startMinuteSpinner;
    final MaterialSpinner endMinuteSpinner;
    final PersianDate pdate;
    SubmitClickListener(AddFreeTimeGroup afg,MaterialSpinner startHourSpinner,MaterialSpinner endHourSpinner
    ,MaterialSpinner startMinuteSpinner,MaterialSpinner endMinuteSpinner,PersianDate pdate){

        this.afg = afg;
        this.startHourSpinner = startHourSpinner;
        this.endHourSpinner = endHourSpinner;
        this.startMinuteSpinner = startMinuteSpinner;
        this.endMinuteSpinner = endMinuteSpinner;
        this.pdate = pdate;
    }
    /**
     * Every check runs even after one fails, so all invalid fields are marked in a single click,
     * and nothing is sent unless all of them pass.
     */
    @Override
    public void onClick(View v) {
        //request to add free time here . first we should check if the input is true
        boolean inputIsTrue = true;
        // Capacity is rejected when empty or a single zero in either digit form. The text watcher
        // normally leaves Persian digits, hence the "۰" check.
        if (afg.capacityEditText.getText().toString().isEmpty() || afg.capacityEditText.getText().toString().equals("0")||afg.capacityEditText.getText().toString().equals("۰")) {
            afg.capacityEditText.setError("ظرفیت پذیرش را وارد کنید");
            inputIsTrue = false;
        }
        // Hours and minutes are compared by spinner index, which works because the label arrays
        // are ascending. Start 10:30 (hour 2, minute 2) with end 10:15 (hour 2, minute 1) is
        // rejected. Equal times are rejected too, so the end must be strictly later.
        if (startHourSpinner.getSelectedIndex() > endHourSpinner.getSelectedIndex() || (startHourSpinner.getSelectedIndex() == endHourSpinner.getSelectedIndex() && startMinuteSpinner.getSelectedIndex() >= endMinuteSpinner.getSelectedIndex())) {
            endHourSpinner.setTextColor(Color.RED);
            endMinuteSpinner.setTextColor(Color.RED);
            inputIsTrue = false;
        } else {
            // Valid fields are reset to black, so a red mark from an earlier click is cleared.
            endHourSpinner.setTextColor(Color.BLACK);
            endMinuteSpinner.setTextColor(Color.BLACK);
        }
        // Same position-based comparison, applied to the date fields: year first, then month, then day.
        if (afg.fromYearSpinner.getSelectedIndex() > afg.toYearSpinner.getSelectedIndex() ||
                (afg.fromYearSpinner.getSelectedIndex() == afg.toYearSpinner.getSelectedIndex() &&
                (afg.fromMonthSpinner.getSelectedIndex() > afg.toMonthSpinner.getSelectedIndex() ||
                (afg.fromMonthSpinner.getSelectedIndex() == afg.toMonthSpinner.getSelectedIndex() &&
                afg.fromDaySpinner.getSelectedIndex() >= afg.toDaySpinner.getSelectedIndex())))) {
            afg.toYearSpinner.setTextColor(Color.RED);
            afg.toMonthSpinner.setTextColor(Color.RED);
            afg.toDaySpinner.setTextColor(Color.RED);
            inputIsTrue = false;
        } else {
            afg.toYearSpinner.setTextColor(Color.BLACK);
            afg.toMonthSpinner.setTextColor(Color.BLACK);
            afg.toDaySpinner.setTextColor(Color.BLACK);
        }
        // The weekday label turns red when no day is on.
        if (!afg.anyDaySelected()) {
            afg.attendanceText.setTextColor(Color.RED);
            inputIsTrue = false;
        } else {
            afg.attendanceText.setTextColor(Color.BLACK);
        }
        if (inputIsTrue) {
            // The form is hidden behind the progress view until a callback or dialog button brings
            // it back.
            afg.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            afg.findViewById(R.id.content).setVisibility(View.GONE);
            // Spinner labels are Persian digits, so read them back through the same option lists
            // and convert them to ASCII before parsing.
            // The year labels keep only two digits; their list starts five years before yearString.
            int fromYear = Integer.parseInt(afg.yearString) - 5 + afg.fromYearSpinner.getSelectedIndex();
            int fromMonth = Integer.parseInt(PersianDigits.toEnglishDigits(afg.monthOptions.get(afg.fromMonthSpinner.getSelectedIndex())));
            int fromDay = Integer.parseInt(PersianDigits.toEnglishDigits(afg.dayOptions.get(afg.fromDaySpinner.getSelectedIndex())));
            int toYear = Integer.parseInt(afg.yearString) - 5 + afg.toYearSpinner.getSelectedIndex();
            int toMonth = Integer.parseInt(PersianDigits.toEnglishDigits(afg.monthOptions.get(afg.toMonthSpinner.getSelectedIndex())));
            int toDay = Integer.parseInt(PersianDigits.toEnglishDigits(afg.dayOptions.get(afg.toDaySpinner.getSelectedIndex())));


            // The same instance is used for both dates, so each year, month and day must be read
            // back before the next setIranian call overwrites it.
            PersianDate pdate = this.pdate;

            // The numbers sent are the ones pdate returns after setIranian, not the raw spinner
            // values.
            pdate.setIranian(fromYear, fromMonth, fromDay);
            fromYear = pdate.getYear();
            fromMonth = pdate.getMonth();
            fromDay = pdate.getDay();

            pdate.setIranian(toYear, toMonth, toDay);
            toYear = pdate.getYear();
            toMonth = pdate.getMonth();
            toDay = pdate.getDay();


            // Parts are joined without zero padding, so month 5 and day 7 end the string with
            // "-5-7".
            String startDate = String.valueOf(fromYear + "-" + fromMonth + "-" + fromDay);
            String endDate = String.valueOf(toYear + "-" + toMonth + "-" + toDay);

            // Indexes 0 to 6 hold Saturday through Friday, matching the order of the toggle
            // fields.
            JSONArray wd = new JSONArray();
            try {
                wd.put(0, afg.saturday);
                wd.put(1, afg.sunday);
                wd.put(2, afg.monday);
                wd.put(3, afg.tuesday);
                wd.put(4, afg.wednesday);
                wd.put(5, afg.thursday);
                wd.put(6, afg.friday);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every hour label already has two characters, so the "۰" prefix is not added. Hour
            // index 2 with minute index 2 gives "۱۰:۳۰", which becomes "10:30" after conversion.
            String startTime = PersianDigits.toEnglishDigits(((afg.hourValues[startHourSpinner.getSelectedIndex()].length() < 2) ? ("۰" + afg.hourValues[startHourSpinner.getSelectedIndex()]) : afg.hourValues[startHourSpinner.getSelectedIndex()]) + ":" + afg.minuteValues[startMinuteSpinner.getSelectedIndex()]);
            String endTime = PersianDigits.toEnglishDigits(((afg.hourValues[endHourSpinner.getSelectedIndex()].length() < 2) ? ("۰" + afg.hourValues[endHourSpinner.getSelectedIndex()]) : afg.hourValues[endHourSpinner.getSelectedIndex()]) + ":" + afg.minuteValues[endMinuteSpinner.getSelectedIndex()]);

            String description = afg.descriptionEditText.getText().toString();
            // The field passed the empty and zero check above; its digits are converted to ASCII
            // before parsing.
            int capacity = Integer.parseInt(PersianDigits.toEnglishDigits(afg.capacityEditText.getText().toString()));
                // Edit first sends the new date span and weekdays to checkEditFreeTimeAdvanced. An
                // empty "haveRes" array means the edit request goes ahead at once.
                if (afg.isEdit) {
                    // The values built above are captured by the callback and reused unchanged for
                    // the edit request itself.
                    ShafaDocApi.checkEditFreeTimeAdvanced(afg, afg.nodeId, startDate, endDate, wd, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray haveRes = jsonObject.getJSONArray("haveRes");
                                if ("[]".contentEquals(String.valueOf(haveRes))) {
                                    //everything is fine , make request to change time
                                    afg.requestEditFreeTime(startTime, endTime, capacity, description, startDate, endDate, wd);
                                } else {
                                    //something wrong.alert data
                                    String msg = jsonObject.getString("msg");
                                    // Entries found: show them under the message. Continue sends
                                    // the edit anyway, and cancel shows the form again.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(afg);
                                    dialog
                                            .setPositiveButton("ادامه", new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(android.content.DialogInterface dialog, int which) {
                                                    //make request here
                                                    afg.requestEditFreeTime(startTime, endTime, capacity, description, startDate, endDate, wd);
                                                }
                                            }).setNegativeButton("انصراف", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(android.content.DialogInterface dialog, int which) {
                                            // Cancel only restores the form; nothing is sent.
                                            afg.findViewById(R.id.progressbar).setVisibility(View.GONE);
                                            afg.findViewById(R.id.content).setVisibility(View.VISIBLE);
                                        }
                                    });
                                    dialog.setView(R.layout.list_alert_dialog);
                                    AlertDialog alertDialog = dialog.create();
                                    alertDialog.show();
                                    ImageView imgIcon = alertDialog.findViewById(R.id.alert_icon);
                                    imgIcon.setImageDrawable(afg.getResources().getDrawable(R.drawable.ic_info_black));
                                    TextView msgTitle = alertDialog.findViewById(R.id.msg_title);
                                    msgTitle.setText(msg);
                                    TextView warningContent = alertDialog.findViewById(R.id.warning_content);
                                    // Entries are joined one per line and shown in Persian digits.
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < haveRes.length(); i++) {
                                        try {
                                            sb.append(haveRes.getString(i));
                                            sb.append("\n");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    warningContent.setText(PersianDigits.toPersianDigits(sb.toString()) + "\n");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String s) {
                            // A failed check restores the form without any message.
                            afg.findViewById(R.id.progressbar).setVisibility(View.GONE);
                            afg.findViewById(R.id.content).setVisibility(View.VISIBLE);
                        }

                    });

                } else {
                    //return to calendar
                    ShafaDocApi.addFreeTimeAdvanced(afg, afg.nodeId, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            // The progress view is removed before parsing, so the form shows again
                            // whatever the reply holds.
                            afg.findViewById(R.id.progressbar).setVisibility(View.GONE);
                            afg.findViewById(R.id.content).setVisibility(View.VISIBLE);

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

                            // A list missing from the reply counts as empty here.
                            if ((hol != null ? hol.length() : 0) != 0 || (notReg != null ? notReg.length() : 0) != 0) {
                                //invoke dialog for the things you have
                                AlertDialog.Builder dialog = new AlertDialog.Builder(afg);
                                dialog
                                        .setPositiveButton("ادامه", new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog's only button opens MainActivity with
                                                // returnToCalender set to 1; this activity is not
                                                // finished.
                                                Intent i = new Intent(afg, MainActivity.class);
                                                i.putExtra("returnToCalender", 1);
                                                afg.startActivity(i);
                                            }
                                        });

                                dialog.setView(R.layout.list_alert_dialog);
                                AlertDialog alertDialog = dialog.create();
                                alertDialog.show();
                                ImageView imgIcon = alertDialog.findViewById(R.id.alert_icon);
                                imgIcon.setImageDrawable(afg.getResources().getDrawable(R.drawable.ic_info_black));
                                TextView msgTitle = alertDialog.findViewById(R.id.msg_title);
                                msgTitle.setText(msg);
                                TextView warningContent = alertDialog.findViewById(R.id.warning_content);
                                StringBuilder holString = new StringBuilder();
                                StringBuilder notRegString = new StringBuilder();
                                for (int i = 0; i < hol.length(); i++) {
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
                                // When hol is empty only the notreg lines are shown; otherwise the
                                // hol lines, a blank line, then the notreg lines, all in Persian
                                // digits.
                                if ("[]".contentEquals(hol.toString())) {
                                    warningContent.setText(PersianDigits.toPersianDigits(notRegString.toString()));
                                } else {
                                    warningContent.setText(PersianDigits.toPersianDigits(holString.toString()) + "\n" + PersianDigits.toPersianDigits(notRegString.toString()));
                                }
                            } else {
                                //finish and return
                                Intent returnIntent = new Intent();
                                afg.setResult(Activity.RESULT_OK, returnIntent);
                                afg.finish();
                            }

                        }

                        @Override
                        public void onError(String s) {
                            // Unlike a failed edit request, a failed add calls
                            // DialogUtils.showAlertDialog before the form is restored.
                            DialogUtils.showAlertDialog(afg);
                            afg.findViewById(R.id.progressbar).setVisibility(View.GONE);
                            afg.findViewById(R.id.content).setVisibility(View.VISIBLE);
                        }
                    }, startTime, endTime, capacity, description, startDate, endDate, wd);
                }
        }
    }
}

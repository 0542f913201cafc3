/*
 * Collects a doctor's registration details through a three-page wizard and submits them to the
 * server. An anonymous PagerAdapter builds the pages, and their text watchers and speciality
 * spinner write into the shared activity fields. The flow runs backwards through the positions: it
 * starts at 2 (personal), continue moves to 1 (specialized, which loads the specialities), then to
 * 0 (contact), whose continue calls submitRegistration with every collected field. Tab touches are
 * swallowed, so the continue buttons are the only way to move between pages. The outcome appears
 * in a dialog, and a successful registration finishes the activity.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    DisabledViewPager viewPager;
    CustomFontTabLayout tabLayout;

    /**
     * These start as empty strings, so the length and isEmpty checks in one watcher never meet
     * null before the other field has been typed.
     */
    String firstName = "";
    String lastName = "";
    String nationalCode = "";
    String phone = "";
    String email = "";
    /**
     * 0 means no speciality has been chosen, and page 1's button stays disabled while it is 0. The
     * trailing extra entry carries -1.
     */
    long specialityId = 0;

    /**
     * The name list has the hint at index 0 and the extra entry at its end. The id list has no
     * hint, so name index n maps to id index n-1. Example: names [hint, A, B, extra] and ids [idA,
     * idB, -1].
     */
    List<String> specialityNames = new ArrayList<>();
    List<Long> specialityIds = new ArrayList<>();

    /**
     * Wraps specialityNames itself rather than a copy, so it reads the outer list directly.
     */
    private class HintSpinnerAdapter extends ArrayAdapter<String> {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        HintSpinnerAdapter(Context context, int resource) {
            super(context, resource, specialityNames);
        }

        @Override
        public boolean isEnabled(int position){
            // Disables the hint row so it cannot be picked from the dropdown.
            if (position == 0)
                return false;
            return true;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            // Reuses convertView when one is given. It expects row_layout_spinner to have a
            // RelativeLayout root whose first child is a TextView.
            RelativeLayout layout = (RelativeLayout) convertView;
            if (layout == null)
                layout = (RelativeLayout) inflater.inflate(R.layout.row_layout_spinner, parent, false);
            TextView textView = (TextView) layout.getChildAt(0);
            textView.setText(specialityNames.get(position));
            // The hint row is grey, the last (extra) row is pink and all other rows are black.
            textView.setTextColor(position == 0 ? Color.GRAY : position == specialityNames.size() - 1 ? Color.rgb(226, 151, 181) : Color.BLACK);
            return layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows spinner_layout, whose root must be a TextView.
            TextView textView = (TextView) convertView;
            if (textView == null)
                textView = (TextView) inflater.inflate(R.layout.spinner_layout, parent, false);
            textView.setText(specialityNames.get(position));
            return textView;
        }

    }

    private void loadSpecialities(final Spinner spinner) {
        // On error, a dialog appears whose close button finishes the activity, so no registration
        // can happen without the speciality list.
        ShafaDocApi.getSpecialties(this, new ResultCallback<String>() {
            @Override
            public void onError(String error) {
                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(SignUpActivity.this);
                dialog_builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                dialog_builder.setView(R.layout.alertdialog);

                final AlertDialog alert = dialog_builder.create();
                // The dialog's content view is installed only once it is shown, so show() must
                // come before the findViewById calls.
                alert.show();
                ImageView icon = alert.findViewById(R.id.alert_icon);
                Drawable drawable = getResources().getDrawable(R.drawable.info);
                // MULTIPLY tints the icon with the primary colour.
                drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(drawable);
                TextView title = alert.findViewById(R.id.warning_title);
                title.setText(R.string.error_connection_title);
                TextView content = alert.findViewById(R.id.warning_content);
                content.setText(R.string.error_connection);
            }

            @Override
            public void onResult(String items) {
                try {
                    specialityNames.add("انتخاب تخصص");
                    List<Speciality> list = new ArrayList<>();
                    JSONArray array = new JSONArray(items);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Speciality speciality = new Speciality();
                        speciality.name = item.getString("sp_name");
                        speciality.id = item.getLong("id");
                        list.add(speciality);
                    }
                    // Sorts with String.compareTo, which is plain code-unit order and not
                    // locale-aware. Sorting before both lists are filled keeps each name and its
                    // id at matching indexes.
                    Collections.sort(list, new Comparator<Speciality>() {
                        @Override
                        public int compare(Speciality o1, Speciality o2) {
                            return o1.name.compareTo(o2.name);
                        }
                    });
                    for (Speciality speciality : list) {
                        specialityNames.add(speciality.name);
                        specialityIds.add(speciality.id);
                    }
                    // Appends the extra entry with id -1 after the sorted names, so it is always
                    // last and gets the pink colour.
                    specialityNames.add("سایر");
                    specialityIds.add((long)-1);
                    // The adapter is created only after both lists are complete.
                    spinner.setAdapter(new HintSpinnerAdapter(SignUpActivity.this, R.layout.spinner_layout));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the pager and tabs and shows the progress bar while the request runs, and both
     * callbacks restore them. The national code sent here comes from the nezam field on page 1.
     */
    private void submitRegistration() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        ShafaDocApi.registerDoctor(this, new ResultCallback<String>() {
            @Override
            public void onError(String error) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);

                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(SignUpActivity.this);
                // A null listener means the button only dismisses the dialog, leaving the form
                // filled in for another try.
                dialog_builder.setNegativeButton(R.string.close, null);
                dialog_builder.setView(R.layout.alertdialog);

                final AlertDialog alert = dialog_builder.create();
                alert.show();
                ImageView icon = alert.findViewById(R.id.alert_icon);
                Drawable drawable = getResources().getDrawable(R.drawable.info);
                drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(drawable);
                TextView title = alert.findViewById(R.id.warning_title);
                title.setText(R.string.error_connection_title);
                TextView content = alert.findViewById(R.id.warning_content);
                content.setText(R.string.error_connection);
            }

            @Override
            public void onResult(String status) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                // Only the exact string "true" counts as success. Any other status shows the
                // already-registered error.
                if (status.equals("true")) {
                    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(SignUpActivity.this);
                    dialog_builder.setPositiveButton("ادامه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After a successful registration, continue closes the sign-up screen.
                            finish();
                        }
                    });
                    dialog_builder.setView(R.layout.alertdialog);
                    final AlertDialog alert = dialog_builder.create();
                    alert.show();
                    ImageView icon = alert.findViewById(R.id.alert_icon);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_checked);
                    drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                    icon.setImageDrawable(drawable);
                    TextView title = alert.findViewById(R.id.warning_title);
                    title.setText("ثبت نام اولیه شما با موفقیت انجام شد.");
                    // getTextSize() returns pixels, so using COMPLEX_UNIT_PX makes the title
                    // exactly 2 px smaller.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() - 2);
                    TextView content = alert.findViewById(R.id.warning_content);
                    content.setText("همکاران ما ظرف مدت ۲۴ ساعت آینده جهت تکمیل فرآیند ثبت نام با شما تماس خواهند گرفت.");
                } else {
                    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(SignUpActivity.this);
                    // With a null listener the dialog just closes and the user stays on the form.
                    dialog_builder.setPositiveButton("ادامه", null);
                    dialog_builder.setView(R.layout.alertdialog);
                    final AlertDialog alert = dialog_builder.create();
                    alert.show();
                    ImageView icon = alert.findViewById(R.id.alert_icon);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.error));
                    TextView title = alert.findViewById(R.id.warning_title);
                    title.setText("خطا");
                    TextView content = alert.findViewById(R.id.warning_content);
                    content.setText("پزشکی با این مشخصات قبلا ثبت نام کرده است");
                }
            }
        }, nationalCode, email, firstName, lastName, phone, specialityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);


        viewPager = findViewById(R.id.viewPager);
        // Builds three pages on demand and adds each view straight to the container.
        // instantiateItem returns that view, which is why isViewFromObject can compare by
        // identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is the contact page, 1 is the specialized page and any other position
                // is the personal page.
                switch (position) {
                    case 0 : return "اطلاعات تماس";
                    case 1 : return "اطلاعات تخصصی";
                    default : return "اطلاعات شخصی";
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (position == 0) {
                    view = LayoutInflater.from(SignUpActivity.this).inflate(R.layout.layout_signup_contact, container, false);
                    final View continue_btn = view.findViewById(R.id.continue_btn);
                    EditText phoneText = view.findViewById(R.id.phone);
                    EditText emailText = view.findViewById(R.id.email);
                    phoneText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The phone number must be exactly 11 characters. Length 11 enables
                            // the button only if the email also matches EMAIL_ADDRESS, and
                            // otherwise the button state is left as it was.
                            phone = s.toString();
                            if (phone.length() != 11)
                                continue_btn.setEnabled(false);
                            else if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                                continue_btn.setEnabled(true);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    emailText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Rechecks both fields, so the button is enabled only when the email
                            // matches and the phone number has 11 characters.
                            email = s.toString();
                            if (Patterns.EMAIL_ADDRESS.matcher(email).matches() && phone.length() == 11)
                                continue_btn.setEnabled(true);
                            else
                                continue_btn.setEnabled(false);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Page 0 is the final step, so its button submits instead of moving
                            // on.
                            submitRegistration();
                        }
                    };
                    continue_btn.setOnClickListener(listener);
                } else if (position == 1) {
                    view = LayoutInflater.from(SignUpActivity.this).inflate(R.layout.layout_signup_specialized, container, false);
                    EditText nezamText = view.findViewById(R.id.nezam);
                    final View continue_btn = view.findViewById(R.id.continue_btn);
                    final Spinner specialitySpinner = view.findViewById(R.id.speciality_spinner);
                    nezamText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Needs a non-empty national code and a chosen speciality (id other
                            // than 0) to enable the button.
                            nationalCode = s.toString();
                            if (nationalCode.length() == 0)
                                continue_btn.setEnabled(false);
                            else if (specialityId != 0)
                                continue_btn.setEnabled(true);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    specialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Item 0 is the hint, so the id list is shifted by one
                            if (specialitySpinner.getSelectedItemPosition() == 0) {
                                // Resetting to 0 lets the national code watcher see that no
                                // speciality is chosen.
                                specialityId = 0;
                                continue_btn.setEnabled(false);
                            } else {
                                // Example: with names [hint, A, B, extra], position 2 reads
                                // ids.get(1), which is B's id, and position 3 reads -1.
                                specialityId = specialityIds.get(specialitySpinner.getSelectedItemPosition() - 1);
                                if (!nationalCode.isEmpty())
                                    continue_btn.setEnabled(true);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
                    continue_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves on to the contact page.
                            viewPager.setCurrentItem(0);
                        }
                    });
                    // The spinner gets its adapter only when onResult arrives, and until then it
                    // has no entries.
                    loadSpecialities(specialitySpinner);
                } else {
                    view = LayoutInflater.from(SignUpActivity.this).inflate(R.layout.layout_signup_personal, container, false);
                    EditText name = view.findViewById(R.id.name);
                    final TextInputEditText family = view.findViewById(R.id.family);
                    final View continue_btn = view.findViewById(R.id.continue_btn);
                    name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The first name must be non-empty, and the button is enabled only
                            // when the last name is non-empty too.
                            firstName = s.toString();
                            if (firstName.length() == 0)
                                continue_btn.setEnabled(false);
                            else if (!lastName.isEmpty())
                                continue_btn.setEnabled(true);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    family.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Mirrors the first-name watcher with the roles of the two names
                            // swapped.
                            lastName = s.toString();
                            if (lastName.length() == 0)
                                continue_btn.setEnabled(false);
                            else if (!firstName.isEmpty())
                                continue_btn.setEnabled(true);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves on to the specialized page.
                            viewPager.setCurrentItem(1);
                        }
                    };
                    continue_btn.setOnClickListener(listener);
                }
                // Each page fills the whole pager.
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added for this position.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        tabLayout = findViewById(R.id.tabLayout);
        // Creates one tab per page, using getPageTitle for the labels.
        tabLayout.setupWithViewPager(viewPager);
        // Tabs swallow touches; pages change only through the continue buttons
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so a tab can never switch pages.
                    return true;
                }
            });
        }
        // Starts on the personal page, which is the first step of the wizard.
        viewPager.setCurrentItem(2);
    }

    /**
     * Holds each parsed speciality only long enough to sort it before it is split into the two
     * parallel lists.
     */
    class Speciality {
        String name;
        long id;
    }

}

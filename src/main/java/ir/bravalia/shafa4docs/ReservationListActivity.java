/*
 * Shows the reservations for a chosen day or date range, fetched through ShafaDocApi, and lets the
 * user narrow them by text search, by node and by reservation status. Startup is a chain of
 * callbacks: onCreate calls loadNodeOptions, its success calls loadServerDate, which fixes today's
 * date in the Iranian calendar, makes sure CredentialsLoader holds a login value and then calls
 * loadReservations. Parsed entries land in allReservations, and searchReservations and
 * applyStatusFilters derive searchResults (and statusFilteredReservations during a search) from
 * it, each time giving the RecyclerView a new ReservationAdapter. The searchActive flag, the three
 * show flags and selectedNodeKeys are the shared state that decides which list is on screen. A
 * date picked in DateSelectionActivity comes back through onActivityResult and starts a new load.
 */
package ir.bravalia.shafa4docs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.bravalia.shafa4docs.adapters.NodesFilterAdapter;
import ir.bravalia.shafa4docs.adapters.ReservationAdapter;
import ir.bravalia.shafa4docs.model.Category;
import ir.bravalia.shafa4docs.model.NodeLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationListActivity extends AppCompatActivity
{
    Context context;
    /**
     * Holds the search hits that pass the node and status filters while a search is active;
     * applyStatusFilters replaces it with a new list on each call in that mode, and it stays null
     * until the first such call.
     */
    List<NodeLink> statusFilteredReservations;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView dateText;
    RecyclerView recyclerView, countRecyclerView;
    SwitchCompat reservedSwitch, deprecatedSwitch, cancelledByAdminSwitch;
    ImageView infoImageView, noResultImageView, clearSearchImage;
    LinearLayout searchTab, filterTab, filterBox;
    RelativeLayout searchBox;
    Animation fadeInAnimation, fadeOutAnimation;
    AppCompatEditText searchEditText;
    View searchTabIndicator, filterTabIndicator;
    /**
     * The from and to fields hold the chosen range and the today fields the server's date, all in
     * the Iranian calendar once set. Every field starts at 0, and todayDay still being 0 is how
     * the refresh and FAB handlers tell that loadServerDate has not yet succeeded.
     */
    int fromYear, fromMonth, fromDay, toYear, toMonth, toDay, todayYear, todayMonth, todayDay = 0;
    /**
     * Set from the "range" extra returned by DateSelectionActivity; while false, loadReservations
     * queries the from day alone and the to fields do not reach the request.
     */
    boolean rangeSelected = false;
    /**
     * Query strings in year/month/day form, built by loadReservations from PersianDate. With no
     * range selected, toDate is the same String object as fromDate, and updateDateLabel's
     * reference comparison depends on that.
     */
    String fromDate, toDate;
    /**
     * Every reservation from the last successful load; the parse clears it first, so it never
     * mixes two loads.
     */
    ArrayList<NodeLink> allReservations = new ArrayList<>();
    /**
     * Serves as the node and status filtered list while no search is active and as the search hits
     * while one is, so what it holds depends on searchActive.
     */
    ArrayList<NodeLink> searchResults = new ArrayList<>();
    /**
     * One Category per node from loadNodeOptions, named "type_caption node_title" so the names
     * match the keys built in applyStatusFilters. Entries are only appended, never removed.
     */
    ArrayList<Category> nodeOptions = new ArrayList<>();
    /**
     * Names of the nodes whose reservations are shown, compared with each reservation's
     * "typeCaption nodeTitle" key. While it is empty, applyStatusFilters keeps no reservation at
     * all.
     */
    private List<String> selectedNodeKeys = new ArrayList<>();
    /**
     * Text of the search field before the latest change, used to detect the step from some text to
     * none.
     */
    String lastSearchText = "";
    /**
     * The status flags start true, matching the switches' starting state, so at first only the
     * node selection limits the list; searchActive selects which list applyStatusFilters filters.
     */
    boolean showReserved = true, showDeprecated = true, showCancelledByAdmin = true, searchActive = false;
    /**
     * One listener serves all three status switches and tells them apart by view id; a switch with
     * another id leaves the flags as they are and only reruns the filters.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            switch (compoundButton.getId())
            {
                case R.id.reservedSwitch:

                    showReserved = isChecked;

                    break;

                case R.id.deprecatedSwitch:

                    showDeprecated = isChecked;

                    break;

                case R.id.cancelledByAdminSwitch:

                    showCancelledByAdmin = isChecked;

                    break;
            }

            // Refilters at once with the current searchActive mode, so the list follows the switch
            // without waiting for another search or reload.
            applyStatusFilters();
        }
    };


    //method for searching items
    private void searchReservations(String term)
    {
        // Fills searchResults with reservations whose national ID, name or mobile contains the
        // term, checking the three fields in separate passes and listing each reservation once.
        if (!"".contentEquals(term) && !allReservations.isEmpty())
        {
            // With every status switch on, the search runs over the full list. Otherwise it runs
            // over the status and node filtered list, which applyStatusFilters refills here as it
            // does while no search is active.
            if (showReserved && showDeprecated && showCancelledByAdmin)
            {
                // Starting from an empty list means a term that matches nothing shows an empty
                // list. The node selection is not applied in this branch, so hits from deselected
                // nodes still appear.
                searchResults.clear();

                for (int n = 0; n < allReservations.size(); ++n)
                {
                    // The term goes through PersianDigits.toEnglishDigits for national ID and mobile
                    // matches, while names are matched against the term unchanged.
                    if (allReservations.get(n).clientNationalId.contains(PersianDigits.toEnglishDigits(term)))
                    {
                        searchResults.add(allReservations.get(n));
                    }
                }

                // This pass and the mobile pass skip entries already added, which fixes the order
                // of hits: national ID matches first, then name matches, then mobile matches. For
                // example, if the term matches B's mobile and A's national ID, the list is [A, B].
                for (int n = 0; n < allReservations.size(); n++)
                {
                    if (allReservations.get(n).clientName.contains(term) && !searchResults.contains(allReservations.get(n)))
                    {
                        searchResults.add(allReservations.get(n));
                    }
                }

                for (int n = 0; n < allReservations.size(); n++)
                {
                    if (allReservations.get(n).clientMobile.contains(PersianDigits.toEnglishDigits(term)) && !searchResults.contains(allReservations.get(n)))
                    {
                        searchResults.add(allReservations.get(n));
                    }
                }
            }
            else
            {
                //search within the currently filtered results
                searchActive = false;
                // Clearing searchActive first sends applyStatusFilters down its non-search path,
                // which refills searchResults from allReservations; with the flag still set, it
                // would write statusFilteredReservations and leave the old hits in searchResults.
                // The adapter it sets is replaced at the end of this method, and onTextChanged
                // sets searchActive back to true afterwards.
                applyStatusFilters();
                // A copy is needed because searchResults is cleared next and refilled from this
                // snapshot.
                ArrayList<NodeLink> filteredReservations = new ArrayList<>(searchResults);
                searchResults.clear();

                for (int n = 0; n < filteredReservations.size(); ++n)
                {
                    if (filteredReservations.get(n).clientNationalId.contains(PersianDigits.toEnglishDigits(term)))
                    {
                        searchResults.add(filteredReservations.get(n));
                    }
                }

                for (int n = 0; n < filteredReservations.size(); n++)
                {
                    if (filteredReservations.get(n).clientName.contains(term) && !searchResults.contains(filteredReservations.get(n)))
                    {
                        searchResults.add(filteredReservations.get(n));
                    }
                }

                for (int n = 0; n < filteredReservations.size(); n++)
                {
                    if (filteredReservations.get(n).clientMobile.contains(PersianDigits.toEnglishDigits(term)) && !searchResults.contains(filteredReservations.get(n)))
                    {
                        searchResults.add(filteredReservations.get(n));
                    }
                }
            }
        }

        // Also runs when the term is empty or nothing is loaded; the adapter then gets
        // searchResults unchanged.
        recyclerView.setAdapter(new ReservationAdapter(context, searchResults, nodeOptions, this));
    }

    //method for switching between search/filter tabs
    private void toggleSearchPanel(boolean showSearch)
    {
        // Each tab is a toggle: tapping a closed panel opens it and closes the other panel and its
        // indicator, and tapping an open one just closes it.
        if (showSearch)
        {
            if (searchBox.getVisibility() == View.GONE)
            {
                filterBox.setVisibility(View.GONE);
                filterTabIndicator.setVisibility(View.INVISIBLE);
                searchBox.setVisibility(View.VISIBLE);
                searchTabIndicator.setVisibility(View.VISIBLE);

                // The field is given focus before showSoftInput is asked to show the keyboard for
                // it.
                searchEditText.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            else
            {
                searchBox.setVisibility(View.GONE);
                searchTabIndicator.setVisibility(View.INVISIBLE);
                // Closing the search panel only hides it and the keyboard; the typed term and the
                // current results stay as they are.
                CalendarActivity.hideKeyboard(this);
            }
        }
        else
        {
            if (filterBox.getVisibility() == View.GONE)
            {
                // Opening the filter panel also closes the search panel and hides the keyboard, so
                // only one panel is visible at a time.
                searchBox.setVisibility(View.GONE);
                searchTabIndicator.setVisibility(View.INVISIBLE);
                CalendarActivity.hideKeyboard(this);
                filterBox.setVisibility(View.VISIBLE);
                filterTabIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                filterBox.setVisibility(View.GONE);
                filterTabIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    //method for showing reservation info dialog
    private void showReserveInfoDialog()
    {
        // Inflated with a null parent, so the dialog supplies the layout parameters when the view
        // is attached.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reserve_info, null);

        //build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.create();

        //make dialog background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The second setBackgroundDrawable replaces the plain transparent background with an inset
        // one, so the dialog content sits 30 pixels in from each window edge on a transparent
        // window.
        InsetDrawable insets = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 30, 30, 30, 30);
        dialog.getWindow().setBackgroundDrawable(insets);

        dialog.setCancelable(true);
        // The view is set on the already created dialog, before show, rather than on the builder.
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Needs context to be set first, since the fade animations are loaded through it; onCreate
     * assigns context before calling this.
     */
    private void bindViews()
    {
        recyclerView = findViewById(R.id.recyclerview);
        countRecyclerView = findViewById(R.id.rec_cunt);
        infoImageView = findViewById(R.id.reservation_info_imageView);
        noResultImageView = findViewById(R.id.noResultImage);
        dateText = findViewById(R.id.date_txt);
        swipeRefreshLayout = findViewById(R.id.swipe);

        searchEditText = findViewById(R.id.searchView_edt);
        searchTab = findViewById(R.id.reserve_search_tab);
        ImageView searchAppliedImage = findViewById(R.id.search_applied_img);
        searchBox = findViewById(R.id.search_box);
        ImageView filterAppliedImage = findViewById(R.id.filter_applied_img);
        filterTab = findViewById(R.id.reserve_filter_tab);
        filterTabIndicator = findViewById(R.id.filter_tab_indicator_img);
        searchTabIndicator = findViewById(R.id.search_tab_indicator_img);
        filterBox = findViewById(R.id.filter_box);
        reservedSwitch = findViewById(R.id.reservedSwitch);
        cancelledByAdminSwitch = findViewById(R.id.cancelledByAdminSwitch);
        deprecatedSwitch = findViewById(R.id.deprecatedSwitch);
        clearSearchImage = findViewById(R.id.clear_search_img);

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        // fillAfter together with fillEnabled keeps a view in the animation's final state after it
        // ends rather than snapping back.
        fadeInAnimation.setFillAfter(true);
        fadeOutAnimation.setFillAfter(true);

        fadeInAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillEnabled(true);

        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // A search runs only for non-empty text and when some list has entries.
                // searchActive becomes true only after searchReservations returns, so that call
                // still runs in the earlier mode.
                if (!"".contentEquals(searchEditText.getText().toString()) && (searchResults.size() >= 1 || allReservations.size() >= 1))
                {
                    searchReservations(String.valueOf(charSequence));

                    searchActive = true;
                }

                // Matches only the step from non-empty to empty text, for example after the clear
                // icon or deleting the last character. It then shows allReservations in full, not
                // the node and status filtered list.
                if (!"".contentEquals(lastSearchText) && "".contentEquals(charSequence))
                {
                    searchResults.clear();
                    searchActive = false;
                    recyclerView.setAdapter(new ReservationAdapter(context, allReservations, nodeOptions, ReservationListActivity.this));
                }

                // Recorded after both checks, so the empty-text test above compares against the
                // text from before this change.
                lastSearchText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        clearSearchImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting empty text calls onTextChanged right away, which resets the list because
                // lastSearchText still holds the old term at that moment.
                searchEditText.setText("");
                lastSearchText = "";
            }
        });

        searchTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleSearchPanel(true);
            }
        });

        filterTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleSearchPanel(false);
            }
        });

        // All three switches share checkedChangeListener, which tells them apart by view id.
        reservedSwitch.setOnCheckedChangeListener(checkedChangeListener);
        deprecatedSwitch.setOnCheckedChangeListener(checkedChangeListener);
        cancelledByAdminSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }


    public void updateDateLabel()
    {
        // The reference comparison is true only when loadReservations made toDate the same object
        // as fromDate, which happens when no range is selected; a range always takes the else
        // branch, even when both dates are equal.
        if(fromDate == toDate)
        {
            // fromDate holds PersianDate's year/month/day; CalendarDate turns those back into
            // Iranian values for display.
            String[] fromSplit = fromDate.split("/");
            CalendarDate regularPersianFrom = new CalendarDate(Integer.parseInt(fromSplit[0]), Integer.parseInt(fromSplit[1]), Integer.parseInt(fromSplit[2]));
            String newFormatFrom = String.valueOf(regularPersianFrom.getIranianYear()) + "/" + String.valueOf(regularPersianFrom.getIranianMonth()) + "/" + String.valueOf(regularPersianFrom.getIranianDay());

            String[] toSplit = toDate.split("/");
            CalendarDate regularPersianTo = new CalendarDate(Integer.parseInt(toSplit[0]), Integer.parseInt(toSplit[1]), Integer.parseInt(toSplit[2]));
            String newFormatTo = String.valueOf(regularPersianTo.getIranianYear()) + "/" + String.valueOf(regularPersianTo.getIranianMonth()) + "/" + String.valueOf(regularPersianTo.getIranianDay());
            // Digits are converted to Persian, and the count of allReservations is appended in
            // parentheses.
            dateText.setText(PersianDigits.toPersianDigits(newFormatFrom  + " - " + newFormatTo+ " (" + allReservations.size() + " نفر)"));

        }
        else
        {
            // A range is shown straight from the Iranian from and to fields, with no conversion.
            dateText.setText(PersianDigits.toPersianDigits(fromYear + "/" + fromMonth + "/" + fromDay + " - " + toYear + "/" + toMonth + "/" + toDay + " (" + allReservations.size() + " نفر)"));
        }
        // The main list is reset to every loaded reservation, so any search or filter display is
        // dropped until the next search, switch or node change.
        recyclerView.setAdapter(new ReservationAdapter(this, allReservations, nodeOptions, this));
    }

    private void setupNodesFilterAdapter()
    {
        // Called after every load so NodesFilterAdapter receives the current allReservations; each
        // call also sets a new layout manager.
        countRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        countRecyclerView.setAdapter(new NodesFilterAdapter(this, nodeOptions, allReservations, new NodesFilterAdapter.OnNodeCheckedListener()
        {
            @Override
            public void onNodeChecked(int position, boolean isChecked)
            {
                // The selection is rebuilt from the nodes still selected and the toggled node,
                // which is dropped when unchecked, so earlier unchecks are carried over.
                List<String> keptKeys = new ArrayList<>(selectedNodeKeys);
                selectedNodeKeys.clear();

                for (int i = 0; i < nodeOptions.size(); i++)
                {
                    // Walking nodeOptions keeps the selection in node order and keeps one entry
                    // per node name, dropping names not among the nodes. For example, with nodes
                    // A, B and C all selected, unchecking position 1 gives [A, B, C] from the loop
                    // and then [A, C]; checking it again gives [A, B, C].
                    if (keptKeys.contains(nodeOptions.get(i).name) || i == position)
                    {
                        selectedNodeKeys.add(nodeOptions.get(i).name);
                    }
                }

                if (!isChecked)
                {
                    // Only an uncheck removes the toggled node; a check was already added by the
                    // loop through its position.
                    selectedNodeKeys.remove(nodeOptions.get(position).name);
                }

                // The list is refiltered right away, in whichever search mode is active.
                applyStatusFilters();
            }
        }));
    }

    private void applyStatusFilters()
    {
        // During a search, filtering reads searchResults and writes a separate list, so the hits
        // survive switch and node changes and turning a filter back on brings its entries back.
        // Outside a search, searchResults itself is rebuilt from allReservations.
        if (searchActive)
        {
            statusFilteredReservations = new ArrayList<>();

            // Apply status filtering
            for (int i = 0; i < searchResults.size(); i++)
            {
                // Built as type caption, space and node title, the same form as the Category names
                // from loadNodeOptions, so selectedNodeKeys.contains can match them.
                String compositeKey = searchResults.get(i).typeCaption + " " + searchResults.get(i).nodeTitle;

                if (selectedNodeKeys.contains(compositeKey))
                {
                    String status = searchResults.get(i).status;

                    // Statuses other than these three, such as "Canceled", have no switch and are
                    // always listed.
                    boolean shouldShow = true;
                    switch (status)
                    {
                        case "CanceledByAdmin":
                            shouldShow = showCancelledByAdmin;
                            break;

                        case "Deprecated":
                            shouldShow = showDeprecated;
                            break;

                        case "Reserved":
                            shouldShow = showReserved;
                            break;
                    }

                    if (shouldShow)
                    {
                        statusFilteredReservations.add(searchResults.get(i));
                    }
                }
            }

            // Update adapter
            recyclerView.setAdapter(new ReservationAdapter(context, statusFilteredReservations, nodeOptions, this));
        }
        else
        {
            // Cleared and refilled from allReservations on every call, so filters never build on
            // an earlier filtered result here.
            searchResults.clear();

            for (int i = 0; i < allReservations.size(); i++)
            {
                String compositeKey = allReservations.get(i).typeCaption + " " + allReservations.get(i).nodeTitle;

                if (selectedNodeKeys.contains(compositeKey))
                {
                    String status = allReservations.get(i).status;

                    boolean shouldShow = true;
                    switch (status)
                    {
                        case "CanceledByAdmin":
                            shouldShow = showCancelledByAdmin;
                            break;

                        case "Deprecated":
                            shouldShow = showDeprecated;
                            break;

                        case "Reserved":
                            shouldShow = showReserved;
                            break;
                    }

                    if (shouldShow)
                    {
                        searchResults.add(allReservations.get(i));
                    }
                }
            }

            // Update adapter
            recyclerView.setAdapter(new ReservationAdapter(context, searchResults, nodeOptions, this));
        }
    }

    public void loadReservations()
    {
        // The empty-result views are hidden first and shown again only if this load returns an
        // empty array.
        findViewById(R.id.no_result_txt).setVisibility(View.GONE);
        noResultImageView.setVisibility(View.GONE);

        // The from and to fields are in the Iranian calendar; setIranian takes them, and getYear,
        // getMonth and getDay give the values the request uses.
        PersianDate persianDate = new PersianDate();
        persianDate.setIranian(fromYear, fromMonth, fromDay);

        int fromYearFormatted = persianDate.getYear();
        int fromMonthFormatted = persianDate.getMonth();
        int fromDayFormatted = persianDate.getDay();

        persianDate.setIranian(toYear, toMonth, toDay);

        int toYearFormatted = persianDate.getYear();
        int toMonthFormatted = persianDate.getMonth();
        int toDayFormatted = persianDate.getDay();

        // With a range, the query runs from the from date to the to date; without one, both ends
        // are the from day, and the to values computed above go unused.
        if (rangeSelected)
        {
            fromDate = fromYearFormatted + "/" + fromMonthFormatted + "/" + fromDayFormatted;
            toDate = toYearFormatted + "/" + toMonthFormatted + "/" + toDayFormatted;
        }
        else
        {
            fromDate = fromYearFormatted + "/" + fromMonthFormatted + "/" + fromDayFormatted;
            toDate = fromDate;
        }

        // The request receives the cached login value, fromDate and toDate, passed after the
        // callback.
        ShafaDocApi.getReserves(getApplicationContext(), new ResultCallback<String>()
        {
            @Override
            public void onError(String message)
            {
                // The refresh indicator is stopped through post, so the change runs on the view's
                // message queue.
                swipeRefreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                // The snackbar stays until its action is pressed, and the retry reruns the whole
                // load with the same dates.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("دوباره!", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        loadReservations();
                    }
                });

                snackbar.show();
            }

            @Override
            public void onResult(String data)
            {
                // The server answers with a quoted "Maintenance" string when it is unavailable;
                // that is checked before any JSON parsing.
                if (data.equals("\"Maintenance\""))
                {
                    startActivity(new Intent(ReservationListActivity.this, MaintenanceActivity.class));
                    // The list shown stays as it is; the indicator stops so a pull can ask again.
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // Posted before the reply is examined, so the indicator stops on every path below,
                // including the re-login path.
                swipeRefreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                // A reply of "false" is taken as a rejected login, and the saved login is loaded
                // again below.
                if (!data.equals("false"))
                {
                    try
                    {
                        //clean latest data
                        allReservations.clear();

                        JSONArray jsonReserves = new JSONArray(data);

                        // With no reservations, updateDateLabel shows a count of 0 and an empty
                        // list, and the node filter is rebuilt against the empty list.
                        if (jsonReserves.length() == 0)
                        {
                            findViewById(R.id.no_result_txt).setVisibility(View.VISIBLE);
                            noResultImageView.setVisibility(View.VISIBLE);

                            //reload data in adapter so the count number gets updated
                            updateDateLabel();
                            setupNodesFilterAdapter();
                        }
                        else
                        {
                            findViewById(R.id.no_result_txt).setVisibility(View.GONE);
                            noResultImageView.setVisibility(View.GONE);

                            NodeLink node = new NodeLink();
                            JSONObject jsonObj;

                            //parse data
                            for (int i = 0; i < jsonReserves.length(); i++)
                            {
                                node = new NodeLink();
                                jsonObj = (JSONObject) jsonReserves.get(i);

                                // First name and family name joined by a space, which is the
                                // string the name search matches.
                                node.clientName = jsonObj.getString("client_name") + " " + jsonObj.getString("client_family");
                                node.clientNationalId = jsonObj.getString("client_codemeli");
                                node.clientMobile = jsonObj.getString("client_mobile");
                                node.insuranceNumber = jsonObj.getString("client_insur_num");
                                node.insuranceName = jsonObj.getString("insur_name");

                                try
                                {
                                    // The default is set before getLong, so when amountpaid is
                                    // missing or not numeric, the caught and ignored exception
                                    // leaves "0".
                                    node.amountPaid = "0";
                                    node.amountPaid = String.valueOf(jsonObj.getLong("amountpaid"));
                                }
                                catch (JSONException e)
                                {

                                }

                                // The status comes from the nested "res" object.
                                node.status = jsonObj.getJSONObject("res").getString("res_status");

                                node.fromTime = jsonObj.getString("ft_of_time");
                                node.toTime = jsonObj.getString("ft_to_time");
                                node.nodeTitle = jsonObj.getString("node_title");
                                node.typeCaption = jsonObj.getString("type_caption");
                                // ft_date is read by fixed positions, year from characters 0–3,
                                // month from 5–6 and day from 8–9, then turned into Iranian values
                                // by CalendarDate so they compare with the today fields.
                                CalendarDate reservePersian = new CalendarDate(Integer.parseInt(jsonObj.getString("ft_date").substring(0, 4)), Integer.parseInt(jsonObj.getString("ft_date").substring(5, 7)), Integer.parseInt(jsonObj.getString("ft_date").substring(8, 10)));
                                node.year = reservePersian.getIranianYear();
                                node.month =  reservePersian.getIranianMonth();
                                node.day =  reservePersian.getIranianDay();

                                //check if this is a deprecated reserve or not and adjust status accordingly
                                if (node.status.equals("Reserved") && (node.year < todayYear || (node.year == todayYear && node.month < todayMonth) || (node.year == todayYear && node.month == todayMonth && node.day < todayDay)))
                                {
                                    node.status = "Deprecated";
                                }

                                allReservations.add(node);
                            }

                            // Every node is selected again after each non-empty load, so a reload
                            // undoes earlier node unchecks. The names are appended to what is
                            // already there; the next onNodeChecked rebuild reduces them to one
                            // entry per node.
                            for (int i = 0; i < nodeOptions.size(); i++)
                            {
                                selectedNodeKeys.add(nodeOptions.get(i).name);
                            }

                            // The node adapter is built first; updateDateLabel then sets the label
                            // and shows allReservations in the main list.
                            setupNodesFilterAdapter();
                            updateDateLabel();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else //if response was "false"
                {
                    //reload the saved login and retry
                    CredentialsLoader.getInstance().loadSavedLogin(getApplicationContext(), new ResultCallback<String>()
                    {
                        @Override
                        public void onError(String message)
                        {
                            swipeRefreshLayout.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("دوباره!", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    loadReservations();
                                }
                            });

                            snackbar.show();
                        }

                        @Override
                        public void onResult(String data)
                        {
                            // If the saved login also answers "false", nothing more happens; the
                            // refresh indicator was already stopped before this path.
                            if (!data.equals("false"))
                            {
                                // Quotes are stripped from the reply before it is stored as the
                                // value later requests send.
                                CredentialsLoader.getInstance().cachedValue = data.replaceAll("\"", "");

                                //resend the request with the new credentials
                                loadReservations();
                            }
                        }
                    });
                }
            }
        }, CredentialsLoader.getInstance().cachedValue, fromDate, toDate);
    }

    public void loadServerDate()
    {
        // Holds the whole date setup: on success it sets today, resets the range to today and then
        // starts a reservation load.
        ShafaDocApi.getDateTime(getApplicationContext(), new ResultCallback<String>()
        {
            @Override
            public void onError(String message)
            {
                // Unlike loadNodeOptions, the error path also stops the refresh indicator, since
                // loadServerDate runs during refreshes.
                swipeRefreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("دوباره!", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The retry reruns only the date request; nodeOptions is already filled.
                        loadServerDate();
                    }
                });

                snackbar.show();
            }

            @Override
            public void onResult(String data)
            {
                // A quoted "Maintenance" reply is checked before the substring parsing below,
                // which expects a quoted date.
                if (data.equals("\"Maintenance\""))
                {
                    startActivity(new Intent(ReservationListActivity.this, MaintenanceActivity.class));
                    // There is no date to parse; the indicator stops so a pull can ask again.
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                //response is a quoted date string, parse year/month/day and convert them to the Iranian calendar
                todayYear = Integer.parseInt(data.substring(1, 5));
                // The leading quote shifts every position by one, so the year is at characters
                // 1–4, the month at 6–7 and the day at 9–10.
                todayMonth = Integer.parseInt(data.substring(6, 8));
                todayDay = Integer.parseInt(data.substring(9, 11));

                // The Iranian values overwrite the parsed ones, so from here on all three today
                // fields are in the Iranian calendar.
                CalendarDate persianToday = new CalendarDate(todayYear, todayMonth, todayDay);
                todayDay = persianToday.getIranianDay();
                todayMonth = persianToday.getIranianMonth();
                todayYear = persianToday.getIranianYear();

                // Each successful call resets the selected range to the single day of today.
                fromDay = todayDay;
                fromMonth = todayMonth;
                fromYear = todayYear;

                toDay = todayDay;
                toMonth = todayMonth;
                toYear = todayYear;

                // Both halves of the label are today's date, since the range has just been set to
                // today.
                dateText.setText(PersianDigits.toPersianDigits(todayYear + "/" + todayMonth + "/" + todayDay + " - " + fromYear + "/" + fromMonth + "/" + fromDay));

                //load reservations once the saved login is available
                if (CredentialsLoader.getInstance().cachedValue == null || CredentialsLoader.getInstance().cachedValue.isEmpty())
                {
                    // Without a cached login value, the saved login is loaded first and
                    // loadReservations runs only if it is not "false".
                    CredentialsLoader.getInstance().loadSavedLogin(getApplicationContext(), new ResultCallback<String>()
                    {
                        @Override
                        public void onError(String message)
                        {
                            swipeRefreshLayout.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("دوباره!", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    loadServerDate();
                                }
                            });

                            snackbar.show();
                        }

                        @Override
                        public void onResult(String data)
                        {
                            if (!data.equals("false"))
                            {
                                CredentialsLoader.getInstance().cachedValue = data.replaceAll("\"", "");

                                loadReservations();
                            }
                        }
                    });
                }
                else
                {
                    // A cached login value exists, so reservations load at once.
                    loadReservations();
                }
            }
        });
    }

    public void loadNodeOptions()
    {
        // Must finish before loadServerDate, which it starts on success, so nodeOptions is filled
        // by the time loadReservations selects every node.
        ShafaDocApi.getRelatedNodes(getApplicationContext(), new ResultCallback<String>()
        {
            @Override
            public void onError(String message)
            {
                // On error nothing is appended to nodeOptions, so the retry starts the chain again
                // with a clean list.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("دوباره!", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        loadNodeOptions();
                    }
                });

                snackbar.show();
            }

            @Override
            public void onResult(String data)
            {
                try
                {
                    Log.d("response", data);
                    JSONArray jsonNodes = new JSONArray(data);

                    JSONObject jsonObj;

                    //parse data
                    for (int i = 0; i < jsonNodes.length(); i++)
                    {
                        jsonObj = (JSONObject) jsonNodes.get(i);
                        // The name uses the same "type caption, space, node title" form as the
                        // reservation keys in applyStatusFilters.
                        Category node = new Category(jsonObj.getString("type_caption") + " " + jsonObj.getString("node_title"), 0, "");
                        // The node id is stored in the Category's timestamp field.
                        node.timestamp = jsonObj.getLong("id");

                        nodeOptions.add(node);
                    }

                    //load the date value
                    loadServerDate();
                }
                catch (JSONException e)
                {
                    // A parse failure ends the chain before loadServerDate, so todayDay stays 0
                    // and the next pull to refresh calls loadServerDate instead of
                    // loadReservations.
                    e.printStackTrace();
                }
            }
        }, CredentialsLoader.getInstance().cachedValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked; every OK result is read as a date choice from
        // DateSelectionActivity.
        if (resultCode == Activity.RESULT_OK)
        {
            // The extras carry year/month/day strings in the same form the FAB handler sends.
            String stringFrom = data.getStringExtra("from");
            String stringTo = data.getStringExtra("to");
            rangeSelected = data.getBooleanExtra("range", false);

            String[] fromValues =  stringFrom.split("/");
            String[] toValues =  stringTo.split("/");

            // The first component of each returned date is the full year, so "1398/7/3" is year
            // 1398, month 7, day 3.
            fromDay =  Integer.parseInt(fromValues[2]);
            fromMonth =  Integer.parseInt(fromValues[1]);
            fromYear =  Integer.parseInt(fromValues[0]);

            // The label first shows the from day twice and is overwritten below when a range was
            // chosen.
            dateText.setText(PersianDigits.toPersianDigits(fromYear + "/" + fromMonth + "/" + fromDay + " - " + fromYear + "/" + fromMonth + "/" + fromDay));

            // Without a range, the to fields keep their earlier values; loadReservations then
            // queries the from day alone.
            if (rangeSelected)
            {
                //proper format for query
                toDay =  Integer.parseInt(toValues[2]);
                toMonth =  Integer.parseInt(toValues[1]);
                toYear =  Integer.parseInt(toValues[0]);

                dateText.setText(PersianDigits.toPersianDigits(fromYear + "/" + fromMonth + "/" + fromDay + " - " + toYear + "/" + toMonth + "/" + toDay));
            }

            // The indicator is turned on before the load; the callbacks of loadReservations turn
            // it off.
            swipeRefreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            loadReservations();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before bindViews, which loads animations through context, and before any callback
        // that uses it.
        context = this;
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindViews();
        // Starts the chain that loads nodes, then today's date, then reservations.
        loadNodeOptions();

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // SpacingItemDecoration receives the offset dimension converted to pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.offset)));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                //refresh, if today's date was set otherwise call loadServerDate first
                if (todayDay != 0)
                {
                    // Today's date is known, so only the reservations are fetched again for the
                    // current range.
                    loadReservations();
                }
                else
                {
                    // Today's date was never loaded, so the refresh starts from the date request,
                    // which then loads reservations.
                    loadServerDate();
                }
            }
        });

        infoImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showReserveInfoDialog();
            }
        });

        // Turned on through post so it shows during the first load; the load callbacks turn it
        // off.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        //setup FAB and start the date selection activity to select a new time range if today's date was set
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //start the date selection activity if today's date was set
                if (todayDay != 0)
                {
                    // Each extra is a year/month/day string in the Iranian calendar, the form
                    // onActivityResult parses back.
                    Intent intent = new Intent(getApplicationContext(), DateSelectionActivity.class);
                    //give details to the date selection activity for setting up the calendar
                    intent.putExtra("today", todayYear + "/" + todayMonth + "/" + todayDay);
                    intent.putExtra("from", fromYear + "/" + fromMonth + "/" + fromDay);
                    intent.putExtra("to", toYear + "/" + toMonth + "/" + toDay);
                    intent.putExtra("range", rangeSelected);

                    // Request code 1; the result returns through onActivityResult, which checks
                    // only the result code.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }
}

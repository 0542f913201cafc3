/*
 * Turns the server's reply for one month of time slots into the activity's two lists: allItems
 * gets one entry per slot and dayItems gets one entry for each run of slots sharing a date. Each
 * slot's reservation count and capacity are added to the activity's running totals. When parsing
 * finishes it switches the activity from the progress bar to the list and calls updateSummary,
 * which builds a new adapter from both lists. On a server error it shows an indefinite snackbar,
 * and its retry action uses this callback's activity and query.
 */
package ir.bravalia.shafa4docs;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import ir.bravalia.shafa4docs.model.ReservationDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogsResponseCallback implements ResultCallback<String> {

    /**
     * Read by RetryClickListener; query is the day-month-year start date that fetchLogs sent, kept
     * so a retry can resend it unchanged.
     */
    final MonthLogsActivity activity;
    final String query;

    LogsResponseCallback(MonthLogsActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onError(String des) {
        // Any exception while building or showing the snackbar is swallowed; after a failure the
        // progress bar stays as it was.
        try {
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.content), "مشکلی در ارتباط با سرور پیش آمده است.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("دوباره!", new RetryClickListener(this));
            snackbar.show();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResult(String data) {
        // Both lists are cleared so the new month replaces the old one. The totals are not reset
        // here; the month click handler zeroes them before the request.
        activity.dayItems.clear();
        activity.allItems.clear();
        // Only the exact text "[]" takes the no-result branch. Any other reply is parsed, and an
        // empty array written differently runs zero iterations and still shows the list.
        if (!"[]".contentEquals(data)) {
            try {
                JSONArray json = new JSONArray(data);
                String prevItemDate = "";
                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    ReservationDetail rd = new ReservationDetail();
                    // prevItemDate is "" for the first slot, so that slot always opens a day
                    // entry. Later slots compare with the previous element only, so grouping
                    // relies on the server returning slots ordered by date.
                    if (i != 0) {
                        prevItemDate = json.getJSONObject(i - 1).getString("ft_date");
                    }
                    String dateText = item.getString("ft_date");
                    Log.d("date", dateText);
                    // ft_date must be shaped yyyy-MM-dd: substrings 0-4, 5-7 and 8-10 give year,
                    // month and day. A shorter string throws StringIndexOutOfBoundsException,
                    // which the JSONException handler does not catch.
                    int resYear = Integer.parseInt(dateText.substring(0, 4));
                    int resMonth = Integer.parseInt(dateText.substring(5, 7));
                    int resDay = Integer.parseInt(dateText.substring(8, 10));
                    CalendarDate calendar = new CalendarDate(resYear, resMonth, resDay);

                    // Marks a slot expired only when its Iranian date is strictly before today; slots
                    // dated today are not marked.
                    if (calendar.getIranianYear() < activity.currentYear ||
                            (calendar.getIranianYear() == activity.currentYear && calendar.getIranianMonth() < activity.currentMonth) ||
                            (calendar.getIranianYear() == activity.currentYear && calendar.getIranianMonth() == activity.currentMonth && calendar.getIranianDay() < activity.currentDay))
                        rd.setExpired(true);

                    // The same rd instance goes into dayItems here and into allItems below, so
                    // both lists share that object.
                    if (!prevItemDate.equals(item.getString("ft_date"))) {
                        rd.setCapacity(item.getInt("ft_capacity"));
                        rd.setSortOrder(item.getInt("id"));
                        rd.setEnabled(item.getBoolean("ft_status"));
                        rd.setCount(item.getInt("res_count"));
                        rd.setTitle(item.getString("ft_of_time"));
                        rd.setNote(item.getString("ft_to_time"));
                        rd.setLabel(item.getString("ft_description"));
                        rd.setDescription(item.getString("ft_date"));
                        activity.dayItems.add(rd);
                    }

                    rd.setCapacity(item.getInt("ft_capacity"));
                    rd.setSortOrder(item.getInt("id"));
                    rd.setEnabled(item.getBoolean("ft_status"));
                    rd.setCount(item.getInt("res_count"));
                    rd.setTitle(item.getString("ft_of_time"));
                    rd.setNote(item.getString("ft_to_time"));
                    rd.setLabel(item.getString("ft_description"));
                    rd.setDescription(item.getString("ft_date"));
                    activity.allItems.add(rd);

                    // Totals grow with every slot of every reply until the next month click resets
                    // them.
                    activity.reserveCount += rd.getCount();
                    activity.capacity += rd.getCapacity();
                }
                // The view switch runs only after the whole array parses; a JSONException leaves
                // the progress bar showing and the summary unchanged.
                activity.progressBar.setVisibility(View.GONE);
                activity.noResultText.setVisibility(View.GONE);
                activity.monthLogsRecycler.setVisibility(View.VISIBLE);
                activity.updateSummary();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // updateSummary still runs, so the totals (zeroed by the month click) and an empty
            // adapter are shown beside the no-result text.
            activity.progressBar.setVisibility(View.GONE);
            activity.updateSummary();
            activity.noResultText.setVisibility(View.VISIBLE);
            activity.monthLogsRecycler.setVisibility(View.GONE);
        }
    }
}

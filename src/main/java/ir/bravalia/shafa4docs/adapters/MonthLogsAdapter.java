/*
 * Shows one card per day from items. The Gregorian value in getDescription is turned into a
 * Persian date and weekday label, and the card shows capacity and reservation totals summed over
 * every allReservations entry with the same description. Tapping a card makes it the single
 * expanded row through selectedPosition, and notifyItemChanged rebinds the old and new rows.
 * displayedDetails is shared scratch state: sumCapacity, sumReserved and collectDetails each clear
 * and refill it with the matches for one date. The expanded branch of the bind reads what
 * sumReserved left there for the same row, then shows it inline or as a nested MonthDetailAdapter
 * list.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.bravalia.shafa4docs.CalendarDate;
import ir.bravalia.shafa4docs.PersianDate;
import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.ReservationDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per item. Tapping a row expands it to list every entry in allReservations whose
 * description equals that row's description. selectedPosition is -1 while no row is selected.
 */
public class MonthLogsAdapter extends RecyclerView.Adapter<MonthLogsAdapter.MonthLogViewHolder> {
    private Context context;
    private List<ReservationDetail> items;
    /**
     * Only one row is expanded at a time; this index is compared against each bind position.
     */
    private int selectedPosition = -1;
    private int totalCapacity =0;
    private int totalReserved=0;
    /**
     * Shared by the three scanning helpers and the bind. After use it is replaced with a fresh
     * list rather than cleared, so a list handed to MonthDetailAdapter keeps its contents.
     */
    private List<ReservationDetail> displayedDetails = new ArrayList<>();
    /**
     * The full set that each day's totals are scanned from. Every bind makes two full passes over
     * it.
     */
    private List<ReservationDetail> allReservations;

    public class MonthLogViewHolder extends RecyclerView.ViewHolder{
        TextView dateText, capacityText, reservedText, statusText, timeText, allReservedText, allCapacityText;
        CardView dayCard;
        LinearLayout detailsLayout;
        RecyclerView detailsRecycler;

        public MonthLogViewHolder(View view){
            super(view);

            capacityText = view.findViewById(R.id.month_log_capacity);
            dateText = view.findViewById(R.id.month_logs_date);
            reservedText = view.findViewById(R.id.month_log_reserved);
            statusText = view.findViewById(R.id.month_log_status);
            timeText = view.findViewById(R.id.month_log_time);
            dayCard = view.findViewById(R.id.month_logs_card);
            detailsLayout = view.findViewById(R.id.month_log_details_layout);
            detailsRecycler = view.findViewById(R.id.month_log_details_recycler);

            allCapacityText = view.findViewById(R.id.month_logs_all_cap);
            allReservedText = view.findViewById(R.id.month_logs_all_res);
        }
    }

    public MonthLogsAdapter(Context context, List<ReservationDetail> items , List<ReservationDetail> allReservations){
        this.context =context;
        this.items = items;
        this.allReservations = allReservations;

    }
    /**
     * Sums getCapacity over reservations whose description equals date, and refills
     * displayedDetails with those matches. It returns "0" when none match.
     */
    private String  sumCapacity(String date){
        int sum =0;
        displayedDetails.clear();
        for (int i=0; i<allReservations.size(); i++){
            if (date.equals(allReservations.get(i).getDescription())){
                ReservationDetail detail = allReservations.get(i);
                displayedDetails.add(detail);
                sum +=detail.getCapacity();
            }
        }
        return String.valueOf(sum);

    }
    /**
     * Matches the same way as sumCapacity but adds getCount. Because it also refills
     * displayedDetails, its matches are what the expanded branch of the bind reads.
     */
    private String sumReserved(String date){
        int reserved = 0;
        displayedDetails.clear();
        for(int i=0; i<allReservations.size(); i++){
            if (date.equals(allReservations.get(i).getDescription())){
                ReservationDetail detail = allReservations.get(i);
                displayedDetails.add(detail);
                reserved += detail.getCount();
            }
        }

        return String.valueOf(reserved);
    }
    /**
     * Runs on click before the rebind is requested. It fills displayedDetails for the clicked day
     * and adds to the running totals instead of resetting them.
     */
    private void collectDetails(String date){
        displayedDetails.clear();
        for (int i=0; i<allReservations.size(); i++){
            if (date.equals(allReservations.get(i).getDescription())) {
                ReservationDetail detail = allReservations.get(i);
                displayedDetails.add(detail);
                totalReserved += detail.getCount();
                totalCapacity += detail.getCapacity();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MonthLogViewHolder holder, final int position) {
        final ReservationDetail curr = items.get(position);
        // Resets the detail views first because holders are recycled; the branches below set the
        // final state.
        holder.detailsRecycler.setVisibility(View.GONE);
        holder.detailsLayout.setVisibility(View.VISIBLE);


        String date = curr.getDescription();
        // The description is split on "-" into year, month and a day part. The day part, such as
        // "15T00:00:00", is split again on "T" to leave "15". Any missing part throws here.
        String[] dateParts = date.split("-");
        String[] dayParts = dateParts[2].split("T");
        // CalendarDate gets the same Gregorian parts and supplies the weekday and month names;
        // PersianDate supplies the numbers.
        CalendarDate calendarDate = new CalendarDate(Integer.parseInt(dateParts[0]),Integer.parseInt(dateParts[1]),Integer.parseInt(dayParts[0]));
        String dayOfWeek = calendarDate.weekdayNamePersian();
        String monthName = calendarDate.monthName();
        PersianDate persianDate = new PersianDate();
        persianDate.setGregorian(Integer.parseInt(dateParts[0]),Integer.parseInt(dateParts[1]),Integer.parseInt(dayParts[0]));
        int year = persianDate.getYear();
        int month = persianDate.getMonth();
        int day = persianDate.getDay();
        String dateLabel = year + "/" + month + "/" + day;

        // Combines PersianDate's "year/month/day" with CalendarDate's weekday, PersianDate's day
        // and CalendarDate's month name.
        holder.dateText.setText(PersianDigits.toPersianDigits(dateLabel) + " (" + dayOfWeek + " " + PersianDigits.toPersianDigits(String.valueOf(day)) + " " + monthName + ")");

        String itemDate = curr.getDescription();

        // Both sums scan for this row's description and leave the same matches in
        // displayedDetails, so the order of the two calls does not change what the expanded branch
        // sees.
        holder.allCapacityText.setText(PersianDigits.toPersianDigits(sumCapacity(items.get(position).getDescription())));
        holder.allReservedText.setText(PersianDigits.toPersianDigits(sumReserved(items.get(position).getDescription())));

        // Replaced on each bind, so a recycled card reports only its current row.
        holder.dayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked index is read from holder.getAdapterPosition() at click time, not from the captured
                // bind position.
                int clickedPosition = holder.getAdapterPosition();
                // Scans for the clicked day before the rebinds below are requested.
                collectDetails(items.get(clickedPosition).getDescription());

                // toggle which row is expanded and update the affected rows
                if (selectedPosition == clickedPosition) {
                    // Tapping the selected row again resets the selection to -1.
                    selectedPosition = -1;
                    notifyItemChanged(clickedPosition);
                }else {
                    int lastPosition = selectedPosition;
                    selectedPosition = clickedPosition;
                    // A previous value of -1 is skipped because it stands for no earlier
                    // selection.
                    if (lastPosition!= -1) notifyItemChanged(lastPosition);
                    // The rebinds happen later, in onBindViewHolder, which reads the new
                    // selectedPosition to decide which row expands.
                    notifyItemChanged(selectedPosition);

                }

            }
        });


        // For the expanded row, displayedDetails now holds this row's matches from the sums above.
        if (position == selectedPosition){


            if (displayedDetails !=null){
                // With zero or one match, the card's own item is shown inline. With three matches,
                // the inline layout is hidden and the nested list shows all three.
                if (displayedDetails.size() <= 1){
                    ReservationDetail detail = items.get(position);
                    holder.detailsLayout.setVisibility(View.VISIBLE);

                    // Same parsing as in MonthDetailAdapter: the first two ":" parts of the title,
                    // then of the note, give "start - end".
                    String[] noteTime = detail.getNote().split(":");
                    String[] titleTime = detail.getTitle().split(":");

                    String time = titleTime[0] + ":" + titleTime[1] + " - " + noteTime[0] + ":" + noteTime[1];

                    holder.timeText.setText(Html.fromHtml("<b>ساعت: </b>" + PersianDigits.toPersianDigits(time)));
                    holder.capacityText.setText(Html.fromHtml("<b>ظرفیت: </b>" + PersianDigits.toPersianDigits(String.valueOf(detail.getCapacity())) + " نفر"));

                    // Disabled wins over the other two states; enabled rows then split on
                    // isExpired, and expired rows use red.
                    if (detail.isEnabled()){
                        if (detail.isExpired()){
                            holder.statusText.setText(Html.fromHtml("<b>وضعیت: </b>" + " منقضی"));
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
                        }else {
                            holder.statusText.setText(Html.fromHtml("<b>وضعیت: </b>" + " فعال"));
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.singleFabColor));
                        }
                    }else {
                        holder.statusText.setText(Html.fromHtml("<b>وضعیت: </b>" + " غیر فعال"));
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.groupFabColor));
                    }

                    holder.reservedText.setText(Html.fromHtml("<b>تعداد رزرو: </b>" + PersianDigits.toPersianDigits(String.valueOf(detail.getCount())) + " نفر"));
                    displayedDetails = new ArrayList<>();
                }else {
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.detailsRecycler.setVisibility(View.VISIBLE);

                    // The expanded row gets a new layout manager and a new nested adapter on each
                    // bind.
                    holder.detailsRecycler.setLayoutManager(new LinearLayoutManager(context));
                    holder.detailsRecycler.setAdapter(new MonthDetailAdapter(context, displayedDetails));
                    // The field is replaced, not cleared, so the nested adapter keeps its list
                    // when a later bind's sumCapacity clears the field's list.
                    displayedDetails = new ArrayList<>();
                }
            }
        }else{
            // Collapsed rows hide both detail views, overriding the VISIBLE set at the start of
            // the bind.
            holder.detailsLayout.setVisibility(View.GONE);
            holder.detailsRecycler.setVisibility(View.GONE);
        }

    }

    @Override
    public MonthLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_month_logs,parent,false);
        MonthLogViewHolder viewHolder = new MonthLogViewHolder(view);
        return viewHolder;
    }
}

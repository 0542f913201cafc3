/*
 * Binds ReservationDetail entries to rows of a nested detail list. Each row shows a colored status
 * from isEnabled and isExpired, a start-to-end time range built from getTitle and getNote, and the
 * capacity and reserved counts in Persian digits. MonthLogsAdapter creates it for an expanded day
 * that has more than one matching entry. Rows have no click handling.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.ReservationDetail;

import java.util.List;

public class MonthDetailAdapter extends RecyclerView.Adapter<MonthDetailAdapter.DetailViewHolder> {
    /**
     * Used only to resolve the status colors.
     */
    private Context context;
    private List<ReservationDetail> details;

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView capacityText, reservedText, timeText, statusText;

        public DetailViewHolder(View view){
            super(view);

            capacityText = view.findViewById(R.id.month_log_details_capacity);
            reservedText = view.findViewById(R.id.month_log_details_reserved);
            timeText = view.findViewById(R.id.month_log_details_time);
            statusText = view.findViewById(R.id.month_log_details_status);
        }
    }

    /**
     * Stores the list reference as given. MonthLogsAdapter hands over its scratch list and then
     * replaces its own field, so this list is not cleared by its later scans.
     */
    public MonthDetailAdapter(Context context , List<ReservationDetail> details){
        this.context = context;
        this.details = details;
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        ReservationDetail detail = details.get(position);

        // Disabled wins over both other states. Enabled rows then split on isExpired, and expired rows
        // use the red color.
        if (detail.isEnabled()){
            if (detail.isExpired()){
                holder.statusText.setText("وضعیت منقضی");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
            }else {
                holder.statusText.setText("وضعیت فعال");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.singleFabColor));
            }
        }else {
            holder.statusText.setText("وضعیت غیر فعال");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.groupFabColor));
        }

        // Both strings are split on ":" and only the first two parts are kept. A title of
        // "08:00:00" and a note of "12:00:00" give "08:00 - 12:00". A value with no colon throws
        // at index 1.
        String[] noteTime = detail.getNote().split(":");
        String[] titleTime = detail.getTitle().split(":");

        String time = titleTime[0] + ":" + titleTime[1] + " - " + noteTime[0] + ":" + noteTime[1];

        // Html.fromHtml is used so that only the label prefix renders bold.
        holder.timeText.setText(Html.fromHtml("<b>ساعت: </b>" + PersianDigits.toPersianDigits(time)));
        // getCapacity is shown as the capacity and getCount as the reserved count.
        holder.capacityText.setText(Html.fromHtml("<b>ظرفیت: </b>" + PersianDigits.toPersianDigits(String.valueOf(detail.getCapacity())) + " نفر"));
        holder.reservedText.setText(Html.fromHtml("<b>تعداد رزرو: </b>" + PersianDigits.toPersianDigits(String.valueOf(detail.getCount())) + " نفر"));

    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_month_detail_logs,parent,false);
        DetailViewHolder holder = new DetailViewHolder(view);
        return holder;
    }
}

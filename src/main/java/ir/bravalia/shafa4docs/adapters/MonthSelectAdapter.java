/*
 * Lists the month labels from a String array, one text per row, and reports taps to the
 * OnMonthClickListener with the row's current adapter position. The Context argument is not kept.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;

public class MonthSelectAdapter extends RecyclerView.Adapter<MonthSelectAdapter.MonthSelectViewHolder>{
    /**
     * Stored by reference; the item count is its length.
     */
    private String[] months;
    private OnMonthClickListener listener;

    public interface OnMonthClickListener {
        void onMonthClick(int position);
    }

    public class MonthSelectViewHolder extends RecyclerView.ViewHolder{

        TextView monthText;

        public MonthSelectViewHolder(View view){
            super(view);

            monthText = view.findViewById(R.id.select_month_txt);
        }
    }

    public MonthSelectAdapter(Context context, String[] months, OnMonthClickListener listener){
        this.months = months;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return months.length;
    }

    @Override
    public void onBindViewHolder(final MonthSelectViewHolder holder, int position) {
        holder.monthText.setText(months[position]);
        // Only the text view is clickable, and the listener is replaced on each bind.
        holder.monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from holder.getAdapterPosition() at click time, so it stays right after
                // items move.
                listener.onMonthClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public MonthSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_select_month, parent, false);
        // Each row is at least one third of the parent's measured width; a parent 900 px wide
        // gives a 300 px minimum. If the parent has not been measured yet, its width is 0 and no
        // minimum applies.
        view.setMinimumWidth(parent.getMeasuredWidth()/3);
        MonthSelectViewHolder holder = new MonthSelectViewHolder(view);
        return holder;
    }
}

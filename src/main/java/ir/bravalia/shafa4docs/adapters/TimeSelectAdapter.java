/*
 * Shows the given time strings one per row and adds two extra rows that hold a single space. No
 * click handling is set here.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;

public class TimeSelectAdapter extends RecyclerView.Adapter<TimeSelectAdapter.TimeViewHolder> {
    private String[] times;
    public class TimeViewHolder extends RecyclerView.ViewHolder{

        TextView timeText;

        public TimeViewHolder(View view){
            super(view);

            timeText = view.findViewById(R.id.txt_time);

        }
    }

    public TimeSelectAdapter(Context context, String[] times){
        this.times = times;
    }

    @Override
    public int getItemCount() {
        // The two extra rows come after the real times. Five times give 7 rows, with positions 5
        // and 6 blank; an empty array gives two blank rows.
        return times.length +2;
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        // Any position past the last index gets " ", so the extra rows never index the array.
        String text = position >times.length-1 ? " " : times[position];
        holder.timeText.setText(text);
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_time,parent,false);
        TimeViewHolder holder = new TimeViewHolder(view);
        return holder;
    }
}

package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.Category;
import ir.bravalia.shafa4docs.model.NodeLink;

import java.util.ArrayList;

/**
 * One switch per Category. Each row's count is the number of links whose "typeCaption nodeTitle"
 * equals the category name.
 */
public class NodesFilterAdapter extends RecyclerView.Adapter<NodesFilterAdapter.FilterViewHolder> {

    ArrayList<Category> nodes;
    ArrayList<NodeLink> links;
    private OnNodeCheckedListener listener;
    /**
     * Positions whose switch the user has turned off, so a rebound row shows its own state.
     */
    private ArrayList<Integer> uncheckedPositions = new ArrayList<>();


    public class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView countText;
        SwitchCompat checkSwitch;

        public FilterViewHolder(View v) {
            super(v);
            countText = v.findViewById(R.id.amar_textview);
            checkSwitch = v.findViewById(R.id.amar_switchcompat);
        }
    }

    public interface OnNodeCheckedListener {
        void onNodeChecked(int position, boolean isChecked);
    }

    public NodesFilterAdapter(Context context, ArrayList<Category> nodes, ArrayList<NodeLink> links,
                              OnNodeCheckedListener listener) {
        this.nodes = nodes;
        this.links = links;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        // The match is exact, including the single space: typeCaption "A" and nodeTitle "B" match
        // name "A B". Every bind scans all links.
        int counter = 0;
        for (int i = 0; i< links.size(); i++){
            String current = links.get(i).typeCaption +" "+ links.get(i).nodeTitle;
            if(nodes.get(position).name.equals(current)){
                counter++;
            }
        }
        holder.checkSwitch.setText(nodes.get(position).code+" "+nodes.get(position).name);
        holder.countText.setText(PersianDigits.toPersianDigits(counter+" نفر"));
        // The old listener is detached before the switch takes this row's state, so a recycled
        // switch reports nothing.
        holder.checkSwitch.setOnCheckedChangeListener(null);
        holder.checkSwitch.setChecked(!uncheckedPositions.contains(position));
        // The listener is replaced on every bind. It reports the bind-time position, and reads
        // isChecked from the switch itself.
        holder.checkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    uncheckedPositions.remove(Integer.valueOf(position));
                } else {
                    uncheckedPositions.add(position);
                }
                listener.onNodeChecked(position, holder.checkSwitch.isChecked());
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nodes_filter_layout, parent, false);
        FilterViewHolder holder = new FilterViewHolder(v);
        return holder;
    }

}

/*
 * Adapts a list of Category objects for ArrayAdapter-based widgets, showing each name in the title
 * view of row_layout_node in the primary color. Resource id 0 is passed to super because getView
 * inflates its own layout.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.model.Category;

import java.util.ArrayList;

public class NodeArrayAdapter extends ArrayAdapter<Category> {
    public NodeArrayAdapter(Context context, ArrayList<Category> nodes) {
        super(context, 0, nodes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category node = getItem(position);
        // A recycled convertView is reused, and a row is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_layout_node, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.title);
        tvName.setTextColor(parent.getContext().getResources().getColor(R.color.colorPrimary));
        tvName.setText(node.name);
        return convertView;
    }
}

/*
 * Gives every RecyclerView item the same spacing in pixels on all four sides, taken either
 * directly or from a dimension resource.
 */
package ir.bravalia.shafa4docs.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpaceItemDecoration(Context context, int resId) {
        this(context.getResources().getDimensionPixelSize(resId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The spacing is applied to every side, so neighbouring items end up twice as far apart as
        // the list edges: 8px gives 16px between items.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

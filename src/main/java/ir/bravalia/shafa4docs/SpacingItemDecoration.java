/*
 * Adds a bottom gap of the given number of pixels under the last RecyclerView item only. With 5
 * items, position 4 gets (0,0,0,spacing). The itemCount > 0 guard matters because a detached view
 * reports -1, which would otherwise equal itemCount - 1 when the list is empty.
 */
package ir.bravalia.shafa4docs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    SpacingItemDecoration(int space) {
        this.spacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        // Only the last item gets bottom spacing
        if (itemCount > 0 && position == itemCount - 1) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}

package ir.bravalia.shafa4docs.CustomViews;

import android.support.v7.widget.LinearLayoutManager;

/**
 * canScrollVertically() is overridden to return false for every instance of this manager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    protected CustomLinearLayoutManager() {
        super(null);
    }
}

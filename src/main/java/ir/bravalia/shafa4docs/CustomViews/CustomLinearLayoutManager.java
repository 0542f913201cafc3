package ir.bravalia.shafa4docs.CustomViews;

import android.support.v7.widget.LinearLayoutManager;

/**
 * b() is overridden to return false for every instance of this manager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    @Override
    public boolean b() {
        return false;
    }

    protected CustomLinearLayoutManager() {
        super(null);
    }
}

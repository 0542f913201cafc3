package ir.bravalia.shafa4docs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager whose own touch handling never scrolls it.
 */
public class DisabledViewPager extends ViewPager {

    public DisabledViewPager(Context context) {
        this(context, null);
    }

    public DisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the pages, so a drag over them never scrolls it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes no touch events.
        return false;
    }
}

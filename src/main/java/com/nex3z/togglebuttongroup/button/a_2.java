/*
 * A clickable FrameLayout base that keeps a checked flag and flips it on each click. It reports
 * each change to one listener on the next frame through post(). toggle() and performClick() both
 * route through setChecked(), which is the only place the flag changes.
 */
package com.nex3z.togglebuttongroup.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class a_2 extends FrameLayout implements ToggleButton {
    /**
     * True only while the posted runnable is calling the listener. setChecked() reads it to avoid
     * posting another runnable for changes made inside the callback.
     */
    private boolean notifying;

    public a_2(Context context) {
        super(context);
        setClickable(true);
    }

    public a_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public a_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state is flipped before super.performClick(), so any click listener already sees the
        // new value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            if (notifying) {
                return;
            }

            // Notify the listener on the next frame; re-entrant changes during the callback are not re-posted
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    notifying = true;
                    if (listener != null) {
                        // This reads the flag when the runnable runs, not when it was posted. For
                        // example, two quick toggles from false post two runnables, and both
                        // report false.
                        listener.onCheckedChanged(a_2.this, a_2.this.checked);
                    }
                    notifying = false;
                }
            };

            post(r);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private OnCheckedChangeListener listener;
    private boolean checked;
}

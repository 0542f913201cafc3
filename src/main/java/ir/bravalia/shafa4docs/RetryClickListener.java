/*
 * Snackbar retry action: resends the failed month request through the callback's activity, using
 * the same start date.
 */
package ir.bravalia.shafa4docs;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    private final LogsResponseCallback callback;

    RetryClickListener(LogsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.fetchLogs(callback.query);
    }
}

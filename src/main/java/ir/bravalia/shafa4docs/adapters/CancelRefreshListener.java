/*
 * Runs when the user acknowledges a successful cancellation. It marks the slot kept by the confirm
 * step as inactive and has the adapter redraw every row.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

class CancelRefreshListener implements DialogInterface.OnClickListener {
    final CancelResultCallback resultCallback;

    CancelRefreshListener(CancelResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //update the views
        resultCallback.confirmListener.freeTime.status = false;
        resultCallback.confirmListener.clickListener.adapter.notifyDataSetChanged();
    }
}

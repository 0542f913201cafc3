package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.ShafaDocApi;
import ir.bravalia.shafa4docs.model.FreeTime;

class CancelConfirmListener implements DialogInterface.OnClickListener {

    final CancelClickListener clickListener;
    /**
     * The slot the request cancels, kept because the holder may be bound to another row by the
     * time the answer comes.
     */
    FreeTime freeTime;

    CancelConfirmListener(CancelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stays disabled until CancelResultCallback answers, so a second request for the same slot
        // can't be sent meanwhile.
        clickListener.editHolder.cancelButton.setEnabled(false);
        freeTime = clickListener.adapter.freeTimes.get(clickListener.holder.getAdapterPosition());
        ShafaDocApi.cancelFreeTime(
                clickListener.adapter.activity,
                new CancelResultCallback(this),
                freeTime.id);
    }
}

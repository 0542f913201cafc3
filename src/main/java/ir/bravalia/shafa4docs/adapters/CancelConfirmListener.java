package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.ShafaDocApi;

class CancelConfirmListener implements DialogInterface.OnClickListener {

    final CancelClickListener clickListener;

    CancelConfirmListener(CancelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stays disabled until CancelResultCallback answers, so a second request for the same slot
        // can't be sent meanwhile.
        clickListener.editHolder.cancelButton.setEnabled(false);
        ShafaDocApi.cancelFreeTime(
                clickListener.adapter.activity,
                new CancelResultCallback(this),
                clickListener.adapter.freeTimes.get(clickListener.holder.getAdapterPosition()).id);
    }
}

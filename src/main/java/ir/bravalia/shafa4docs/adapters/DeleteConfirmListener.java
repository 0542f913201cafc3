package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.ShafaDocApi;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stays disabled until DeleteResultCallback answers, so a second delete can't be sent
        // meanwhile.
        clickListener.editHolder.deleteButton.setEnabled(false);
        ShafaDocApi.deleteFreeTime(
                clickListener.adapter.activity,
                new DeleteResultCallback(this),
                clickListener.adapter.freeTimes.get(clickListener.holder.getAdapterPosition()).id);
    }
}

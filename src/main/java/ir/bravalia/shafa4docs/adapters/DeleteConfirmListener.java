package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.ShafaDocApi;
import ir.bravalia.shafa4docs.model.FreeTime;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;
    /**
     * The slot the request deletes, kept because the holder may be bound to another row by the
     * time the answer comes.
     */
    FreeTime freeTime;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stays disabled until DeleteResultCallback answers, so a second delete can't be sent
        // meanwhile.
        clickListener.editHolder.deleteButton.setEnabled(false);
        freeTime = clickListener.adapter.freeTimes.get(clickListener.holder.getAdapterPosition());
        ShafaDocApi.deleteFreeTime(
                clickListener.adapter.activity,
                new DeleteResultCallback(this),
                freeTime.id);
    }
}

/*
 * Sends an edited free-time slot when the user answers yes in SaveClickListener's dialog. Every
 * value is read from the edit row's widgets at that moment. The reply goes to SaveResultCallback,
 * which reaches back through this object to the holder and to the kept slot.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.ShafaDocApi;
import ir.bravalia.shafa4docs.model.FreeTime;

class SaveConfirmListener implements DialogInterface.OnClickListener {

    final SaveClickListener clickListener;
    /**
     * The slot the request edits, kept because the holder may be bound to another row by the
     * time the answer comes.
     */
    FreeTime freeTime;

    SaveConfirmListener(SaveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The save button stays disabled until SaveResultCallback handles the reply, so repeated
        // taps do not send more requests while this one is pending.
        clickListener.editHolder.saveButton.setEnabled(false);
        freeTime = clickListener.adapter.freeTimes.get(clickListener.holder.getAdapterPosition());
        // Each time is built as HH:MM from the option labels and then converted to English digits.
        // For example, hour position 1 and minute position 2 give "۰۹:۳۰", which is sent as
        // "09:30".
        ShafaDocApi.editFreeTime(
                clickListener.adapter.activity,
                new SaveResultCallback(this),
                freeTime.id,
                PersianDigits.toEnglishDigits((FreeTimeAdapter.hourOptions[clickListener.editHolder.fromHourSpinner
                        .getSelectedItemPosition()].length() < 2 ?
                        "۰" + FreeTimeAdapter.hourOptions[clickListener.editHolder.fromHourSpinner.getSelectedItemPosition()] : FreeTimeAdapter.hourOptions[clickListener.editHolder.fromHourSpinner.getSelectedItemPosition()])
                        + ":" + FreeTimeAdapter.minuteOptions[clickListener.editHolder.fromMinuteSpinner.getSelectedItemPosition()]),
                PersianDigits.toEnglishDigits((FreeTimeAdapter.hourOptions[clickListener.editHolder.toHourSpinner
                        .getSelectedItemPosition()].length() < 2 ?
                        "۰" + FreeTimeAdapter.hourOptions[clickListener.editHolder.toHourSpinner.getSelectedItemPosition()] : FreeTimeAdapter.hourOptions[clickListener.editHolder.toHourSpinner.getSelectedItemPosition()])
                        + ":" + FreeTimeAdapter.minuteOptions[clickListener.editHolder.toMinuteSpinner.getSelectedItemPosition()]),
                Integer.parseInt(clickListener.editHolder.capacityEdit.getText().toString()),
                clickListener.editHolder.statusSwitch.isChecked(),
                clickListener.editHolder.descriptionEdit.getText().toString()
        );
    }
}

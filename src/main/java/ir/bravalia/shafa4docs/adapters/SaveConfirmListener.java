package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.PersianDigits;
import ir.bravalia.shafa4docs.ShafaDocApi;

class SaveConfirmListener implements DialogInterface.OnClickListener {

    final SaveClickListener clickListener;

    SaveConfirmListener(SaveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Stays disabled until SaveResultCallback answers, so repeated confirms can't send
        // parallel edits for one row.
        clickListener.editHolder.saveButton.setEnabled(false);
        // Times are rebuilt from spinner positions as "HH:mm" in English digits. For example, hour
        // position 1 and minute position 2 give "09:30". Capacity text that is not a number makes
        // parseInt throw NumberFormatException.
        ShafaDocApi.editFreeTime(
                clickListener.adapter.activity,
                new SaveResultCallback(this),
                clickListener.adapter.freeTimes.get(clickListener.holder.getAdapterPosition()).id,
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

/*
 * Runs when the user acknowledges a successful edit. It copies the edit row's current widget
 * values into the slot kept by SaveConfirmListener. The slot is found with indexOf on the
 * adapter's list, which matches by FreeTime.equals. Its time, capacity, status and description are
 * overwritten in place, in the same formats the request used, and then the adapter redraws every
 * row.
 */
package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.PersianDigits;

class SaveRefreshListener implements DialogInterface.OnClickListener {
    private final SaveResultCallback resultCallback;

    SaveRefreshListener(SaveResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * The widgets are read now, when the success dialog is acknowledged, and their values are
     * stored in the same HH:MM, English-digit form that the bind code parses with substring.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //update the item in the recycler view
        int position = resultCallback.confirmListener.clickListener.adapter.freeTimes.indexOf(resultCallback.confirmListener.freeTime);

        //save new values to FreeTime object
        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.get(position).timeOf =
                PersianDigits.toEnglishDigits((FreeTimeAdapter.hourOptions[resultCallback
                                .confirmListener.clickListener.editHolder.fromHourSpinner
                                .getSelectedItemPosition()].length() < 2 ?
                        "۰" + FreeTimeAdapter.hourOptions[resultCallback
                                .confirmListener.clickListener.editHolder.fromHourSpinner.getSelectedItemPosition()] :
                        FreeTimeAdapter.hourOptions[resultCallback
                                .confirmListener.clickListener.editHolder
                                .fromHourSpinner.getSelectedItemPosition()])
                        + ":" + FreeTimeAdapter.minuteOptions[resultCallback.confirmListener.clickListener.editHolder.fromMinuteSpinner
                        .getSelectedItemPosition()]);

        // timeTo is built the same way as timeOf above. For example, hour position 14 and minute
        // position 3 give "۲۲:۴۵", stored as "22:45".
        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.get(position).timeTo =
                PersianDigits.toEnglishDigits((FreeTimeAdapter.hourOptions[resultCallback
                        .confirmListener.clickListener.editHolder.toHourSpinner.getSelectedItemPosition()].length() < 2 ?
                        "۰" + FreeTimeAdapter.hourOptions[resultCallback
                                .confirmListener.clickListener.editHolder.toHourSpinner.getSelectedItemPosition()] :
                        FreeTimeAdapter.hourOptions[resultCallback
                                .confirmListener.clickListener.editHolder
                                .toHourSpinner.getSelectedItemPosition()])
                        + ":" + FreeTimeAdapter.minuteOptions[resultCallback.confirmListener.clickListener.editHolder.toMinuteSpinner
                        .getSelectedItemPosition()]);

        // Parsed again from the text field. Persian digits parse as well, so "۱۲" gives 12.
        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.get(position).capacity = Integer.parseInt(resultCallback
                .confirmListener.clickListener.editHolder.capacityEdit.getText().toString());

        // The switch state is stored as the slot's active flag, which read mode shows as a label.
        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.get(position).status = resultCallback
                .confirmListener.clickListener.editHolder.statusSwitch.isChecked();

        // The text is stored as typed. An empty field makes read mode hide the description.
        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.get(position).description = resultCallback
                .confirmListener.clickListener.editHolder.descriptionEdit.getText().toString();
        // A single full refresh after all five fields are set draws each row with the complete new
        // values.
        resultCallback.confirmListener.clickListener.adapter.notifyDataSetChanged();
    }
}

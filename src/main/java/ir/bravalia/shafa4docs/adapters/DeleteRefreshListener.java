package ir.bravalia.shafa4docs.adapters;

import android.content.DialogInterface;

import ir.bravalia.shafa4docs.CalendarFragment;
import ir.bravalia.shafa4docs.model.FreeTime;

import java.util.List;

class DeleteRefreshListener implements DialogInterface.OnClickListener {
    final DeleteResultCallback resultCallback;

    DeleteRefreshListener(DeleteResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //update the items in the free time list of parent
        List<FreeTime> parentList = resultCallback.confirmListener.clickListener.adapter.activity.getFreeTimes();
        // Both lists drop the slot that was deleted on the server, whatever row the holder shows now.
        parentList.remove(resultCallback.confirmListener.freeTime);

        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.remove(resultCallback.confirmListener.freeTime);

        // The calendar and every fragment's days are redrawn so the deleted slot disappears there
        // too, and then the list rebinds.
        resultCallback.confirmListener.clickListener.adapter.activity.refreshCalendar();
        for (CalendarFragment fragment : resultCallback.confirmListener.clickListener.adapter.activity.calendarFragments) {
            fragment.populateDays();
        }
        resultCallback.confirmListener.clickListener.adapter.notifyDataSetChanged();
    }
}

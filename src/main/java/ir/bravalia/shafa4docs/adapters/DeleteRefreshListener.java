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
        // Order matters. The parent list drops the item by object while f() still indexes it in
        // freeTimes. Once freeTimes.remove runs, that index points at the next item.
        parentList.remove(resultCallback.confirmListener.clickListener.adapter.freeTimes.get(resultCallback.confirmListener.clickListener.holder.getAdapterPosition()));

        resultCallback.confirmListener.clickListener
                .adapter.freeTimes.remove(resultCallback.confirmListener.clickListener.holder.getAdapterPosition());

        // The calendar and every fragment's days are redrawn so the deleted slot disappears there
        // too, and then the list rebinds.
        resultCallback.confirmListener.clickListener.adapter.activity.refreshCalendar();
        for (CalendarFragment fragment : resultCallback.confirmListener.clickListener.adapter.activity.calendarFragments) {
            fragment.populateDays();
        }
        resultCallback.confirmListener.clickListener.adapter.notifyDataSetChanged();
    }
}

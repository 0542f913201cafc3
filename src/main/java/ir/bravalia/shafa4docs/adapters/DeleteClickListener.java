/*
 * Asks the user to confirm deleting the free-time slot of an edit row. The yes button is handled
 * by DeleteConfirmListener, which sends the delete request. This listener keeps the adapter and
 * both holder references for the later steps of the chain.
 */
package ir.bravalia.shafa4docs.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;

class DeleteClickListener implements View.OnClickListener {
    final FreeTimeAdapter adapter;
    final FreeTimeAdapter.EditViewHolder editHolder;
    final RecyclerView.ViewHolder holder;

    DeleteClickListener(FreeTimeAdapter adapter, FreeTimeAdapter.EditViewHolder editHolder, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.editHolder = editHolder;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        AlertDialog.Builder confirm = new AlertDialog.Builder(adapter.activity);
        confirm.setPositiveButton("بله", new DeleteConfirmListener(this));
        confirm.setNegativeButton("خیر", null);

        confirm.setView(R.layout.alertdialog);
        AlertDialog dialog = confirm.create();
        dialog.show();

        // The lookups come after show(), because the custom layout exists only once the dialog is
        // shown. The info icon is tinted with the primary colour.
        ImageView icon = dialog.findViewById(R.id.alert_icon);
        Drawable drawable = adapter.activity.getResources().getDrawable(R.drawable.info);
        drawable.setColorFilter(adapter.activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        icon.setImageDrawable(drawable);
        ((TextView) dialog.findViewById(R.id.warning_title
        )).setText("توجه");
        ((TextView) dialog.findViewById(R.id.warning_content)).setText("آیا از حذف این ساعت مطمئن هستید؟");
    }

}

/*
 * Handles the save button of an edit row. It validates the entered capacity and time range and,
 * only if both pass, opens a yes/no dialog. The dialog's yes button is handled by
 * SaveConfirmListener, which sends the edit. Failed checks are marked on the fields themselves and
 * no dialog is opened. The adapter and holder references are kept for the confirm, result and
 * refresh steps, which read them through this object.
 */
package ir.bravalia.shafa4docs.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;

class SaveClickListener implements View.OnClickListener{

    final FreeTimeAdapter adapter;
    final FreeTimeAdapter.EditViewHolder editHolder;
    final RecyclerView.ViewHolder holder;

    SaveClickListener(FreeTimeAdapter adapter, FreeTimeAdapter.EditViewHolder editHolder, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.editHolder = editHolder;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        //validate user inputs
        boolean validated = true;
        // Rejects an empty field and a single zero in English or Persian digits. Any other text
        // reaches Integer.parseInt later, when the request is sent.
        if (editHolder.capacityEdit.getText().toString().isEmpty() || editHolder.capacityEdit.getText().toString().equals("0") || editHolder.capacityEdit.getText().toString().equals("۰")) {
            editHolder.capacityEdit.setError("ظرفیت پذیرش را وارد کنید");
            validated = false;
        }
        // the end time has to be later than the start time
        if (editHolder.fromHourSpinner.getSelectedItemPosition() > editHolder.toHourSpinner.getSelectedItemPosition()
                || (editHolder.fromHourSpinner.getSelectedItemPosition() == editHolder.toHourSpinner.getSelectedItemPosition()
                && editHolder.fromMinuteSpinner.getSelectedItemPosition() >= editHolder.toMinuteSpinner.getSelectedItemPosition())) {
            // Times are compared by spinner position, which works because the option arrays are
            // ascending. For example, 10:30 to 10:15 gives hour positions 2 and 2 and minute
            // positions 2 and 1; since 2 >= 1, the end spinners turn red. An equal start and end
            // is rejected too.
            TextView endHourText = ((TextView) editHolder.toHourSpinner.getSelectedView());
            TextView endMinuteText = ((TextView) editHolder.toMinuteSpinner.getSelectedView());
            endHourText.setTextColor(Color.RED);
            endMinuteText.setTextColor(Color.RED);
            validated = false;
        }


        // Both checks run before this point, so the capacity error and the red end time can show
        // together.
        if (validated) {
            AlertDialog.Builder confirm = new AlertDialog.Builder(adapter.activity);
            confirm.setPositiveButton("بله", new SaveConfirmListener(this));
            confirm.setNegativeButton("خیر", null);
            confirm.setView(R.layout.alertdialog);
            AlertDialog dialog = confirm.create();
            dialog.show();

            ImageView icon = dialog.findViewById(R.id.alert_icon);
            Drawable drawable = adapter.activity.getResources().getDrawable(R.drawable.info);
            drawable.setColorFilter(adapter.activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            icon.setImageDrawable(drawable);
            ((TextView) dialog.findViewById(R.id.warning_title)).setText("توجه");
            ((TextView) dialog.findViewById(R.id.warning_content)).setText("آیا از اعمال تغییرات مطمئن هستید؟");
        }
    }
}

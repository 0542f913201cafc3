/*
 * Receives the server's answer to an edit request and reports it in a dialog that uses the shared
 * alertdialog layout. On every path, the save button that SaveConfirmListener disabled is enabled
 * again. Only the reply "true" leads to a success dialog, and its continue button runs
 * SaveRefreshListener, which writes the edited values into the local slot. Errors and other
 * replies show a fixed failure message with a close button.
 */
package ir.bravalia.shafa4docs.adapters;

import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.ResultCallback;

class SaveResultCallback implements ResultCallback<String> {
    final SaveConfirmListener confirmListener;

    SaveResultCallback(SaveConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onError(String error) {
        // Enabled again first, so the edit can be retried after a transport error.
        confirmListener.clickListener.editHolder.saveButton.setEnabled(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
        alert.setPositiveButton("بستن", null);
        alert.setView(R.layout.alertdialog);
        AlertDialog dialog1 = alert.create();
        dialog1.show();
        ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.error));
        ((TextView) dialog1.findViewById(R.id.warning_title)).setText("خطا");
        ((TextView) dialog1.findViewById(R.id.warning_content)).setText("ویرایش با موفقیت انجام نشد.");
    }

    @Override
    public void onResult(String result) {
        confirmListener.clickListener.editHolder.saveButton.setEnabled(true);
        // Exact, case-sensitive match: any other reply is treated as a failure.
        if (result.equals("true")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
            // The local slot is updated only when the user taps continue.
            alert.setPositiveButton("ادامه", new SaveRefreshListener(this));
            alert.setView(R.layout.alertdialog);
            AlertDialog dialog1 = alert.create();
            dialog1.show();
            ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.ic_checked));
            ((TextView) dialog1.findViewById(R.id.warning_title)).setText("توجه");
            ((TextView) dialog1.findViewById(R.id.warning_content)).setText("ویرایش با موفقیت انجام شد.");
        } else {
            // The close button has no listener, so the slot keeps its old values while the edit
            // row still shows the user's input.
            AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
            alert.setPositiveButton("بستن", null);
            alert.setView(R.layout.alertdialog);
            AlertDialog dialog1 = alert.create();
            dialog1.show();
            ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.error));
            ((TextView) dialog1.findViewById(R.id.warning_title)).setText("خطا");
            ((TextView) dialog1.findViewById(R.id.warning_content)).setText("ویرایش با موفقیت انجام نشد.");
        }
    }
}

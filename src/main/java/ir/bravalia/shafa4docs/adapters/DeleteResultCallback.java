/*
 * Receives the server's answer to a delete request and reports it in a dialog that uses the shared
 * alertdialog layout. The delete button, which the confirm step disabled, is enabled again on
 * every path. Only the reply "true" counts as success. Its continue button runs
 * DeleteRefreshListener, which removes the kept slot from both the activity's list and the
 * adapter's list and then refreshes the calendar views.
 */
package ir.bravalia.shafa4docs.adapters;

import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.ResultCallback;

class DeleteResultCallback implements ResultCallback<String> {
    final DeleteConfirmListener confirmListener;

    DeleteResultCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onError(String error) {
        // Enabled again before the error dialog, so the delete can be retried.
        confirmListener.clickListener.editHolder.deleteButton.setEnabled(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
        alert.setPositiveButton("ادامه", null);
        alert.setView(R.layout.alertdialog);
        AlertDialog dialog1 = alert.create();
        dialog1.show();
        ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.error));
        ((TextView) dialog1.findViewById(R.id.warning_title)).setText("خطا");
        ((TextView) dialog1.findViewById(R.id.warning_content)).setText("حذف با موفقیت انجام نشد.");
    }

    @Override
    public void onResult(String result) {
        confirmListener.clickListener.editHolder.deleteButton.setEnabled(true);
        // Exact string match: any other reply is shown as a failure message.
        if (result.equals("true")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
            // The lists are changed only when the user acknowledges this dialog.
            alert.setPositiveButton("ادامه", new DeleteRefreshListener(this));
            alert.setView(R.layout.alertdialog);
            AlertDialog dialog1 = alert.create();
            dialog1.show();
            ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.ic_checked));
            ((TextView) dialog1.findViewById(R.id.warning_title)).setText("توجه");
            ((TextView) dialog1.findViewById(R.id.warning_content)).setText("حذف با موفقیت انجام شد.");
        } else {
            // The failure branch leaves the lists untouched.
            AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
            alert.setPositiveButton("ادامه", null);
            alert.setView(R.layout.alertdialog);
            AlertDialog dialog1 = alert.create();
            dialog1.show();
            ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.error));
            ((TextView) dialog1.findViewById(R.id.warning_title)).setText("خطا");
            ((TextView) dialog1.findViewById(R.id.warning_content)).setText(result.replaceAll("\"", ""));
        }
    }
}

/*
 * Receives the server's answer to a cancel request and reports it in a dialog built from the
 * shared alertdialog layout. On every path, the cancel button that the confirm step disabled is
 * enabled again first. Only a success dialog gets a button listener, CancelRefreshListener. The
 * local slot therefore changes only after the user acknowledges the success message.
 */
package ir.bravalia.shafa4docs.adapters;

import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import ir.bravalia.shafa4docs.R;
import ir.bravalia.shafa4docs.ResultCallback;

class CancelResultCallback implements ResultCallback<String> {
    final CancelConfirmListener confirmListener;

    CancelResultCallback(CancelConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onError(String error) {
        // The button is enabled again before the dialog is shown, so the user can retry after a
        // transport error.
        confirmListener.clickListener.editHolder.cancelButton.setEnabled(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
        alert.setPositiveButton("ادامه", null);
        alert.setView(R.layout.alertdialog);
        AlertDialog dialog1 = alert.create();
        dialog1.show();
        ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.error));
        ((TextView) dialog1.findViewById(R.id.warning_title)).setText("خطا");
        ((TextView) dialog1.findViewById(R.id.warning_content)).setText("آیاسش");
    }

    @Override
    public void onResult(String result) {
        confirmListener.clickListener.editHolder.cancelButton.setEnabled(true);
        // The match is exact and case-sensitive, so any other reply, including an empty one, takes
        // the failure branch.
        if (result.equals("true")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
            // Tapping continue updates the kept slot through CancelRefreshListener.
            alert.setPositiveButton("ادامه", new CancelRefreshListener(this));
            alert.setView(R.layout.alertdialog);
            AlertDialog dialog1 = alert.create();
            dialog1.show();
            ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.ic_checked));
            ((TextView) dialog1.findViewById(R.id.warning_title)).setText("توجه");
            ((TextView) dialog1.findViewById(R.id.warning_content)).setText("لغو با موفقیت انجام شد.");
        } else {
            // This dialog's button has no listener, so a refused cancellation leaves the list as
            // it was.
            AlertDialog.Builder alert = new AlertDialog.Builder(confirmListener.clickListener.adapter.activity);
            alert.setPositiveButton("ادامه", null);
            alert.setView(R.layout.alertdialog);
            AlertDialog dialog1 = alert.create();
            dialog1.show();
            ((ImageView) dialog1.findViewById(R.id.alert_icon)).setImageDrawable(confirmListener.clickListener.adapter.activity.getResources().getDrawable(R.drawable.error));
            ((TextView) dialog1.findViewById(R.id.warning_title)).setText("خطا");
            ((TextView) dialog1.findViewById(R.id.warning_content)).setText("لغو با موفقیت انجام نشد.");
        }
    }
}

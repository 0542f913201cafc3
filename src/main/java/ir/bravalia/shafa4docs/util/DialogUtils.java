/*
 * Shows the alert dialog on the UI thread, but only for a non-null activity that is not finishing.
 */
package ir.bravalia.shafa4docs.util;

import android.app.Activity;

import ir.bravalia.shafa4docs.dialog.AlertDialogHelper;

public class DialogUtils {
    public static void showAlertDialog(final Activity activity){
        if(activity != null && !activity.isFinishing()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showDialog checks isFinishing again, because the activity may start
                    // finishing before this runnable runs.
                    new AlertDialogHelper(activity).showDialog(null);
                }
            });
        }
    }
}

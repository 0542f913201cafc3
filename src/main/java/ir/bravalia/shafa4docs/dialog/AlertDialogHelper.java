/*
 * Builds a dialog with no title and a transparent background from the alertdialog layout, shows
 * it, and then stretches its window to full width. Nothing is created while the activity is
 * finishing.
 */
package ir.bravalia.shafa4docs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import ir.bravalia.shafa4docs.R;

public class AlertDialogHelper {
    private Activity activity;


    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the window's current attributes so that only the width and height change; the width
     * matches the parent and the height wraps the content.
     */
    private void configureWindow(Dialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }


    @SuppressWarnings("ConstantConditions")
    public Dialog showDialog(Dialog dialog) {

        // A finishing activity cannot host a dialog, so null is returned and callers must handle
        // it.
        if (!activity.isFinishing()) {


            final Dialog clientAlert = new Dialog(activity);
            clientAlert.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // Android requires requestWindowFeature before setContentView, otherwise it throws
            // AndroidRuntimeException.
            clientAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);

            clientAlert.setContentView(R.layout.alertdialog);

            // The layout has no button: a back press or a touch outside dismisses it.
            clientAlert.setCanceledOnTouchOutside(true);
            clientAlert.show();

            // Called after show() so the full-width attributes apply to the window that has just
            // been shown.
            configureWindow(clientAlert);
            return clientAlert;
        } else {
            return null;
        }
    }
}

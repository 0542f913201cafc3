/*
 * Builds its only view in code: a centered TextView with a fixed message fills the screen, with no
 * layout file and no input.
 */
package ir.bravalia.shafa4docs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown when the server answers "Maintenance": tells the user that the service is under
 * maintenance.
 */
public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("سامانه در حال به\u200cروزرسانی است. لطفا بعدا مراجعه کنید.");
        setContentView(message);
    }
}

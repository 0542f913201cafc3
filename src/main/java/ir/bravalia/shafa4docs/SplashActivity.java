/*
 * Forwards straight to LoginActivity and finishes itself, so pressing Back on the login screen
 * does not return here.
 */
package ir.bravalia.shafa4docs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}

/*
 * Full-screen error page that shows the caller's "message" extra when any of the maintenance,
 * isSTB or isRoot flags is true, and the generic error string otherwise.
 */
package com.norsato.epg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ErrorActivity extends Activity {

    private TextView tvErrorAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        tvErrorAlert = (TextView) findViewById(R.id.tvErrorAlert);

        Intent i = getIntent();
        // All three flags display the same extra, so only whether any flag is set changes the
        // outcome.
        if (i.getBooleanExtra("maintenance", false)) {
            tvErrorAlert.setText(i.getStringExtra("message"));
        } else if (i.getBooleanExtra("isSTB", false)) {
            tvErrorAlert.setText(i.getStringExtra("message"));
        } else if (i.getBooleanExtra("isRoot", false)) {
            tvErrorAlert.setText(i.getStringExtra("message"));
        } else {
            tvErrorAlert.setText(getResources().getString(R.string.alert_error_screen));
        }
    }

}

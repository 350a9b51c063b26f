package com.norsato.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norsato.epg.utils.Const;

/**
 * Programme alarm shown over whatever the user is doing (NotificationReceiver starts it while the
 * app runs): a dialog on a transparent screen that offers to open the channel.
 */
public class TransparentActivityDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent i = getIntent();
        new AlertDialog.Builder(this)
                .setTitle(i.getStringExtra(Const.TAG_NAME))
                .setMessage(getString(R.string.notification))
                .setPositiveButton("Xem", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The player gets the same three extras as from the status-bar path.
                        Intent intent = new Intent(TransparentActivityDialog.this, ChannelPlayerActivity.class);
                        intent.putExtra(Const.TAG_NAME, i.getStringExtra(Const.TAG_NAME));
                        intent.putExtra(Const.TAG_TEXTID, i.getStringExtra(Const.TAG_TEXTID));
                        intent.putExtra(Const.TAG_STREAM, i.getStringExtra(Const.TAG_STREAM));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}

package com.norsato.epg.utils;

import android.app.Activity;
import android.content.Intent;

import com.norsato.epg.ErrorActivity;
import com.norsato.epg.model.EPGLog;

/**
 * Installed by each screen as the default handler: an uncaught exception is logged, the error
 * screen (ErrorActivity with no flag: the generic message) is opened in a fresh task and the
 * crashed process ends.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public MyExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        EPGLog.e("MyExceptionHandler", android.util.Log.getStackTraceString(ex));
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

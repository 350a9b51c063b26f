package com.norsato.epg.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.SplashScreenActivity;
import com.norsato.epg.TransparentActivityDialog;
import com.norsato.epg.utils.Const;

/**
 * Nhận thông báo cho người dùng khi đến giờ thông báo
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Lấy bộ nhớ SharedPreference, xóa bỏ thu mục key alarm đã lưu đi vì nó đã được xử lý.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Const.MYALARM,0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(intent.getStringExtra(Const.TAG_KEY_ALARM));
        // apply() writes asynchronously; the in-memory preferences already reflect the removal.
        editor.apply();
        // Nếu ứng dụng đang chạy, gửi thẳng dữ liệu cho Activity trong suốt, hiển thị thông báo cho người dùng biết
        if (EPGApplication.activityRunning) {
            Intent intentForApp = new Intent(context, TransparentActivityDialog.class);
            intentForApp.putExtra(Const.TAG_NAME, intent.getStringExtra(Const.TAG_NAME));
            intentForApp.putExtra(Const.TAG_TEXTID, intent.getStringExtra(Const.TAG_TEXTID));
            intentForApp.putExtra(Const.TAG_STREAM, intent.getStringExtra(Const.TAG_STREAM));
            // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
            intentForApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentForApp);
        } else
            // Nếu ứng dụng không chạy, đưa thông tin qua cho SplashScreenActivity, gửi thông báo cho người dùng ở Notify (Thanh menu)
        {
            Intent resultIntent = new Intent(context, SplashScreenActivity.class);
            resultIntent.putExtra(Const.TAG_NAME, intent.getStringExtra(Const.TAG_NAME));
            resultIntent.putExtra(Const.TAG_TEXTID, intent.getStringExtra(Const.TAG_TEXTID));
            resultIntent.putExtra(Const.TAG_STREAM, intent.getStringExtra(Const.TAG_STREAM));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Adds the parent activities declared for SplashScreenActivity, so Back from the
            // opened screen follows that chain.
            stackBuilder.addParentStack(SplashScreenActivity.class);

            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer alarm
            // overwrites the extras of an earlier, unopened notification.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("alarm", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "alarm");

            b.setAutoCancel(true);
            b.setSmallIcon(R.drawable.ic_notification);
            b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            b.setContentTitle(context.getString(R.string.app_name));
            b.setTicker(context.getString(R.string.app_name));
            b.setContentIntent(resultPendingIntent);
            b.setDefaults(Notification.DEFAULT_ALL);
            b.setColor(Color.BLACK);

            // The text is a fixed resource; the program's name only travels in the intent extras.
            b.setContentText(context.getString(R.string.notification));
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification)));
            // Id 0 is fixed, so each alarm replaces the previous notification.
            notificationManager.notify(0, b.build());
        }
    }
}

package com.norsato.epg.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.connectsdk.device.DevicePicker;
import com.norsato.epg.EPGApplication;
import com.norsato.epg.utils.Utils;

/**
 * Kiểm tra nếu thiết bị phát hiện ra tivi cast, thông báo cho người dùng biết
 */
public class DeviceReceiver extends BroadcastReceiver {
    private boolean hasDevice = false;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Context is cast to Activity here and in checkDevice, so this receiver must be registered
        // from an Activity; the alert depends only on checkDevice.
        if (checkDevice(context)) {
            Utils.showAlert((Activity) context,"Có thiết bị");
        } else {
            Utils.showAlert((Activity) context,"Không có thiết bị");
        }

    }

    public boolean checkDevice(Context context) {
        DevicePicker devicePicker = new DevicePicker((Activity) context);
        // A positive EPGApplication.deviceSTBCount sets hasDevice; a count of zero or less clears
        // the field.
        if (EPGApplication.deviceSTBCount >0) {
            hasDevice = true;
        } else {
            hasDevice = false;
        }
        return hasDevice;
    }
}

/*
 * Reacts to a broadcast by checking whether a Wi-Fi, mobile or Ethernet network is connected. When
 * none is, it prints a message and shows a long toast. isConnected and authenWifi are static, so
 * other code can call them without a receiver instance. Both store their last result in static
 * fields that every caller and instance shares. authenWifi goes further than isConnected: it runs
 * a one-packet ping and reads its exit code.
 */
package com.norsato.epg.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.norsato.epg.R;
import com.norsato.epg.model.EPGLog;

import java.io.IOException;

public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Overwritten on each isConnected call and kept between calls; nothing in this class reads it
     * afterwards.
     */
    private static ConnectivityManager connectivityManager;
    private static boolean connected = false;
    private static boolean authWifi = false;
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!isConnected(context)) {
            System.out.println(context.getString(R.string.not_net_work));
            displayDialogMessageNoNetwork(context);
        } else {
            System.out.println(context.getString(R.string.net_work));
        }
    }

    @SuppressLint("ShowToast")
    public static void displayDialogMessageNoNetwork(Context context){
        Toast.makeText(context,context.getString(R.string.not_net_work), Toast.LENGTH_LONG).show();
    }

    /**
     * Checks Wi-Fi, then mobile, then Ethernet, and the first connected type decides the result. A
     * type the device lacks gives null and is skipped. Any exception, such as a missing system
     * service, counts as not connected.
     */
    public static boolean isConnected(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo networkInfoEthernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (networkInfoWifi != null && networkInfoWifi.isConnected()) {
                connected = true;
                EPGLog.v("wifi", "" + connected);
            } else if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
                connected = true;
                EPGLog.v("cellular", "" + connected);
            } else if (networkInfoEthernet != null&&networkInfoEthernet.isConnected()) {
                connected = true;
                EPGLog.v("ethernet", "" + connected);
            } else {
                connected = false;
            }
        } catch (Exception e) {
            EPGLog.e("exception", e.getMessage());
            connected = false;
        }

        return connected;
    }

    public static boolean authenWifi(Context context){
        try {
            // Blocks the calling thread until the ping process exits. An exit value of 0 means a
            // reply came back; any other value gives false.
            Process process = Runtime.getRuntime()
                    .exec("ping -c 1 google.com");
            process.waitFor();
            int returnVal = process.exitValue();
            if (returnVal == 0) {
                authWifi = true;
            } else {
                authWifi = false;
            }
        } catch (IOException e) {
            EPGLog.e("exception", e.getMessage());
            authWifi = false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            authWifi = false;
        }
        return authWifi;
    }
}

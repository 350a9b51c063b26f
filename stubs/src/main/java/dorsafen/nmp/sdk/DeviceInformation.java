// Stand-in for the player SDK's device information (closed vendor library): the device facts
// come from android.os.Build, the display metrics, info.DeviceCPU and info.SecurePlayer. The GPU
// is not readable from Java, so its cores and frequency stay 0.
package dorsafen.nmp.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import dorsafen.nmp.sdk.info.DeviceCPU;
import dorsafen.nmp.sdk.info.SecurePlayer;

public class DeviceInformation {

    public static class GPU {
        public int cores = 0;
        public float frequency = 0;
    }

    public static class OS {
        public String type = "Android";
        public String version = Build.VERSION.RELEASE;
    }

    public static class Hardware {
        public String manufacturer = Build.MANUFACTURER;
        public String model = Build.MODEL;
        public String type = Build.HARDWARE;
    }

    public static class Screen {
        public float density;
        public int height;
        public int width;
    }

    public static class Device {
        private final DeviceCPU mCPU = new DeviceCPU();
        private final GPU mGPU = new GPU();
        private final OS mOS = new OS();
        private final Hardware mHardware = new Hardware();
        private final Screen mScreen = new Screen();

        public DeviceCPU getCPU() {
            return mCPU;
        }

        public GPU getGPU() {
            return mGPU;
        }

        public OS getOS() {
            return mOS;
        }

        public Hardware getHardware() {
            return mHardware;
        }

        public Screen getScreen() {
            return mScreen;
        }
    }

    private final Device mDevice = new Device();
    private final SecurePlayer mSecurePlayer = new SecurePlayer();

    public DeviceInformation(Activity activity) {
        mDevice.getCPU().populateInfo();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mDevice.getScreen().density = metrics.density;
        mDevice.getScreen().height = metrics.heightPixels;
        mDevice.getScreen().width = metrics.widthPixels;
    }

    public Device getDevice() {
        return mDevice;
    }

    public SecurePlayer getSecurePlayer() {
        return mSecurePlayer;
    }
}

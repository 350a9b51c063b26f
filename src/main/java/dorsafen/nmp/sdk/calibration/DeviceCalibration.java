package dorsafen.nmp.sdk.calibration;

import android.os.Build;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.info.DeviceCPU;

public class DeviceCalibration {

    private static final String TAG = "DeviceCalibration";

    /**
     * Calibration starts enabled, and reset() restores this default.
     */
    private static boolean mCalibrationEnabled = true;

    /**
     * Holds the last result of calibrate(), where 0 means no profile matched. It is kept while
     * calibration is disabled so that enable() can apply it again.
     */
    private static int mCalibratedBitrate = 0;

    /**
     * One shared preset for the whole class. setConfiguration() replaces its profiles only when
     * parsing succeeds.
     */
    private static DeviceCalibrationPreset gDevCalPreset = new DeviceCalibrationPreset ();

    /**
     * Enable NDE device calibration feature.
     * <p>If a calibrated bitrate is already known, it is applied again.
     */
    public static void enable () {
        mCalibrationEnabled = true;
        if (mCalibratedBitrate > 0) {
            setCalibrationBitrate (mCalibratedBitrate);
        }
        NMPLog.d (TAG, "leave with : " + mCalibrationEnabled);
    }

    /**
     * Disable NDE device calibration feature.
     * <p>The calibration bitrate is reset to 0.
     */
    public static void disable () {
        mCalibrationEnabled = false;
        // Only the native value is cleared. mCalibratedBitrate is kept, so a later enable()
        // restores it.
        setCalibrationBitrate (0);
        NMPLog.d (TAG, "leave with : " + mCalibrationEnabled);
    }

    /**
     * Query if NDE device calibration feature is enabled or not.
     * @return true if enabled.
     */
    public static boolean isEnabled () {
        return mCalibrationEnabled;
    }

    /**
     * Gets maximum bitrate if device is calibrated. It only works after calibration or device is in the calibration profile.
     * @return if success, returns maximum bitrate which is reported by calibration profile.
     * otherwise, returns 0;
     *
     */
    public static int getMaximumBitrate () {
        return mCalibratedBitrate;
    }

    /**
     * Sets device calibration profile configuration.
     * @param configuration json string of calibration profile.
     * @return true if success to set, otherwise false.
     */
    public static boolean setConfiguration (String configuration) {
        boolean result = false;
        // If parsing fails, the previous profiles and bitrate stay in place and no calibration
        // runs.
        if (gDevCalPreset.parseJSONData (configuration)) {
            DeviceCPU cpu = new DeviceCPU ();
            cpu.populateInfo ();
            calibrate (cpu);
            result = true ;
        }

        return result;
    }

    /**
     * Gets minimized device information on board.
     * @return json strings which includes Manufacturer, Model, Product, Device, Board, Hardware.
     */
    public static String getDeviceIdentifiers () {
            return "{\"DeviceIdentifiers\":{" +
            "\"Manufacturer\":\"" + Build.MANUFACTURER + "\"," +
            "\"Model\":\"" + Build.MODEL + "\"," +
            "\"Product\":\"" + Build.PRODUCT + "\"," +
            "\"Device\":\"" + Build.DEVICE + "\"," +
            "\"Board\":\"" + Build.BOARD + "\"," +
            "\"Hardware\":\"" + Build.HARDWARE + "\"}" +
            "}";
    }

    public static int calibrate (DeviceCPU cpu) {
        NMPLog.d (TAG, "DeviceCalibrationEnabled : " + mCalibrationEnabled);

        // The result is stored even while disabled, so getMaximumBitrate() reports it and enable()
        // can apply it later. It reaches the native layer only when enabled and positive.
        mCalibratedBitrate = gDevCalPreset.calibrateDevice (cpu);
        if (mCalibrationEnabled && mCalibratedBitrate > 0) {
            NMPLog.i (TAG, "Setting Calibrated Bitrate : " + mCalibratedBitrate);
            setCalibrationBitrate (mCalibratedBitrate);
        }
        NMPLog.d (TAG, "Leave with : " + mCalibratedBitrate);
        return mCalibratedBitrate;
    }

    /**
     * This resets only the Java state. The native bitrate is left as it was.
     */
    protected static void reset () {
        mCalibratedBitrate = 0;
        mCalibrationEnabled = true;
    }

    private static native void setCalibrationBitrate (int bitrate);
}

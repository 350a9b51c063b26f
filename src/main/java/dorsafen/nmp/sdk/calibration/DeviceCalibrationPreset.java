/*
 * Chooses a maximum bitrate for the running device from a JSON calibration profile. parseJSONData
 * must succeed first: it fills a list of device-specific entries and two maps of CPU-based generic
 * entries, split by Neon support and keyed by core count. calibrateDevice then matches Build
 * identifiers against the specific entries. If that yields 0, it falls back to the generic entry
 * whose core count and frequency best fit the given DeviceCPU. The three collections are replaced
 * together only after a whole parse succeeds, so a failed parse leaves the earlier profile in use.
 */
package dorsafen.nmp.sdk.calibration;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.info.DeviceCPU;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed profile and performs the lookup; the result is 0 when nothing matches.
 */
public class DeviceCalibrationPreset {

    public static final String TAG = "DeviceCalibrationPreset";

    public static final String DEVICE_PROFILES = "DeviceProfiles";
    public static final String SPECIFIC = "Specific";
    public static final String GENERIC = "Generic";
    public static final String CPU_CORES = "CpuCores";
    public static final String CPU_FREQ = "CpuFreq";
    public static final String CPU_NEON = "Neon";
    public static final String DEVICE_MANUFACTURER = "Manufacturer";
    public static final String DEVICE_MODEL = "Model";
    public static final String DEVICE_PRODUCT = "Product";
    public static final String DEVICE_DEVICE = "Device";
    public static final String DEVICE_BOARD = "Board";
    public static final String DEVICE_HARDWARE = "Hardware";

    public static String MAX_BITRATE = "MaxBitRate";

    /**
     * Each map holds the identifier keys present in one Specific entry, plus MAX_BITRATE as an
     * Integer.
     */
    protected List<Map<String, Object>> mSpecifics = new ArrayList<Map<String, Object>>();
    /**
     * Generic entries whose Neon value is 1, grouped by their CpuCores value.
     */
    protected Map<Integer, List<GenericProfile>> mNeonGenerics = new HashMap<Integer, List<GenericProfile>>();
    /**
     * Generic entries with any other Neon value, grouped the same way.
     */
    protected Map<Integer, List<GenericProfile>> mNormalGenerics = new HashMap<Integer, List<GenericProfile>>();

    /**
     * Returns true only if DeviceProfiles exists and every present array entry parses; a profile
     * with neither array still succeeds and leaves all collections empty.
     */
    public boolean parseJSONData (String data) {
        NMPLog.d (TAG, "Enter with jsonData: " + data);
        boolean result = false;
        if (data == null) {
            NMPLog.e (TAG, "Leave with invalid String");
        }
        else {
            try {
                // A malformed string or a missing DeviceProfiles object throws here and is caught
                // by the outer handler, so the result stays false.
                JSONObject jObj = new JSONObject (data);
                JSONObject dpObj = jObj.getJSONObject (DEVICE_PROFILES);

                // Results are built in locals and copied to the fields only at the end, so an
                // early return on an entry error keeps the previous profile.
                List<Map<String, Object>> specifics = new ArrayList<Map<String, Object>>();

                /* specifics */
                JSONArray jsonsSpecifics = null;
                JSONArray jsonsGenerics = null;
                // Each array is fetched in its own try. A missing array is left null, and the
                // other array is still read.
                try {
                    jsonsSpecifics = dpObj.getJSONArray(SPECIFIC);
                } catch (JSONException ex) {
                    NMPLog.w(TAG, "fetching specifics/genercs array failed " + ex);
                }
                try {
                    jsonsGenerics = dpObj.getJSONArray(GENERIC);
                } catch (JSONException ex) {
                    NMPLog.w(TAG, "fetching specifics/genercs array failed " + ex);
                }
                if (jsonsSpecifics != null) {
                    try {
                        for (int i=0; i<jsonsSpecifics.length(); i++) {
                            JSONObject obj = jsonsSpecifics.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // org.json opt() returns null for an absent key, so an entry may omit
                            // any of these identifier keys.
                            if (obj.opt(DEVICE_MANUFACTURER) != null) map.put(DEVICE_MANUFACTURER, obj.getString(DEVICE_MANUFACTURER));
                            if (obj.opt(DEVICE_MODEL) != null) map.put(DEVICE_MODEL, obj.getString(DEVICE_MODEL));
                            if (obj.opt(DEVICE_PRODUCT) != null) map.put(DEVICE_PRODUCT, obj.getString(DEVICE_PRODUCT));
                            if (obj.opt(DEVICE_DEVICE) != null) map.put(DEVICE_DEVICE, obj.getString(DEVICE_DEVICE));
                            if (obj.opt(DEVICE_BOARD) != null) map.put(DEVICE_BOARD, obj.getString(DEVICE_BOARD));
                            if (obj.opt(DEVICE_HARDWARE) != null) map.put(DEVICE_HARDWARE, obj.getString(DEVICE_HARDWARE));
                            // org.json get() throws for an absent key, so every specific entry
                            // must carry MaxBitRate or the whole parse fails.
                            if (obj.get(MAX_BITRATE) != null) map.put(MAX_BITRATE, obj.getInt(MAX_BITRATE));

                            specifics.add(map);
                        }
                    } catch (JSONException ex) {
                        NMPLog.e(TAG, "Leave with error parsing device specifics: " + ex);
                        return false;
                    }
                }

                Map<Integer, List<GenericProfile>> neonGenerics = new HashMap<Integer, List<GenericProfile>>();
                Map<Integer, List<GenericProfile>> normalGenerics = new HashMap<Integer, List<GenericProfile>>();

                /* generics */
                if (jsonsGenerics != null) {
                    try {
                        for (int i=0; i<jsonsGenerics.length(); i++) {
                            JSONObject obj = jsonsGenerics.getJSONObject(i);
                            GenericProfile GP = new GenericProfile ();

                            // As with MaxBitRate, get() throws on a missing key, so each generic
                            // entry needs CpuCores, Neon, CpuFreq and MaxBitRate.
                            if (obj.get(CPU_CORES) != null) GP.CPUCores = obj.getInt(CPU_CORES);
                            if (obj.get(CPU_NEON) != null) GP.CPUNeon = obj.getInt(CPU_NEON);
                            if (obj.get(CPU_FREQ) != null) GP.CPUFreq = obj.getInt(CPU_FREQ);
                            if (obj.get(MAX_BITRATE) != null) GP.MaxBitrate = obj.getInt(MAX_BITRATE);

                            Map<Integer, List<GenericProfile>> gList;
                            if (GP.CPUNeon == 1) {
                                gList = neonGenerics;
                            }
                            else {
                                gList = normalGenerics;
                            }
                            // Entries with the same core count share one list; duplicate
                            // frequencies are kept.
                            List<GenericProfile> pList = gList.get(GP.CPUCores);
                            if (pList == null) {
                                pList = new ArrayList<GenericProfile> ();
                                 gList.put (GP.CPUCores, pList);
                            }
                            pList.add (GP);
                        }
                    } catch (JSONException ex) {
                        NMPLog.e(TAG, "Leave with error parsing device generics: " + ex);
                        return false;
                    }
                }

                mSpecifics = specifics;
                mNeonGenerics = neonGenerics;
                mNormalGenerics = normalGenerics;
                result = true;
                NMPLog.d (TAG, "Leave");
            } catch (JSONException ex) {
                NMPLog.e(TAG, "Leave with Error fetching DeviceProfiles: " + ex);
            }
        }
        return result;
    }

    /**
     * Specific profiles take priority; a result of 0 from them, or an empty specifics list, falls
     * through to the generic lookup.
     */
    public int calibrateDevice (DeviceCPU cpu) {
        NMPLog.d (TAG, "Enter");
        int maximumBitrate = 0;

        if (mSpecifics.size() > 0) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            String device = Build.DEVICE;
            String board = Build.BOARD;
            String hardware = Build.HARDWARE;

            maximumBitrate = calibrateByDeviceProfile (manufacturer, model, product, device, board, hardware);
        }
        // A null cpu skips the generic lookup, so the result can only come from specific profiles.
        if (maximumBitrate == 0 && cpu != null) {
            maximumBitrate = calibrateByGenericProfile (cpu);
        }
        NMPLog.d (TAG, "Leave with " + maximumBitrate);
        return maximumBitrate;
    }

    /**
     * Scans entries in JSON order and returns the MaxBitRate of the first one with no conflicting
     * field and at least one matching field.
     */
    protected int calibrateByDeviceProfile (String manufacturer, String model, String product, String device, String board, String hardware) {
        int maximumBitrate = 0;

        for (Map<String, Object> p : mSpecifics) {
            int rMan = compareProfile (manufacturer, (String)p.get(DEVICE_MANUFACTURER));
            int rMod = compareProfile (model, (String)p.get(DEVICE_MODEL));
            int rPro = compareProfile (product, (String)p.get(DEVICE_PRODUCT));
            int rDev = compareProfile (device, (String)p.get(DEVICE_DEVICE));
            int rBoa = compareProfile (board, (String)p.get(DEVICE_BOARD));
            int rHw =  compareProfile (hardware, (String)p.get(DEVICE_HARDWARE));

            // skip profiles with any mismatching field
            if (! (rMan >= 0 && rMod >= 0 && rPro >= 0 && rDev >= 0 && rBoa >= 0 && rHw >= 0)) {
                continue;
            }

            // All results are 0 or 1 here, so any nonzero value means at least one field matched.
            // An entry whose fields are all absent or empty is not taken.
            if (rMan != 0 || rMod != 0 || rPro != 0 || rDev != 0 || rBoa != 0 || rHw != 0) {
                maximumBitrate = (Integer) p.get(DeviceCalibrationPreset.MAX_BITRATE);
                NMPLog.i(TAG, "Matched device: " + model + ", max bitrate: " + maximumBitrate);
                break;
            }
        }

        return maximumBitrate;
    }

    /**
     * Returns 0 when either side is null or empty, 1 on a case-insensitive match, and -1 on a
     * mismatch.
     */
    protected int compareProfile (String origin, String target) {
        int profile;
        if (origin == null || target == null || origin.isEmpty() || target.isEmpty()) {
            profile = 0;
        } else {
            if (origin.equalsIgnoreCase(target)) {
                profile = 1;
            } else {
                profile = -1;
            }
        }
        return profile;
    }

    /**
     * Searches core-count groups from the largest count that does not exceed cpu.cores down to the
     * smallest. It stops at the first group that yields a nonzero bitrate.
     */
    protected int calibrateByGenericProfile (DeviceCPU cpu) {

        NMPLog.d (TAG, "Enter with cpu " + cpu);
        int maximumBitrate = 0;

        Map<Integer, List<GenericProfile>> generics;
        // Only the group matching the device's Neon flag is searched; entries of the other kind
        // are never used as a fallback.
        if (cpu.neon) {
            generics = mNeonGenerics;
        }
        else {
            generics = mNormalGenerics;
        }
        int size = generics.size ();
        if (size == 0) {
            NMPLog.e (TAG, "Leave with no valid generics profile based on neon/non-neon");
        }
        else {
            List<Integer> keys = new ArrayList<Integer>(generics.keySet());
            // Keys come from a HashMap in no set order, so they are sorted ascending to allow the
            // descending walk below.
            Collections.sort (keys, new SortInteger ());

            // The product is truncated to an int, for example a frequency of 1.5 becomes 1500000,
            // which is compared directly with the CpuFreq values.
            int freq = (int)(cpu.frequency * 1E06F);

            // Example: groups with 2, 4 and 8 cores and cpu.cores = 6. The 8-core group is
            // skipped, 4 is tried first, then 2 if the 4-core group gives 0.
            for (int i=keys.size()-1; i>=0; i--) {
                int count = keys.get(i);
                if (count > cpu.cores) {
                    continue;
                }
                NMPLog.i (TAG, "closet generic cores " + count);
                List<GenericProfile> pList = generics.get (count);
                maximumBitrate = findBitrateByCores (freq, pList);
                if (maximumBitrate > 0) {
                    break;
                }
            }
            NMPLog.d (TAG, "Leave with " + maximumBitrate);
        }
        return maximumBitrate;
    }

    /**
     * Returns the MaxBitrate of the entry with the highest CpuFreq that is not above freq, or 0
     * when every entry is above it.
     */
    private int findBitrateByCores (int freq, List<GenericProfile> pList) {
        // Sorts the stored list in place, so the group keeps ascending frequency order after the
        // first lookup.
        Collections.sort (pList, new SortGenericProfile ());
        //pick smaller instead of bigger than current freq
        for (int j=pList.size()-1; j>=0; j--) {
            GenericProfile p = pList.get (j);
            // Example: entries at 1000000 → 2000 and 1800000 → 4000 with freq 1500000. The scan
            // from the top skips 1800000 and returns 2000.
            if (p.CPUFreq <= freq) {
                NMPLog.i (TAG, "closet max bitrate " + p.MaxBitrate);
                return p.MaxBitrate;
            }
        }

        return 0;
    }

    /**
     * Orders generic profiles by ascending CpuFreq; equal frequencies compare as 0.
     */
    class SortGenericProfile implements Comparator {
        @Override
        public int compare (Object arg0, Object arg1) {
            GenericProfile p0 = (GenericProfile) arg0;
            GenericProfile p1 = (GenericProfile) arg1;
            int result = 0;
            float d = p0.CPUFreq - p1.CPUFreq;
            if (d > 0) result = 1;
            else if (d < 0) result = -1;
            return result;
        }
    }

    /**
     * Orders boxed core counts ascending.
     */
    class SortInteger implements Comparator {
        @Override
        public int compare (Object arg0, Object arg1) {
            int result = 0;
            int l = (Integer)arg0;
            int r = (Integer)arg1;
            if (l > r) result = 1;
            else if (l < r) result = -1;
            return result;
        }
    }
}

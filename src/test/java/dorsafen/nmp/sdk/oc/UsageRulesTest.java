/*
 * Builds usage-rule descriptors as Base64 byte strings and checks which data type and fields
 * UsageRules reads from them. The same descriptors are fed to the mirror-output analyzer to check
 * the access state it writes into a ControlInfo. secondExt changes only three bytes, so each
 * assertion varies one value against a fixed body.
 */
package dorsafen.nmp.sdk.oc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The usage-rule descriptor parser and the mirroring decision taken on it. */
@RunWith(RobolectricTestRunner.class)
public class UsageRulesTest {

    /**
     * Each int keeps its low 8 bits, so 0xA5 fits in a byte. The bytes are Base64-encoded without
     * line breaks.
     */
    private static String descriptor(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Version 2 rules: HDCP token set, the given compressed-output byte and device capping. */
    private static String secondExt(int compressedTokens, int deviceBitrate, int deviceResolution) {
        // deviceResolution is ORed into the low four bits of the last byte, so 0x0F gives 0xF0 |
        // 0x0F = 0xFF.
        return descriptor(0xA5, 14, 0x80, 0x00, 0x04, 0x00, 0x00, 0x00,
                compressedTokens, 0x01, 0xFF, 0xFF, 0xFF, deviceBitrate, 0xFF, 0xF0 | deviceResolution);
    }

    @Test
    public void parsesEachVersionAndRejectsOtherDescriptors() {
        UsageRules rules = new UsageRules(secondExt(0x02, 0xFF, 0x0F));
        assertEquals(UsageRules.UR_2NDEXT_DATA, rules.getUrDataType());
        Ur2ndExtData data = (Ur2ndExtData) rules.getUrData();
        assertTrue(data.getHdcpToken());
        assertTrue(data.getHdcpCompressedToken());
        assertFalse(data.getUnprotectedCompressedDigitalOutputToken());
        assertEquals(1, data.getHDCPType());
        assertFalse(rules.isCompromised());

        // Only the device bitrate byte changes, from 0xFF to 0x10, and that alone must make
        // isCompromised true.
        assertTrue(new UsageRules(secondExt(0x02, 0x10, 0x0F)).isCompromised());

        UsageRules base = new UsageRules(descriptor(0xA5, 4, 0x00, 0x35, 0x00, 0x00));
        assertEquals(UsageRules.UR_DATA, base.getUrDataType());
        assertEquals(3, base.getUrData().getTrickModeControl());
        assertEquals(5, base.getUrData().getPlaycount());

        // The same body with a first byte of 0xA4, and a descriptor that ends after three bytes,
        // are both rejected.
        assertEquals(UsageRules.UR_INVALD, new UsageRules(descriptor(0xA4, 4, 0x00, 0x35, 0x00, 0x00)).getUrDataType());
        assertEquals(UsageRules.UR_INVALD, new UsageRules(descriptor(0xA5, 4, 0x00)).getUrDataType());
    }

    private static int mirrorState(String metadata) {
        // A new analyzer and ControlInfo per call make the returned state depend only on this
        // metadata.
        IStateAnalyzer analyzer = AnalyzerFactory.createAnalyzer(OutputController.OUTPUT_DEVICE_MIRROR);
        ControlInfo info = new ControlInfo();
        analyzer.setControlInfo(info);
        analyzer.setUsageRules(new UsageRules(metadata));
        // analysis() returns nothing; its result is read from the ControlInfo set above.
        analyzer.analysis();
        return info.getAccessState();
    }

    @Test
    public void mirroringNeedsACompressedOutputToken() {
        // Compressed-output byte 0x00 blocks mirroring, and 0x02 lifts the limit. A base
        // descriptor without the version 2 data is also blocked.
        assertEquals(OutputController.ACCESS_STATE_BLOCKED, mirrorState(secondExt(0x00, 0xFF, 0x0F)));
        assertEquals(OutputController.ACCESS_STATE_NO_LIMITATION, mirrorState(secondExt(0x02, 0xFF, 0x0F)));
        assertEquals(OutputController.ACCESS_STATE_BLOCKED, mirrorState(descriptor(0xA5, 4, 0x00, 0x00, 0x00, 0x00)));
    }
}

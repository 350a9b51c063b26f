/*
 * Exposes the SigmaHelper library's supported HDCP level through a static call in this package.
 */
package com.brentvatne.exoplayer;

import com.altevel.drm.SigmaHelper;

public class HSigmaHelper {

    public static String hdcpLevelSupported() {
        return SigmaHelper.hdcpLevelSupported();
    }
}

/*
 * String constants naming the two DRM modes a caller can select.
 */
package com.brentvatne.exoplayer;

public class DrmType {
    public static final String sigmaDrm = "sigmadrm";
    public static final String multiDrm = "multidrm";
}

/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.norsato.epg;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.norsato.epg.permission.C2D_MESSAGE";
    }
}

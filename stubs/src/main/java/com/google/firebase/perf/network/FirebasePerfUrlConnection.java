// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection: the served aar
// (com.google.firebase:firebase-perf:22.0.5) compiles alone but does not run without its
// dependency tree, which needs com.google.firebase:firebase-config (not served). It records no
// metrics and hands the connection back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}

/*
 * Offers static logging entry points for warn, info, error, verbose and debug levels, plus a flag
 * per level set to true; every method has an empty body, so calls produce no output.
 */
package com.norlelor.modules.momopayment;

public class FullLogMomo {

    private static final String TAG = "----->MOMO<-----";
    public static final boolean ERROR = true;
    public static final boolean VERBOSE = true;
    public static final boolean DEBUG = true;
    public static final boolean INFOR = true;
    public static final boolean WARNING = true;

    public static void w(String log) {
    }

    public static void i(String log) {
    }


    public static void e(String log) {
    }

    public static void v(String log) {
    }

    public static void d(String log) {
    }
}

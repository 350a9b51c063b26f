/*
 * Logging facade with d, e, i, w and v levels whose methods all have empty bodies, so calls do
 * nothing.
 */
package com.norlelor.util;

public class FullLog {
    public static void d(String message){
    }

    public static void e(String error){
    }

    public static void  i(String info){
    }

    public static void w(String warning){
    }

    public static void v(String info){
    }
}

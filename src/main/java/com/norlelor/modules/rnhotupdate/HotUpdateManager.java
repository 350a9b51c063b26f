/*
 * Declares a class with no fields or methods.
 */
package com.norlelor.modules.rnhotupdate;

public class HotUpdateManager {
}

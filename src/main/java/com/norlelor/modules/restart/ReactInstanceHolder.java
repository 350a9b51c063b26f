/*
 * Gives callers access to a ReactInstanceManager through whatever class implements it.
 */
package com.norlelor.modules.restart;

import com.facebook.react.ReactInstanceManager;

public interface ReactInstanceHolder {
	ReactInstanceManager getReactInstanceManager();
}

/*
 * Supplies the token that SigmaHelper.getAuthenToken returns.
 */
package com.altevel.drm;

public interface TokenProvider {
	String getToken();
}

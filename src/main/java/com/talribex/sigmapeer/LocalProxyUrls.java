/*
 * Builds loopback URLs that put a request id, and optionally an original URL, behind the port of
 * the local proxy server.
 */
package com.talribex.sigmapeer;

public class LocalProxyUrls {
	public static String buildProxyBase(int id) {
		int port = ProxyServer.getInstance().getPort();
		String suffix = id + "";
		String prefix = "http://127.0.0.1:" + port + "/" + suffix + ":";
		return prefix;
	}
	
	public static String buildProxyUrl(String untouched, int id) {
		String touched = untouched;
		touched = touched.replaceFirst("https://", "https:/");
		touched = touched.replaceFirst("http://", "http:/");
		return buildProxyBase(id) + touched;
	}
}

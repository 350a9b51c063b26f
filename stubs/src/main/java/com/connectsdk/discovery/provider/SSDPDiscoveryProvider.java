// Stand-in for Connect SDK's SSDP discovery provider (com.connectsdk, not served): a name to
// register with DiscoveryManager; the stand-in searches no network.
package com.connectsdk.discovery.provider;

public class SSDPDiscoveryProvider {
}

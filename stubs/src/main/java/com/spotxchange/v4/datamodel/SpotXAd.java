// Stand-in for the SpotX ad SDK's ad (com.spotxchange.v4, not served): a type only.
package com.spotxchange.v4.datamodel;

public class SpotXAd {
}

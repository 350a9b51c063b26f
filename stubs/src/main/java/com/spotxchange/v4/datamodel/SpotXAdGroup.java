// Stand-in for the SpotX ad SDK's ad group (com.spotxchange.v4, not served): the stand-in's are empty.
package com.spotxchange.v4.datamodel;

import java.util.ArrayList;
import java.util.List;

public class SpotXAdGroup {
    public final List<SpotXAd> ads = new ArrayList<>();
}

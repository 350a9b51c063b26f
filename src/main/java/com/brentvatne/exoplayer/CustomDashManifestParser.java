/*
 * Extends the ExoPlayer DASH manifest parser so that, while a manifest is parsed, three root
 * attributes are copied into the shared SigmaFP singleton and a non-default segment start number
 * is handed to its check. Both overrides feed SigmaFP first and then delegate to the stock parser,
 * so the manifest they return is the one the base class builds.
 */
package com.brentvatne.exoplayer;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomDashManifestParser extends DashManifestParser {

    @Override
    protected DashManifest parseMediaPresentationDescription(XmlPullParser xpp, String documentBaseUrl) throws XmlPullParserException, IOException {
        String sigmaId = xpp.getAttributeValue(null, "streamMediaId");
        String denied = xpp.getAttributeValue(null, "streamDenied");
        String signal = xpp.getAttributeValue(null, "streamSignal");
        // All three attributes must be present; if any one is missing, the values SigmaFP already
        // holds are left as they were.
        if (sigmaId != null && denied != null && signal != null) {
            SigmaFP.getInstance().setSigmaInfo(sigmaId, denied, signal);
        }
        return super.parseMediaPresentationDescription(xpp, documentBaseUrl);
    }

    @Override
    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent, List<Descriptor> adaptationSetSupplementalProperties, long periodDurationMs, long baseUrlAvailabilityTimeOffsetUs, long periodStartUnixTimeMs, long timeShiftBufferDepthMs, long nowMs) throws XmlPullParserException, IOException {
        // startNumber defaults to 1 when the attribute is absent, so only an explicit other value,
        // e.g. 57, reaches onEndParse as the sequence number, with a null key URI.
        long startNumber = parseLong(xpp, "startNumber", 1);
        if (startNumber != 1) {
            SigmaFP.getInstance().onEndParse(startNumber, null);
        }
        return super.parseSegmentTemplate(xpp, parent, adaptationSetSupplementalProperties, periodDurationMs, baseUrlAvailabilityTimeOffsetUs, periodStartUnixTimeMs, timeShiftBufferDepthMs, nowMs);
    }

}

/*
 * Wraps TTML documents in an NMPTimedText, parses them with SMPTEParser, and checks the single cue
 * produced. The first test expects region attributes gathered from the region, the root element
 * and the referenced style. It also expects paragraph text with the span joined in and br kept as
 * a marker. The second test expects a region whose xml:id follows its other attributes not to stop
 * r1 from being found.
 */
package dorsafen.nmp.sdk.caption;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorsafen.nmp.sdk.NMPTimedText;

/** The SMPTE-TT parser on a small document: regions, styles, spans and line breaks. */
@RunWith(RobolectricTestRunner.class)
public class SMPTEParserTest {

    /**
     * The paragraph has two spaces before the span, but the expected text has one, so runs of
     * whitespace must collapse.
     */
    private static final String DOC = "<tt xmlns=\"http://www.w3.org/ns/ttml\""
            + " xmlns:tts=\"http://www.w3.org/ns/ttml#styling\" cellResolution=\"40 19\">"
            + "<head><styling><style xml:id=\"s1\" tts:color=\"yellow\"/></styling>"
            + "<layout><region xml:id=\"r1\" tts:origin=\"10% 80%\" tts:extent=\"80% 10%\"/></layout></head>"
            + "<body><div><p region=\"r1\" style=\"s1\">Hello  <span tts:color=\"red\">there</span><br/>world</p></div></body></tt>";

    @Test
    public void parsesACueWithItsRegionStyleAndText() {
        // The start and end times 1000 and 4000 give the expected duration, 4000 − 1000 = 3000.
        SMPTEParser parser = new SMPTEParser(new NMPTimedText(NMPTimedText.TYPE_ID3_TXXX_TEXT, 1000, 4000, DOC));
        assertEquals(3000, parser.getDuration());

        SMPTECueData[] cues = parser.getCueDataArray();
        assertEquals(1, cues.length);
        assertEquals("10% 80%", cues[0].getRegionAttribute("origin"));
        assertEquals("80% 10%", cues[0].getRegionAttribute("extent"));
        // cellResolution sits on the tt root, yet it is read back as a region attribute.
        assertEquals("40 19", cues[0].getRegionAttribute("cellResolution"));
        assertEquals("yellow", cues[0].getRegionAttribute("color"));

        assertEquals(1, cues[0].getTextBlocks().size());
        SMPTETextBlock block = cues[0].getTextBlocks().get(0);
        assertEquals("Hello there<br>world", block.getText());
        // The span's red stays on the text block, while the region keeps yellow from style s1.
        assertEquals("red", block.getAttribute("color"));
    }

    @Test
    public void aRegionListingItsIdAfterOtherAttributesDoesNotStopTheParse() {
        String doc = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\">"
                + "<head><layout><region tts:origin=\"0% 0%\" xml:id=\"r0\"/>"
                + "<region xml:id=\"r1\" tts:origin=\"10% 80%\"/></layout></head>"
                + "<body><div><p region=\"r1\">Hello</p></div></body></tt>";
        SMPTECueData[] cues = new SMPTEParser(new NMPTimedText(NMPTimedText.TYPE_ID3_TXXX_TEXT, 1000, 4000, doc)).getCueDataArray();

        assertEquals(1, cues.length);
        assertEquals("10% 80%", cues[0].getRegionAttribute("origin"));
        assertEquals("Hello", cues[0].getTextBlocks().get(0).getText());
    }
}

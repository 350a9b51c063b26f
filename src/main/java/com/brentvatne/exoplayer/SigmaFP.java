/*
 * Checks per-segment fingerprint data carried in HLS playlist tags or DASH attributes and reports
 * the outcome as a string through a static callback. processLine captures the three custom tags
 * line by line for one pinned media sequence, setSigmaInfo sets the same three values directly,
 * and onEndParse judges them. onEndParse compares MD5 digests built from a fixed prefix and the
 * sequence number against the captured values and sends "hideInfo", "showInfo" or "denied".
 * Captured values live in one lazily created instance, while the callback, the denied-URL list and
 * the local UID are static.
 */
package com.brentvatne.exoplayer;

import android.util.Base64;
import android.util.Log;

import com.google.android.exoplayer2.ParserException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SigmaFP {
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static SigmaFP _instance = null;

    private static final String TAG_SIGMA_INFO = "#EXT-X-STREAM-MEDIA-ID";
    private static final String TAG_SIGMA_DENIED = "#EXT-X-STREAM-DENIED";
    private static final String TAG_SIGMA_SIGNAL = "#EXT-X-STREAM-SIGNAL";

    /**
     * Each pattern captures the tag's value: word characters for the media id and the signal, and
     * the rest of the line for the denied list, which is Base64 and may contain +, / or =.
     */
    private static final Pattern REGEX_SIGMA_INFO = Pattern.compile("#EXT-X-STREAM-MEDIA-ID:(\\w+)");
    private static final Pattern REGEX_SIGMA_DENIED = Pattern.compile("#EXT-X-STREAM-DENIED:(.*)");
    private static final Pattern REGEX_SIGMA_SIGNAL = Pattern.compile("#EXT-X-STREAM-SIGNAL:(\\w+)");
    /**
     * Matches {$name} references, where name is made of letters, digits, hyphens or underscores.
     */
    private static final Pattern REGEX_VARIABLE_REFERENCE = Pattern.compile("\\{\\$([a-zA-Z0-9\\-_]+)\\}");

    private String sigma = "";
    private String sigmaDenied = "";
    private String sigmaSignature = "";

    /**
     * Sequence number the captured tags belong to; 0 means none is pinned, and onEndParse sets it
     * back to 0 on both of its exit paths.
     */
    private long mediaSequence = 0;
    private String encryptionKeyUri = "";

    private static SigmaFPCallback callback = null;
    private static Vector<String> sigmaDrmUrl = null;
    /**
     * UID compared with each entry of the decoded denied list in onEndParse.
     */
    private static String sigmaUid;

    public static SigmaFP getInstance() {
        if (_instance == null) {
            _instance = new SigmaFP();
        }
        return _instance;
    }

    public static void setSigmaDrmUrl(Vector<String> url) {
        sigmaDrmUrl = url;
    }

    public static void setSigmaUid(String sigmaUid) {
        SigmaFP.sigmaUid = sigmaUid;
    }

    /**
     * Though an instance method, it writes the static field, so the callback is shared regardless
     * of instance.
     */
    public void setCallback(SigmaFPCallback cb) {
        SigmaFP.callback = cb;
    }

    /**
     * Unlike the optional form, a line without a match throws ParserException, which processLine
     * catches so the field keeps its previous value.
     */
    private static String parseStringAttr(String line, Pattern pattern, Map<String, String> variableReferences)
            throws ParserException {
        String value = parseOptionalStringAttr(line, pattern, variableReferences);
        if (value != null) {
            return value;
        } else {
            throw new ParserException("Couldn't match " + pattern.pattern() + " in " + line);
        }
    }

    private static String parseOptionalStringAttr(String line, Pattern pattern, Map<String, String> variableReferences) {
        return parseOptionalStringAttr(line, pattern, null, variableReferences);
    }

    private static String parseOptionalStringAttr(
            String line, Pattern pattern, String defaultValue, Map<String, String> variableReferences) {
        Matcher matcher = pattern.matcher(line);
        String value = matcher.find() ? matcher.group(1) : defaultValue;
        // An empty map skips substitution; processLine always passes an empty map, so captured
        // values are used verbatim.
        return variableReferences.isEmpty() || value == null ? value : replaceVariableReferences(value, variableReferences);
    }

    private static String replaceVariableReferences(
            String string, Map<String, String> variableReferences) {
        Matcher matcher = REGEX_VARIABLE_REFERENCE.matcher(string);
        StringBuffer stringBuffer = new StringBuffer();
        // A reference with no entry in the map stays in place, because only matched names are
        // replaced and appendTail copies the remaining text.
        while (matcher.find()) {
            String groupName = matcher.group(1);
            if (variableReferences.containsKey(groupName)) {
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(variableReferences.get(groupName)));
            }
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff", and
                // the loop pads single digits, so 10 becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pins the sequence number whose tags processLine will accept.
     */
    public void onBeginParse(long seqNum, String keyUri) {
        this.mediaSequence = seqNum;
        this.encryptionKeyUri = keyUri;
    }

    public void onEndParse(long lastMediaSequence, String lastEncryptionKeyUri) {
        // The check is skipped when a different sequence is pinned or the given sequence is 0,
        // e.g. pinned 100 and called with 101.
        if ((mediaSequence > 0 && lastMediaSequence != mediaSequence)
                || lastMediaSequence == 0) {
            mediaSequence = 0;
            return;
        }
        // With no values at all there is nothing to show, so hideInfo is sent.
        if (sigma.length() == 0 && sigmaDenied.length() == 0 && sigmaSignature.length() == 0) {
            if (callback != null) {
                callback.onData("hideInfo");
            }
        } else {
            // A partial set, with any of the three values empty, is reported as denied.
            if (sigma.length() == 0 || sigmaDenied.length() == 0 || sigmaSignature.length() == 0) {
                if (callback != null) {
                    callback.onData("denied");
                }
            } else {
                boolean isError = false;
                // The media id must equal the MD5 of the prefix, the sequence and a flag: for
                // sequence 42 the text ends ":42:0", and a match there sends hideInfo, a match on
                // ":42:1" sends showInfo, and neither sends denied.
                String signalText = "SIGMA_SECRET_PLACEHOLDER:" + lastMediaSequence + ":0";
                String signalMd5 = md5(signalText);
                if (sigma.toLowerCase().equals(signalMd5.toLowerCase())) {
                    if (callback != null) {
                        callback.onData("hideInfo");
                    }
                } else {
                    signalText = "SIGMA_SECRET_PLACEHOLDER:" + lastMediaSequence + ":1";
                    signalMd5 = md5(signalText);
                    if (sigma.toLowerCase().equals(signalMd5.toLowerCase())) {
                        if (callback != null) {
                            callback.onData("showInfo");
                        }
                    } else {
                        if (callback != null) {
                            Log.d("denied=>2", lastMediaSequence + "_" + sigma);
                            callback.onData("denied");
                        }
                        isError = true;
                    }
                }

                // The denied list is checked only when the media id matched one of the two
                // digests.
                if (!isError) {
                    // The denied list is only trusted when its signature matches
                    String denyMd5 = md5("SIGMA_SECRET_PLACEHOLDER:" + lastMediaSequence + ":" + sigmaDenied);
                    // The signature must equal the MD5 of the prefix, the sequence and the raw
                    // Base64 denied text, not the decoded text; a mismatch sends denied.
                    if (denyMd5.toLowerCase().equals(sigmaSignature.toLowerCase())) {
                        byte[] data = Base64.decode(sigmaDenied, Base64.DEFAULT);
                        String text = new String(data);
                        if (text.length() > 0) {
                            // The decoded text is a comma-separated UID list, and each entry equal
                            // to sigmaUid sends denied.
                            String[] uids = text.split(",");
                            for (String uid : uids) {
                                if (uid.equals(sigmaUid)) {
                                    if (callback != null) {
                                        callback.onData("denied");
                                    }
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onData("denied");
                        }
                    }
                }
            }
        }
        mediaSequence = 0;
    }

    public void processLine(String line, long currentMediaSequence, String currentEncryptionKeyUri) {
        // The first line with a positive sequence pins it when none is pinned; lines from another
        // sequence, e.g. 101 while 100 is pinned, are ignored until onEndParse clears the pin.
        if (mediaSequence <= 0 && currentMediaSequence > 0) {
            mediaSequence = currentMediaSequence;
        }
        if ((mediaSequence > 0 && currentMediaSequence != mediaSequence)) {
            return;
        }
        try {
            // Each tag overwrites its own field; the last occurrence within the pinned sequence
            // wins.
            if (line.startsWith(TAG_SIGMA_INFO)) {
                sigma = parseStringAttr(line, REGEX_SIGMA_INFO, new HashMap<>());
            } else if (line.startsWith(TAG_SIGMA_DENIED)) {
                sigmaDenied = parseStringAttr(line, REGEX_SIGMA_DENIED, new HashMap<>());
            } else if (line.startsWith(TAG_SIGMA_SIGNAL)) {
                sigmaSignature = parseStringAttr(line, REGEX_SIGMA_SIGNAL, new HashMap<>());
            }
        } catch (ParserException e) {
        }
    }

    /**
     * Sets all three values at once, without the sequence check that processLine applies.
     */
    public void setSigmaInfo(String sigma, String sigmaDenied, String sigmaSignature) {
        this.sigma = sigma;
        this.sigmaDenied = sigmaDenied;
        this.sigmaSignature = sigmaSignature;
    }

    /**
     * Matches by prefix only, so any line beginning with one of the three tag names counts.
     */
    public boolean isCustomTag(String line) {
        if (line.startsWith(TAG_SIGMA_INFO)) {
            return true;
        } else if (line.startsWith(TAG_SIGMA_DENIED)) {
            return true;
        } else if (line.startsWith(TAG_SIGMA_SIGNAL)) {
            return true;
        }

        return false;
    }

    /**
     * Clears the captured values and the pinned sequence; the static callback, UID and URL list
     * are kept.
     */
    public void resetFP() {
        mediaSequence = 0;
        sigma = "";
        sigmaDenied = "";
        sigmaSignature = "";
    }

    /**
     * Receives the result strings "hideInfo", "showInfo" or "denied" from onEndParse.
     */
    public static abstract class SigmaFPCallback {
        public abstract void onData(String data);
    }
}

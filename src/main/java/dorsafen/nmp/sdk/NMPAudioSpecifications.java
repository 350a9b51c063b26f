/*
 * Reads the device's native audio output sample rate and frames per buffer and reports them, with
 * a latency value and a hardware-decoder flag, as a string map. The class extends AudioTrack, so
 * building it creates a real mono 8-bit streaming track at the native rate and then calls getInfo.
 * From API 17 the values come from AudioManager properties; on older levels they come from
 * AudioTrack's native queries.
 */
package dorsafen.nmp.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class NMPAudioSpecifications extends AudioTrack {
    private static final String TAG = "NMPAudioSpecs";
    Map<String, String> mAudioInfo = new HashMap<String, String>();

    private long mSampleRate;
    private int mFramesPerBuffer;
    /**
     * Static, so it is shared by all instances and overwritten on every getAudioInfo call.
     */
    private static long mAudioLatency = 0;

    public NMPAudioSpecifications(Context context){
        // The buffer size passed to the super constructor is the minimum for this same rate,
        // channel and encoding, which the track needs to be created at all.
        super(AudioManager.STREAM_MUSIC, getNativeOutputSampleRate(AudioManager.STREAM_MUSIC), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, AudioTrack.getMinBufferSize(getNativeOutputSampleRate(AudioManager.STREAM_MUSIC),AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT), AudioTrack.MODE_STREAM);
        getInfo(context);
    }
    public void getInfo(Context context){
        // AudioManager's output sample rate and frames-per-buffer properties exist only from API
        // 17 (JELLY_BEAN_MR1).
        if (Build.VERSION.SDK_INT >= 17) {
            getInfoFromAudioManager(context);
        }
        else {
            getInfoFromAudioTrack();
        }
    }

    private void getInfoFromAudioTrack() {
        mSampleRate = getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        // The native frame count is divided by 8; for example 4096 gives 512 frames per buffer.
        mFramesPerBuffer = getNativeFrameCount()/8;
        NMPLog.d(TAG,"From audio track: sr: " + mSampleRate + " fpb: " + mFramesPerBuffer);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getInfoFromAudioManager(Context context) {
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String sampleRate =
                am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String framesPerBuffer =
                am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // If either property is missing (null) or not numeric, parsing throws
        // NumberFormatException, and construction fails with it.
        mSampleRate = Long.parseLong(sampleRate);
        mFramesPerBuffer = Integer.parseInt(framesPerBuffer);
        NMPLog.d(TAG,"from audio manager: sr: " + mSampleRate + " fpb: " + mFramesPerBuffer);
    }
    public long sampleRate() {
        return mSampleRate;
    }

    public int framesPerBuffer() {
        return mFramesPerBuffer;
    }
    public Map<String, String> getAudioInfo(){
        String sample_rate = Long.toString(mSampleRate);
        String frames_per_buffer = Integer.toString(mFramesPerBuffer);
        boolean support_hw_decoder;
        // Hardware decoder support is reported true only for one exact match of API level 19,
        // manufacturer and model; every other device gets false.
        if ((Build.VERSION.SDK_INT == 19) && (Build.MANUFACTURER.equals("humaxdigital")) && (Build.MODEL.equals("TCC8935_HDMI_DONGLE"))) {
            support_hw_decoder = true;
        }
        else {
            support_hw_decoder = false;
        }
        String use_hw_decoder = Boolean.toString(support_hw_decoder);
        String audiolatency;
        // Latency depends on the manufacturer alone; every other device reports 0.
        if (Build.MANUFACTURER.equals("humaxdigital")){
            mAudioLatency = 66000000;
            audiolatency = Long.toString(mAudioLatency);
        }
        else {
            mAudioLatency = 0;
            audiolatency = Long.toString(mAudioLatency);
        }
        // The same map field is filled and returned on each call, so every caller holds one shared
        // instance whose four keys are overwritten.
        mAudioInfo.put("Sample_rate",sample_rate);
        mAudioInfo.put("Frames_per_buffer",frames_per_buffer);
        mAudioInfo.put("Latency", audiolatency);
        mAudioInfo.put("Support_HW_decoder",use_hw_decoder);
        return mAudioInfo;
    }
}

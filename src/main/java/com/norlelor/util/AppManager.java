/*
 * A lazily created singleton that lists the device's media codecs once, on the first getInstance
 * call. It records whether any codec name looks like an H.265/HEVC decoder. requestList chooses
 * the codec-list API by SDK level and fills the codec arrays, then scans the names. supportH265
 * only reports the stored result.
 */
package com.norlelor.util;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class AppManager{
    private boolean _h265 = false;
    String[] supportedType;

    MediaCodecInfo[] mediaCodecInfo;
    String[] mediaCodecName;

    private static AppManager _instance = null;
    public static AppManager getInstance(){
        if(_instance == null){
            _instance = new AppManager();
            // The scan runs once here, so codecs added later are never seen.
            _instance.requestList();
        }
        return _instance;
    }

    private void requestList(){
        // API 21 and above use a MediaCodecList instance with ALL_CODECS. Older levels use the
        // static count and index calls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getCodecInfo_21();
        } else {
            getCodecInfo_16();
        }

        mediaCodecName = new String[mediaCodecInfo.length];
        for (int i = 0; i < mediaCodecInfo.length; i++){
            mediaCodecName[i] = mediaCodecInfo[i].getName();
            String lowCaseList = mediaCodecName[i].toLowerCase();

            // Matches on name alone. For example, "OMX.vendor.hevc.decoder" contains "hevc" and
            // "dec", so it sets the flag. Any name containing "dec" also covers "decode" and
            // "decoder".
            if((lowCaseList.contains("h265")  || lowCaseList.contains("hevc")) && (lowCaseList.contains("decoder") || lowCaseList.contains("decode") || lowCaseList.contains("dec"))){
                _h265 = true;
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void getCodecInfo_16(){
        int numberCodecInfo =  MediaCodecList.getCodecCount();
        mediaCodecInfo = new MediaCodecInfo[numberCodecInfo];
        for (int i = 0; i < numberCodecInfo; i++){
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            mediaCodecInfo[i] = info;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void getCodecInfo_21(){
        MediaCodecList codecInfo = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = codecInfo.getCodecInfos();
        mediaCodecInfo = infos;
    }

    public boolean supportH265(){
        return _h265;

    }
}

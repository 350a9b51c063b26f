// Stand-in for the SDK's secure video player view (closed vendor player with its native decoder
// and DRM). It decodes nothing and shows a black area: it takes a URI and the MediaPlayer
// listeners, reports prepared (or an error for a URI it can't open), rendering start, a clock for
// the position, and the subtitle sources it was given as tracks (info 802/1 on each change). The
// duration of a stream it never reads is unknown (-1), so it reports no completion. A protected
// stream (the content id the DRM glue set on DRMHandler's delegate) opens a PAK session; it is not
// prepared until that session's entitlement is usable, which the stand-in PAK never grants.
package dorsafen.nmp.sdk;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import dorsafen.android.sdk.refapp.pak.DRMHandler;
import dorsafen.android.sdk.refapp.pak.DRMHandlerOperationDelegate;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreAgent;
import dorsafen.cpak.api.PakCoreDrmSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NMPVideoView extends View {

    private static final String TAG = "NMPVideoView";
    private static final int MEDIA_INFO_TRACKS_CHANGED = 802;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    private Uri mUri;
    private boolean mPrepared = false;
    private boolean mPlaying = false;
    private int mPosition = 0;
    private long mStartedAt = 0;
    private int mMaxBandwidth = 0;
    private boolean mTrackDown = false;
    private float mTrackDownThreshold = 0;
    private final List<NMPTrackInfo> mTracks = new ArrayList<NMPTrackInfo>();

    public NMPVideoView(Context context) {
        this(context, null);
    }

    public NMPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setTrackDown(boolean trackDown) {
        mTrackDown = trackDown;
    }

    public void setTrackDownThreshold(float threshold) {
        mTrackDownThreshold = threshold;
    }

    public void setMaxBandwidth(int bandwidth) {
        mMaxBandwidth = bandwidth;
    }

    public void setVideoURI(Uri uri) {
        if (uri == null) {
            throw new IllegalStateException("no URI");
        }
        stopPlayback();
        mUri = uri;
        mTracks.clear();
        post(mOpen);
    }

    private final Runnable mOpen = new Runnable() {
        @Override
        public void run() {
            String scheme = mUri == null ? null : mUri.getScheme();
            int error = 0;
            if ("file".equals(scheme)) {
                if (!new File(mUri.getPath()).exists()) error = MediaPlayer.MEDIA_ERROR_IO;
            } else if (!"http".equals(scheme) && !"https".equals(scheme) && !"content".equals(scheme)) {
                error = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            }
            NMPLog.d(TAG, "open " + mUri + " error: " + error + " maxBandwidth: " + mMaxBandwidth
                    + " trackDown: " + mTrackDown + "/" + mTrackDownThreshold);
            if (error != 0) {
                if (mOnErrorListener == null || !mOnErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, error)) {
                    if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(null);
                }
                return;
            }
            PakCore pak = PakCore.getInstance();
            DRMHandlerOperationDelegate drm = DRMHandler.getInstance().getDelegate();
            if (pak != null && drm != null && drm.getContentId() != null && !drm.getContentId().isEmpty()) {
                PakCoreDrmSession session = ((PakCoreAgent) pak.getDrmAgent()).openSession(drm.getContentId(), mUri.toString());
                if (session.getAccess() != PakCoreDrmSession.EDRMAccess.GRANTED) {
                    NMPLog.w(TAG, "no licence for " + drm.getContentId() + ": not prepared");
                    return;
                }
            }
            mPrepared = true;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(null);
        }
    };

    public void start() {
        if (!mPrepared || mPlaying) return;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        info(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    /** Opens the last URI again, as after the view's surface was lost. */
    public void resume() {
        if (mUri != null && !mPrepared) {
            removeCallbacks(mOpen);
            post(mOpen);
        }
    }

    public void stopPlayback() {
        removeCallbacks(mOpen);
        mPrepared = false;
        mPlaying = false;
        mPosition = 0;
    }

    public void seekTo(int msec) {
        mPosition = Math.max(0, msec);
        mStartedAt = SystemClock.uptimeMillis();
    }

    public int getDuration() {
        return -1;
    }

    public int getCurrentPosition() {
        return mPlaying ? mPosition + (int) (SystemClock.uptimeMillis() - mStartedAt) : mPosition;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public boolean canPause() {
        return mPrepared;
    }

    public boolean canSeekBackward() {
        return mPrepared;
    }

    public boolean canSeekForward() {
        return mPrepared;
    }

    /** From the start of the stream to the point played so far. */
    public long[] getSeekableRangeInfo() {
        return new long[] { 0, getCurrentPosition() };
    }

    public NMPTrackInfo[] getNMPTrackInfo() {
        return mTracks.toArray(new NMPTrackInfo[mTracks.size()]);
    }

    /** One subtitle track is shown at a time, so selecting one deselects the others. */
    public void selectTrack(int index) {
        if (index < 0 || index >= mTracks.size()) return;
        for (int i = 0; i < mTracks.size(); i++) {
            mTracks.get(i).setActive(i == index);
        }
        info(MEDIA_INFO_TRACKS_CHANGED, 1);
    }

    public void deselectTrack(int index) {
        if (index < 0 || index >= mTracks.size()) return;
        mTracks.get(index).setActive(false);
        info(MEDIA_INFO_TRACKS_CHANGED, 1);
    }

    public boolean addSubtitleSource(String url, String mime, String language) {
        return url != null && !url.isEmpty() && addTrack(mime, language);
    }

    public boolean addSubtitleSource(byte[] content, String mime, String language) {
        return content != null && content.length > 0 && addTrack(mime, language);
    }

    private boolean addTrack(String mime, String language) {
        int encoding;
        if ("text/vtt".equalsIgnoreCase(mime)) {
            encoding = NMPTrackInfo.SUBTITLE_TRACK_ENCODING_TYPE_WEBVTT;
        } else if ("application/x-subrip".equalsIgnoreCase(mime) || "text/srt".equalsIgnoreCase(mime)) {
            encoding = NMPTrackInfo.SUBTITLE_TRACK_ENCODING_TYPE_SRT;
        } else {
            return false;
        }
        mTracks.add(new NMPTrackInfo(NMPTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, encoding,
                NMPTrackInfo.DEFAULT_TRACK_NAME, language, false));
        info(MEDIA_INFO_TRACKS_CHANGED, 1);
        return true;
    }

    private void info(final int what, final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) mOnInfoListener.onInfo(null, what, extra);
            }
        });
    }
}

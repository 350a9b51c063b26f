/*
 * Hosts one caption view inside a parent ViewGroup and passes timed-text data to it. The first cue
 * given to renderCaption picks the renderer kind, adds it to the parent so it fills the whole
 * area, and hands it the fitted video rectangle. ID3 picture and bitmap types get the image
 * renderer, while ID3 text, 608/708, WebVTT and SRT get the text renderer. Later cues go to that
 * same renderer, and reset removes it so the next cue creates a fresh one. pause, start and clean
 * are passed on only while a renderer exists, and updateVideoDisplayArea recomputes the rectangle
 * when the video size or parent layout changes.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class CaptionRenderer
{
    private final String TAG = "CaptionRenderer";

    private Context mContext;
    /**
     * Container the renderer view is added to and removed from; its current width and height are
     * the surface the video is fitted into.
     */
    protected ViewGroup mParent;

    /**
     * Current renderer, null until the first supported cue arrives or after reset; both renderers
     * created here are added to the parent as Views, which the cast in reset relies on.
     */
    protected ICaptionRenderer mCaptionRenderer;

    /**
     * Native video size; it stays 0 until updateVideoDisplayArea(int,int) is called, and while
     * either value is 0 the fitted area is empty.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public CaptionRenderer(Context context, ViewGroup parent)
    {
        mCaptionRenderer = null;
        mContext = context;
        mParent = parent;
    }

    public void pause()
    {
        if(mCaptionRenderer != null)
            mCaptionRenderer.pause();
    }

    /**
     * restart the renderered caption
     */
    public void start()
    {
        if(mCaptionRenderer != null)
            mCaptionRenderer.start();
    }

    /**
     * clean the buffer of the rendered caption
     */
    public void clean()
    {
        if(mCaptionRenderer != null)
            mCaptionRenderer.clean();
    }

    /**
     * reset the renderered caption
     */
    public void reset()
    {
        if(mCaptionRenderer != null)
        {
            // Cleaning before removal empties the renderer's buffered cues; setting the field to
            // null afterwards makes the next renderCaption build a new renderer for that cue's
            // type.
            mCaptionRenderer.clean();

            mParent.removeView( (View)mCaptionRenderer );
            mCaptionRenderer = null;
        }
    }


    /**
     * Render the caption
     * @param textInfo NMPTimedText
     */
    public void renderCaption(NMPTimedText textInfo)
    {
        if( textInfo == null )
        {
            NMPLog.w(TAG, "invalid NMPTimedText");
            return;
        }

        int type = textInfo.getType();

        // Only the first cue chooses the renderer, and the stored video size is pushed to it at
        // once so captions are placed correctly before any later size update.
        if( mCaptionRenderer == null )
        {
            activateCaption(type);
            updateVideoDisplayArea();
        }

        switch (type)
        {
            case NMPTimedText.TYPE_ID3_APIC:
            case NMPTimedText.TYPE_ID3_TXXX_BITMAP:
                SMPTEParser imageCues = new SMPTEParser(textInfo);
                mCaptionRenderer.setData(imageCues);
                break;
            case NMPTimedText.TYPE_ID3_TXXX_TEXT:
            case NMPTimedText.TYPE_CC_608:
            case NMPTimedText.TYPE_CC_708:
            case NMPTimedText.TYPE_WEBVTT:
            case NMPTimedText.TYPE_SRT:
                NMPLog.d(TAG, "textInfo "+textInfo.getXML());
                SMPTEParser cues = new SMPTEParser(textInfo);
                mCaptionRenderer.setData(cues);
                break;
            // Unsupported types are dropped here; if no renderer existed, activateCaption created
            // none for them either.
            default:
                break;
        }
    }


    public void activateCaption(int type)
    {
        NMPLog.d(TAG,"type: "+type);
        switch (type)
        {
            case NMPTimedText.TYPE_ID3_APIC:
            case NMPTimedText.TYPE_ID3_TXXX_BITMAP:
            // The null check keeps an existing renderer, so calling this again never stacks a
            // second view in the parent.
            if( mCaptionRenderer == null )
            {
                //allocate SMPTEImageRenderer when first SMPTECue is detected
                SMPTEImageRenderer imageCaptionRenderer = new SMPTEImageRenderer(mContext);
                // The renderer spans the full parent, so the video rectangle given to it later is
                // expressed as offsets inside this area.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageCaptionRenderer.setLayoutParams(param);
                mParent.addView(imageCaptionRenderer);
                mCaptionRenderer = imageCaptionRenderer;
            }
            break;
            case NMPTimedText.TYPE_ID3_TXXX_TEXT:
            case NMPTimedText.TYPE_CC_608:
            case NMPTimedText.TYPE_CC_708:
            case NMPTimedText.TYPE_WEBVTT:
            case NMPTimedText.TYPE_SRT:
            if( mCaptionRenderer == null )
            {
                //allocate SMPTETextRenderer when first SMPTECue is detected
                SMPTETextRenderer textCaptionRenderer = new SMPTETextRenderer(mContext);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textCaptionRenderer.setLayoutParams(param);

                mParent.addView(textCaptionRenderer);
                mCaptionRenderer = textCaptionRenderer;
            }
            break;
            default:
                break;
        }
        NMPLog.d(TAG,"Leave");
    }

    public void updateVideoDisplayArea(int width, int height)
    {
        mVideoWidth = width;
        mVideoHeight = height;

        updateVideoDisplayArea();
    }


    public void updateVideoDisplayArea()
    {
        if(mCaptionRenderer != null)
        {
            setVideoDisplayArea();
        }
    }

    private void setVideoDisplayArea()
    {
        int videoDisplayAreaX = 0;
        int videoDisplayAreaY = 0;
        // Parent size is read on each call, so it is 0 until the parent has been laid out.
        int surfaceOriginal_Width = mParent.getWidth();
        int surfaceOriginal_Height = mParent.getHeight();
        int displayedVideoAreaWidth = 0;
        int displayedVideoAreaHeight = 0;

        NMPLog.d(TAG, "surfaceWidth = "+surfaceOriginal_Width);
        NMPLog.d(TAG, "mVideoWidth = "+mVideoWidth);
        NMPLog.d(TAG, "surfaceHeight = "+surfaceOriginal_Height);
        NMPLog.d(TAG, "mVideoHeight = "+mVideoHeight);

        if( mVideoWidth != 0 && mVideoHeight != 0 )
        {
            // The smaller ratio wins so the video fits both ways; e.g. parent 1920x1080 and video
            // 640x480 give 2.25 and 3.0, so 2.25 is used and the area is 1440x1080.
            float ratio1 = (float)surfaceOriginal_Height/mVideoHeight;
            float ratio2 = (float)surfaceOriginal_Width/mVideoWidth;

            NMPLog.d(TAG," height ratio1="+ratio1+" width ratio2="+ratio2);
            // fit the video into the surface, keeping its aspect ratio
            if( ratio1 < ratio2 )
            {
                displayedVideoAreaWidth = (int)(ratio1*mVideoWidth);
                displayedVideoAreaHeight = (int)(ratio1*mVideoHeight);
            }
            else
            {
                displayedVideoAreaWidth = (int)(ratio2*mVideoWidth);
                displayedVideoAreaHeight = (int)(ratio2*mVideoHeight);
            }
        }
        // Centres the area: in that example X = (1920-1440)/2 = 240 and Y = 0; with an unknown
        // video size the area is 0x0 at the parent's centre.
        videoDisplayAreaX = (surfaceOriginal_Width - displayedVideoAreaWidth)/2;
        videoDisplayAreaY = (surfaceOriginal_Height - displayedVideoAreaHeight)/2;

        NMPLog.d(TAG, " displayX="+videoDisplayAreaX+" displayY="+videoDisplayAreaY);
        mCaptionRenderer.setVideoDisplayArea(videoDisplayAreaX,videoDisplayAreaY,displayedVideoAreaWidth,displayedVideoAreaHeight);
    }
}

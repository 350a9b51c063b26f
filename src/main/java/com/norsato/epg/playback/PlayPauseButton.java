package com.norsato.epg.playback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.norsato.epg.R;

/**
 * This ImageButton view specialization allows to switch between play and pause images.
 *
 */
public class PlayPauseButton extends ImageButton
{
    private int mPauseImageResourceId;
    private int mPlayImageResourceId;

    /**
     * Only the constructors taking attributes read the image ids; here both stay 0.
     */
    public PlayPauseButton(Context xContext) {
        super(xContext);
    }

    public PlayPauseButton(Context xContext, AttributeSet xAttrs)
    {
        super(xContext, xAttrs);
        TypedArray styledAttributes = xContext.obtainStyledAttributes(xAttrs,R.styleable.PlayPauseButton);
        // Indices 0 and 1 follow the attribute order of the PlayPauseButton styleable, with the
        // default drawables used when an attribute is absent.
        mPlayImageResourceId = styledAttributes.getResourceId(0, R.drawable.vod_player_play);
        mPauseImageResourceId = styledAttributes.getResourceId(1, R.drawable.vod_player_pause);
        styledAttributes.recycle();
    }

    public PlayPauseButton(Context xContext, AttributeSet xAttrs, int xDefStyle)
    {
        super(xContext, xAttrs, xDefStyle);
        TypedArray styledAttributes = xContext.obtainStyledAttributes(xAttrs, R.styleable.PlayPauseButton, xDefStyle, 0);
        mPlayImageResourceId = styledAttributes.getResourceId(0, R.drawable.vod_player_play);
        mPauseImageResourceId = styledAttributes.getResourceId(1, R.drawable.vod_player_pause);
        styledAttributes.recycle();
    }

    /**
     * toggle play button with play icon
     */
    public void togglePlay()
    {
        setImageResource(mPlayImageResourceId);
    }

    /**
     * toggle play button with pause icon
     */
    public void togglePause()
    {
        setImageResource(mPauseImageResourceId);
    }
}

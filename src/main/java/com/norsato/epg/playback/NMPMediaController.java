package com.norsato.epg.playback;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.Formatter;
import java.util.Locale;

import dorsafen.nmp.sdk.NMPTrackInfo;

/**
 * Player controls over the video: close button and title on top, brightness / volume text in the
 * middle, play/pause, seekBar, times, subtitle menu and fullscreen button at the bottom. It is
 * created in code and put into its anchor with setAnchorView.
 */
public class NMPMediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/** default delay used to hide the media controller */
	private static final int DEFAULT_TIME_IN_MILLISECONDS = 3000;
	/** delay used to hide the media controller during content seeking */
	private static final int LONG_TIME_IN_MILLISECONDS = 3600000;
	/** delay used to update the times from media file */
	private static final int UPDATE_UI_IN_MILLISECONDS = 1000;
	/** position is related to a seekBar between 0 and PROGRESS_BAR_MAX */
	private static final int PROGRESS_BAR_MAX = 1000;
	/** used to hide media controller */
	private static final int FADE_OUT = 1;
	/** used to update seekBar position and times */
	private static final int UPDATE_PROGRESS = 2;
	/** used to hide the brightness / volume text */
	private static final int HIDE_TEXT_CONTROL = 3;

	/** holds media player control */
	private NMPMediaPlayerControl mMediaPlayerControl;
	private PlayPauseButton mPlayPauseButton;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mInfoFilm;
	private TextView mTextControl;
	private Button mCloseButton;
	private Button mSubtitleButton;
	private ImageButton mFullscreenButton;
	private SeekBar mSeekBar;
	private NMPPopupMenu mPopupMenu;
	/** holds seekBar dragging status */
	private boolean mIsDragging;

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case UPDATE_PROGRESS:
				// Reposts itself while a player is attached.
				if (mMediaPlayerControl != null) {
					computeProgress();
					sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_UI_IN_MILLISECONDS);
				}
				break;
			case HIDE_TEXT_CONTROL:
				mTextControl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public NMPMediaController(Context xContext) {
		super(xContext);
	}

	@Override
	public void onClick(final View xView) {
		if (xView == mPlayPauseButton) {
			togglePauseResume();
			show();
		} else if (xView == mFullscreenButton) {
			if (mMediaPlayerControl != null) {
				mMediaPlayerControl.toggleFullscreen();
			}
			show();
		} else if (xView == mSubtitleButton) {
			mPopupMenu.show();
		} else if (xView == mCloseButton) {
			((Activity) getContext()).onBackPressed();
		}
	}

	/**
	 * Only user drags update the current time here; the seek itself is made when the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar xSeekBar, int xProgress, boolean xFromUser) {
		if (mMediaPlayerControl != null && xFromUser) {
			final long duration = mMediaPlayerControl.getDuration();
			mCurrentTime.setText(stringForTime((int) ((duration * xProgress) / xSeekBar.getMax())));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar xSeekBar) {
		show(LONG_TIME_IN_MILLISECONDS);
		mIsDragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar xSeekBar) {
		show(DEFAULT_TIME_IN_MILLISECONDS);
		mIsDragging = false;
		if (mMediaPlayerControl != null) {
			final long duration = mMediaPlayerControl.getDuration();
			mMediaPlayerControl.seekTo((int) ((duration * xSeekBar.getProgress()) / xSeekBar.getMax()));
		}
	}

	/**
	 * set mediaplayer used to update components; null detaches it and stops the updates
	 */
	public void setMediaPlayer(NMPMediaPlayerControl xPlayer) {
		mMediaPlayerControl = xPlayer;
		mHandler.removeMessages(UPDATE_PROGRESS);
		if (mMediaPlayerControl != null) {
			updateUserInterfaceWithPlayerState();
			mHandler.sendEmptyMessage(UPDATE_PROGRESS);
		}
	}

	/**
	 * Replaces the anchor's children with this controller. It must run before any other method
	 * that touches the views, since they are created here. The controller ends hidden.
	 */
	public void setAnchorView(ViewGroup xAnchorView) {
		if (xAnchorView.getChildCount() > 0)
			xAnchorView.removeAllViews();

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.media_controller_nmp, null);
		initControllerView(view);
		addView(view, frameParams);
		xAnchorView.addView(this, frameParams);
		hide();
	}

	/**
	 * display media controller during 3 seconds
	 */
	public void show() {
		show(DEFAULT_TIME_IN_MILLISECONDS);
	}

	public void toggleVisibility() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * Shows the brightness / volume text for the swipe under way, without touching the controls.
	 */
	public void toggleVisibility2() {
		mTextControl.setVisibility(View.VISIBLE);
		mHandler.removeMessages(HIDE_TEXT_CONTROL);
		mHandler.sendEmptyMessageDelayed(HIDE_TEXT_CONTROL, DEFAULT_TIME_IN_MILLISECONDS);
	}

	/**
	 * @param xStep brightness step between 0 and 15
	 */
	public void setTextControl(int xStep) {
		mTextControl.setText("Độ sáng: " + (xStep * 100 / 15) + "%");
	}

	/**
	 * @param xStep volume step between 0 and 15
	 */
	public void setTextControlVolume(int xStep) {
		mTextControl.setText("Âm lượng: " + (xStep * 100 / 15) + "%");
	}

	/**
	 * The subtitle button shows only when the tracks hold a subtitle.
	 */
	public void setTracks(NMPTrackInfo[] xTracks) {
		mSubtitleButton.setVisibility(mPopupMenu.setContent(xTracks) ? View.VISIBLE : View.GONE);
	}

	/**
	 * VOD hides the fullscreen button.
	 */
	public void setVOD(boolean xIsVOD) {
		mFullscreenButton.setVisibility(xIsVOD ? View.GONE : View.VISIBLE);
	}

	public void setVisibleClose() {
		mCloseButton.setVisibility(View.VISIBLE);
	}

	public void setInfoFilm(String xTitle) {
		mInfoFilm.setText(xTitle);
	}

	/**
	 * Stops every pending update of the controller, before its activity finishes.
	 */
	public void removeListenerTV() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private void hide() {
		setVisibility(View.INVISIBLE);
	}

	private void show(final int xTimeout) {
		updateUserInterfaceWithPlayerState();
		computeProgress();
		setVisibility(View.VISIBLE);
		mHandler.removeMessages(FADE_OUT);
		mHandler.sendEmptyMessageDelayed(FADE_OUT, xTimeout);
	}

	/**
	 * Syncs the fullscreen icon and play/pause icon with the player. The pause icon is shown while
	 * playing.
	 */
	private void updateUserInterfaceWithPlayerState() {
		if (mMediaPlayerControl != null) {
			mFullscreenButton.setImageResource(
					mMediaPlayerControl.isFullscreen() ? R.drawable.vod_player_full_screen_off : R.drawable.vod_player_full_screen);
			if (mMediaPlayerControl.isPlaying()) {
				mPlayPauseButton.togglePause();
			} else {
				mPlayPauseButton.togglePlay();
			}
		}
	}

	/**
	 * Sets the seekBar and the times from the player. A live stream has no duration: the seekBar
	 * is hidden and the end time says live.
	 */
	private void computeProgress() {
		if (mMediaPlayerControl == null || mIsDragging) {
			return;
		}
		final int duration = mMediaPlayerControl.getDuration();
		if (duration > 0) {
			final int currentPosition = mMediaPlayerControl.getCurrentPosition();
			mSeekBar.setVisibility(View.VISIBLE);
			mSeekBar.setProgress((int) ((long) mSeekBar.getMax() * currentPosition / duration));
			mSeekBar.setSecondaryProgress(mMediaPlayerControl.getBufferPercentage() * mSeekBar.getMax() / 100);
			mCurrentTime.setVisibility(View.VISIBLE);
			mCurrentTime.setText(stringForTime(currentPosition));
			mEndTime.setText(stringForTime(duration));
		} else {
			mSeekBar.setVisibility(View.INVISIBLE);
			mCurrentTime.setVisibility(View.GONE);
			mEndTime.setText(getContext().getString(R.string.player_live));
		}
	}

	private void initControllerView(View xView) {
		mPlayPauseButton = (PlayPauseButton) xView.findViewById(R.id.playPauseButton);
		mSeekBar = (SeekBar) xView.findViewById(R.id.seekBar);
		mEndTime = (TextView) xView.findViewById(R.id.endTimeTextView);
		mCurrentTime = (TextView) xView.findViewById(R.id.currentTimeTextView);
		mFullscreenButton = (ImageButton) xView.findViewById(R.id.actionFullscreenButton);
		mInfoFilm = (TextView) xView.findViewById(R.id.tvInfoFilm);
		mTextControl = (TextView) xView.findViewById(R.id.tvTextControl);
		mCloseButton = (Button) xView.findViewById(R.id.btnClose);
		mSubtitleButton = (Button) xView.findViewById(R.id.btnSubtitle);

		// One builder is reused by stringForTime, so formatting must stay on one thread.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		mPlayPauseButton.setOnClickListener(this);
		mFullscreenButton.setOnClickListener(this);
		mSubtitleButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(PROGRESS_BAR_MAX);

		// A click on a subtitle row selects its track, a click on the active row deselects it.
		mPopupMenu = new NMPPopupMenu(getContext(), mSubtitleButton, new NMPPopupItem.PopupItemClickListener() {
			@Override
			public void onClick(NMPPopupItem item) {
				if (mMediaPlayerControl != null && item != null) {
					if (item.active) {
						mMediaPlayerControl.selectTrack(item.trackId);
					} else {
						mMediaPlayerControl.deselectTrack(item.trackId);
					}
				}
			}
		});
	}

	/**
	 * format a time to a string: 65000 gives "01:05" and 3725000 gives "1:02:05".
	 */
	private String stringForTime(final int xTimeMs) {
		final int totalSeconds = xTimeMs / 1000;
		final int seconds = totalSeconds % 60;
		final int minutes = (totalSeconds / 60) % 60;
		final int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	private void togglePauseResume() {
		if (mMediaPlayerControl != null) {
			if (mMediaPlayerControl.isPlaying())
				mMediaPlayerControl.pause();
			else
				mMediaPlayerControl.start();
			updateUserInterfaceWithPlayerState();
		}
	}

	/**
	 * Interface defines action that delegate must be able to make
	 */
	public static interface NMPMediaPlayerControl {
		public void start();

		public void pause();

		public int getDuration();

		public int getCurrentPosition();

		public void seekTo(int xPos);

		public long[] getSeekableRangeInfo();

		public boolean isPlaying();

		public int getBufferPercentage();

		public boolean canPause();

		public boolean canSeekBackward();

		public boolean canSeekForward();

		public int getAudioSessionId();

		public void selectTrack(int xTrackId);

		public void deselectTrack(int xTrackId);

		public NMPTrackInfo[] getNMPTrackInfo();

		public void toggleFullscreen();

		public boolean isFullscreen();
	}
}

package com.norsato.epg.playback;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsato.epg.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Usage :
 * 
 * <pre>
 * <com.norsato.epg.playback.DorsafenMediaController
 *   android:id="@+id/mediaController"
 *   android:layout_width="fill_parent"
 *   android:layout_height="fill_parent" />
 * </pre>
 * 
 * In xml layout associated with your Activity
 * 
 */
public final class DorsafenMediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Passed to setSystemUiVisibility when the controller finishes hiding in fullscreen.
	 */
	public static final int NAVIGATION_BAR_VISIBILITY_ON_FULLSCREEN = 0x1;

	/**
	 * flag used to display fullscreen button
	 */
	public static final int DISPLAY_FULLSCREEN = 0x4;
	/** flag used to display language button */
	public static final int DISPLAY_LANGUAGE = 0x8;
	/** flag used to display header */
	public static final int DISPLAY_HEADER = 0x10;
	/** flag used to display seekBar */
	public static final int DISPLAY_SEEKBAR = 0x20;
	/** flag used to enable seekBar */
	public static final int DISPLAY_SEEKBAR_ENABLED = 0x40;
	/** flag used to display playPause button */
	public static final int DISPLAY_PLAY_PAUSE = 0x2;
	/** flag to set in order to display ads */
	public static final int AD_MODE_ENABLED = 0x80;
	/** private tag */
	private static final String TAG = "DorsafenMediaController";
	/** default delay used to hide the media controller */
	private static final int DEFAULT_TIME_IN_MILLISECONDS = 3000;
	/** delay used to hide the media controller during content seeking */
	private static final int LONG_TIME_IN_MILLISECONDS = 3600000;
	/** delay used to update the position in seekBar from media file */
	private static final int UPDATE_UI_IN_MILLISECONDS = 1000;
	/** position is related to a seekBar between 0 and PROGRESS_BAR_MAX */
	private static final int PROGRESS_BAR_MAX = 1000;
	/** used to hide media controller */
	private static final int FADE_OUT = 1;
	/** used to update seekBar position */
	private static final int UPDATE_SEEKBAR = 2;
	/** allows fast forward button to be displays */
	private final boolean mUseFastForward;

	/** holds media controller root view */
	private View mMediaControllerView;
	/** holds media player control */
	private MediaPlayerControl mMediaPlayerControl;
	/** holds header container */
	private ViewGroup mHeader;
	/** holds play/pause button */
	private PlayPauseButton mPlayPauseButton;
	/** holds related actions container */
	private View mPlayerActions;
	/** holds current time */
	private TextView mCurrentTime;
	/** holds duration of the video / live offset according to media controller */
	private TextView mEndTime;
	/** holds back button used to cancel presentation */
	private Button mBackButton;
	/** holds fullscreen button used to switch context */
	private ImageButton mFullscreenButton;
	/** holds seekBar progression */
	private SeekBar mSeekBar;
	/** holds seeking progress bar */
	private ProgressBar mSeekingProgress;
	private Animator mShowAnimator;
	private Animator mHideAnimator;
	/** holds seekBar dragging status */
	private boolean mIsDragging;
	/** holds toggle vsibility capability */
	private boolean mIsToggleEnabled;
	private boolean mIsLiveTv = false;
	private final AtomicBoolean mIsSeeking = new AtomicBoolean(false);
	private boolean mShoulDisplayHeader = true;

	private long mLiveTvOffsetInMilliseconds = 0;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private boolean mHandleOnClick;
	private OnTimeShiftingListener mTimeShiftingListener;
	private boolean mUpdatesPaused;
	private boolean mFadeOutPending;

	public interface OnTimeShiftingListener
	{
		void onTimeShifting(long offsetInMilliseconds);
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the controller.
	 * Construct on the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;

			// Runs for VOD only and reposts itself until live mode is set or no player is
			// attached. Progress is scaled to the seekbar max: 30000 of 120000 ms with max 1000
			// gives 250.
			case UPDATE_SEEKBAR:
				if (!mIsLiveTv && mMediaPlayerControl != null) {
					int duration = mMediaPlayerControl.getDuration();
					int currentPosition = mMediaPlayerControl.getCurrentPosition();
					if (duration > 0 && !mIsDragging) {
						final int position = (int)(mSeekBar.getMax() * ((float)currentPosition / (float)duration));
						mSeekBar.setProgress(position);
					}
					msg = obtainMessage(UPDATE_SEEKBAR);
					sendMessageDelayed(msg, DEFAULT_TIME_IN_MILLISECONDS);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * component constructor
	 * 
	 * @param xContext
	 *            is the context
	 * @param xAttrs
	 *            is optional
	 */
	public DorsafenMediaController(Context xContext, AttributeSet xAttrs) {
		// The XML constructor always enables fast forward.
		super(xContext, xAttrs);
		mUseFastForward = true;
	}

	/**
	 * component constructor
	 * 
	 * @param xContext
	 *            is the context
	 * @param xUseFastForward
	 *            is fast forward required
	 */
	public DorsafenMediaController(Context xContext, boolean xUseFastForward) {
		super(xContext);
		mUseFastForward = xUseFastForward;

	}

	/**
	 * component constructor
	 * 
	 * @param xContext
	 *            is the context
	 */
	public DorsafenMediaController(Context xContext) {
		this(xContext, true);
	}

	@Override
	public void onClick(final View xView) {
		// Every handled click re-shows the controller, which restarts the hide timer.
		if (xView == mPlayPauseButton) {
			// allow to toggle play/pause
			togglePauseResume();
			show();
		} else if (xView == mFullscreenButton) {
			// allow to enter / exit fullscreen context
			toggleFullscreen();
			show();
		} else {
			// nothing to do
		}
	}

	/**
	 * enable / disable visibility capability
	 * 
	 * @param xEnabled
	 *            is true if visibility should be handled otherwise false
	 */
	public void setToggleEnabled(boolean xEnabled) {
		mIsToggleEnabled = xEnabled;
	}

	/**
	 * Only user drags update text here. VOD shows the target time in the current-time label. Live
	 * shows the offset from the live edge in the end label, and only when a time-shifting listener
	 * is set.
	 */
	@Override
	public void onProgressChanged(SeekBar xSeekBar, int xProgress, boolean xFromUser) {
		if (mMediaPlayerControl != null) {
			if (xFromUser) {
				if (!mIsLiveTv) {
					final long duration = mMediaPlayerControl.getDuration();
					final long newposition = (duration * xProgress) / xSeekBar.getMax();
					if (mCurrentTime != null) {
						mCurrentTime.setText(stringForTime((int) newposition));
					}
				} else {
					if (mTimeShiftingListener != null) {
						mLiveTvOffsetInMilliseconds = computeOffSetInMilliseconds();
						mEndTime.setText(stringForTime((int)mLiveTvOffsetInMilliseconds));
					}
				}
			}
		}
	}

	/**
	 * A one-hour timeout keeps the controller up while dragging, and mIsDragging stops
	 * computeProgress from overwriting the thumb.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar xSeekBar) {
		show(LONG_TIME_IN_MILLISECONDS);
		mIsDragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar xSeekBar) {
		show(DEFAULT_TIME_IN_MILLISECONDS);
		mIsDragging = false;
		if (mIsLiveTv && mTimeShiftingListener != null) {
			mLiveTvOffsetInMilliseconds = computeOffSetInMilliseconds();
			mTimeShiftingListener.onTimeShifting(mLiveTvOffsetInMilliseconds);

			mMediaPlayerControl.seekTo(mLiveTvOffsetInMilliseconds);
		} else {
			final long duration = mMediaPlayerControl.getDuration();
			NMPLog.d(TAG, "duration =" + duration);
			final long newposition = (duration * xSeekBar.getProgress()) / xSeekBar.getMax();

			mMediaPlayerControl.seekTo(newposition);
		}

	}

	/**
	 * set mediaplayer used to update components
	 * 
	 * @param xPlayer
	 *            is mediacontroller player control
	 */
	public void setMediaPlayer(MediaPlayerControl xPlayer) {
		mMediaPlayerControl = xPlayer;
		updateUserInterfaceWithPlayerState();
	}

	/**
	 * Set anchor view object into which mediacontroller must be added
	 * @param xAnchorView
	 */
	public void setAnchorView(ViewGroup xAnchorView) {
		// Replaces the anchor's children with this controller and then the seeking spinner. It
		// must run before show, hide or any set method that touches views or animators, since they
		// are created here. The controller ends hidden.
		if (xAnchorView.getChildCount() > 0)
			xAnchorView.removeAllViews();

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mMediaControllerView = inflater.inflate(R.layout.media_controller_bk, null);
		initControllerView(mMediaControllerView);
		addView(mMediaControllerView, frameParams);
		xAnchorView.addView(this, frameParams);
		inflater.inflate(R.layout.media_player_seeking_progress, xAnchorView);
		mSeekingProgress = (ProgressBar) xAnchorView.findViewById(R.id.seekingLoadingView);
		hide();
	}

	/**
	 * check if media controller is visible
	 * 
	 * @return true if visible otherwise false
	 */
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * show or hide loading progress view
	 * 
	 * @param xIsSeeking
	 *            is a boolean if seekbar is placed
	 */
	public void setSeekingState(boolean xIsSeeking) {
		// While seeking, seekbar updates are cancelled. When seeking ends, both the seekbar
		// message and the progress loop restart after a 3 s delay.
		mIsSeeking.set(xIsSeeking);
		if (mSeekingProgress != null)
			mSeekingProgress.setVisibility(xIsSeeking ? View.VISIBLE : View.GONE);

		if (!xIsSeeking) {
			mHandler.sendEmptyMessageDelayed(UPDATE_SEEKBAR, DEFAULT_TIME_IN_MILLISECONDS);
			updateProgress(DEFAULT_TIME_IN_MILLISECONDS);
		} else {
			mHandler.removeMessages(UPDATE_SEEKBAR);
		}
	}

	/**
	 * display media controller during 3 seconds
	 */
	public void show() {
		show(DEFAULT_TIME_IN_MILLISECONDS);
	}

	/** hide media controller */
	public void hide() {
		// The show animation is cancelled first so it cannot override the fade-out. The hide
		// listener sets INVISIBLE when the fade-out ends.
		if (mShowAnimator.isRunning())
			mShowAnimator.cancel();
		mHideAnimator.start();
	}

	public void toggleVisibility() {
		NMPLog.v(TAG, "Enter");
		if (mIsToggleEnabled) {
			if (isVisible()) {
				hide();
			} else {
				show();
			}
		}
	}

	public void setFullscreenButtonVisibility(boolean xIsVisible) {
		mFullscreenButton.setVisibility(xIsVisible ? View.VISIBLE : View.GONE);
	}

	public void setTimeShiftingListener(OnTimeShiftingListener xTimeShiftingListener) {
		mTimeShiftingListener = xTimeShiftingListener;
	}

	/**
	 * Switching live off does not make the seekbar visible again.
	 */
	public void setLiveTv(boolean xIsliveTv) {
		mIsLiveTv = xIsliveTv;
		if (mIsLiveTv)
			mSeekBar.setVisibility(View.GONE);
	}
	public void setVOD(boolean xIsVOD)
	{
		if(xIsVOD)
		{
			mFullscreenButton.setVisibility(View.GONE);
		}
		else
		{
			mFullscreenButton.setVisibility(View.VISIBLE);
		}

	}

	public void updateProgressWithOffset(long xTimeShiftingOffest) {
		mLiveTvOffsetInMilliseconds = xTimeShiftingOffest;
		computeProgress();
	}

	/**
	 * Syncs the fullscreen icon and play/pause icon with the player. The pause icon is shown while
	 * playing.
	 */
	public void updateUserInterfaceWithPlayerState() {

		if (mMediaPlayerControl != null) {

			if (mFullscreenButton != null)
				mFullscreenButton.setImageResource(
						mMediaPlayerControl.isFullscreen() ? R.drawable.vod_player_full_screen_off : R.drawable.vod_player_full_screen);
			if (mPlayPauseButton != null)
				if (mMediaPlayerControl.isPlaying()) {
					mPlayPauseButton.togglePause();
				} else {
					mPlayPauseButton.togglePlay();
				}
		}
	}

	/**
	 * show / hide / enable components according to display flags
	 * 
	 * @param xDisplayOption
	 *            is a combination of DISPLAY_* flags
	 */
	public void setDisplayOption(int xDisplayOption) {
		final boolean displayFullscreen = (xDisplayOption & DISPLAY_FULLSCREEN) != 0;
		final boolean seekBarEnabled = (xDisplayOption & DISPLAY_SEEKBAR_ENABLED) != 0;
		final boolean displayPlayPause = (xDisplayOption & DISPLAY_PLAY_PAUSE) != 0;
		final boolean displaySeekBar = (xDisplayOption & DISPLAY_SEEKBAR) != 0;

		mFullscreenButton.setVisibility(displayFullscreen ? View.VISIBLE : View.GONE);
		mPlayPauseButton.setVisibility(displayPlayPause ? View.VISIBLE : View.GONE);
		mSeekBar.setVisibility(displaySeekBar ? View.VISIBLE : View.GONE);
		mSeekBar.setEnabled(seekBarEnabled);
	}

	/**
	 * update user interface with configuration change
	 * 
	 * @param xNewConfig
	 *            is the configuration
	 */
	@Override
	protected void onConfigurationChanged(Configuration xNewConfig) {
		super.onConfigurationChanged(xNewConfig);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mFadeOutPending = mHandler.hasMessages(FADE_OUT);
		mHandler.removeCallbacksAndMessages(null);
		mUpdatesPaused = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mUpdatesPaused) {
			mUpdatesPaused = false;
			if (!mIsSeeking.get()) {
				mHandler.sendEmptyMessageDelayed(UPDATE_SEEKBAR, DEFAULT_TIME_IN_MILLISECONDS);
				updateProgress(DEFAULT_TIME_IN_MILLISECONDS);
			}
			if (mFadeOutPending) {
				mFadeOutPending = false;
				mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_IN_MILLISECONDS);
			}
		}
	}

	private void computeProgress() {
		// set current progress to seekBar and current time corresponding to mediaplayer

		if (mMediaPlayerControl == null || mIsDragging) {
			return;
		}

		// Get Duration

		final int duration = mMediaPlayerControl.getDuration();

		// Get maximum position from SeekBar
		final int max = mSeekBar.getMax();

		// Live offset is at most 0 from the live edge. Progress = (offset + duration) * max /
		// duration: duration 3600000, offset -900000 and max 1000 give 750, while offset 0 gives
		// 1000 and the "live" label.
		if (!mIsLiveTv) {

			// Get current position from mediaPlayerControl
			final int currentPosition = mMediaPlayerControl.getCurrentPosition();
			// For VOD this only updates the labels; the thumb is moved by the UPDATE_SEEKBAR
			// message.
			if (duration > 0 && !mIsSeeking.get()) {

				// Update endtime textview
				mEndTime.setText(stringForTime(duration));
				mCurrentTime.setText(stringForTime(currentPosition));

				if (mCurrentTime.getVisibility() != View.VISIBLE)
					mCurrentTime.setVisibility(View.VISIBLE);
			}

		} else if (duration > 0) {

			// Compute current position to display from current duration and duration previously set (duration - offset = position to display that's why we add)

			if (!mIsSeeking.get())
				mSeekBar.setProgress((int) ((mLiveTvOffsetInMilliseconds + duration) * ((float) max / duration)));


			mEndTime.setText((mLiveTvOffsetInMilliseconds == 0) ? getContext().getString(R.string.player_live) : stringForTime((int) mLiveTvOffsetInMilliseconds));


			if (mCurrentTime.getVisibility() != View.GONE) {
				// Do not display "00:00" textview when mediaplayer is in livetv
				mCurrentTime.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inverse of the live progress mapping: offset = progress * duration / max - duration.
	 * Progress 750 of 1000 with duration 3600000 gives -900000, and the result is never above 0
	 * while progress <= max.
	 */
	private long computeOffSetInMilliseconds() {
		long duration = mMediaPlayerControl.getDuration();
		final long timePosition = (duration * mSeekBar.getProgress()) / mSeekBar.getMax();
		final long shiftingInMilliseconds = timePosition - duration;
		return shiftingInMilliseconds;
	}

	protected static class SimpleAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {
			// nothing to do
		}

		@Override
		public void onAnimationEnd(Animator xAnimation) {
			// nothing to do
		}

		@Override
		public void onAnimationRepeat(Animator xAnimation) {
			// nothing to do
		}

		@Override
		public void onAnimationStart(Animator xAnimation) {
			// nothing to do
		}

	}

	/**
	 * Called by setAnchorView. hide and show depend on the animators created here.
	 */
	private void initControllerView(View xView) {
		// Initialise components with xml ids

		mPlayerActions = xView.findViewById(R.id.actionsContainerView);
		mPlayerActions.setOnClickListener(this);
		mPlayPauseButton = (PlayPauseButton) xView.findViewById(R.id.playPauseButton);
		mSeekBar = (SeekBar) xView.findViewById(R.id.seekBar);
		mEndTime = (TextView) xView.findViewById(R.id.endTimeTextView);
		mCurrentTime = (TextView) xView.findViewById(R.id.currentTimeTextView);
		mFullscreenButton = (ImageButton) xView.findViewById(R.id.actionFullscreenButton);

		// One builder is reused by stringForTime, so formatting must stay on one thread.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// Set default state for actions
		mPlayPauseButton.setOnClickListener(this);

		// Set fullscreenButton enabled or not
		mFullscreenButton.setOnClickListener(this);

		// Set seekBar listener for updating times (current time, end time) and position to position when user taps on it
		mSeekBar.setOnSeekBarChangeListener(this);

		// All position and offset maths scale against this fixed max of 1000.
		mSeekBar.setMax(PROGRESS_BAR_MAX);

		mShowAnimator = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_in);
		// Made visible when the fade-in starts so the animation can be seen.
		mShowAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(final Animator xAnimation) {
				setVisibility(VISIBLE);
			}
		});
		mShowAnimator.setTarget(this);

		mHideAnimator = AnimatorInflater.loadAnimator(getContext(), android.R.animator.fade_out);
		mHideAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(final Animator xAnimation) {
				// At the end of the fade-out the controller becomes INVISIBLE, keeping its layout,
				// and the system bars are dimmed in fullscreen. A cancel, as done by show,
				// restores VISIBLE.
				setNavigationBarVisibility(false);
				setVisibility(INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				setVisibility(VISIBLE);
			}
		});
		mHideAnimator.setTarget(this);
	}

	private void setNavigationBarVisibility(final boolean xVisible) {
		if (mMediaPlayerControl != null && mMediaPlayerControl.isFullscreen()) {
			getRootView().setSystemUiVisibility(xVisible ? View.STATUS_BAR_VISIBLE : NAVIGATION_BAR_VISIBILITY_ON_FULLSCREEN);
		}
	}

	/**
	 * format a time to a string (hh:mm:ss).
	 * 
	 * @param xTimeMs
	 *            is the time to formate (ms)
	 * @return time string
	 */
	private String stringForTime(final int xTimeMs) {
		// The sign is kept separately because every field is made positive. -65000 gives "-01:05"
		// and 3725000 gives "1:02:05". -500 gives "-00:00".
		final boolean isNegative = (xTimeMs < 0);

		final int totalSeconds = Math.abs(xTimeMs / 1000);
		final int seconds = Math.abs(totalSeconds % 60);
		final int minutes = Math.abs((totalSeconds / 60) % 60);
		final int hours = Math.abs(totalSeconds / 3600);

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format(((isNegative) ? "-" : "") + "%d:%02d:%02d", hours, minutes, seconds).toString()
				: mFormatter.format(((isNegative) ? "-" : "") + "%02d:%02d", minutes, seconds).toString();
	}

	private void show(final int xTimeout) {
		updateUserInterfaceWithPlayerState();

		// Fades in only when hidden or still fading out, so repeated calls do not restart the
		// animation.
		if (!isVisible() || mHideAnimator.isRunning()) {
			mHideAnimator.cancel();
			mShowAnimator.start();
		}

		setNavigationBarVisibility(true);
		// A timeout of 0 leaves any already scheduled fade-out in place.
		if (xTimeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendEmptyMessageDelayed(FADE_OUT, xTimeout);
		}
	}

	private void togglePauseResume() {
		if (mMediaPlayerControl != null) {
			if (mMediaPlayerControl.isPlaying())
				mMediaPlayerControl.pause();
			else
				mMediaPlayerControl.start();
		}
	}

	private void toggleFullscreen() {
		if (mMediaPlayerControl != null) {
			mMediaPlayerControl.toggleFullscreen();
		}
	}

	/**
	 * update the position and text time of the time.
	 * 
	 * @param xDelayInMilliseconds
	 *            is the delay used to update media controller
	 */
	private void updateProgress(final int xDelayInMilliseconds) {
		// requiring to set a delay while computing progress
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((mMediaPlayerControl != null) && !mIsSeeking.get() && !mIsDragging) {
					if (isVisible()) {
						if (mMediaPlayerControl.isPlaying()) {
							computeProgress();
						}
					}

					updateProgress(UPDATE_UI_IN_MILLISECONDS);
				}
			}
		}, xDelayInMilliseconds);
	}

	/** This method must be invoked to reset media controller components */
	public void reset() {
		// Clears the labels and progress only. The live offset and scheduled messages are kept.
		mCurrentTime.setText("");
		mEndTime.setText("");
		mSeekBar.setProgress(0);
		mSeekBar.setOnTouchListener(null);
	}

	public static interface ManageAdDelayListener {
		public void onDurationGetting(long xDurationInMilliseconds);
	}

	/**
	 * Interface defines action that delegate must be able to make
	 */
	public static interface MediaPlayerControl {
		/** adds your code to play / resume video */
		public void start();

		/** adds your code to pause video */
		public void pause();

		/**
		 * add your code to seek to a specified time
		 * 
		 * @param xPos
		 *            is the time position
		 */
		public void seekTo(long xPos);

		/** add your code to check if media file is playing */
		public boolean isPlaying();

		/** add your code to check if media file is currently seeking */
		public boolean isSeeking();

		/** add your code to get duration */
		public int getDuration();

		/** add your code to get the buffer percentage */
		public int getBufferPercentage();

		/** add your code to check if media controller can pause media file */
		public boolean canPause();

		/** add your code to check if media controller can seek backward on media file */
		public boolean canSeekBackward();

		/** add your code to check if media controller can seek forward on media file */
		public boolean canSeekForward();

		/** add your code to toggle video context between fullscreen and portrait mode */
		public void toggleFullscreen();

		/** check if video is fullscreen */
		public boolean isFullscreen();

		public void backPressed();

		public VideoViewCompanionFragment.VideoRangeDuration getVideoRangeDuration();

		public int getCurrentPosition();
	}

}

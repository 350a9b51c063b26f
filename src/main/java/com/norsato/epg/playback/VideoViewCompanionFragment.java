/*
 * Runs a full-screen-capable video playback screen around an NMPVideoView: setupVideoView (from
 * onCreateView) builds the views and an NMPMediaPlayerControl adapter, onActivityCreated wires the
 * container listeners and starts loading the URL, and the prepared callback starts playback, shows
 * the media controller and adds the subtitle tracks from the stream. The host must call setStream,
 * setStreamUrl, setCurrentPosition and setVideoViewManagerListener before the activity-created
 * step, because those values are read during loading, preparation and fullscreen toggling. Touch
 * swipes change window brightness or music volume, layout callbacks size the player container, and
 * a timer rotates nine overlay lines showing the account and device values.
 */
package com.norsato.epg.playback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.R;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.utils.SRTSubtitle;
import com.norsato.epg.utils.StreamObject;
import com.norsato.epg.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTrackInfo;
import dorsafen.nmp.sdk.NMPVideoView;
import dorsafen.nmp.sdk.statistics.NetworkStatistics;

/**
 * The fragment registers itself as a layout-change listener on its own root view, so
 * onLayoutChange receives the top view bounds, while a separate anonymous listener watches the
 * parent container for fullscreen sizing.
 */
public class VideoViewCompanionFragment extends Fragment implements View.OnLayoutChangeListener {


	static final String TAG = "VideoViewCompanionFragment";
	public NMPMediaController mMediaController;
	private View mPlayerContainer;
	private NMPVideoView mNmpVideoView;
	private View mNmpVideoViewContainer;
	private VideoViewCompanionListener mVideoViewCompanionListener;
	private ProgressBar mLoadingView;
	/**
	 * Set true when the controller seeks and false when playback stops; an AtomicBoolean so a read
	 * from another thread sees the latest value.
	 */
	private AtomicBoolean mIsSeekingState = new AtomicBoolean(false);
	NMPTrackInfo[] mTracks = null;
	private NMPMediaController.NMPMediaPlayerControl mMediaPlayerControl;
	/**
	 * Holds the last parent-container bounds seen while fullscreen, which setLayout then applies
	 * to the player container.
	 */
	private Rect mFullScreenRect = null;
	private boolean mIsFullScreen = false; 
	protected boolean mIsInitialized;
	/**
	 * Wall-clock milliseconds when the current buffering stall began, or -1 while not buffering.
	 */
	protected long mBufferingStartTimeInMilliseconds = -1L;
	protected String mLastVideoUri;
	/**
	 * One-shot callback: the completion listener runs it once and then clears it.
	 */
	protected Runnable mOnCompletionListener;
	private int mPausePos = 0;
	/**
	 * The media controller's isPlaying reads this field rather than asking the view, so every
	 * start, pause and stop path must update it.
	 */
	private PlayerState  mPlayerState = PlayerState.Stopped;
	/**
	 * Read only in onActivityCreated, so a URL set after that step does not start playback by
	 * itself.
	 */
	private String mStreamUrl = null;
	/**
	 * Must be set before preparation finishes, because the prepared callback reads its subtitle
	 * list without a null check on the stream itself.
	 */
	private StreamObject mStream = null;
	private AlertDialog mAlertDialog = null;

	/**
	 * Resume position applied once playback starts; startVideoView multiplies it by 1000 before
	 * seeking, so 90 seeks to 90000, and 0 means no seek.
	 */
	private int positionVideo = 0;

	/**
	 * Tracks whether the player reported buffering; rendering start and buffering end both clear
	 * it.
	 */
	private boolean mBuffering = false;

	/**
	 * Taken from the inflated view and later cast to Activity for window brightness and display
	 * metrics, so the fragment must be inflated with an Activity context.
	 */
	private Context mContext;
	private TextView tvAccountNumber1, tvAccountNumber2, tvAccountNumber3, tvAccountNumber4, tvAccountNumber5, tvAccountNumber6, tvAccountNumber7, tvAccountNumber8, tvAccountNumber9;
	private TextView tvDeviceID1, tvDeviceID2, tvDeviceID3, tvDeviceID4, tvDeviceID5, tvDeviceID6, tvDeviceID7, tvDeviceID8, tvDeviceID9;
	/**
	 * Drives the rotating account overlay; it is cancelled in unsetFingerPrint and in
	 * onDestroyView so no more UI updates are posted after the views go away.
	 */
	private Timer swipeTimer;
	// line info
	private LinearLayout llAccInfo1, llAccInfo2, llAccInfo3, llAccInfo4, llAccInfo5, llAccInfo6, llAccInfo7, llAccInfo8, llAccInfo9;

	/**
	 * Clicks reach this listener only from the player container, so a tap there shows or hides the
	 * media controller.
	 */
	private final View.OnClickListener mediaControllerListener = new View.OnClickListener() {
		@Override
		public void onClick(View xView) {
			if (xView == mPlayerContainer) {
				toggleMediaControllerVisibility();

			}
		}
	};
	/**
	 * Brightness level on a 0 to 15 scale; -1 means it has not yet been read from the system
	 * setting on a first left-half touch.
	 */
	int count = -1;

	/**
	 * Screen width in pixels, refreshed on view creation and configuration change; touches left of
	 * width/2 adjust brightness and the rest adjust volume.
	 */
	public int width = 0;
	/**
	 * Y anchor of the last brightness step; each step moves it to the current finger position.
	 */
	float y = 0;
	/**
	 * Music stream volume in the stream's own units, or -1 before the first right-half touch.
	 */
	int volume = -1;
	/**
	 * Y anchor of the last volume step, used the same way as y.
	 */
	float yVolume = 0;

	// swipe control: left half changes brightness, right half changes volume
	private final View.OnTouchListener touchScreenListener = new View.OnTouchListener() {

		// Each move that travels more than 50 pixels from the anchor changes the value by one step
		// and re-anchors, so a long swipe produces several steps instead of one jump.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// The half is chosen at touch-down and again on every move, so a finger crossing
				// the middle switches from brightness to volume mid-swipe.
				if (event.getX() < width/2) {
					try {
						if (count == -1) {
							// Converts the system brightness (0 to 255) to the 0 to 15 scale: a
							// setting of 128 gives 15 * 128 / 255 = 7.53, truncated to 7.
							count = (int) (15.0f * Settings.System.getInt(
									mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f);

						}
					}
					catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					y = event.getY();
				}
				else {
					AudioManager audio = (AudioManager) mContext.getSystemService(
							Context.AUDIO_SERVICE);
					// The volume is re-read from the music stream on every touch-down, so changes
					// made with the hardware keys are picked up. Swipes stay within 0 and the stream maximum.
					volume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
					yVolume = event.getY();
				}
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event.getX() < width/2) {
					// Moving down (Y increasing) dims: from 7 a step gives count 6 and
					// screenBrightness 6/15 = 0.4; the count > 0 check stops at fully dark.
					if (event.getY() - y > 50 && count > 0) {
						toggleMediaControllerVisibility2();
						count--;
						y = event.getY();
						WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
						lp.screenBrightness = count * 1.0f / 15;
						((Activity) mContext).getWindow().setAttributes(lp);
						mMediaController.setTextControl(count);
					}
					else if (y - event.getY() > 50 && count < 15) {
						toggleMediaControllerVisibility2();
						count++;
						y = event.getY();
						WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
						lp.screenBrightness = count * 1.0f / 15;
						((Activity) mContext).getWindow().setAttributes(lp);
						mMediaController.setTextControl(count);
					}

				}
				else {
					// Moving down lowers the volume one stream unit per step, never below 0.
					if (event.getY() - yVolume > 50 && volume > 0) {
						toggleMediaControllerVisibility2();
						volume--;
						yVolume = event.getY();
						AudioManager audio = (AudioManager) mContext.getSystemService(
								Context.AUDIO_SERVICE);
						audio.setStreamVolume( 
								AudioManager.STREAM_MUSIC,
								volume,
								AudioManager.FLAG_PLAY_SOUND );
						// The on-screen level is scaled to 0 to 15 with integer division: volume 5
						// of a maximum of 30 shows 5 * 15 / 30 = 2.
						mMediaController.setTextControlVolume(volume * 15 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					}
					else if (yVolume - event.getY() > 50 && volume < ((AudioManager) mContext.getSystemService(
							Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
						toggleMediaControllerVisibility2();
						volume++;
						yVolume = event.getY();
						AudioManager audio = (AudioManager) mContext.getSystemService(
								Context.AUDIO_SERVICE);
						audio.setStreamVolume( 
								AudioManager.STREAM_MUSIC,
								volume,
								AudioManager.FLAG_PLAY_SOUND );
						mMediaController.setTextControlVolume(volume * 15 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					}
				}
			}
			// Returning false leaves the event unconsumed, so the container's own click handling
			// still runs and a tap still toggles the controller.
			return false;
		}
	};

	/**
	 * Runs once the URI from setVideoURI has loaded: it binds the controller, starts playback
	 * (including any resume seek), hides the spinner and reveals the video container that
	 * initVideoView hid.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer xMediaPlayer) {
			mMediaController.setMediaPlayer(mMediaPlayerControl);
			mMediaController.setEnabled(true);
			mMediaController.setVisibility(View.VISIBLE);

			startVideoView();
			mLoadingView.setVisibility(View.GONE);
			mMediaController.show();
			mNmpVideoViewContainer.setVisibility(View.VISIBLE);
			// Subtitles are added after start, one per SRTSubtitle entry with its URL, MIME type
			// and language; a rejected source is only logged by addSubtitleSource.
			if (mStream.getSRTSubtitle() != null) {
				List<SRTSubtitle> listSRT = mStream.getSRTSubtitle();
				for (int i = 0; i < listSRT.size(); i++) {
					addSubtitleSource(listSRT.get(i).getUrl(), listSRT.get(i).getMIME(), listSRT.get(i).getLanguage());
					NMPLog.e(TAG, listSRT.get(i).getUrl());
				}
			}

		}
	};


	/**
	 * On completion the one-shot callback runs and is cleared before the host activity is
	 * finished, so it cannot run twice.
	 */
	final MediaPlayer.OnCompletionListener anOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer xMediaPlayer) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.run();
				mOnCompletionListener = null;
			}

			getActivity().finish();
		}
	};

	/**
	 * Shows a playback alert and logs a description built from the extra code; it returns true,
	 * reporting the error as handled.
	 */
	final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer xMediaPlayer,
				int xWhat,int xExtra) {
			NMPLog.d(TAG, "Received a video error event with what set to " + xWhat+ " and extra set to " + xExtra );
			Utils.showAlert(getActivity(), getResources().getString(R.string.error_playback_alert));
			String info ="";
			switch (xWhat) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				info = "";
				break;
			default:
				info =  "";
				break;
			}

			String extra = "";
			switch (xExtra) {
			case MediaPlayer.MEDIA_ERROR_IO:
			{
				// For I/O errors the last HTTP status is included when it is 400 or above and has
				// a message, e.g. 404 with "Not Found" gives "MEDIA_ERROR_IO: 404, Not Found".
				final int error = NetworkStatistics.getHttpError();
				if (error >= 400 && !NetworkStatistics.getHttpMessage().isEmpty()) {
					extra = "MEDIA_ERROR_IO"+": " + error + ", " + NetworkStatistics.getHttpMessage();
				} else {
					// Reached when the status is below 400 or the message is empty.
					extra = "MEDIA_ERROR_IO: null http status";
				}
			}
			break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				extra = "MEDIA_ERROR_MALFORMED";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				extra = "MEDIA_ERROR_UNSUPPORTED";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				extra = "MEDIA_ERROR_TIMED_OUT";
				break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				extra = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			default:
				extra = "MEDIA_ERROR_UNKNOWN";
				break;
			}
			// The logged line has the form extra | info | NetworkStatistics error.
			EPGLog.e("Loi player", extra+" | "+info+" | "+NetworkStatistics.getError());
			return true;
		}
	};

	/**
	 * Keeps the buffering flag and its start time current, and refreshes the controller's track
	 * list when the view reports a track change.
	 */
	private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			NMPLog.d(TAG, "onInfo: what: " + what + ", extra: " + extra);
			switch (what) {
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				mBuffering = false;
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				mBuffering = true;
				// Records when buffering began; the buffering-end case resets it to -1.
				mBufferingStartTimeInMilliseconds = new Date().getTime();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mBuffering = false;
				mBufferingStartTimeInMilliseconds = -1;
				break;
			case 799: // stalled
				NMPLog.d(TAG, "OnInfoListener:MEDIA_INFO_STALLED");
				break;
			// Only extra 1 of this code refreshes the controller's tracks from the view; other
			// extras are ignored.
			case 802:
				switch (extra)
				{
				case 1:
					mMediaController.setTracks(mNmpVideoView.getNMPTrackInfo());
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Returns true for every info code, including the ones that are only logged.
			return true;
		}
	};
	@Override
	public View onCreateView(LayoutInflater xInflater, ViewGroup xContainer,
			Bundle xSavedInstanceState) {
		NMPLog.v(TAG, "Enter");
		// setupVideoView must run before the metrics read below, because it sets mContext, which
		// is then cast to Activity.
		View view = xInflater.inflate(R.layout.videoview_companion, xContainer, false);
		setupVideoView(view);
		// Routes root-view layout changes to onLayoutChange, which sizes the player container
		// outside fullscreen.
		view.addOnLayoutChangeListener(this); //Intercept on TopView container layout
		NMPLog.v(TAG, "Leave");
		 DisplayMetrics displaymetrics = new DisplayMetrics();
	        
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	         width = displaymetrics.widthPixels;

		return view;
	}

	@Override
	public void onActivityCreated(Bundle xSavedInstanceState) {
		super.onActivityCreated(xSavedInstanceState);
		NMPLog.v(TAG, "Enter");
		setHasOptionsMenu(true);

		// Hides the video container until preparation and registers the completion and error
		// listeners before any URI is set.
		initVideoView();

		// The parent container is painted black and its bounds are followed for fullscreen sizing
		// through onFragmentContainerViewLayoutChange.
		View fragmentContainerView = (View)getView().getParent();
		fragmentContainerView.setBackgroundColor(Color.BLACK);
		if (fragmentContainerView != null) {
			//Intercept on Fragment container layout
			fragmentContainerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					onFragmentContainerViewLayoutChange(new Rect(left, top, right, bottom));
				}

			});
		}



		// Playback loading starts here only when the host called setStreamUrl before this step.
		if (mStreamUrl != null) {
			setVideoURI(mStreamUrl);
		}

		NMPLog.v(TAG, "Leave");
	}

	@Override
	public void onAttach(Activity xActivity) {
		super.onAttach(xActivity);
		NMPLog.v(TAG, "Enter & Leave");
	}

	@Override
	public void onCreate(Bundle xSavedInstanceState) {
		super.onCreate(xSavedInstanceState);
		NMPLog.v(TAG, "Enter & Leave");

	}

	@Override
	public void onStart() {
		super.onStart();
		NMPLog.v(TAG, "Enter & Leave");
	}

	@Override
	public void onResume() {
		super.onResume();
		NMPLog.v(TAG, "Enter");

		// Resumes the video view each time the fragment returns to the foreground.
		mNmpVideoView.resume();

		NMPLog.v(TAG, "Leave");
	}

	@Override
	public void onPause() {
		NMPLog.v(TAG, "Enter");

		// The view is paused before the superclass call, so playback halts while the fragment is
		// still fully active.
		mNmpVideoView.pause();
		super.onPause(); 

		NMPLog.v(TAG, "Leave");
	}

	@Override
	public void onStop() {

		super.onStop();
		NMPLog.v(TAG, "Enter & Leave");
	}

	@Override
	public void onDestroyView() {
		// Playback is stopped and the controller unbound before the views are torn down, and the
		// overlay timer is cancelled so it stops posting UI updates.
		stopVideoView();
		super.onDestroyView();
		NMPLog.v(TAG, "Enter & Leave");
		if (swipeTimer != null)
			swipeTimer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NMPLog.v(TAG, "Enter & Leave");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		NMPLog.v(TAG, "Enter & Leave");
	}

	@Override
	public void onConfigurationChanged(Configuration xNewConfig) {
		super.onConfigurationChanged(xNewConfig);
		NMPLog.v(TAG, "Enter");
		// Fullscreen is re-evaluated first, then the width used to split swipes into brightness
		// and volume halves is refreshed for the new orientation.
		switchScreen();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		NMPLog.v(TAG, "Leave");
	}

	@Override
	public void onCreateOptionsMenu(Menu xMenu, MenuInflater xInflater) {
		super.onCreateOptionsMenu(xMenu, xInflater);
		NMPLog.v(TAG, "Enter & Leave");
	}

	/**
	 * The listener is required by switchFullScreen, so it must be set before any rotation or
	 * fullscreen toggle.
	 */
	public void setVideoViewManagerListener(VideoViewCompanionListener xVideoViewCompanionListener) {
		mVideoViewCompanionListener = xVideoViewCompanionListener;
	}

	/**
	 * Must be called before onActivityCreated for playback to start automatically.
	 */
	public void setStreamUrl(String xUrl) {
		mStreamUrl = xUrl;

	}

	/**
	 * Must be called before preparation finishes, because onPrepared reads its subtitle list.
	 */
	public void setStream(StreamObject xStream) {
		mStream = xStream;

	}
	
	/**
	 * Returns null when no view is bound, otherwise the view's current track list.
	 */
	public NMPTrackInfo[] getTrackInfo() 
	{
		return mNmpVideoView == null ? null : mNmpVideoView.getNMPTrackInfo();
	}
	
	public void selectTrack(int xTrackId) 
	{
		if (mNmpVideoView != null) {
			mNmpVideoView.selectTrack(xTrackId);
		}
	}
	
	public void deselectTrack(int xTrackId) 
	{
		if (mNmpVideoView != null) {
			mNmpVideoView.deselectTrack(xTrackId);
		}
	}
	
	public void enableWebVTT(boolean xFlag) 
	{
		if (mNmpVideoView != null) {
		}
	}
	
	public boolean isFullscreen() 
	{
		return mIsFullScreen;
	}
	
	public void setWebVTTTextSize(float xDefaultSize, int xPCscale) 
	{
		if (mNmpVideoView != null) {
		}
	}
	
	/**
	 * Passes the bandwidth cap to the view only when a view exists; otherwise the call does
	 * nothing.
	 */
	public void setMaxBandwidth(int xBandWidth)
	{
		if (mNmpVideoView != null) 
			mNmpVideoView.setMaxBandwidth(xBandWidth);
		
	}

	public void enablePlayerStatistics(boolean xEnable)
	{
	}
	
	/**
	 * Only smartphones change mode: landscape enters fullscreen and portrait leaves it, so a phone
	 * rotated to landscape flips mIsFullScreen to true and notifies the listener, while a tablet
	 * keeps its layout.
	 */
	public void switchScreen() {
		boolean isSmartPhone = getActivity().getResources().getBoolean(R.bool.isSmartphone);
		boolean isLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);

		NMPLog.d(TAG, "Enter with isSmartPhone = " + isSmartPhone + " isLandscape = "+ isLandscape + " isFullScreen = " + mIsFullScreen);
		if (!mIsFullScreen && isLandscape && isSmartPhone) {
			switchFullScreen(); // Enter full screen
		}

		if (mIsFullScreen && !isLandscape && isSmartPhone) {
			switchFullScreen(); // Exit full screen
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Registers the prepared and info listeners, stops any current playback (which also unbinds
	 * the controller), then loads the URI with track-down enabled at a 0.1 threshold and shows the
	 * spinner until onPrepared hides it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setVideoURI(String xUri) {

		mNmpVideoView.setOnPreparedListener(mOnPreparedListener);
		mNmpVideoView.setOnInfoListener(mOnInfoListener);
		stopVideoView();
		Uri theUri = Uri.parse(xUri);
		try {
			mNmpVideoView.setTrackDown(true);
			mNmpVideoView.setTrackDownThreshold(0.1f);
			
			mNmpVideoView.setVideoURI(theUri);			
			
			mLoadingView.setVisibility(View.VISIBLE);

		} catch (IllegalStateException exception) {
			NMPLog.e(TAG, "Cannot set the Dorsafen VideoView URI",	exception);
		}

		// Remembered even when the view rejected the URI with IllegalStateException.
		mLastVideoUri = xUri;
	}

	public final void toggleMediaControllerVisibility() {
		// Taps call this variant; swipes use toggleMediaControllerVisibility2 instead.
		mMediaController.toggleVisibility();

	}

	public final void toggleMediaControllerVisibility2() {
		mMediaController.toggleVisibility2();

	}

	//----------- View.OnLayoutChangeListener methods -----------------------------------------------

	/**
	 * Interception of the fragment view layout change
	 */
	@Override
	public void onLayoutChange(View xV, int xLeft, int xTop, int xRight,
			int xBottom, int xOldLeft, int xOldTop, int xOldRight,
			int xOldBottom) {

		// Zero-size layouts are skipped, so a pass with bounds 0,0,0,0 leaves the player size
		// unchanged while 0,0,1080,608 resizes it.
		if (xRight - xLeft > 0 || xBottom - xTop > 0) {
			onTopViewLayoutChange(new Rect(xLeft,xTop,xRight,xBottom));
		}
	}

	//----------- Private methods -----------------------------------------------

	private void setupVideoView(View xView) {
		//Save context
		mContext =  xView.getContext();
		// Both the click and the touch listener sit on the player container, so swipes and taps
		// come from the same area.
		mPlayerContainer = xView.findViewById(R.id.playerContainer);
		mPlayerContainer.setOnClickListener(mediaControllerListener);
		mPlayerContainer.setOnTouchListener(touchScreenListener);
		
		mLoadingView = (ProgressBar) xView.findViewById(R.id.progressBar);

		mNmpVideoView = (NMPVideoView) xView.findViewById(R.id.nmpVideoView);
		mNmpVideoViewContainer = xView.findViewById(R.id.nmpVideoViewContainer);
		
		//Line info init
		llAccInfo1 = (LinearLayout) xView.findViewById(R.id.llAccInfo1);
		llAccInfo2 = (LinearLayout) xView.findViewById(R.id.llAccInfo2);
		llAccInfo3 = (LinearLayout) xView.findViewById(R.id.llAccInfo3);
		llAccInfo4 = (LinearLayout) xView.findViewById(R.id.llAccInfo4);
		llAccInfo5 = (LinearLayout) xView.findViewById(R.id.llAccInfo5);
		llAccInfo6 = (LinearLayout) xView.findViewById(R.id.llAccInfo6);
		llAccInfo7 = (LinearLayout) xView.findViewById(R.id.llAccInfo7);
		llAccInfo8 = (LinearLayout) xView.findViewById(R.id.llAccInfo8);
		llAccInfo9 = (LinearLayout) xView.findViewById(R.id.llAccInfo9);

		tvAccountNumber1 = (TextView) xView.findViewById(R.id.tvAccountNumber1);
		tvAccountNumber2 = (TextView) xView.findViewById(R.id.tvAccountNumber2);
		tvAccountNumber3 = (TextView) xView.findViewById(R.id.tvAccountNumber3);
		tvAccountNumber4 = (TextView) xView.findViewById(R.id.tvAccountNumber4);
		tvAccountNumber5 = (TextView) xView.findViewById(R.id.tvAccountNumber5);
		tvAccountNumber6 = (TextView) xView.findViewById(R.id.tvAccountNumber6);
		tvAccountNumber7 = (TextView) xView.findViewById(R.id.tvAccountNumber7);
		tvAccountNumber8 = (TextView) xView.findViewById(R.id.tvAccountNumber8);
		tvAccountNumber9 = (TextView) xView.findViewById(R.id.tvAccountNumber9);

		tvDeviceID1 = (TextView) xView.findViewById(R.id.tvDeviceID1);
		tvDeviceID2 = (TextView) xView.findViewById(R.id.tvDeviceID2);
		tvDeviceID3 = (TextView) xView.findViewById(R.id.tvDeviceID3);
		tvDeviceID4 = (TextView) xView.findViewById(R.id.tvDeviceID4);
		tvDeviceID5 = (TextView) xView.findViewById(R.id.tvDeviceID5);
		tvDeviceID6 = (TextView) xView.findViewById(R.id.tvDeviceID6);
		tvDeviceID7 = (TextView) xView.findViewById(R.id.tvDeviceID7);
		tvDeviceID8 = (TextView) xView.findViewById(R.id.tvDeviceID8);
		tvDeviceID9 = (TextView) xView.findViewById(R.id.tvDeviceID9);

		// All nine overlay lines show the same account number and mpId; the timer only chooses
		// which one is visible.
		tvAccountNumber1.setText(EPGApplication.accountNumber);
		tvDeviceID1.setText(EPGApplication.mpId);

		tvAccountNumber2.setText(EPGApplication.accountNumber);
		tvDeviceID2.setText(EPGApplication.mpId);

		tvAccountNumber3.setText(EPGApplication.accountNumber);
		tvDeviceID3.setText(EPGApplication.mpId);

		tvAccountNumber4.setText(EPGApplication.accountNumber);
		tvDeviceID4.setText(EPGApplication.mpId);

		tvAccountNumber5.setText(EPGApplication.accountNumber);
		tvDeviceID5.setText(EPGApplication.mpId);

		tvAccountNumber6.setText(EPGApplication.accountNumber);
		tvDeviceID6.setText(EPGApplication.mpId);

		tvAccountNumber7.setText(EPGApplication.accountNumber);
		tvDeviceID7.setText(EPGApplication.mpId);

		tvAccountNumber8.setText(EPGApplication.accountNumber);
		tvDeviceID8.setText(EPGApplication.mpId);

		tvAccountNumber9.setText(EPGApplication.accountNumber);
		tvDeviceID9.setText(EPGApplication.mpId);

		ViewGroup mediaControllerContainer = (ViewGroup) xView.findViewById(R.id.mediaControllerContainer);
		// The controller is anchored to its own container and kept invisible until onPrepared
		// binds a player and shows it.
		mMediaController = new NMPMediaController(mContext);
		mMediaController.setAnchorView(mediaControllerContainer);
		mMediaController.setVisibility(View.INVISIBLE);
		// Adapter the controller uses to drive playback; start and pause update mPlayerState
		// before acting, because isPlaying reads that field.
		mMediaPlayerControl = new NMPMediaController.NMPMediaPlayerControl() {
			@Override
			public void start() {
				mPlayerState = PlayerState.Playing;
				mNmpVideoView.start();
			}

			@Override
			public void pause() {
				// A pause request is ignored when the view reports it cannot pause, so the state
				// stays Playing.
				if (mNmpVideoView.canPause()) {
					pauseVideoView();
				}
			}

			@Override
			public int getDuration() {
				return mNmpVideoView.getDuration();
			}

			@Override
			public int getCurrentPosition() {
				return mNmpVideoView.getCurrentPosition();
			}

			@Override
			public void seekTo(int xPosition) {
				// Seeking in either direction is allowed only when backward seeking is possible,
				// and each accepted seek sets the seeking flag.
				if (mNmpVideoView.canSeekBackward()) {
					mNmpVideoView.seekTo(xPosition);
					setSeekingState(true);
				}
			}
			@Override
			public long[] 	getSeekableRangeInfo() {
				return mNmpVideoView.getSeekableRangeInfo();
			}

			@Override
			public boolean isPlaying() {
				return mPlayerState == PlayerState.Playing;
			}

			@Override
			public int getBufferPercentage() {
				return mNmpVideoView.getBufferPercentage();
			}

			@Override
			public boolean canPause() {
				return mNmpVideoView.canPause();
			}

			@Override
			public boolean canSeekBackward() {
				return mNmpVideoView.canSeekBackward();
			}

			@Override
			public boolean canSeekForward() {
				return mNmpVideoView.canSeekForward();
			}

			@Override
			public int getAudioSessionId() {
				return 0;
			}

			@Override
			public void selectTrack(int trackId) {
				mNmpVideoView.selectTrack(trackId);
			}
			
			@Override
			public void deselectTrack(int trackId) {
				mNmpVideoView.deselectTrack(trackId);
			}

			@Override
			public NMPTrackInfo[] getNMPTrackInfo() {
				return mNmpVideoView.getNMPTrackInfo();
			}

			@Override
			public void toggleFullscreen() {
				// Flips fullscreen and notifies the host through switchFullScreen.
				switchFullScreen();
			}

			@Override
			public boolean isFullscreen() {
				return mIsFullScreen;
			}

		};
	}

	private void initVideoView() {

		// The video container stays hidden until onPrepared makes it visible, so no empty surface
		// shows while loading.
		mNmpVideoViewContainer.setVisibility(View.INVISIBLE);
		mNmpVideoView.setOnCompletionListener(anOnCompletionListener);
		mNmpVideoView.setOnErrorListener(onErrorListener);
	}

	/**
	 * React to fragment container view layout change.
	 * In full screen mode the player follows the container bounds.
	 * @param xRect
	 */
	protected final void onFragmentContainerViewLayoutChange(Rect xRect) {
		// Only fullscreen mode follows the parent container: its bounds are stored and applied to
		// the player container, and outside fullscreen this callback does nothing.
		NMPLog.d(TAG, "Enter");
		if (mIsFullScreen) {
			mFullScreenRect = xRect;
			NMPLog.d(TAG, "set fullscreen with l= " + xRect.left + " t= "
					+ xRect.top + " w= " + xRect.width() + " h= " + xRect.height());
			setLayout(mFullScreenRect);

		}

		NMPLog.d(TAG, "Leave");
	}

	/**
	 * React to TopView layout change
	 * Adapt rendering area size as top view dimension changes, unless in full screen.
	 * @param xRect = left,top, right,bottom
	 */
	protected final void onTopViewLayoutChange(Rect xRect) {
		// Outside fullscreen the player container takes the fragment root's bounds; in fullscreen
		// these changes are ignored so they do not override the container bounds.
		NMPLog.d(TAG, "Enter");
		if (mIsFullScreen) {
			NMPLog.d(TAG, "Leave with full screen");
			return;
		}
		NMPLog.i(TAG, "set normal with l= " + xRect.left + " t= " + xRect.top+ " w= " + xRect.width() + " h= " + xRect.height());

		setLayout(xRect);
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Playback starts before the resume seek; a zero position skips the seek, so playback begins
	 * from wherever the view starts.
	 */
	private void startVideoView() {
		mPlayerState = PlayerState.Playing;
		mNmpVideoView.start();
		if (positionVideo != 0) {
			mNmpVideoView.seekTo(positionVideo * 1000);
		}

	}

	private void pauseVideoView() {
		// The state is set before pausing so the controller sees Paused straight away.
		mPlayerState = PlayerState.Paused;
		mNmpVideoView.pause();

	}

	/**
	 * Called by setVideoURI before each new load and by onDestroyView; it also unbinds the
	 * controller and clears the seeking flag.
	 */
	public void stopVideoView() {
		mPlayerState = PlayerState.Stopped;
		mNmpVideoView.stopPlayback();
		mMediaController.setMediaPlayer(null);
		setSeekingState(false);
	}

	private void releaseVideoView() {
		mMediaController.setMediaPlayer(null);
	}



	private void setSeekingState(boolean xIsSeeking) {
		mIsSeekingState.set(xIsSeeking);
	}

	private void switchFullScreen() {

		// The flag flips before the listener runs, so the host receives the new state: from false
		// it receives true.
		mIsFullScreen = !mIsFullScreen;
		mVideoViewCompanionListener.switchFullScreen(mIsFullScreen);
	}

	/**
	 * A size change rewrites width, height and all margins and posts requestLayout, so the request
	 * runs after the layout callback that called this; a position-only change shifts the container
	 * with offsets instead. For example, bounds 0,100,1080,708 over a 1080 by 608 container at top
	 * 0 only offset it down by 100 minus its current top.
	 */
	private void setLayout(Rect xRect) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPlayerContainer.getLayoutParams();
		int width = xRect.right - xRect.left;
		int height = xRect.bottom - xRect.top;
		if (layoutParams.width != width || layoutParams.height != height || layoutParams.leftMargin != xRect.left || layoutParams.topMargin != xRect.top) {
			//If only the position changes, move the container without requesting a new layout
			boolean onlyAdjustPosition = false;
			if (layoutParams.width != width || layoutParams.height != height) {
				layoutParams.width = width;
				layoutParams.leftMargin = xRect.left;
				layoutParams.rightMargin = 0;
				layoutParams.height = height;
				layoutParams.topMargin = xRect.top;
				layoutParams.bottomMargin = 0;
			} else {
				onlyAdjustPosition = true;
			}


			if (!onlyAdjustPosition) {
				mPlayerContainer.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mPlayerContainer.requestLayout();
					}
				});
			} else {
				// Offsets are relative, so the current position is subtracted to land exactly on
				// the target.
				mPlayerContainer.offsetLeftAndRight(xRect.left - mPlayerContainer.getLeft());
				mPlayerContainer.offsetTopAndBottom(xRect.top - mPlayerContainer.getTop());
			}
		}
	}

	/**
	 * Adds a subtitle track loaded from a URL; a rejection is logged and not reported to the
	 * caller.
	 */
	public void addSubtitleSource(String xUrl, String xMIMEType, String xLanguage) {
		if (!mNmpVideoView.addSubtitleSource(xUrl, xMIMEType, xLanguage)) {
			NMPLog.e(TAG,"SRT adding issue - Remote");
		}
		
	}

	/**
	 * Adds a subtitle track from in-memory content; a rejection is logged the same way.
	 */
	public void addSubtitleSource(byte[] xContent, String xMIMEType,
			String xLanguage) {
		if (!mNmpVideoView.addSubtitleSource(xContent, xMIMEType, xLanguage)) {
			NMPLog.e(TAG,"SRT adding issue - Local");
		}
		
	}

	public void setVODhideFullscreen(boolean upVis) {
		// When the flag is false the controller's setVisibleClose is also called; when it is true
		// only the flag is passed on.
		mMediaController.setVOD(upVis);
		if (!upVis)mMediaController.setVisibleClose();
	}

	public int getCurrentPosition() {
		// Returns 0 when no view is bound.
		return mNmpVideoView != null ? mNmpVideoView.getCurrentPosition() : 0;
	}

	/**
	 * Only takes effect if called before playback starts, because startVideoView reads it once;
	 * the same value is returned.
	 */
	public int setCurrentPosition(int xPos) {
		positionVideo = xPos;
		return positionVideo;
	}

	/**
	 * Integer percentage of playback, e.g. position 30000 of duration 120000 gives 25; a zero
	 * duration returns 0 instead of dividing.
	 */
	public int getCurrentPercent() {
		return (mNmpVideoView.getDuration() != 0) ? (mNmpVideoView
				.getCurrentPosition()
				* 100 / mNmpVideoView.getDuration()) : 0;
	}

	public void setVideoTitle(String title) {
		mMediaController.setInfoFilm(title);
	}

	public void setFingerPrint() {
		// Starts the overlay rotation; unsetFingerPrint stops it and hides every line.
		timerAnimation();
	}

	public void unsetFingerPrint() {
		if (swipeTimer != null)
			swipeTimer.cancel();
		// All nine lines are hidden so no overlay stays on screen after the timer stops.
		llAccInfo1.setVisibility(View.GONE);
		llAccInfo2.setVisibility(View.GONE);
		llAccInfo3.setVisibility(View.GONE);
		llAccInfo4.setVisibility(View.GONE);
		llAccInfo5.setVisibility(View.GONE);
		llAccInfo6.setVisibility(View.GONE);
		llAccInfo7.setVisibility(View.GONE);
		llAccInfo8.setVisibility(View.GONE);
		llAccInfo9.setVisibility(View.GONE);

	}

	/**
	 * The timer fires immediately and then every 2500 ms on a background thread, so each tick
	 * posts its view changes to the UI thread.
	 */
	private void timerAnimation() {
		swipeTimer = new Timer();
		swipeTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show the fingerprint in one randomly chosen line
						int run = new Random().nextInt(9);
						switch (run) {
						case 0:
							llAccInfo1.setVisibility(View.VISIBLE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 1:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.VISIBLE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 2:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.VISIBLE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 3:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.VISIBLE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 4:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.VISIBLE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 5:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.VISIBLE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 6:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.VISIBLE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 7:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.VISIBLE);
							llAccInfo9.setVisibility(View.GONE);
							break;
						case 8:
							llAccInfo1.setVisibility(View.GONE);
							llAccInfo2.setVisibility(View.GONE);
							llAccInfo3.setVisibility(View.GONE);
							llAccInfo4.setVisibility(View.GONE);
							llAccInfo5.setVisibility(View.GONE);
							llAccInfo6.setVisibility(View.GONE);
							llAccInfo7.setVisibility(View.GONE);
							llAccInfo8.setVisibility(View.GONE);
							llAccInfo9.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}

					}
				});
			}
		}, 0, 2500);
	}

	//----------- PlayerState classes -----------------------------------------------
	/**
	 * Enum state of player
	 */
	private static enum PlayerState 
	{
		/**
		 * Only Playing makes the controller's isPlaying true; Paused and Stopped both read as not
		 * playing.
		 */
		Stopped,Paused,Playing;
	}

	//----------- VideoRangeDuration classes -----------------------------------------------
	/**
	 * Range of playable time in the video
	 */
	protected static final class VideoRangeDuration 
	{

		/**
		 * Start of the seekable range, taken from element 0 of the array given to the constructor.
		 */
		public final long mStartInMilliseconds;
		/**
		 * End of the seekable range, taken from element 1.
		 */
		public final long mStopInMilliseconds;
		/**
		 * Construct the range duration from time range in milliseconds
		 * @param xSeekableRange = long[0] start time, long[1] stop time
		 */
		public VideoRangeDuration(long[] xSeekableRange) {
			super();

			// The array needs at least two elements, or this throws
			// ArrayIndexOutOfBoundsException.
			mStartInMilliseconds = xSeekableRange[0];
			mStopInMilliseconds = xSeekableRange[1];
		}

		/**
		 * @return duration in milliseconds
		 */
		public long getDuration() {
			// Length of the range, e.g. start 5000 and stop 65000 give 60000.
			return mStopInMilliseconds - mStartInMilliseconds;
		}

		@Override
		public String toString() {
			return "{startInMilliseconds=" + mStartInMilliseconds + ", stopInMilliseconds=" + mStopInMilliseconds + ", duration=" + getDuration() + "}";
		}


	}

	//----------- VideoViewCompanionListener classes -----------------------------------------------
	public interface VideoViewCompanionListener {
		/**
		 * Called by switchFullScreen with the new state, so the host can resize or reorient its
		 * layout to match.
		 */
		void switchFullScreen(boolean xIsFullScreen);
	}
}

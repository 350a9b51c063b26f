/*
 * Plays one DRM-protected video-on-demand item full screen and returns how far the viewer got to
 * the activity that launched it. onCreate reads the media and start position from the launching
 * intent, checks cellular status, then loadVideo sets up the DRM handler, builds a StreamObject
 * holding the content id and stream URL, and hands it to the companion fragment. License requests
 * come in through drmHandlerListener, and session-change messages posted to mDAHandler lead
 * handleSessionChanged to request a license for the session whose private data matches the stream
 * URL. Pressing back runs finishPlayVideo, which stops playback and returns position, percent, the
 * 15-second flag and elapsed minutes as the activity result. loadCatchup is a separate path that
 * plays an HLS URL in a plain VideoView.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Media;
import com.norsato.epg.playback.VideoViewCompanionFragment;
import com.norsato.epg.utils.InitializeHelper;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.StreamObject;
import com.norsato.epg.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.android.sdk.refapp.pak.DRMHandler;
import dorsafen.android.sdk.refapp.pak.DRMHandlerError;
import dorsafen.android.sdk.refapp.pak.DRMHandlerListener;
import dorsafen.android.sdk.refapp.pak.DRMHandlerRequest;
import dorsafen.android.sdk.refapp.pak.DRMHandlerResponse;
import dorsafen.android.sdk.refapp.pak.DRMLicense;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONArray;

@SuppressLint("HandlerLeak")
public class VodPlayerActivity extends AppCompatActivity {

	private String TAG = "MainActivity";

	private JSONArray jsonArRecentlyView;
	private String modifiedDate;

	private String paramType;
	private String paramName;
	private String paramValue;
	private String domain;
	private String uid;

	// Pak official player
	private VideoViewCompanionFragment mVideoViewCompanionFragment = null;
	private ProgressBar progressCatchup;
	private int mPausePos = 0;

	/**
	 * License server URL that handleSessionChanged passes to requestLicense when an entitlement is
	 * missing.
	 */
	private String mServerUrl = ServiceUrl.host("http://ott.dorsafen.com/secureplayer");
	/**
	 * Message ids posted by sendChangedMessage and dispatched in mDAHandler.handleMessage.
	 */
	private final int MESSAGE_SESSIONS_CHANGED = 1;
	private final int MESSAGE_STATE_CHANGED = 2;
	/**
	 * Holds the last value given to enableWebVTT; loadVideo checks it before setting the subtitle
	 * text size.
	 */
	private boolean mIsUseWebVTT = false;

	/**
	 * Built in loadVideo; handleSessionChanged compares session private data with its URL, so it
	 * must be set before a sessions-changed message is handled.
	 */
	public StreamObject streamObj;
	private String typeStream = "";
	public String vodId = "";

	private int positionVideo = 0;
	private String title = "";
	public String technicalId = "";
	/**
	 * Stays 0 until swipeTimer fires 15 s after loadVideo, then becomes 15; it is returned as the
	 * "timer" extra.
	 */
	private int timer = 0;
	private Timer swipeTimer;

	final int YOUR_CHANNEL_ID = 0;
	final String YOUR_APP_DOMAIN = "com.spotxchange.demo";

	private RelativeLayout rltVideoView;
	private VideoView videoView;
	private RelativeLayout rltVODPlayer;
	private Media media;
	/**
	 * Wall-clock milliseconds taken at the start of loadVideo; finishPlayVideo derives the elapsed
	 * minutes from it.
	 */
	private long currentStartTime = 0;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// block screenshots and screen recording
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_vod_player);
		// The default handler applies to uncaught exceptions on every thread in the process, not
		// only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(VodPlayerActivity.this));
		rltVODPlayer = (RelativeLayout) findViewById(R.id.rltVODPlayer);

		// Shows fullscreen on device has soft buttonbar
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
		);



		Intent intent = getIntent();

		// loadVideo dereferences media without a null check, so a launch without a "vod" extra
		// fails there.
		media = intent.getParcelableExtra("vod");
		typeStream = intent.getStringExtra("typeStream");
		vodId = intent.getStringExtra("vodId");
		positionVideo = intent.getIntExtra("positionVideo", 0);
		title = intent.getStringExtra("title");
		technicalId = intent.getStringExtra("technicalId");
		EPGLog.v("positionVideo", "" + positionVideo);

		String checkstatus = Utils.checkCellular(this);
		// Only "cellularOFF" blocks playback with an alert that finishes the activity;
		// "cellularON" and any other status both load the video.
		if (checkstatus.equals("cellularOFF")) {
			Utils.showAlertAndFinish(this, getString(R.string.cellular_alert));
		} else if (checkstatus.equals("cellularON")) {
			loadVideo();
		} else {
			loadVideo();

		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// onCreate uses plain IMMERSIVE; on regaining focus the sticky variant is applied so bars
		// the user swipes in hide again on their own.
		if (Build.VERSION.SDK_INT >= 14 && hasFocus) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Cancels the pending 15-second task so it cannot run after the activity is gone.
		if (swipeTimer != null) {
			swipeTimer.cancel();
			swipeTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns the playback position in whole seconds as a decimal string, or "0" before the
	 * fragment is set; for example 83450 ms gives "83".
	 */
	public String getPositionVideo() {
		long dateTime = System.currentTimeMillis();
		long seconds = (dateTime - currentStartTime) / 1000;
		long minutes = seconds / 60;
		long currentDuration = 0;
		if (mVideoViewCompanionFragment != null) {
			currentDuration = (long) Math.floor(mVideoViewCompanionFragment.getCurrentPosition() / 1000);
		}

		return Long.toString(currentDuration);
	}

	/**
	 * Position and percent are read before stopVideoView so they reflect where playback stopped.
	 * Minutes come from wall-clock time since loadVideo and are truncated: 150000 ms elapsed gives
	 * 150 seconds and 2 minutes.
	 */
	public void finishPlayVideo() {
		long dateTime = System.currentTimeMillis();
		long seconds = (dateTime - currentStartTime) / 1000;
		long minutes = seconds / 60;
		long currentDuration = 0;
		long currentPercent = 0;
		if (mVideoViewCompanionFragment != null) {
			currentDuration = (long) Math.floor(mVideoViewCompanionFragment.getCurrentPosition() / 1000);
			currentPercent = mVideoViewCompanionFragment.getCurrentPercent();
			mVideoViewCompanionFragment.stopVideoView();
		}
		Intent returnIntent = new Intent();
		returnIntent.putExtra("positionVideo", (int) currentDuration);
		returnIntent.putExtra("percentVideo", (int) currentPercent);
		returnIntent.putExtra("timer", timer);
		returnIntent.putExtra("duration", minutes);
		// The result is set before finish() so the caller's onActivityResult receives these extras
		// instead of a cancelled result.
		setResult(Activity.RESULT_OK, returnIntent);

		if (mVideoViewCompanionFragment != null) {
			mVideoViewCompanionFragment.mMediaController.removeListenerTV();
		}
		// Cancels outstanding HTTP requests tied to this activity, interrupting any that are
		// already running.
		EPGApplication.getAsyncHttpClient().cancelRequests(VodPlayerActivity.this, true);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always goes through finishPlayVideo, so the caller gets a position even when the
		// user leaves early.
		finishPlayVideo();
	}

	/**
	 * When the DRM handler reports that a license is needed, the request is forwarded to the
	 * delegate's acquireLicense with drmHandlerResponse as the callback.
	 */
	private DRMHandlerListener drmHandlerListener = new DRMHandlerListener() {

		@Override
		public void licenseAcquisitionNeeded(final DRMHandlerRequest req) {
			DRMHandler.getInstance().getDelegate()
					.acquireLicense(VodPlayerActivity.this, req, drmHandlerResponse);
		}
	};

	/**
	 * Full-screen toggles are ignored; loadVideo also hides the toggle through
	 * setVODhideFullscreen(true).
	 */
	private VideoViewCompanionFragment.VideoViewCompanionListener mVideoViewCompanionListener = new VideoViewCompanionFragment.VideoViewCompanionListener() {
		@Override
		public void switchFullScreen(final boolean isFullScreen) {

		}
	};

	/**
	 * Receives results from DRMHandler.initialize and acquireLicense; only the error callback
	 * acts.
	 */
	private DRMHandlerResponse drmHandlerResponse = new DRMHandlerResponse() {

		@Override
		public void setPrivateData(String arg) {
		}

		@Override
		public void licenseAdded(DRMLicense arg) {
		}

		@Override
		public void licenseRemoved(DRMLicense arg) {
		}

		@Override
		public void finished() {

		}

		@Override
		public void finishedWithError(DRMHandlerError arg) {

			// On error it logs, shows a short toast and calls finished(), which has an empty body.
			NMPLog.e(TAG,
					"Initizalize error happens, only clear stream can be playback");
			Toast.makeText(getApplicationContext(), "initialize failed",
					Toast.LENGTH_SHORT).show();
			finished();

		}
	};

	/**
	 * Posts the id to mDAHandler so it is handled on the thread whose looper the handler was
	 * created with, the thread that built this activity.
	 */
	private void sendChangedMessage(int p_messageId) {
		if (mDAHandler != null) {
			Message m = Message.obtain(mDAHandler, p_messageId);
			mDAHandler.sendMessage(m);

		}
	}

	/**
	 * This handler interacts with PakCore mechanism
	 */
	private Handler mDAHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SESSIONS_CHANGED:
					handleSessionChanged();

					break;

				case MESSAGE_STATE_CHANGED:
					handleStateChanged();
					break;

				default:
					NMPLog.e(TAG, "unhandled message happens... ");
					break;
			}

		}
	};

	/**
	 * Reads the DRM agent's state; the switch has only a default branch, so no state triggers any
	 * action.
	 */
	private void handleStateChanged() {
		PakCoreDrmAgent drmAgent = PakCore.getInstance().getDrmAgent();
		PakCoreDrmAgent.EPakState state = (PakCoreDrmAgent.EPakState) drmAgent.getState();

		switch (state) {
			default:
				break;
		}
	}

	// find the DRM session of the current stream and request a license if it is missing
	private void handleSessionChanged() {
		PakCoreDrmAgent drmAgent = PakCore.getInstance().getDrmAgent();
		PakCoreDrmSession sessionDisplay = null;
		// Linear scan that keeps the first non-null session whose private data is non-empty and
		// equals the stream URL; getPrivateData must not return null here.
		List<PakCoreDrmSession> sessions = drmAgent.getDrmSessions();
		int size = sessions.size();
		for (int i = 0; i < size; i++) {

			PakCoreDrmSession s = sessions.get(i);
			if (s != null) {
				String privateData = s.getPrivateData();
				if (!privateData.isEmpty()
						&& privateData.equals(streamObj.getStreamURL())) {
					sessionDisplay = s;
					break;

				}
			}

		}
		// Returns without action when no session matches or the session has no entitlement.
		if (sessionDisplay == null) {
			return;
		}

		PakCoreDrmEntitlement entitlement = null;

		entitlement = sessionDisplay.getRelatedDrmEntitlement();
		if (entitlement == null)
			return;
		PakCoreDrmSession.EDRMSessionStatus status = sessionDisplay.getStatus();

		PakCoreDrmEntitlement.EEntitlementState eState = (PakCoreDrmEntitlement.EEntitlementState) entitlement
				.getState();
		// A license is requested only when the session waits for an entitlement and that
		// entitlement is MISSING; other combinations are ignored.
		switch (status) {
			case WAITING_FOR_ENTITLEMENT:
				switch (eState) {
					case MISSING:
						// request a new license for the missing entitlement
						boolean result = entitlement.requestLicense("", "",
								mServerUrl);
						// A failed request is only logged; nothing here retries it.
						if (result == false) {
							EPGLog.e(TAG, "entitlement requestLicense issue");
						}

						break;
				}

				break;

		}

	}

	/**
	 * The flag is stored even when the fragment is null, so later checks still see the requested
	 * setting.
	 */
	private void enableWebVTT(boolean enable) {
		if (mVideoViewCompanionFragment != null) {
			mVideoViewCompanionFragment.enableWebVTT(enable);
		}

		mIsUseWebVTT = enable;
	}

	/**
	 * The DRM handler is created with its listener before initialize is called. The fragment must
	 * exist in activity_vod_player, or the setters below fail.
	 */
	private void loadVideo() {
		currentStartTime = System.currentTimeMillis();

		InitializeHelper.createDrmHandler("", drmHandlerListener,getApplicationContext());
		DRMHandlerRequest request = new DRMHandlerRequest();
		request.setPersistLicense(true);
		String clientPrivateData = "";
		request.setClientPrivateData(clientPrivateData);
		DRMHandler.getInstance().initialize(this,request, drmHandlerResponse);
		mVideoViewCompanionFragment = (VideoViewCompanionFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_videoview);
		mVideoViewCompanionFragment
				.setVideoViewManagerListener(mVideoViewCompanionListener);
		mVideoViewCompanionFragment.setVODhideFullscreen(true);
		mVideoViewCompanionFragment.setVideoTitle(title);

		streamObj = new StreamObject();

		streamObj.setContentId(media.getAV_PlaylistName().getDrmId());
		streamObj.setEncrypted(true);
		// A file name containing "://" is used as a full URL; otherwise it is placed under the
		// CDN: typeStream "movie" and "My Film.m3u8" give URL_STREAM_CDN +
		// "/hls/movie/My%20Film.m3u8". Spaces become %20 in both cases.
		if (media.getAV_PlaylistName().getFileName().contains("://")) {
			streamObj.setStreamURL(media.getAV_PlaylistName().getFileName().replaceAll(" ", "%20"));
		} else {
			streamObj.setStreamURL(ServiceUrl.URL_STREAM_CDN + "/hls/" + typeStream + "/" + media.getAV_PlaylistName().getFileName().replaceAll(" ", "%20"));
		}

		if (streamObj != null) {

			// The DRM delegate gets the content id before the fragment receives the start
			// position, URL and stream object.
			DRMHandler.getInstance().getDelegate()
					.setContentId(streamObj.getContentId());

			mVideoViewCompanionFragment.setCurrentPosition(positionVideo);
			mVideoViewCompanionFragment.setStreamUrl(streamObj.getStreamURL());
			mVideoViewCompanionFragment.setStream(streamObj);

		}
		enableWebVTT(true);
		// The flag was just set to true, so the text size is applied whenever the fragment exists.
		if (mIsUseWebVTT && mVideoViewCompanionFragment != null) {
			mVideoViewCompanionFragment.setWebVTTTextSize(14, 50);
		}
		// Init the timer
		if (swipeTimer != null) {
			// Cancelling any earlier timer leaves at most one pending 15-second task.
			swipeTimer.cancel();
		}
		swipeTimer = new Timer();
		// One-shot schedule: the task runs once after the delay and sets timer on the UI thread,
		// where finishPlayVideo also reads it.
		swipeTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											timer = 15;
										}
									});
								}
							},
				// what time period (15000 miliseconds, 15 seconds)
				15000);
	}

	/**
	 * Plays through a plain VideoView in rltVideoView rather than the DRM fragment. The overridden
	 * MediaController finishes the host activity on any key event, then passes the event on.
	 */
	private void loadCatchup() {
		rltVideoView = (RelativeLayout) findViewById(R.id.rltVideoView);
		videoView = (VideoView) findViewById(R.id.videoView);
		progressCatchup = (ProgressBar) findViewById(R.id.progressCatchup);
		rltVideoView.setVisibility(View.VISIBLE);
		MediaController mc = new MediaController(this){
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				((AppCompatActivity)getContext()).finish();
				return super.dispatchKeyEvent(event);
			}
		};

		videoView.setMediaController(mc);
		Uri video;
		// When the file name contains "://", a fixed URL built with ServiceUrl.host is played
		// instead; otherwise the same CDN path as in loadVideo is used.
		if (media.getAV_PlaylistName().getFileName().contains("://")) {
			video = Uri.parse(ServiceUrl.host("http://203.0.113.10/hls/4545780bfa790819/11/15/c3dace2e7cea9a569be18ad3985b95fd1d2e4f0c826262565330ecc751fe5b2d/c3VkaWNv_m.m3u8"));
		} else {
			video = Uri.parse(ServiceUrl.URL_STREAM_CDN + "/hls/" + typeStream + "/" + media.getAV_PlaylistName().getFileName().replaceAll(" ", "%20"));
		}

		// Any player error is logged with its what and extra codes, and an alert is shown that
		// finishes the activity; returning true marks the error as handled, so no completion
		// callback follows.
		MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int what, int extra) {
				NMPLog.d(
						TAG,
						"Received a video error event with what set to "
								+ what + " and extra set to " + extra);

				Utils.showAlertAndFinish(VodPlayerActivity.this,
						"B\u1ea1n kh\u00f4ng th\u1ec3 xem n\u1ed9i dung n\u00e0y. Vui l\u00f2ng li\u00ean h\u1ec7 v\u1edbi trung t\u00e2m 19000000 \u0111\u1ec3 \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3");

				return true;
			}
		};
		videoView.setMediaController(mc);
		videoView.setOnErrorListener(onErrorListener);
		videoView.setVideoURI(video);
		videoView.requestFocus();
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					// Playback starts only once the stream is prepared, and the progress bar is
					// hidden at that moment.
					public void onPrepared(MediaPlayer mp) {
						progressCatchup.setVisibility(View.GONE);
						videoView.start();

					}
				});

	}

	private void loadSpotX() {

	}
}

/*
 * Plays a channel's DRM-protected stream next to a programme guide and a day-by-day calendar
 * strip. onCreate reads either a Channel parcel or plain name, DRM id and stream extras, starts
 * playback through VideoViewCompanionFragment after the DRM handler is initialized, builds the
 * calendar, and loads one day of programmes through ProgrammesApi. Clicking a calendar day reloads
 * the guide for that day. Clicking a programme sets a reminder, plays catch-up, or goes back to
 * live, using HLS URLs built from url and the channel id. arEPG, epgAdapter, indexList and percent
 * are shared by both guide loaders and the row click listener, and channels flagged in their
 * metadata also watch two Firebase nodes.
 */
package com.norsato.epg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.parse.ParseUser;
import com.norsato.epg.adapter.CalendarRecylerViewAdapter;
import com.norsato.epg.adapter.EPGChannelEventsAdapter;
import com.norsato.epg.model.Channel;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Program;
import com.norsato.epg.model.ProgrammesListener;
import com.norsato.epg.playback.VideoViewCompanionFragment;
import com.norsato.epg.receiver.NetworkStatusReceiver;
import com.norsato.epg.rest.ProgrammesApi;
import com.norsato.epg.utils.Const;
import com.norsato.epg.utils.InitializeHelper;
import com.norsato.epg.utils.MyExceptionHandler;
import com.norsato.epg.utils.ServiceUrl;
import com.norsato.epg.utils.StreamObject;
import com.norsato.epg.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.android.sdk.refapp.pak.DRMHandler;
import dorsafen.android.sdk.refapp.pak.DRMHandlerError;
import dorsafen.android.sdk.refapp.pak.DRMHandlerListener;
import dorsafen.android.sdk.refapp.pak.DRMHandlerRequest;
import dorsafen.android.sdk.refapp.pak.DRMHandlerResponse;
import dorsafen.android.sdk.refapp.pak.DRMLicense;
import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles btnRetry directly and treats every other clicked view as a calendar item whose
 * tag is its RecyclerView.ViewHolder.
 */
public class ChannelPlayerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChannelPlayerActivity";

    private RelativeLayout rltChannelPlayer;
    private ViewFlipper viewFlipper;
    private ProgressBar epgEventProgressBar;
    private Button btnRetry;

    private ListView lvChannelLive;
    private RelativeLayout llSurface;
    private LinearLayout llView;
    private RelativeLayout rltEPG;
    private NMPVideoView videoView;

    /**
     * Rows for the SimpleAdapter filled by apiGetChannelEvents, each map keyed by start_epoch
     * (already formatted as text), title and description; rows are only appended here, never
     * removed.
     */
    private ArrayList<HashMap<String, String>> arEPGEvents = new ArrayList<HashMap<String, String>>();
    /**
     * Programmes last loaded into the guide; EPGEventClickListener indexes it by clicked row
     * position, so it must stay in step with the list handed to epgAdapter.
     */
    private ArrayList<Program> arEPG = new ArrayList<>();
    /**
     * indexList is the row of the programme on air, with 0 also meaning none was found; percent is
     * how much of that programme has elapsed. Both are passed to EPGChannelEventsAdapter.
     */
    int percent, indexList = 0;
    private EPGChannelEventsAdapter epgAdapter;
    private RelativeLayout.LayoutParams paramsNotFullscreen;
    private int orientation;

    private String url;
    ProgressBar progressBar;
    Intent intent;
    private Channel channel;

    private boolean landscape = false;
    private VideoViewCompanionFragment mVideoViewCompanionFragment = null;
    /**
     * Wall-clock milliseconds when playback setup began, read by onBackPressed for the
     * viewing-duration event; it stays 0 when the activity opened offline.
     */
    private long currentStartTime = 0;
    /**
     * Start, in epoch seconds, of the programme onCreate's load found on air; setStartOver does
     * nothing while it is 0.
     */
    private long startTime = 0;
    /**
     * Set from the finger key of the channel's private metadata JSON; when true, initVideoView
     * calls checkFingerPrint.
     */
    private boolean isFingerPrint = false;

    /* Database reference */
    private DatabaseReference mBanListRef;
    /**
     * References and listeners are kept in fields so onBackPressed can detach the listeners; they
     * stay null unless checkFingerPrint ran.
     */
    private ValueEventListener mBanListListener;

    private DatabaseReference mFingerPrintRef;
    private ValueEventListener mFingerPrintListenter;

    // Calendar
    private TextView tvError;
    private RecyclerView calendarView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Days in the calendar strip, built by getListDate; a clicked item's layout position indexes
     * this list.
     */
    private ArrayList<Date> mListDays;
    private CalendarRecylerViewAdapter calendarAdapter;
    /**
     * Optional day from the date extra; it picks the calendar's highlighted day and the day whose
     * guide onCreate loads.
     */
    private Date inputDate;

    /**
     * Used as the content id of the stream and of the DRM delegate in initVideoView.
     */
    private String drmId;

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes the activity, but the cleanup below still runs
        // within this same call.
        super.onBackPressed();
        // Duration runs from currentStartTime to now, so an activity opened offline (start 0)
        // always reports the longest bucket.
        getDurationToTrackEvent(currentStartTime, System.currentTimeMillis());
        if (mVideoViewCompanionFragment != null) {
            mVideoViewCompanionFragment.stopVideoView();
        }
        // Detaching stops Firebase callbacks from driving the player or logging the user out after
        // leaving.
        if (mFingerPrintRef != null) {
            mFingerPrintRef.removeEventListener(mFingerPrintListenter);
        }
        if (mBanListRef != null) {
            mBanListRef.removeEventListener(mBanListListener);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"InflateParams", "InlinedApi", "NewApi", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orientation has to be known before getListDate picks the calendar scroll offset.
        setupOrientation();
        // FLAG_SECURE blocks screenshots and display on non-secure screens for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_channel_player);
        // Replaces the default uncaught-exception handler for every thread in the process, not
        // only this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        intent = getIntent();
        channel = getIntent().getParcelableExtra("channel");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (channel != null) {
            setTitle(channel.getTitle());
            // A non-empty url extra takes priority over the channel's own network location.
            if (getIntent().getStringExtra("url") != null && !getIntent().getStringExtra("url").equals("")) {
                url = getIntent().getStringExtra("url");
            } else {
                url = channel.getNetworkLocation();
            }

            // getExtras() is assumed non-null here, which holds whenever the channel parcel was
            // supplied.
            if (getIntent().getExtras().get("date") != null) {
                inputDate = (Date) getIntent().getExtras().get("date");
            }

            EPGLog.v("url", url);

            drmId = channel.getDrmId();

            // For example {"finger":1} enables fingerprint checks and {"finger":0} does not; a
            // missing key or bad JSON throws JSONException, which is caught and leaves
            // isFingerPrint false.
            String PrivateMetadata = channel.getPrivateMetadata();
            if (PrivateMetadata != null) {
                try {
                    JSONObject obj = new JSONObject(PrivateMetadata);
                    int finger = obj.getInt("finger");
                    if (finger == 1) {
                        isFingerPrint = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a Channel parcel, title, DRM id and stream come from plain extras; channel
            // stays null, so the programme request below is skipped.
            setTitle(intent.getStringExtra(Const.TAG_NAME));
            drmId = intent.getStringExtra(Const.TAG_DRMID);
            url = intent.getStringExtra(Const.TAG_STREAM);
        }

        // setupView must come before the flipper, list and progress views are used below or in any
        // callback.
        setupView();

        // Child 1 is the offline page with the retry button and child 0 the player and guide.
        if (!NetworkStatusReceiver.isConnected(this)) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
            // Start Analytic
            currentStartTime = System.currentTimeMillis();

            // Formatting and then reparsing in the same GMT+7 zone keeps the instant but drops
            // milliseconds, e.g. 12:34:56.789 becomes 12:34:56.000.
            SimpleDateFormat sdfSource = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            sdfSource.setTimeZone(TimeZone.getTimeZone("GMT+7"));

            // Check cellular phone
            String stringCellular = Utils.checkCellular(this);

            // "cellularOFF" shows the alert and plays nothing; "cellularON" and any other result
            // both play, but only when url contains "://". getListDate runs in all three cases.
            if (stringCellular.equals("cellularOFF")) {
                Utils.showAlertAndFinish(this, getString(R.string.cellular_alert));

            } else if (stringCellular.equals("cellularON")) {
                if (url.contains("://")) {
                    initVideoView(url);
                }

            } else {
                if (url.contains("://")) {
                    initVideoView(url);
                }
            }

            getListDate();

            try {

                Date currentDate;
                if (inputDate != null) {
                    currentDate = sdfSource.parse(sdfSource.format(inputDate));
                } else {
                    currentDate = sdfSource.parse(sdfSource.format(new Date()));
                }
                Date startOfCurrent = Utils.getStartOfDay(currentDate);
                // Both day bounds are converted to Unix time and narrowed to int; note that the
                // end bound is passed to getProgrammes before the start bound.
                int startTime = (int) Utils.convertDateToUnixTime(startOfCurrent);

                Date endOfCurrent = Utils.getEndOfDay(currentDate);
                int endTime = (int) Utils.convertDateToUnixTime(endOfCurrent);

                if (channel != null) {
                    ProgrammesApi.getProgrammes(channel, String.valueOf(endTime), String.valueOf(startTime), new ProgrammesListener() {
                        @Override
                        public void onProgrammesStart() {
                            epgEventProgressBar.setVisibility(View.VISIBLE);
                            tvError.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgrammesSuccess(List<Program> events) {
                            epgEventProgressBar.setVisibility(View.GONE);
                            indexList = 0;
                            long unixTime = System.currentTimeMillis() / 1000L;

                            // With a startTime extra, the first row whose start equals it is
                            // chosen and the loop stops. Otherwise the row whose [start, end]
                            // contains now is chosen. Because 0 doubles as not found, a live row 0
                            // leaves later rows eligible: if now equals row 0's end and row 1's
                            // start, row 1 wins.
                            for (int i = 0; i < events.size(); i++) {
                                Program programLive = events.get(i);
                                if (indexList == 0 ) {
                                    if (getIntent().getLongExtra("startTime",0) != 0 ) {
                                        if (getIntent().getLongExtra("startTime",0) == programLive.getPeriod().getStart()) {
                                            indexList = i;
                                            break;
                                        }
                                    } else {
                                        if (unixTime >= Long.valueOf(programLive.getPeriod().getStart()) && unixTime <= Long.valueOf(programLive.getPeriod().getEnd())) {
                                            indexList = i;
                                            // Qualified with the class name because the local int
                                            // startTime above shadows the field.
                                            ChannelPlayerActivity.this.startTime = programLive.getPeriod().getStart();
                                            // Example: start 1000, end 4600, now 2800 gives 1800 *
                                            // 100 / 3600 = 50 percent.
                                            percent = (int) ((unixTime - Long.valueOf(programLive.getPeriod().getStart()))* 100 / (Long.valueOf(programLive.getPeriod().getEnd()) - Long.valueOf(programLive.getPeriod().getStart())));
                                        }
                                    }
                                }
                            }

                            // The cast requires ProgrammesApi to deliver an ArrayList.
                            epgAdapter = new EPGChannelEventsAdapter(ChannelPlayerActivity.this, (ArrayList<Program>) events, channel, indexList, percent);
                            if (indexList != 0) {
                                epgAdapter.setSelectedIndex(indexList);
                            }

                            lvChannelLive.setAdapter(epgAdapter);
                            // Scrolls the guide so the chosen programme is visible, or the first
                            // row when none matched.
                            lvChannelLive.setSelection(indexList);
                            // arEPG is replaced so row clicks map onto exactly these programmes.
                            arEPG = (ArrayList<Program>) events;
                        }

                        @Override
                        public void onProgrammesError(String error) {
                            epgEventProgressBar.setVisibility(View.GONE);
                            tvError.setVisibility(View.VISIBLE);
                        }
                    },this);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Setup orientation
    private int setupOrientation() {
        // The value is Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2), which
        // switchLayout and getListDate compare against.
        orientation = this.getResources().getConfiguration().orientation;
        return orientation;
    }

    public void setupView() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);

        epgEventProgressBar = (ProgressBar) findViewById(R.id.listEPG_progress);
        tvError = (TextView) findViewById(R.id.tvError);

        calendarView = (RecyclerView) findViewById(R.id.calendar_recycler_view);
        // Horizontal, not reversed: the calendar scrolls sideways with days in list order.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        calendarView.setLayoutManager(mLayoutManager);
        calendarView.setHasFixedSize(true);

        videoView = (NMPVideoView) findViewById(R.id.nmpVideoView);

        lvChannelLive = (ListView) findViewById(R.id.lv_channel_live);
        // The listener ignores clicks unless the list's adapter is epgAdapter.
        lvChannelLive.setOnItemClickListener(new EPGEventClickListener());
        llView = (LinearLayout) findViewById(R.id.llView);
        rltEPG = (RelativeLayout) findViewById(R.id.rltEPG);
        llSurface = (RelativeLayout) findViewById(R.id.llSurface);
        rltChannelPlayer = (RelativeLayout) findViewById(R.id.rltChannelPlayer);

    }

    private void initVideoView(String url) {
        // The DRM handler is created and initialized before the stream's content id reaches its
        // delegate below.
        InitializeHelper.createDrmHandler("", drmHandlerListener, getApplicationContext()); //Init DRM handler
        DRMHandlerRequest _xRequest = new DRMHandlerRequest();
        _xRequest.setPersistLicense(true);
        _xRequest.setClientPrivateData(""); //default value
        DRMHandler.getInstance().initialize(ChannelPlayerActivity.this, _xRequest, drmHandlerResponse);

        //We want to find back the fragment mVideoViewCompanionFragment
        mVideoViewCompanionFragment = (VideoViewCompanionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_videoview);
        mVideoViewCompanionFragment.setVideoViewManagerListener(mVideoViewCompanionListener);
        mVideoViewCompanionFragment.setVODhideFullscreen(false);

        if (isFingerPrint) {
            checkFingerPrint();
        }

        StreamObject streamObj = new StreamObject();
        streamObj.setContentId(drmId);
        streamObj.setEncrypted(true);
        streamObj.setStreamURL(url);

        if (null != streamObj) {
            // The DRM delegate receives drmId as content id before the fragment gets the URL and
            // stream object.
            DRMHandler.getInstance().getDelegate().setContentId(streamObj.getContentId());
            mVideoViewCompanionFragment.setStreamUrl(streamObj.getStreamURL());
            mVideoViewCompanionFragment.setStream(streamObj);
        }
    }

    // Listener
    private DRMHandlerListener drmHandlerListener = new DRMHandlerListener() {
        @Override
        public void licenseAcquisitionNeeded(DRMHandlerRequest xRequest) {
            // The delegate acquires the license and reports back through drmHandlerResponse, the
            // same callbacks used for initialize.
            DRMHandler.getInstance().getDelegate().acquireLicense(ChannelPlayerActivity.this, xRequest,
                    drmHandlerResponse);
        }
    };

    private DRMHandlerResponse drmHandlerResponse = new DRMHandlerResponse() {
        @Override
        public void setPrivateData(String xPrivateData) {

        }

        @Override
        public void licenseAdded(DRMLicense xLicense) {
        }

        @Override
        public void licenseRemoved(DRMLicense xLicense) {

        }

        @Override
        public void finished() {

        }

        @Override
        public void finishedWithError(DRMHandlerError xError) {
            // Shows a toast and then calls finished(), which does nothing in this class.
            Toast.makeText(getApplicationContext(), "initialize failed", Toast.LENGTH_SHORT).show();
            finished();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onStop() {
        super.onStop();
        // true lets requests that are already running be interrupted, not only queued ones.
        EPGApplication.getAsyncHttpClient().cancelAllRequests(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        if (mVideoViewCompanionFragment != null) {
            // The fragment gets the new display width so the player can resize after rotation.
            mVideoViewCompanionFragment.width = displaymetrics.widthPixels;
        }

        // Landscape lays the surface and guide side by side with weights 0.8 and 1.2; portrait
        // stacks them with 1.2 and 0.8. switchLayout restores the same surface weights.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            llView.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams paramsSurfaceInit = (LinearLayout.LayoutParams) llSurface.getLayoutParams();
            paramsSurfaceInit.weight = 0.8f;
            llSurface.setLayoutParams(paramsSurfaceInit);

            LinearLayout.LayoutParams paramsEpgInit = (LinearLayout.LayoutParams) rltEPG.getLayoutParams();
            paramsEpgInit.weight = 1.2f;
            rltEPG.setLayoutParams(paramsEpgInit);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
            llView.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llSurface.getLayoutParams();
            params.weight = 1.2f;
            llSurface.setLayoutParams(params);

            LinearLayout.LayoutParams paramsThis = (LinearLayout.LayoutParams) rltEPG.getLayoutParams();
            paramsThis.weight = 0.8f;
            rltEPG.setLayoutParams(paramsThis);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void apiGetChannelEvents(String channelId) {
        // Current time in seconds, captured once and compared with every event's epochs.
        final long time = System.currentTimeMillis() / 1000L;

        // The response is a JSON array of objects, each holding an epg_events array with
        // start_epoch, finish_epoch, title and description. A missing key throws JSONException,
        // which is caught: rows added so far remain in arEPGEvents, but the list is not updated.
        EPGApplication.getAsyncHttpClient().get(ServiceUrl.GetListEventsChannel + channelId + "/0", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                super.onSuccess(statusCode, headers, response);
                try {
                    for (int i = 0; i < response.length(); ++i) {
                        JSONObject jsonObjChannelEvent = response.getJSONObject(i);
                        JSONArray jsonArrayEPGEvents = jsonObjChannelEvent.getJSONArray("epg_events");

                        for (int j = 0; j < jsonArrayEPGEvents.length(); ++j) {
                            JSONObject jsonObjEPGEvent = jsonArrayEPGEvents.getJSONObject(j);
                            long epgEventStartEpoch = jsonObjEPGEvent.getLong("start_epoch");
                            long epgEventFinishEpoch = jsonObjEPGEvent.getLong("finish_epoch");
                            String epgEventTitle = jsonObjEPGEvent.getString("title");
                            String epgEventDescription = jsonObjEPGEvent.getString("description");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("start_epoch", Utils.convertUnixTimeToDateTime(epgEventStartEpoch));
                            map.put("title", epgEventTitle);
                            map.put("description", epgEventDescription);

                            // Set index for the current event
                            if (indexList == 0 && time <= epgEventFinishEpoch) {
                                indexList = j;
                                percent = (int) ((time - epgEventStartEpoch) * 100 / (epgEventFinishEpoch - epgEventStartEpoch));
                            }

                            arEPGEvents.add(map);
                        }
                    }

                    // This SimpleAdapter is not epgAdapter, so EPGEventClickListener ignores
                    // clicks on these rows.
                    lvChannelLive.setAdapter(new SimpleAdapter(ChannelPlayerActivity.this, arEPGEvents, R.layout.epg_channel_events_item,
                            new String[] {"start_epoch", "title", "description"}, new int[] {R.id.tv_timestart_event, R.id.tv_title_event, R.id.tv_desc_event}));
                    lvChannelLive.setSelection(indexList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed request is only logged; the list keeps whatever it showed before.
                EPGLog.e("error", responseString);
            }
        });
    }

    private void switchLayout(final boolean xIsFullScreen) {
        NMPLog.v(TAG, "Enter with isFullScreen =" + xIsFullScreen);
        // On smartphones the method returns here, so only the guide visibility and title changes
        // from switchFullScreen take effect.
        boolean isSmartPhone = getResources().getBoolean(R.bool.isSmartphone);
        getResources().getBoolean(R.bool.isLandscape);

        if (isSmartPhone) {
            NMPLog.i(TAG, "Leave with smart phone");
            return;
        }
        if (null == llSurface) {
            NMPLog.e(TAG, "Leave with NULL layout , please check...");
            return;
        }
        LinearLayout.LayoutParams params = null;
        // In full screen the surface uses MATCH_PARENT with weight 0, and the caller hides rltEPG
        // so the surface fills the row.
        if (xIsFullScreen) {
            EPGLog.v("full", "full");
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        } else {
            EPGLog.v("not full", "not full");
            // 1 is Configuration.ORIENTATION_PORTRAIT, so portrait gets weight 1.2 and landscape
            // 0.8, the same as onConfigurationChanged.
            if (orientation == 1) {
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.2f);
            } else {
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
            }

        }

        if (null != params) {
            llSurface.setLayoutParams(params);
        }
        NMPLog.v(TAG, "Leave ");
    }

    @SuppressLint("InlinedApi")
    public void hideTitle() {
        try {
            ((View) findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
        } catch (Exception e) {

        }
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        rltChannelPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getSupportActionBar().hide();
    }

    @SuppressLint("InlinedApi")
    public void showTitle() {

        try {
            ((View) findViewById(android.R.id.title).getParent()).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
        getSupportActionBar().show();
    }

    @SuppressLint("SimpleDateFormat")
    private void getListDate() {
        mListDays = new ArrayList<>();
        // A day-only pattern, so the format and parse round trip truncates now to midnight GMT+7
        // of the current day.
        SimpleDateFormat sdfSource = new SimpleDateFormat("dd/MM/yyyy");
        sdfSource.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        int indexToday = 0;
        try {
            Date currentDate = sdfSource.parse(sdfSource.format(new Date()));
            GregorianCalendar calendarIndexEPG = new GregorianCalendar();
            calendarIndexEPG.setTime(currentDate);
            // Going back 8 days and then forward 15 ends at today plus 7.
            calendarIndexEPG.add(Calendar.DATE, -8);
            Date pastDate = calendarIndexEPG.getTime();
            calendarIndexEPG.add(Calendar.DATE, 15);
            Date futureDate = calendarIndexEPG.getTime();
            Date newDate = pastDate;
            // Each pass compares newDate before advancing it and adding it, so list index = i and
            // i starts at -1. The list holds today-7 through today+7 (15 days) and today lands at
            // index 7. inputDate matches only if it equals one of these midnights exactly;
            // otherwise indexToday stays 0.
            for (int i = -1; !newDate.equals(futureDate); ++i) {

                if (inputDate != null) {
                    if (newDate.equals(inputDate)) {
                        indexToday = i;
                    }
                } else {
                    if (newDate.equals(currentDate)) {
                        indexToday = i;
                    }
                }

                calendarIndexEPG.setTime(newDate);
                calendarIndexEPG.add(Calendar.DATE, 1);
                newDate = calendarIndexEPG.getTime();
                mListDays.add(newDate);


            }
            // The adapter receives the highlighted index and this activity, whose onClick handles
            // day taps.
            calendarAdapter = new CalendarRecylerViewAdapter(this, mListDays, indexToday, this);
            calendarView.setAdapter(calendarAdapter);

            // calendar_width is converted from pixels to dp by dividing by density, then back to
            // pixels below for the offset.
            int calendarWidth = (int) (getResources().getDimension(R.dimen.calendar_width) / getResources().getDisplayMetrics().density);
            int scrollPosition;
            // The offset puts the day's item at the screen centre in portrait (half the screen
            // width minus half the item) and at a fifth of the width in landscape.
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                scrollPosition = Utils.getScreenDimensions(this).x / 2 - (int) Utils.convertDpToPixel(calendarWidth / 2, this);
            } else {
                scrollPosition = Utils.getScreenDimensions(this).x / 5 - (int) Utils.convertDpToPixel(calendarWidth / 2, this);
            }
            mLayoutManager.scrollToPositionWithOffset(indexToday, scrollPosition);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private class EPGEventClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
            // Rows from apiGetChannelEvents have no Program behind them, so clicks are only
            // handled while epgAdapter is shown.
            if (adapterView.getAdapter() != epgAdapter) {
                return;
            }
            final long startTime = arEPG.get(position).getPeriod().getStart();
            final long stopTime = arEPG.get(position).getPeriod().getEnd();
            final boolean isCatchup = arEPG.get(position).getIsCatchUp();

            long unixTime = System.currentTimeMillis() / 1000L;
            // The editor is used only by the reminder branch, where Utils.setAlarm stores the
            // alarm.
            SharedPreferences pref = getSharedPreferences(Const.MYALARM, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            ImageView ivCatchup = (ImageView) view.findViewById(R.id.ivCatchup);
            // url is cut at the index held in the third entry Utils.getCharPosition returns for
            // '/', so url must yield at least three entries.
            ArrayList<Integer> arr= Utils.getCharPosition(url, '/');
            // Future programs set a reminder and show an alert. Finished ones play only when
            // flagged as catch-up. The running one plays url.
            if (startTime > unixTime) {
                Utils.setAlarm(ChannelPlayerActivity.this, editor, channel, startTime);
                Utils.showAlert(ChannelPlayerActivity.this, getString(R.string.alert_alarm));
            } else if (stopTime < unixTime) {
                if (isCatchup) {
                    // Example: startTime 1000 and stopTime 4600 give prefix + "/hls/dvr/" +
                    // channel id + "/index-timeshifting.m3u8?startTime=1000&stopTime=4600".
                    String urlTimeShifting = url.substring(0, arr.get(2)) + "/hls/dvr/" + channel.getId() + "/index-timeshifting.m3u8" + "?startTime=" + String.valueOf(startTime) + "&stopTime=" + String.valueOf(stopTime);
                    EPGLog.v("catchup url", urlTimeShifting);
                    mVideoViewCompanionFragment.setVideoURI(urlTimeShifting);
                    epgAdapter.setSelectedIndex(position);
                    epgAdapter.notifyDataSetChanged();
                } else {
                    Utils.showAlert(ChannelPlayerActivity.this, getString(R.string.epg_piracy));
                }

            } else {
                // urllive is only logged; playback switches back to the original url.
                String urllive = url.substring(0, arr.get(2)) + "/hls/dvr/" + channel.getId() + "/index-timeshifting.m3u8";
                EPGLog.v("url live", urllive);
                mVideoViewCompanionFragment.setVideoURI(url);
                epgAdapter.setSelectedIndex(position);
                epgAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getDurationToTrackEvent(long currentStartTime, long currentStopTime) {
        // Whole minutes, truncated: 299999 ms is 4 and falls in "< 5 min", exactly 5 minutes falls
        // in "< 30 min", and 30 or more falls in "> 30 min".
        long duration = (currentStopTime - currentStartTime) / 1000 / 60;

        if (duration < 5) {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                    Const.ACTION_DURATION, "< 5 min");
        } else if (duration < 30) {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                    Const.ACTION_DURATION, "< 30 min");
        } else {
            EPGApplication.getInstance().trackEvent(Const.CATEGORY_BTVEVENT,
                    Const.ACTION_DURATION, "> 30 min");
        }
    }

    /**
     * The fragment calls this on full-screen changes; the layout weights are set first, then the
     * guide and title are hidden or shown.
     */
    private VideoViewCompanionFragment.VideoViewCompanionListener mVideoViewCompanionListener = new VideoViewCompanionFragment.VideoViewCompanionListener() {
        @Override
        public void switchFullScreen(boolean xIsFullScreen) {
            // Fullscreen or not ?
            switchLayout(xIsFullScreen);
            if (xIsFullScreen) {
                rltEPG.setVisibility(View.GONE);
                hideTitle();
            } else {
                rltEPG.setVisibility(View.VISIBLE);
                showTitle();
            }
        }
    };

    public void setStartOver() {
        // Only works after onCreate's load found an on-air programme without a startTime extra;
        // the calendar loader never sets startTime.
        if (startTime != 0) {
            ArrayList<Integer> arr= Utils.getCharPosition(url, '/');
            // Unlike catch-up, only startTime is appended, e.g.
            // "...index-timeshifting.m3u8?startTime=1000".
            String urlStartOver = url.substring(0, arr.get(2)) + "/hls/dvr/" + channel.getId() + "/index-timeshifting.m3u8" + "?startTime=" + String.valueOf(startTime);
            mVideoViewCompanionFragment.setVideoURI(urlStartOver);
            mVideoViewCompanionFragment.setCurrentPosition(-1);
        }
    }

    private void checkFingerPrint() {
        // Node
        mFingerPrintRef = FirebaseDatabase.getInstance().getReference("data/fingerprinting");
        mBanListRef = FirebaseDatabase.getInstance().getReference("data/banlist");
        // Event
        mFingerPrintListenter = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Exactly "on" turns fingerprinting on; any other string turns it off.
                String fingerPrint = dataSnapshot.getValue(String.class);
                EPGLog.v("fingerprint", fingerPrint);
                if (fingerPrint.equals("on")) {
                    mVideoViewCompanionFragment.setFingerPrint();
                } else {
                    mVideoViewCompanionFragment.unsetFingerPrint();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                EPGLog.w("fingerprint", "Failed to read value.", databaseError.toException());
            }
        };
        // addValueEventListener delivers the current value first and then every change, until
        // removed in onBackPressed.
        mFingerPrintRef.addValueEventListener(mFingerPrintListenter);

        mBanListListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // deviceId is read as a Long and turned into text; a child with no deviceId gives
                // the string "null".
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    String deviceId = String.valueOf(ds.child("deviceId").getValue(Long.class));
                    if (EPGApplication.mpId.equals(deviceId)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelPlayerActivity.this).
                                setTitle("Thông báo").
                                setMessage("Bạn đã vi phạm bản quyền! Nếu tái phạm sẽ bị xử lý hình sự!").
                                setNegativeButton("OK", null).
                                setIcon(android.R.drawable.ic_dialog_alert);
                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        // The Timer runs its task on its own thread after 5000 ms, so the
                        // dismissal and logout are posted back to the UI thread.
                        Timer t = new Timer();
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        logoutAccount();
                                    }
                                });


                            }
                        },5000);
                        // Stops at the first match, so only one dialog and one logout are
                        // scheduled per data change.
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        mBanListRef.addValueEventListener(mBanListListener);
    }

    private void logoutAccount() {
        // Set the token null value
        EPGApplication.token = null;
        // Clears the in-memory session values held as static fields.
        EPGApplication.tokenAPI = null;
        EPGApplication.accountUID = null;
        EPGApplication.userUID = null;
        EPGApplication.avatarFacebook = null;

        SharedPreferences pref = getSharedPreferences(Const.SIGNON, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // putString with null removes each key; commit writes synchronously before the UI is
        // reset.
        editor.putString(Const.ACCOUNTUID, null);
        editor.putString(Const.USERUID, null);
        editor.putString(Const.ACCOUNTNAME, null);
        editor.putString(Const.PASSWORD, null);
        editor.putString(Const.TOKEN, null);
        editor.putString(Const.TOKENAPI, null);
        editor.putString(Const.AVATAR, null);
        editor.commit();

        EPGApplication.ratingValue = "122";

        // Logout parse
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // Signs out of Parse only when a user is cached.
            ParseUser.logOut();
        }
        // These static views belong to MainActivityNavigationView and must already exist.
        MainActivityNavigationView.llFacebookInfo.setVisibility(View.GONE);
        MainActivityNavigationView.llLogin.setVisibility(View.VISIBLE);
        MainActivityNavigationView.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
        MainActivityNavigationView.navAdapter.notifyDataSetChanged();

        // Closes the player through onBackPressed, which also records the duration and detaches
        // the Firebase listeners.
        onBackPressed();
    }
    
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        // btnRetry shares this listener but has no ViewHolder tag, so it is handled first.
        switch (v.getId()) {
            case R.id.btnRetry:
                // Retry repeats onCreate's checks, but the guide comes from apiGetChannelEvents
                // using the TAG_TEXTID extra instead of ProgrammesApi.
                if (!NetworkStatusReceiver.isConnected(this)) {
                    viewFlipper.setDisplayedChild(1);
                } else {
                    viewFlipper.setDisplayedChild(0);
                    if (Utils.checkCellular(this).equals("cellularOFF")) {
                        Utils.showAlertAndFinish(this, getString(R.string.cellular_alert));
                    } else if (url.contains("://")) {
                        initVideoView(url);
                    }
                    getListDate();
                    apiGetChannelEvents(intent.getStringExtra(Const.TAG_TEXTID));
                }
                return;
        }
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
        // The layout position indexes mListDays because the calendar adapter was built from that
        // list.
        int position = viewHolder.getLayoutPosition();
        calendarAdapter.setSelectedIndex(position);
        calendarAdapter.notifyDataSetChanged();

        SimpleDateFormat sdfSource = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdfSource.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        try {
            // Same GMT+7 format and parse round trip as onCreate, applied to the tapped day.
            Date currentDate = sdfSource.parse(sdfSource.format(mListDays.get(position)));
            Date startOfCurrent = Utils.getStartOfDay(currentDate);
            int startTime = (int) Utils.convertDateToUnixTime(startOfCurrent);

            Date endOfCurrent = Utils.getEndOfDay(currentDate);
            int endTime = (int) Utils.convertDateToUnixTime(endOfCurrent);

            if (channel != null) {
                // Unlike onCreate's loader, this one ignores the startTime extra, does not break
                // on a match, and leaves the startTime field unchanged.
                ProgrammesApi.getProgrammes(channel, String.valueOf(endTime), String.valueOf(startTime), new ProgrammesListener() {

                    @Override
                    public void onProgrammesSuccess(List<Program> events) {
                        epgEventProgressBar.setVisibility(View.GONE);
                        indexList = 0;
                        long unixTime = System.currentTimeMillis() / 1000L;

                        for (int i = 0; i < events.size(); i++) {
                            Program programLive = events.get(i);
                            Long starTime = programLive.getPeriod().getStart();
                            Long endTime = programLive.getPeriod().getEnd();
                            // The same on-air test as onCreate; for a past or future day no row
                            // matches and indexList stays 0.
                            if (indexList == 0 && unixTime >= starTime && unixTime <= endTime) {
                                indexList = i;
                                percent = (int) ((unixTime - starTime) * 100 / (endTime - starTime));
                            }
                        }
                        arEPG = (ArrayList<Program>) events;
                        epgAdapter = new EPGChannelEventsAdapter(ChannelPlayerActivity.this, arEPG, channel, indexList, percent);
                        if (indexList != 0) {
                            epgAdapter.setSelectedIndex(indexList);
                        }

                        lvChannelLive.setAdapter(epgAdapter);
                        lvChannelLive.setSelection(indexList);

                    }

                    @Override
                    public void onProgrammesStart() {
                        // Clears arEPG, the list last handed to epgAdapter, and notifies it, so
                        // the old day's rows disappear while the new day loads.
                        arEPG.clear();
                        if (epgAdapter != null) {
                            epgAdapter.notifyDataSetChanged();
                        }
                        epgEventProgressBar.setVisibility(View.VISIBLE);
                        tvError.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgrammesError(String error) {
                        epgEventProgressBar.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                    }
                },this);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Manages offline downloads of HLS and MP4 media. Public methods check each request on the calling
 * thread and post a message to a background handler thread, where DownloadHandler runs every step,
 * while the Downloader callbacks post the next step back to it. Preparation fetches the master URL
 * (or probes the MP4), then each media playlist in turn, saving files under <root>/<uuid> and rows
 * through DownloadDBHandler; waiting downloads are prepared from the head of mPreparingQueue. A
 * started download fetches HLS segments one at a time, interleaving tracks by segment index, or
 * fetches 256000-byte ranges for MP4, writing each to disk and persisting counters so resume can
 * continue from the stored count. mDownloadState gates start, pause and resume, and every listener
 * callback is posted through mHandler to the thread that built the manager.
 */
package dorsafen.nmp.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dorsafen.nmp.sdk.DevicePermissions;
import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.download.Playlist.MediaTrack;
import dorsafen.nmp.sdk.download.Playlist.VideoInf;

/**
 * One download runs at a time: mCurDownload and the track, segment and timing fields below
 * describe it, and start, resume and the last-segment path reset them.
 */
public class DownloadManagerImp {

    /**
     * TAG used for logging.
     */
    public static final String TAG = "DownloadManagerImp";

    /**
     * Sizes of segment used in MP4 download.
     */
    private static final int MP4_SEGMENT_SIZE = 256000;

    /**
     * The download state is idle.
     */
    private static final int DOWNLOAD_IDLE = 0;

    /**
     * The download state is running.
     */
    private static final int DOWNLOAD_RUNNING = 1;

    /**
     * The download state is pausing, because user call pause.
     */
    private static final int DOWNLOAD_PAUSING = 2;

    /**
     * The download state is removing.
     */
    private static final int DOWNLOAD_REMOVING = 3;

    private static final int VERSION_CODE_M = 23;

    /**
     * Message codes handled by DownloadHandler; each only has to be distinct, and
     * MESSAGE_UP_PROGRESS depends on falling through into the MESSAGE_IN_PROGRESS case rather than
     * on its value.
     */
    private static final int MESSAGE_QUIT = 0;

    private static final int MESSAGE_REMOVE = 1;

    private static final int MESSAGE_PREPARE = 16;

    private static final int MESSAGE_ADDED = 17;

    private static final int MESSAGE_PREPARING = 18;

    private static final int MESSAGE_PREPARED = 19;

    private static final int MESSAGE_PREPARE_FAIL = 25;

    private static final int MESSAGE_START = 32;

    private static final int MESSAGE_UP_PROGRESS = 33;

    private static final int MESSAGE_IN_PROGRESS = 34;

    private static final int MESSAGE_PAUSE = 37;

    private static final int MESSAGE_RESUME = 38;

    private static final int MESSAGE_REFRESHING = 39;

    private static final int MESSAGE_FAIL = 41;

    private static final int MESSAGE_SUCCESS = 48;

    /**
     * Persists downloads and their per-track segment lists; it is opened in the constructor or
     * init and closed when the handler thread handles MESSAGE_QUIT.
     */
    private DownloadDBHandler mDownloadDBHandler = null;

    private Context mContext;

    /**
     * Root set by setStorage; each download lives in <root>/<uuid>, and registerDownload,
     * startDownload and resumeDownload refuse to run while it is null.
     */
    private String mStorageRoot = null;

    /**
     * Registered callbacks; register, unregister and the notification runnables lock the list
     * itself, since registration happens on caller threads while notifications run on the thread
     * behind mHandler.
     */
    private ArrayList<IDownloadListener> mListeners = new ArrayList<IDownloadListener>();

    /**
     * Fetches master and media playlists, asynchronously through start during preparation and
     * synchronously through startSync during a refresh.
     */
    private Downloader mPlaylistDownloader = null;

    /**
     * Fetches HLS segments and MP4 byte ranges; its replies arrive at
     * mOnSegmentDownloadedListener.
     */
    private Downloader mSegmentDownloader = null;

    private HandlerThread mHandlerThread = null;

    private DownloadHandler mDownloadHandler = null;

    /**
     * Downloads waiting for preparation, in arrival order; the head is prepared next, and a
     * download leaves the queue only when MESSAGE_PREPARED or MESSAGE_PREPARE_FAIL is handled for
     * it.
     */
    private ArrayList<Download> mPreparingQueue = new ArrayList<Download>();

    /**
     * 0 while no preparation is in flight, 1 while one is; MESSAGE_PREPARE starts preparing
     * directly only at 0, otherwise the new download waits for prepareNext.
     */
    private int mPrepareState = 0;

    /**
     * Holds one of the DOWNLOAD_* values; public calls check it on the caller's thread so only one
     * download runs, and pause only moves it to DOWNLOAD_PAUSING so the segment callback stops at
     * the next segment boundary.
     */
    private int mDownloadState = 0;

    /**
     * The download being run, set by startDownload or resumeDownload; the segment callbacks update
     * its counters and state and write it back to the database after each segment.
     */
    private Download mCurDownload = null;

    /**
     * Index into mAsset.mMediasInfo of the chosen bitrate, whose counters receive the progress of
     * each completed segment index.
     */
    private int mSelectedBitrateIndex = 0;

    /**
     * Folder name of each track, by position; position i matches key i of mSegmentsMap, so both
     * are filled and cleared together.
     */
    private ArrayList<String> mSegmentsKeylist = new ArrayList<String>();

    /**
     * Track whose segment at mCurSegmentIndex is requested next.
     */
    private int mCurTrackIndex = 0;

    /**
     * Segment arrays loaded from the database per track; tracks may differ in length, which is why
     * track selection skips arrays too short for the current index.
     */
    private Map<Integer, Segment[]> mSegmentsMap = new HashMap<Integer, Segment[]>();

    /**
     * Segment index shared by all tracks: it advances only after every track that has a segment at
     * this index has stored it; for MP4 it counts 256000-byte chunks.
     */
    private int mCurSegmentIndex = 0;

    /**
     * Bytes stored since the last rate measurement; reset to 0 after each measurement.
     */
    private int mCurSegmentSize = 0;

    /**
     * Wall-clock time of the last rate measurement in milliseconds, used as the start of the next
     * interval.
     */
    private long mCurMillSecond;

    /**
     * Asset duration not yet covered by completed segment indices; resume rebuilds it by
     * subtracting the durations of segments already counted.
     */
    private int mRemainDuration;

    /**
     * Created on the constructing thread, so listener callbacks posted through it run on that
     * thread's looper rather than on the background thread.
     */
    private Handler mHandler = new Handler();

    //Set once a segment met 403 and the playlist was refreshed; a second 403 fails the download
    private boolean mDownloadSegmentAlreadyMeet403 = false;

    /**
     * Runs every step of preparation and download on the background looper, one message at a time,
     * so the order in which messages are posted is the order of the steps; msg.obj carries the
     * Download concerned, while MESSAGE_START and MESSAGE_RESUME work on mCurDownload.
     */
    public class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            NMPLog.i(TAG, "msg.what=" + msg.what);
            final Download tmpDownload = (Download) msg.obj;
            String curDownloadUrl;

            switch (msg.what) {

                // Stops the looper after this message and then closes the database; messages still
                // queued are not handled.
                case MESSAGE_QUIT: {
                    Looper.myLooper().quit();
                    mDownloadDBHandler.close();
                }
                break;

                case MESSAGE_REMOVE: {
                    // remove deletes the database rows, the download folder and the saved seekable
                    // range before listeners hear of the removal by UUID.
                    remove(tmpDownload);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadRemoved(tmpDownload.mUUID);
                                }
                            }
                        }
                    });

                    // if the download is stoped when preparing, try to prepare next download
                    if (tmpDownload.mState == DownloadState.STATE_PREPARING) {
                        // Preparation is marked busy before prepareNext, which sets it back to 0
                        // when the queue is empty.
                        mPrepareState = 1;
                        prepareNext();
                    }
                }
                break;

                case MESSAGE_PREPARE: {

                    // A URL is accepted only when it is non-null, passes Parser.isMediaUrl and
                    // parses as java.net.URL; a rejected download is reported failed with
                    // ERROR_MISFORMATTED_URI and is neither queued nor stored.
                    boolean urlValid = true;
                    if ((tmpDownload.mURI != null) && Parser.isMediaUrl(tmpDownload.mURI)) {
                        try {
                            new URL(tmpDownload.mURI);
                            NMPLog.i(TAG, "Download url :" + tmpDownload.mURI);
                        } catch (MalformedURLException e) {
                            urlValid = false;
                        }
                    } else {
                        urlValid = false;
                    }

                    if (!urlValid) {
                        NMPLog.e(TAG, "Error: xUrl:" + tmpDownload.mURI + " is not a valid HLS url");
                        tmpDownload.mState = DownloadState.STATE_FAILED;
                        tmpDownload.mReason = DownloadError.ERROR_MISFORMATTED_URI;
                        //notify the registered listeners
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (mListeners) {
                                    Download notifyDownload;
                                    for (final IDownloadListener listener : mListeners) {
                                        notifyDownload = new Download(tmpDownload);
                                        listener.onDownloadStateChange(notifyDownload);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    // Valid downloads always join the queue; preparation starts at once only when
                    // nothing is preparing, otherwise prepareNext reaches this download after the
                    // ones ahead of it.
                    mPreparingQueue.add(tmpDownload);
                    if (mPrepareState == 0) {
                        prepare(tmpDownload);
                        mPrepareState = 1;
                    }

                }
                break;

                // Announces a download that handleMasterPlaylistDownloaded or
                // handleMP4DownloadPrepared has inserted into the database; each listener gets its
                // own Download built from it.
                case MESSAGE_ADDED: {
                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                Download notifyDownload;
                                for (final IDownloadListener listener : mListeners) {
                                    notifyDownload = new Download(tmpDownload);
                                    listener.onDownloadAdded(notifyDownload);
                                }
                            }
                        }
                    });
                }
                break;

                case MESSAGE_PREPARING: {
                    // Fetches the media playlist at mCurMediaIndex; handleMediaPlaylistDownloaded
                    // advances the index and posts this message again until every entry of
                    // mMediaPlaylists is stored.
                    curDownloadUrl = tmpDownload.mAsset.mMediaPlaylists.get(tmpDownload.mAsset.mCurMediaIndex).mAbsoluteURI;
                    NMPLog.i(TAG, "media Playlist Url: " + curDownloadUrl);

                    boolean ret = mPlaylistDownloader.start(
                            curDownloadUrl,
                            mOnMediaPlaylistDownloadedListener,
                            (Download) msg.obj
                    );
                    NMPLog.d(TAG, "fire Downloader result: " + ret);
                }
                break;

                case MESSAGE_PREPARED: {
                    // The download leaves the queue before prepareNext looks at its head, so the
                    // next waiting download gets prepared.
                    mPreparingQueue.remove(tmpDownload);

                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (final IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(tmpDownload);
                                }
                            }
                        }
                    });

                    prepareNext();
                }
                break;

                case MESSAGE_PREPARE_FAIL: {
                    // A failed preparation is dequeued the same way, so one bad URL does not stall
                    // the queue; listeners receive the Download whose mState and mReason the
                    // failing callback set.
                    mPreparingQueue.remove(tmpDownload);

                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (final IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(tmpDownload);
                                }
                            }
                        }
                    });

                    prepareNext();
                }
                break;

                case MESSAGE_START: {
                    // startDownload puts the bitrate in arg2; start builds the track tables and
                    // fires the first request, and listeners are notified after it returns,
                    // whatever its result.
                    int bitrate = msg.arg2;
                    start(bitrate);

                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                Download notifyDownload;
                                for (final IDownloadListener listener : mListeners) {
                                    notifyDownload = new Download(mCurDownload);
                                    listener.onDownloadStateChange(notifyDownload);
                                }
                            }
                        }
                    });
                }
                break;

                // Posted after a segment index or MP4 chunk completes: listeners get the progress,
                // then the fall-through below requests the next piece; MESSAGE_IN_PROGRESS on its
                // own moves between tracks of one index without a progress callback.
                case MESSAGE_UP_PROGRESS: {
                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                Download notifyDownload;
                                for (final IDownloadListener listener : mListeners) {
                                    notifyDownload = new Download(mCurDownload);
                                    listener.onDownloadProgress(notifyDownload);
                                }
                            }
                        }
                    });
                }
                // fall through to fire the next download request

                case MESSAGE_IN_PROGRESS: {
                    // MP4 chunks are requested by byte range: chunk n starts at n * 256000, so
                    // after 3 stored chunks the request starts at byte 768000 with length 256000.
                    if (mCurDownload.mIsmp4) {
                        mSegmentDownloader.start(mCurDownload.mURI,
                                mOnSegmentDownloadedListener,
                                mCurDownload,
                                mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * MP4_SEGMENT_SIZE,
                                getMp4DownloadLength(mCurDownload));
                    } else {
                        Segment curSeg = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                        curDownloadUrl = curSeg.mAbsoluteURI;
                        NMPLog.i(TAG, "curDownloadUrl: " + curDownloadUrl);

                        boolean ret;
                        // Byte-range segments are fetched with their own offset and length; other
                        // segments are fetched whole.
                        if (curSeg.mIsByterange) {
                            ret = mSegmentDownloader.start(curDownloadUrl,
                                    mOnSegmentDownloadedListener,
                                    mCurDownload,
                                    curSeg.mOffset,
                                    curSeg.mLength);
                        } else {
                            ret = mSegmentDownloader.start(curDownloadUrl,
                                    mOnSegmentDownloadedListener,
                                    mCurDownload);
                        }
                        NMPLog.i(TAG, "start Downloader result: " + ret);
                    }
                }
                break;

                case MESSAGE_PAUSE: {
                    // Reached when the segment callback sees DOWNLOAD_PAUSING or when the
                    // downloader reports code 6; the state goes back to 0, DOWNLOAD_IDLE, so
                    // resumeDownload can pass its state check.
                    NMPLog.i(TAG, "pause Download with mDownloadState " + mDownloadState);
                    mDownloadState = 0;

                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                Download notifyDownload;
                                for (final IDownloadListener listener : mListeners) {
                                    notifyDownload = new Download(mCurDownload);
                                    listener.onDownloadStateChange(notifyDownload);
                                }
                            }
                        }
                    });
                }
                break;

                case MESSAGE_RESUME: {
                    // Before this message, resumeDownload or refreshPlaylistAndResume has cleared
                    // the track tables; resume reloads them from the database and fires the first
                    // segment not yet counted.
                    resume();
                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                Download notifyDownload;
                                for (final IDownloadListener listener : mListeners) {
                                    notifyDownload = new Download(mCurDownload);
                                    listener.onDownloadStateChange(notifyDownload);
                                }
                            }
                        }
                    });
                }
                break;
                case MESSAGE_REFRESHING: {
                    // The flag is set here, after the 403 callback has cleared it, so a second 403
                    // before any segment succeeds fails the download instead of refreshing again.
                    mDownloadSegmentAlreadyMeet403 = true;
                    Download curDownload = (Download) msg.obj;
                    refreshPlaylistAndResume(curDownload);
                }
                break;

                case MESSAGE_FAIL: {
                    // A failure of the current download returns to idle, so the next startDownload
                    // or resumeDownload passes the state check.
                    final Download tmp = (Download) msg.obj;
                    // Only a failure of the running download resets the state; failures of other
                    // downloads, such as one registered without storage access, leave a running
                    // download alone.
                    if (tmp == mCurDownload) {
                        mDownloadState = DOWNLOAD_IDLE;
                    }
                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                for (final IDownloadListener listener : mListeners) {
                                    listener.onDownloadStateChange(tmp);
                                }
                            }
                        }
                    });
                }
                break;

                case MESSAGE_SUCCESS: {
                    NMPLog.i(TAG, "Download complete.");
                    // Completion frees the manager for the next startDownload; mCurDownload still
                    // holds the finished download, which listeners receive with its final state.
                    mDownloadState = DOWNLOAD_IDLE;
                    //notify the registered listeners
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mListeners) {
                                Download notifyDownload;
                                for (final IDownloadListener listener : mListeners) {
                                    notifyDownload = new Download(mCurDownload);
                                    listener.onDownloadStateChange(notifyDownload);
                                }
                            }
                        }
                    });
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Constructor
     */
    public DownloadManagerImp() {
    }

    /**
     * Opens the database, lets it correct states left by an abnormal exit, and starts the
     * background thread whose looper runs DownloadHandler; the constructing thread needs a looper
     * because mHandler is created with the instance.
     */
    public DownloadManagerImp(Context xContext) {
        mContext = xContext;
        mPlaylistDownloader = new Downloader();
        mSegmentDownloader = new Downloader();
        mDownloadDBHandler = new DownloadDBHandler(xContext);
        mDownloadDBHandler.open();
        // fix download status in case of last download exited abnormally
        mDownloadDBHandler.scanAndUpdateDownloadState();

        mHandlerThread = new HandlerThread("DownloadManagerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mDownloadHandler = new DownloadHandler(mHandlerThread.getLooper());
    }

    /**
     * Wiring for the no-argument constructor, taking collaborators from the caller; it neither
     * creates nor starts a handler thread, so downloadHandler must already be bound to a running
     * looper.
     */
    public void init(
            Context xContext,
            Downloader playlistDownloader,
            Downloader segmentDownloader,
            DownloadDBHandler downloadDBHandler,
            HandlerThread handlerThread,
            DownloadHandler downloadHandler
    ) {
        mContext = xContext;
        mPlaylistDownloader = playlistDownloader;
        mSegmentDownloader = segmentDownloader;
        mDownloadDBHandler = downloadDBHandler;
        mDownloadDBHandler.open();
        // fix download status in case of last download exited abnormally
        mDownloadDBHandler.scanAndUpdateDownloadState();

        mHandlerThread = handlerThread;
        mDownloadHandler = downloadHandler;
    }

    /**
     * Register a listener to be called when a download state change.
     *
     * @param xListener
     * @return true if the listener was successfully registered, false otherwise.
     */
    public boolean registerDownloadStateListener(IDownloadListener xListener) {
        // Returns false for null or an already registered listener; the contains check and the add
        // happen under one lock, so concurrent calls cannot register the same listener twice.
        boolean result = false;
        if (xListener == null) {
            NMPLog.e(TAG, "Error: xListener is null");
        } else {
            synchronized (mListeners) {
                if (mListeners.contains(xListener)) {
                    NMPLog.e(TAG, "Error: xListener is already registered");
                } else {
                    result = mListeners.add(xListener);
                }
            }
        }
        return result;
    }

    /**
     * Unregister a previously registered callback.
     *
     * @param xListener
     * @return true if the listener was successfully unregister, false otherwise.
     */
    public boolean unregisterDownloadStateListener(IDownloadListener xListener) {
        // remove returns false when the listener was not registered, and that becomes the result.
        boolean result;
        if (xListener == null) {
            NMPLog.e(TAG, "Error: xListener is null");
            result = false;
        } else {
            synchronized (mListeners) {
                result = mListeners.remove(xListener);
            }
        }
        return result;
    }

    /**
     * set the root directory for download storage
     *
     * @param xPath
     * @return true if the path was successfully registered, false otherwise.
     */
    public boolean setStorage(String xPath) {
        boolean result;
        if (xPath == null) {
            NMPLog.e(TAG, "Error: xPath is null");
            result = false;
        } else {
            // The path is stored as given; nothing here checks it, and later calls test write
            // access through DevicePermissions.
            mStorageRoot = xPath;
            NMPLog.d(TAG, "StorageRoot : " + mStorageRoot);
            result = true;
        }
        return result;
    }

    /**
     * @return The pathname of the directory in which content files are stored.
     */
    public String getStorage() {
        return mStorageRoot;
    }

    /**
     * Create an download and push in the preparing queue.
     * User should notice that, there may be no space to save DRM keys, EMMs, and downloaded media data.
     * If there is no available space for downloading, SDK notifies APP through IDownloadListener callback registered by APP.
     * Moreover, APP must register IDownloadListener firstly.
     *
     * @param xUrl The master playlist URL of the video to download.
     * @return null         if a fatal error occurred
     * @return download id if the download is created properly.
     */
    public String registerDownload(String xUrl) {
        String uuid = null;
        NMPLog.d(TAG, "Enter with xUrl: " + xUrl);

        if (xUrl == null) {
            NMPLog.e(TAG, "Error xUrl is null");
        } else if (!checkListenersAndStorage()) {
            //error notifications in checkListenersAndStorage()
        } else {
            // A fresh random UUID is drawn until the database reports it usable, so the returned
            // ID is not one already in use there.
            uuid = UUID.randomUUID().toString();
            NMPLog.i(TAG, "uuid: " + uuid);
            while (!mDownloadDBHandler.isUUIDUsable(uuid)) {
                uuid = UUID.randomUUID().toString();
                NMPLog.i(TAG, "uuid: " + uuid);
            }

            Download download = new Download(
                    uuid,
                    xUrl
            );

            Message msg;
            // Without write access the download fails at once: MESSAGE_FAIL reports it to
            // listeners and nothing is inserted into the database, yet the UUID is still returned.
            if (!DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot)) {
                download.mState = DownloadState.STATE_FAILED;
                download.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
                msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, download);
            } else {
                msg = Message.obtain(mDownloadHandler, MESSAGE_PREPARE, download);
            }

            mDownloadHandler.sendMessage(msg);
            NMPLog.d(TAG, "Leave with uuid: " + uuid);
        }
        return uuid;
    }

    /**
     * Get all downloads from DB.
     *
     * @return null if no download
     * @return array of the download item if has download
     */
    public Download[] getDownloads() {
        // Null only when there is no DB handler; otherwise whatever DownloadDBHandler returns.
        Download[] downloads = null;
        if (mDownloadDBHandler == null) {
            NMPLog.e(TAG, "ERROR: DownloadDB handler is null");
        } else {
            downloads = mDownloadDBHandler.getDownloads();
        }
        return downloads;
    }

    /**
     * Get download information from DB by xUUID.
     *
     * @param xUUID
     * @return null if no download
     * @return the download item if has download
     */
    public Download getDownloadByUUID(String xUUID) {
        return checkStringAndDBHandler(xUUID) ? mDownloadDBHandler.getDownloadByUUID(xUUID) : null;
    }

    /**
     * Shared guard for the lookups: false, with a log line, for a null argument or a missing DB
     * handler.
     */
    private boolean checkStringAndDBHandler(String xString) {
        boolean result = false;
        if (xString == null) {
            NMPLog.e(TAG, "Error input string is null");
        } else if (mDownloadDBHandler == null) {
            NMPLog.e(TAG, "ERROR: DownloadDB handler is null");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Get download information from DB by xContentId
     *
     * @param xContentId
     * @return download array if get download successfully.
     */
    public Download[] getDownloadByContentId(String xContentId) {
        return checkStringAndDBHandler(xContentId) ? mDownloadDBHandler.getDownloadByContentId(xContentId) : null;
    }

    /**
     * Requires a non-null UUID and that the manager's state equals the expected one, e.g.
     * DOWNLOAD_IDLE for start and resume and DOWNLOAD_RUNNING for pause.
     */
    private boolean checkUUIDAndDownloadState(String xUUID, int xDownloadStatus) {
        boolean result = false;
        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
        } else if (mDownloadState != xDownloadStatus) {
            NMPLog.w(TAG, "Error: DownloadManager status is not right");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Both a listener and a storage root are needed before work starts, since failures reach the
     * app only through listeners and files go under the root.
     */
    private boolean checkListenersAndStorage() {
        boolean result = false;
        if (mListeners.isEmpty()) {
            NMPLog.e(TAG, "Fatal Error: APP must regist IDownloadListener firstly");
        } else if (mStorageRoot == null) {
            NMPLog.e(TAG, "Fatal Error: APP must setStorage firstly");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Start download.
     *
     * @param xUUID    The uuid of the download to start.
     * @param xBitrate The bitrate of video your are ready to download.
     * @return true; if download started successfully.
     */
    public boolean startDownload(String xUUID, int xBitrate) {
        // Checks run on the caller's thread in this order: manager idle, listeners and storage
        // set, bitrate non-negative, download in the database, bitrate offered by its media list;
        // only a prepared download actually starts.
        boolean ret = false;
        NMPLog.d(TAG, "Enter with  xUUID: " + xUUID + ", xBitrate: " + xBitrate);
        if (!checkUUIDAndDownloadState(xUUID, DOWNLOAD_IDLE)) {
            //error notifications in checkUUIDAndDownloadState()
        } else if (!checkListenersAndStorage()) {
            //error notifications in checkListenersAndStorage()
        } else if (xBitrate < 0) {
            NMPLog.e(TAG, "Error xBitrate is less than zero");
        } else {
            Download tmp = mDownloadDBHandler.getDownloadByUUID(xUUID);

            if (tmp == null) {
                NMPLog.e(TAG, "Error: Download with xUUID is not exist");
            } else if (!isBitrateValid(tmp, xBitrate)) {
                NMPLog.e(TAG, "Error: Download with xBitrate is not exist");
            } else {

                Message msg;
                // Lost write access marks the download failed in memory only, so the switch below
                // takes the STATE_FAILED branch and reports it.
                if (!DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot)) {
                    tmp.mState = DownloadState.STATE_FAILED;
                    tmp.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
                }

                switch (tmp.mState) {

                    case STATE_PREPARING:
                        NMPLog.e(TAG, "Error: This Download is preparing, waiting for the state changed of prepared");
                        break;

                    case STATE_PREPARED:
                        // The state becomes running before the message is posted, so a second
                        // startDownload fails the idle check; the tables are cleared because start
                        // appends to them.
                        mDownloadState = DOWNLOAD_RUNNING;
                        mSegmentsKeylist.clear();
                        mSegmentsMap.clear();
                        mCurDownload = new Download(tmp);
                        msg = Message.obtain(mDownloadHandler, MESSAGE_START, 0, xBitrate, null);

                        mDownloadHandler.sendMessage(msg);
                        ret = true;
                        break;

                    case STATE_RUNNING:
                        NMPLog.e(TAG, "Error: This Download is running");
                        break;

                    case STATE_PAUSED:
                        NMPLog.e(TAG, "Error: This Download is paused, call resume instead");
                        break;

                    case STATE_SUCCESSFUL:
                        NMPLog.e(TAG, "Error: This Download already success");
                        break;

                    case STATE_FAILED:
                        NMPLog.e(TAG, "Fatal error: This Download already failed before, app only can delete it");
                        // notify through the handler queue so the failure is reported after pending messages
                        msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, tmp);

                        mDownloadHandler.sendMessage(msg);
                        break;

                    default:
                        break;
                }

                NMPLog.d(TAG, "Leave with " + ret);
            }
        }

        return ret;
    }

    /**
     * Pause download.
     *
     * @param xUUID The uuid of Download to pause.
     * @return true if download paused successfully.
     */
    public boolean pauseDownload(String xUUID) {
        boolean result = false;
        NMPLog.d(TAG, "Enter with  xUUID" + xUUID);
        // Pausing is only a request: the state becomes DOWNLOAD_PAUSING and the current segment
        // finishes, then the segment callback marks the download paused and posts MESSAGE_PAUSE,
        // which returns the manager to idle.
        if (checkUUIDAndDownloadState(xUUID, DOWNLOAD_RUNNING)) {
            if (xUUID.equals(mCurDownload.mUUID) &&
                    (mCurDownload.mState == DownloadState.STATE_RUNNING)
                    ) {
                mDownloadState = DOWNLOAD_PAUSING;
                NMPLog.d(TAG, "Leave with true");
                result = true;
            } else {
                NMPLog.e(TAG, "Error Download with xUUID is not running");
            }
        }
        return result;
    }


    /**
     * Resume the Download already paused.
     *
     * @param xUUID The uuid of the Download.
     * @return true if resume successfully.
     */
    public boolean resumeDownload(String xUUID) {
        boolean result = false;
        NMPLog.d(TAG, "Enter with  xUUID" + xUUID);
        if (checkUUIDAndDownloadState(xUUID, DOWNLOAD_IDLE) && checkListenersAndStorage()) {

            // A paused download that is still mCurDownload is reused in memory with its counters;
            // any other UUID is loaded from the database.
            if ((mCurDownload == null) || (!xUUID.equals(mCurDownload.mUUID))) {
                mCurDownload = mDownloadDBHandler.getDownloadByUUID(xUUID);
            }
            //is the download in db?
            if (mCurDownload == null) {
                NMPLog.e(TAG, "Error Download with xUUID is not exist");
            } else {
                Message msg;
                // The failure is posted with mCurDownload itself, so the handler's identity check
                // resets the manager to idle.
                if (!DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot)) {
                    mCurDownload.mState = DownloadState.STATE_FAILED;
                    mCurDownload.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
                    msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, mCurDownload);
                    mDownloadHandler.sendMessage(msg);
                } else if (mCurDownload.mState != DownloadState.STATE_PAUSED) {
                    NMPLog.e(TAG, "Error Download with xUUID is not paused");
                } else {
                    // Running is claimed before posting, and the tables are emptied because resume
                    // appends to them.
                    mDownloadState = DOWNLOAD_RUNNING;
                    mSegmentsKeylist.clear();
                    mSegmentsMap.clear();
                    msg = Message.obtain(mDownloadHandler, MESSAGE_RESUME);
                    mDownloadHandler.sendMessage(msg);
                    NMPLog.d(TAG, "Leave with true");
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Remove a download.
     *
     * @param xUUID The uuid of the download to remove.
     * @return false, if error occurred.
     * @return true, if the removal was queued.
     */
    public boolean removeDownload(String xUUID) {
        boolean result = false;
        NMPLog.d(TAG, "Enter with uuid " + xUUID);
        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
        } else if (DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot)) {
            Download tmp = mDownloadDBHandler.getDownloadByUUID(xUUID);
            // Is the download in db?
            if (tmp == null) {
                NMPLog.e(TAG, "Error Download with xUUID is not exist");
            } else {
                switch (tmp.mState) {
                    case STATE_PREPARING:
                        // A preparing download still in the queue is refused until
                        // MESSAGE_PREPARED or MESSAGE_PREPARE_FAIL takes it out; one marked
                        // preparing but no longer queued may be removed.
                        if (mPreparingQueue.contains(tmp)) {
                            NMPLog.e(TAG, "Leave with Error, app need waitting for prepared triggerd firstly");
                            return result;
                        }
                        break;
                    case STATE_RUNNING:
                        // The running download must be paused first, since its segments are being
                        // written into the folder that removal deletes.
                        if ((mCurDownload != null) && (xUUID.equals(mCurDownload.mUUID))) {
                            NMPLog.e(TAG, "Leave with Error, app need pause current download firstly");
                            return result;
                        }
                        break;
                    default:
                        break;
                }
                Message msg = Message.obtain(mDownloadHandler, MESSAGE_REMOVE, tmp);
                mDownloadHandler.sendMessage(msg);
                NMPLog.d(TAG, "Leave with true");
                result = true;
            }
        }
        return result;
    }

    /**
     * Attach private metadata to APP
     *
     * @param xUUID     The uuid of the download
     * @param xMetadata The private metadata string
     */
    public void setPrivateMetadata(String xUUID, String xMetadata) {
        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
        } else {
            // Stored in the database against the UUID; a null xMetadata is passed on unchanged.
            mDownloadDBHandler.updatePrivateMetadata(xUUID, xMetadata);
        }
    }

    /**
     * Read private metadata.
     *
     * @param xUUID The uuid of the download
     * @return The private metadata string attached before; it could be null.
     */
    public String getPrivateMetadata(String xUUID) {
        String metadata = null;
        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
        } else {
            metadata = mDownloadDBHandler.getPrivateMetadata(xUUID);
        }
        return metadata;
    }

    /**
     * Handles a first 403 on a segment: refetches the master URI synchronously on the handler
     * thread, takes the fresh segment list of the selected video rendition or of the single media
     * playlist, and replaces the stored rows before posting MESSAGE_RESUME; any failure ends in
     * MESSAGE_FAIL with ERROR_HTTP_DATA_ERROR.
     */
    private boolean refreshPlaylistAndResume(Download xDownload) {
        boolean result = false;
        Download tempDownload = xDownload;
        String videoFolderName = "";
        Segment segments[] = null;
        Downloader.DownloadResponse masterResponse = mPlaylistDownloader.startSync(tempDownload.getURI());
        byte[] masterOrMediaContent = masterResponse.getData();
        if (masterOrMediaContent != null && masterResponse.getSize() > 0) {
            //According to type get return media playlist!
            Playlist playlist = new Playlist(masterResponse.getUrl());
            Playlist.Type type = playlist.parsePlaylist(new ByteArrayInputStream(masterOrMediaContent));
            switch (type) {
                case PLAYLIST_MASTER:
                    // The bitrate marked selected when the download started picks the rendition;
                    // with none selected nothing is refreshed and the download fails below.
                    int selectBitrate = -1;
                    for (int i = 0; i < tempDownload.mAsset.mMediasInfo.length; i++) {
                        if (tempDownload.mAsset.mMediasInfo[i].mSelected) {
                            selectBitrate = tempDownload.mAsset.mMediasInfo[i].getBitrate();
                            break;
                        }
                    }
                    if (selectBitrate != -1) {
                        ArrayList<MediaTrack> mediaTracks = playlist.getStreamInfs(selectBitrate);
                        if (!mediaTracks.isEmpty()) {
                            // Only the first track listed for that bitrate is refetched, and its
                            // rows are stored under VIDEO_<bitrate>, the folder start used for the
                            // video playlist.
                            Downloader.DownloadResponse mediaResponse = mPlaylistDownloader.startSync(mediaTracks.get(0).mAbsoluteURI);
                            byte[] mediaPlaylist = mediaResponse.getData();
                            if ((mediaPlaylist != null) && (mediaResponse.getSize() > 0)) {
                                playlist = new Playlist(mediaResponse.getUrl());
                                Playlist.Type type2 = playlist.parsePlaylist(new ByteArrayInputStream(mediaPlaylist));
                                if (type2 == Playlist.Type.PLAYLIST_MEDIA) {
                                    segments = playlist.getTrackSegments();
                                    videoFolderName = "VIDEO_" + selectBitrate;
                                }
                            }
                        }
                    }
                    break;
                case PLAYLIST_MEDIA:
                    // A media playlist on its own yields one track, whose folder name is built
                    // from its type and name as start built it, so the rows land under the same
                    // key.
                    ArrayList<MediaTrack> mediaTracks = playlist.getStreamInfs(0);
                    videoFolderName = mediaTracks.get(0).mType + "_" + mediaTracks.get(0).mName;
                    segments = playlist.getTrackSegments();
                    break;
                default:
                    NMPLog.i(TAG, "How it can get an invalid playlist?");
            }
        }
        // Success needs both a folder name and a segment array.
        if (!videoFolderName.isEmpty() &&
                segments != null) {
            result = true;
            //Remove old original segments,insert new result
            mDownloadDBHandler.removeSegmentsInfoOfMedia(tempDownload.mAsset.mIDInDBTable);
            mDownloadDBHandler.insertSegmentsInfoOfMedia(tempDownload.mAsset.mIDInDBTable,
                    videoFolderName,
                    segments);
            // The other tracks keep the rows loaded into mSegmentsMap.
            for (int i = 0; i < mSegmentsKeylist.size(); i++) {
                if (!mSegmentsKeylist.get(i).equals(videoFolderName)) {
                    mDownloadDBHandler.insertSegmentsInfoOfMedia(tempDownload.mAsset.mIDInDBTable,
                            mSegmentsKeylist.get(i),
                            mSegmentsMap.get(Integer.valueOf(i)));
                }
            }
            // The tables are emptied because resume reloads them from the rewritten rows;
            // mNumberOfSegmentsDownloaded is untouched, so downloading continues at the same
            // index.
            mSegmentsKeylist.clear();
            mSegmentsMap.clear();
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_RESUME);
            mDownloadHandler.sendMessage(msg);
        } else {
            //Send out failHanlder
            tempDownload.mState = DownloadState.STATE_FAILED;
            tempDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_FAIL, tempDownload);
            mDownloadHandler.sendMessage(msg);
        }
        return result;
    }

    /**
     * Prepares the head of the queue, or marks preparation idle when the queue is empty so the
     * next MESSAGE_PREPARE starts at once.
     */
    private void prepareNext() {
        if (mPreparingQueue.size() > 0) {
            Download tmpDownload = mPreparingQueue.get(0);
            prepare(tmpDownload);
        } else {
            mPrepareState = 0;
        }
    }

    /**
     * Fetches the master URL asynchronously; the master listener then chooses between MP4 and
     * playlist handling. The result only tells whether the request was issued.
     */
    private boolean prepare(Download xDownload) {
        NMPLog.i(TAG, "start preparing with master URI: " + xDownload.mURI);

        boolean ret = mPlaylistDownloader.start(
                xDownload.mURI,
                mOnMasterPlaylistDownloadedListener,
                xDownload
        );
        NMPLog.d(TAG, "Downloader start result: " + ret);
        return ret;
    }

    /**
     * Starts an MP4 at the chunk after those already counted, 0 for a new download, and sets the
     * timing fields that handleMp4Downloaded measures from.
     */
    private boolean startMp4() {
        boolean ret;

        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurDownload.mState = DownloadState.STATE_RUNNING;
        mCurMillSecond = System.currentTimeMillis();
        mCurDownload.mStartTime = (int) (mCurMillSecond / 1000);
        NMPLog.d(TAG, "mStartTime " + mCurDownload.mStartTime);

        ret = mSegmentDownloader.start(mCurDownload.mURI,
                mOnSegmentDownloadedListener,
                mCurDownload,
                mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * MP4_SEGMENT_SIZE,
                getMp4DownloadLength(mCurDownload));
        return ret;
    }

    /**
     * Builds the track tables for the chosen bitrate and fires the first segment; returns false
     * and resets the manager to idle when the bitrate is not offered or the saved playlist has
     * neither type.
     */
    private boolean start(int xBitrate) {
        NMPLog.d(TAG, "Enter with bitrate " + xBitrate);
        mCurTrackIndex = 0;

        mCurSegmentIndex = 0;
        mCurSegmentSize = 0;
        boolean ret;
        if (mCurDownload.mIsmp4) {
            ret = startMp4();
        } else {
            /*
             * parse the local playlist, collect the segments of each track
             * and fire the first segment
             */
            Playlist tempPlaylist = new Playlist(mCurDownload.mURI,
                    mCurDownload.mLocalURI.substring(6));
            Segment curSeg;

            // The playlist saved during preparation, named by mLocalURI, is parsed to decide how
            // the tracks are laid out.
            Playlist.Type type = tempPlaylist.parsePlaylist();
            switch (type) {
                case PLAYLIST_MASTER: {
                    // selectMediaByBitrate marks the MediaInfo, records mSelectedBitrateIndex and
                    // rewrites the saved master playlist for this bitrate before the tracks of
                    // that bitrate are collected.
                    if (selectMediaByBitrate(tempPlaylist, xBitrate)) {
                        NMPLog.i(TAG, "Download has master playlist,  modify master playlist with pointed bitrate");
                        ArrayList<MediaTrack> mediaPlaylists = tempPlaylist.getStreamInfs(xBitrate);
                        NMPLog.d(TAG, "mediaPlaylists size: " + mediaPlaylists.size());
                        String mediaDir = mStorageRoot + '/' + mCurDownload.mUUID;

                        String videoFolderName = "VIDEO_" + xBitrate;
                        // The video playlist saved during preparation is parsed here and its
                        // segments stored under VIDEO_<bitrate>; the other tracks' rows were
                        // stored when their playlists were prepared.
                        String videoPlaylistFile = mediaDir + '/' + videoFolderName + ".m3u8";
                        Playlist videoPlaylist = new Playlist(mCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mURI,
                                videoPlaylistFile);
                        Playlist.Type tmpType = videoPlaylist.parsePlaylist();
                        if (tmpType == Playlist.Type.PLAYLIST_MEDIA) {
                            videoPlaylist.modifyMediaPlaylist(videoFolderName);
                            mDownloadDBHandler.insertSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable,
                                    videoFolderName,
                                    videoPlaylist.getTrackSegments());
                        } else {
                            NMPLog.w(TAG, "video playlist not valid");
                        }
                        // Each track of the bitrate gets a folder, created only when it resolves
                        // inside the download folder, and its segment rows are loaded into
                        // mSegmentsMap under the track's position.
                        for (int i = 0; i < mediaPlaylists.size(); i++) {
                            String mediaFolderName = mediaPlaylists.get(i).mType + "_" + mediaPlaylists.get(i).mName;
                            NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);
                            String mediaFolder = mediaDir + '/' + mediaFolderName;
                            File mediafile = new File(mediaFolder);
                            if (isInsideDir(mediaFolder, mediaDir)) {
                                mediafile.mkdir();
                            }
                            Segment[] segments = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, mediaFolderName);
                            mSegmentsMap.put(Integer.valueOf(i), segments);
                            mSegmentsKeylist.add(mediaFolderName);
                        }
                        // The first request targets track 0, segment 0.
                        curSeg = mSegmentsMap.get(Integer.valueOf(mCurTrackIndex))[mCurSegmentIndex];
                        NMPLog.d(TAG, "curSeg: " + curSeg);
                    } else {
                        mDownloadState = DOWNLOAD_IDLE;
                        NMPLog.e(TAG, "Error xBitrate is not exist");
                        return false;
                    }
                }
                break;

                case PLAYLIST_MEDIA: {
                    NMPLog.i(TAG, "Download has no master playlist, start from segment directly....");
                    // Without a master playlist there is a single track at position 0, and the
                    // first MediaInfo receives the progress.
                    ArrayList<MediaTrack> mediaPlaylists = tempPlaylist.getStreamInfs(0);
                    mSelectedBitrateIndex = 0;
                    String videoFolderName = mediaPlaylists.get(mCurTrackIndex).mType +
                            "_" + mediaPlaylists.get(mCurTrackIndex).mName;
                    Segment segments[] = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable,
                            videoFolderName);
                    mSegmentsKeylist.add(videoFolderName);
                    mSegmentsMap.put(Integer.valueOf(0), segments);
                    curSeg = mSegmentsMap.get(Integer.valueOf(mCurTrackIndex))[mCurSegmentIndex];
                }
                break;

                default: {
                    NMPLog.e(TAG, "Error Main Playlist type, wild happen...");
                    mDownloadState = DOWNLOAD_IDLE;
                    return false;
                }
            }

            // Timing starts just before the first request, so the first rate measurement covers
            // one transfer; mStartTime is the same moment in whole seconds.
            mCurDownload.mState = DownloadState.STATE_RUNNING;
            mCurMillSecond = System.currentTimeMillis();
            mCurDownload.mStartTime = (int) (mCurMillSecond / 1000);
            NMPLog.d(TAG, "mStartTime " + mCurDownload.mStartTime);
            mRemainDuration = mCurDownload.mAsset.mDuration;
            if (curSeg.mIsByterange) {
                ret = mSegmentDownloader.start(curSeg.mAbsoluteURI,
                        mOnSegmentDownloadedListener,
                        mCurDownload,
                        curSeg.mOffset,
                        curSeg.mLength);
            } else {
                ret = mSegmentDownloader.start(curSeg.mAbsoluteURI,
                        mOnSegmentDownloadedListener,
                        mCurDownload);
            }

            NMPLog.d(TAG, "Leave with ret " + ret);
        }
        return ret;
    }

    /**
     * Continues an MP4 at chunk mNumberOfSegmentsDownloaded, used both as the request offset and
     * as mCurSegmentIndex, so the completion count in handleMp4Downloaded lines up.
     */
    private boolean resumeMp4() {
        boolean ret;
        mCurDownload.mState = DownloadState.STATE_RUNNING;
        mCurMillSecond = System.currentTimeMillis();
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurSegmentSize = 0;
        mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;
        ret = mSegmentDownloader.start(mCurDownload.mURI,
                mOnSegmentDownloadedListener,
                mCurDownload,
                mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * MP4_SEGMENT_SIZE,
                getMp4DownloadLength(mCurDownload));
        return ret;
    }

    /**
     * Rebuilds the track tables of the selected bitrate from the database and continues at the
     * first segment index not counted as complete, skipping tracks too short to have it.
     */
    private boolean resume() {
        boolean ret;
        /*
         * parse the local playlist, collect the segments of each track
         * and fire the first segment not yet downloaded
         */
        NMPLog.d(TAG, "Enter");
        if (mCurDownload.mIsmp4) {
            NMPLog.d(TAG, "Leave with start mp4");
            ret = resumeMp4();
        } else {
            Playlist tempPlaylist = new Playlist(mCurDownload.mURI, mCurDownload.mLocalURI.substring(6));
            Segment curSeg;
            Playlist.Type type = tempPlaylist.parsePlaylist();
            mCurTrackIndex = 0;
            switch (type) {
                case PLAYLIST_MASTER: {
                    // The bitrate chosen at start is recovered from the MediaInfo marked selected,
                    // which also sets mSelectedBitrateIndex; with none selected the download
                    // cannot continue.
                    int bitrate = getSelectMediaBitrate();
                    if (bitrate != -1) {
                        NMPLog.i(TAG, "Download has master playlist");
                        ArrayList<MediaTrack> mediaPlaylists = tempPlaylist.getStreamInfs(bitrate);
                        NMPLog.d(TAG, "mediaPlaylists size: " + mediaPlaylists.size());
                        String mediaDir = mStorageRoot + '/' + mCurDownload.mUUID;
                        for (int i = 0; i < mediaPlaylists.size(); i++) {

                            String mediaFolderName = mediaPlaylists.get(i).mType + "_" + mediaPlaylists.get(i).mName;
                            NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);
                            String mediaFolder = mediaDir + '/' + mediaFolderName;
                            File mediafile = new File(mediaFolder);
                            if (isInsideDir(mediaFolder, mediaDir)) {
                                mediafile.mkdir();
                            }
                            Segment[] segments = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, mediaFolderName);
                            mSegmentsMap.put(Integer.valueOf(i), segments);
                            mSegmentsKeylist.add(mediaFolderName);
                        }
                        // Example: with tracks of lengths 3 and 5 and 3 indices counted, track 0
                        // has no segment 3, so the loop moves to track 1 and resumes there.
                        mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mNumberOfSegmentsDownloaded;
                        while (mSegmentsMap.get(Integer.valueOf(mCurTrackIndex)).length <= mCurSegmentIndex) {
                            mCurTrackIndex++;
                        }
                        curSeg = mSegmentsMap.get(Integer.valueOf(mCurTrackIndex))[mCurSegmentIndex];
                        NMPLog.d(TAG, "curSeg: " + curSeg);
                    } else {
                        mDownloadState = DOWNLOAD_IDLE;
                        NMPLog.e(TAG, "Error xBitrate is not exist");
                        return false;
                    }
                }
                break;

                case PLAYLIST_MEDIA: {
                    NMPLog.i(TAG, "Download has no master playlist, start from segment directly....");
                    ArrayList<MediaTrack> mediaPlaylists = tempPlaylist.getStreamInfs(0);
                    mSelectedBitrateIndex = 0;
                    mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;
                    String mediaFolderName = mediaPlaylists.get(mCurTrackIndex).mType + "_" + mediaPlaylists.get(mCurTrackIndex).mName;
                    Segment[] segments = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, mediaFolderName);
                    mSegmentsKeylist.add(mediaFolderName);
                    mSegmentsMap.put(Integer.valueOf(0), segments);
                    curSeg = mSegmentsMap.get(Integer.valueOf(mCurTrackIndex))[mCurSegmentIndex];
                }
                break;

                default:
                    NMPLog.e(TAG, "Error Main Playlist type, wild happen...");
                    mDownloadState = DOWNLOAD_IDLE;
                    return false;
            }

            // mRemainDuration is rebuilt from the first mCurSegmentIndex durations of the current
            // track, e.g. an asset of 60 with three completed segments of 6 leaves 42.
            mCurMillSecond = System.currentTimeMillis();
            mRemainDuration = mCurDownload.mAsset.mDuration;
            mCurSegmentSize = 0;
            Segment[] segments = mSegmentsMap.get(mCurTrackIndex);
            for (int i = 0; i < mCurSegmentIndex; i++) {
                mRemainDuration -= segments[i].mDuration;
            }
            mCurDownload.mState = DownloadState.STATE_RUNNING;
            if (curSeg.mIsByterange) {
                ret = mSegmentDownloader.start(curSeg.mAbsoluteURI,
                        mOnSegmentDownloadedListener,
                        mCurDownload,
                        curSeg.mOffset,
                        curSeg.mLength);
            } else {
                ret = mSegmentDownloader.start(curSeg.mAbsoluteURI,
                        mOnSegmentDownloadedListener,
                        mCurDownload);
            }

            NMPLog.d(TAG, "Leave with ret " + ret);
        }
        return ret;
    }

    /**
     * Deletes the database row, the asset's segment rows, the whole download folder and the saved
     * seekable range.
     */
    private void remove(Download xDownload) {
        NMPLog.d(TAG, "Enter with  download uuid " + xDownload.mUUID);
        NMPLog.d(TAG, "delete download from DB ");
        mDownloadDBHandler.deleteDownload(xDownload.mUUID);
        mDownloadDBHandler.removeSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable);
        String path = xDownload.mLocalURI.substring(7, xDownload.mLocalURI.lastIndexOf("/"));
        NMPLog.i(TAG, "This download local file path: " + path);
        deleteAllFiles(path);
        removeSeekableRange(xDownload.mUUID);
        NMPLog.d(TAG, "Leave");
    }


    /*
     *
     * Downloader event
     *
     */
    private Downloader.OnDownLoadCompleteListener mOnMasterPlaylistDownloadedListener = new Downloader.OnDownLoadCompleteListener() {

        @Override
        public void onDownLoadComplete(int xResponseCode, final byte[] xData, final int size, final String xUrl, final Object xDownload) {
            // A 200 or 206 whose URL passes Parser.isMediaUrl goes to MP4 or playlist preparation;
            // every other outcome marks the download failed and posts MESSAGE_PREPARE_FAIL so the
            // queue moves on.
            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);
            Download tmpDownload = (Download) xDownload;

            switch (xResponseCode) {
                case HttpURLConnection.HTTP_OK:   //fall
                case HttpURLConnection.HTTP_PARTIAL: {
                    if (Parser.isMediaUrl(xUrl)) {
                        boolean ret;
                        if (tmpDownload.mIsmp4) {
                            ret = handleMP4DownloadPrepared(size, xUrl, tmpDownload);
                        } else {
                            ret = handleMasterPlaylistDownloaded(xData, xUrl, tmpDownload);
                        }
                        // On true the callback returns without reporting a failure; on false the
                        // failure below is reported with whatever mReason holds.
                        if (ret) {
                            NMPLog.d(TAG, "Leave with success.");
                            return;
                        }
                    } else {
                        tmpDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                }
                break;

                // Response codes 5 and 414 are both reported as ERROR_HTTP_TOO_MANY_REDIRECTS; any
                // other unlisted code as ERROR_HTTP_UNHANDLED_CODE.
                case 5: //fall
                case 414: {   //use too many redirects
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                }
                break;

                default: {
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                }
                break;

            }
            tmpDownload.mState = DownloadState.STATE_FAILED;
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_PREPARE_FAIL, tmpDownload);
            mDownloadHandler.sendMessage(msg);
            NMPLog.d(TAG, "Leave.");
        }
    };

    private Downloader.OnDownLoadCompleteListener mOnMediaPlaylistDownloadedListener = new Downloader.OnDownLoadCompleteListener() {

        @Override
        public void onDownLoadComplete(int xResponseCode, final byte[] xData, final int size, final String xUrl, final Object xDownload) {
            // Handles each media playlist reply during preparation; a success lets
            // handleMediaPlaylistDownloaded post the next step, anything else fails the
            // preparation.
            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);
            Download tmpDownload = (Download) xDownload;
            switch (xResponseCode) {
                case HttpURLConnection.HTTP_OK:   //fall
                case HttpURLConnection.HTTP_PARTIAL: {
                    if (xData != null && handleMediaPlaylistDownloaded(xData, xUrl, tmpDownload)) {
                        NMPLog.d(TAG, "Leave with success.");
                        return;
                    }
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                }
                break;

                case 5: //fall
                case 414: {   //use too many redirects
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                }
                break;

                default: {
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                }
                break;

            }
            tmpDownload.mState = DownloadState.STATE_FAILED;
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_PREPARE_FAIL, tmpDownload);

            mDownloadHandler.sendMessage(msg);
            // Unlike a master failure, the download already has a database row from the master
            // step, so its failed state is written back.
            mDownloadDBHandler.updatePreparingDownload(tmpDownload);
            NMPLog.d(TAG, "Leave.");
        }
    };

    private Downloader.OnDownLoadCompleteListener mOnSegmentDownloadedListener = new Downloader.OnDownLoadCompleteListener() {

        @Override
        public void onDownLoadComplete(int xResponseCode, final byte[] xData, final int size, final String xUrl, final Object xdownload) {
            // Turns each segment or MP4 chunk reply into the next handler message: success
            // handlers post their own, a first 403 asks for a playlist refresh, code 6 pauses, and
            // everything else fails the download.
            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);
            Download tmpDownload = (Download) xdownload;
            boolean isUpdateProgressing = true;
            int what = MESSAGE_FAIL;
            switch (xResponseCode) {


                case HttpURLConnection.HTTP_OK:   //fall
                case HttpURLConnection.HTTP_PARTIAL: {
                    if (xData != null && Parser.isSegmentUrl(xUrl)) {
                        if (tmpDownload.mIsmp4) {
                            if (handleMp4Downloaded(xData, xUrl, tmpDownload)) {
                                NMPLog.d(TAG, "Leave download mp4 with success.");
                                return;
                            }
                        } else {
                            // A successful segment clears the 403 marker, so a later 403 gets its
                            // own refresh.
                            mDownloadSegmentAlreadyMeet403 = false;
                            if (handleSegmentDownloaded(xData, xUrl, tmpDownload)) {
                                NMPLog.d(TAG, "Leave with success.");
                                return;
                            }
                        }
                    } else {
                        tmpDownload.mState = DownloadState.STATE_FAILED;
                        tmpDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                }
                break;

                case HttpURLConnection.HTTP_FORBIDDEN: {
                    if (mDownloadSegmentAlreadyMeet403) {
                        tmpDownload.mState = DownloadState.STATE_FAILED;
                        tmpDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                        break;
                    }
                    // A first 403 posts MESSAGE_REFRESHING; no progress is written because the
                    // download is neither failed nor paused.
                    what = MESSAGE_REFRESHING;
                    isUpdateProgressing = false;
                }
                break;

                case 5: //fall
                case 414: {   //use too many redirects
                    tmpDownload.mState = DownloadState.STATE_FAILED;
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                }
                break;
                case 6: {
                    what = MESSAGE_PAUSE;
                    tmpDownload.mState = DownloadState.STATE_PAUSED;
                }
                break;
                default: {
                    tmpDownload.mState = DownloadState.STATE_FAILED;
                    tmpDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                }
                break;
            }
            // Cleared on every path that reaches here; the refresh message sets it again on the
            // handler thread, which is what lets a repeated 403 be detected.
            mDownloadSegmentAlreadyMeet403 = false;
            Message msg = Message.obtain(mDownloadHandler, what, tmpDownload);
            mDownloadHandler.sendMessage(msg);
            if (isUpdateProgressing) {
                mDownloadDBHandler.updateProgressingDownload(tmpDownload);
            }
            NMPLog.d(TAG, "Leave.");
        }
    };


    /**
     * Every download uses the fixed chunk size as the request length, including the last chunk of
     * a file.
     */
    private int getMp4DownloadLength(Download xDownload) {
        int length = MP4_SEGMENT_SIZE;
        return length;
    }

    /**
     * Prepares an MP4: the reply size becomes the byte estimate and the chunk count, one selected
     * MediaInfo describes the whole file, and the download is stored as prepared with ADDED and
     * then PREPARED posted.
     */
    private boolean handleMP4DownloadPrepared(final int size, final String xUrl, final Download xCurDownload) {
        String mediaDir = mStorageRoot + '/' + xCurDownload.mUUID;
        boolean ret = true;
        File file = new File(mediaDir);
        boolean flag = file.mkdir();
        NMPLog.d(TAG, "create master folder: " + mediaDir);
        if (!flag) {
            NMPLog.w(TAG, "WARNING, the directory already existed");
        }
        xCurDownload.mLocalURI = "file://" + mediaDir + xUrl.substring(xUrl.lastIndexOf("/"));
        NMPLog.i(TAG, "prepare local index = " + xUrl.lastIndexOf("/") + " URI -->>" + xCurDownload.mLocalURI);
        // the whole mp4 is handled as a single media split into fixed-size segments
        MediaInfo mp4Info = new MediaInfo(0, xUrl);
        mp4Info.mSelected = true;
        mp4Info.mTotalSizeInBytesEstimate = size;
        xCurDownload.mAsset.mMediasInfo = new MediaInfo[1];
        xCurDownload.mAsset.mMediasInfo[0] = mp4Info;
        xCurDownload.mAsset.mContentID = "";
        xCurDownload.mAsset.mPRMSynatx = "";
        // Ceiling division: 512000 bytes gives exactly 2 chunks, while 512001 gives 2 and the
        // check raises it to 3.
        xCurDownload.mAsset.mNumbersOfSegments = size / MP4_SEGMENT_SIZE;
        if (xCurDownload.mAsset.mNumbersOfSegments * MP4_SEGMENT_SIZE < size) {
            xCurDownload.mAsset.mNumbersOfSegments++;
        }
        NMPLog.d(TAG, "mNumbersOfSegments =" + xCurDownload.mAsset.mNumbersOfSegments);
        xCurDownload.mState = DownloadState.STATE_PREPARED;
        ret = mDownloadDBHandler.insertDownload(xCurDownload);
        NMPLog.d(TAG, "insert donwload to DB ret =" + ret);
        if (ret) {
            Message msg = Message.obtain(mDownloadHandler, MESSAGE_ADDED, xCurDownload);
            mDownloadHandler.sendMessage(msg);
            msg = Message.obtain(mDownloadHandler, MESSAGE_PREPARED, xCurDownload);
            mDownloadHandler.sendMessage(msg);
        }
        return ret;
    }

    /**
     * Saves the first playlist as <root>/<uuid>/index.m3u8 and branches on its type: a media
     * playlist is fully prepared here, while a master playlist is stored and its media playlists
     * are then fetched one by one through MESSAGE_PREPARING.
     */
    private boolean handleMasterPlaylistDownloaded(final byte[] xData, final String xUrl, final Download xCurDownload) {
        boolean ret = true;
        String mediaDir = mStorageRoot + '/' + xCurDownload.mUUID;
        File file = new File(mediaDir);
        boolean flag = file.mkdir();

        NMPLog.d(TAG, "create master folder: " + mediaDir);
        if (!flag) {
            NMPLog.w(TAG, "WARNING, the directory already existed");
        }

        String playlistFile = mediaDir + "/index.m3u8";
        // The write starts at offset 0, and any failure is reported as insufficient space.
        if (!storeData2File(playlistFile, xData, 0)) {
            // Unable to write in directory: probably due to insufficient storage space
            xCurDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            ret = false;
        } else {
            xCurDownload.mLocalURI = "file://" + playlistFile;
            Playlist tempPlaylist = new Playlist(xUrl, playlistFile);
            Playlist.Type type = tempPlaylist.parsePlaylist();
            // MediaInfo entries are built from the video variants before the type is checked, so
            // isBitrateValid later sees one entry per variant.
            ArrayList<Playlist.VideoInf> videoInfo = tempPlaylist.getVideoInfs();
            addMediasInfo(xCurDownload, videoInfo);
            int what = 0;
            switch (type) {
                case PLAYLIST_MEDIA: {

                    ArrayList<MediaTrack> mediaPlaylists = tempPlaylist.getStreamInfs(0);
                    String mediaFolderName = mediaPlaylists.get(0).mType + "_" + mediaPlaylists.get(0).mName;
                    // The saved playlist is adjusted to the track folder name, and its segments
                    // are stored right away below, since no later preparation step fetches them.
                    tempPlaylist.modifyMediaPlaylist(mediaFolderName);
                    NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);
                    xCurDownload.mAsset.mContentID = tempPlaylist.getContentID();
                    xCurDownload.mAsset.mPRMSynatx = tempPlaylist.getPrmSyntax();
                    // Asset metadata comes from this playlist, so a media-only download is
                    // prepared without further requests.
                    xCurDownload.mAsset.mNumbersOfSegments = tempPlaylist.getSegmentsNum();
                    xCurDownload.mAsset.mDuration = tempPlaylist.getMediaDuration();
                    xCurDownload.mState = DownloadState.STATE_PREPARED;
                    // insertDownload runs before the segment rows, which are keyed by the asset's
                    // mIDInDBTable, are inserted.
                    ret = mDownloadDBHandler.insertDownload(xCurDownload);
                    NMPLog.d(TAG, "insert donwload to DB ret =" + ret);
                    String mediaFolder = mediaDir + '/' + mediaFolderName;
                    File mediafile = new File(mediaFolder);
                    if (isInsideDir(mediaFolder, mediaDir)) {
                        mediafile.mkdir();
                    }
                    mDownloadDBHandler.insertSegmentsInfoOfMedia(xCurDownload.mAsset.mIDInDBTable,
                            mediaFolderName,
                            tempPlaylist.getTrackSegments());
                    what = MESSAGE_PREPARED;
                }
                break;
                case PLAYLIST_INVALID: {
                    ret = false;
                    xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    NMPLog.e(TAG, "The playlist is invalid");
                }
                break;
                case PLAYLIST_MASTER: {
                    // Every listed stream goes into mMediaPlaylists to be fetched from index 0; an
                    // empty list fails with ERROR_MISFORMATTED_MANIFEST.
                    xCurDownload.mAsset.mMediaPlaylists = tempPlaylist.getStreamInfs(0);
                    xCurDownload.mAsset.mCurMediaIndex = 0;
                    if (xCurDownload.mAsset.mMediaPlaylists.size() > 0) {
                        ret = mDownloadDBHandler.insertDownload(xCurDownload);
                        NMPLog.d(TAG, "insert donwload to DB ret =" + ret);
                        NMPLog.i(TAG, "Download has master playlist, downloading media playlist...");
                        what = MESSAGE_PREPARING;
                    } else {
                        NMPLog.e(TAG, "Download has master playlist, but no valid stream");
                        ret = false;
                        xCurDownload.mReason = DownloadError.ERROR_MISFORMATTED_MANIFEST;
                    }
                }
                break;
            }
            // ADDED is posted before PREPARED or PREPARING, so listeners learn of a new download
            // before its first state change.
            if (ret) {
                Message msg = Message.obtain(mDownloadHandler, MESSAGE_ADDED, xCurDownload);
                mDownloadHandler.sendMessage(msg);
            }
            if (ret && what != 0) {
                Message msg = Message.obtain(mDownloadHandler, what, xCurDownload);
                mDownloadHandler.sendMessage(msg);
            }
        }
        return ret;
    }

    /**
     * Saves one media playlist of a master download and advances mCurMediaIndex; after the last
     * one it computes size estimates and marks the download prepared, otherwise it posts
     * MESSAGE_PREPARING for the next.
     */
    private boolean handleMediaPlaylistDownloaded(final byte[] xData, final String xUrl, final Download xCurDownload) {
        boolean ret = true;
        String mediaDir = mStorageRoot + '/' + xCurDownload.mUUID;
        File masterFile = new File(mediaDir);

        if (!masterFile.isDirectory()) {
            NMPLog.w(TAG, "WARNING, " + mediaDir + " is not a directory");
            masterFile.mkdir();
        }

        ArrayList<MediaTrack> mediaPlaylists = xCurDownload.mAsset.mMediaPlaylists;
        int curMediaIndex = xCurDownload.mAsset.mCurMediaIndex;
        String mediaFolderName = mediaPlaylists.get(curMediaIndex).mType + "_" + mediaPlaylists.get(curMediaIndex).mName;
        NMPLog.d(TAG, "mediaFolderName: " + mediaFolderName);

        String mediaFolder = mediaDir + '/' + mediaFolderName;
        // The playlist file sits next to its folder as <root>/<uuid>/<type>_<name>.m3u8 and must
        // resolve inside the download folder because the name comes from the playlist.
        String playlistFile = mediaFolder + ".m3u8";
        NMPLog.d(TAG, "create media playlist file: " + playlistFile);
        if (!isInsideDir(playlistFile, mediaDir)) {
            NMPLog.e(TAG, "media playlist file is outside of the download directory: " + playlistFile);
            xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            ret = false;
        } else if (!storeData2File(playlistFile, xData, 0)) {
            xCurDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            ret = false;
        } else {
            // Video playlists only update redirected URLs and supply the asset metadata; their
            // segment rows are stored when start picks a bitrate.
            if (mediaPlaylists.get(curMediaIndex).mType.equals("VIDEO")) {
                String originalUrl = mediaPlaylists.get(curMediaIndex).mAbsoluteURI;
                if (!originalUrl.equals(xUrl)) {
                    NMPLog.w(TAG, "WARNING, redirect media playlist, so update master playlist");
                    updateMediasInfo(xCurDownload, originalUrl, xUrl);
                }
                // mNumbersOfSegments is still 0 for the first video playlist, so only that one is
                // parsed for the live check, content ID, segment count and duration.
                if (xCurDownload.mAsset.mNumbersOfSegments == 0) {
                    Playlist tempPlaylist = new Playlist(xUrl, playlistFile);
                    Playlist.Type type = tempPlaylist.parsePlaylist();
                    if (tempPlaylist.isLive()) {
                        NMPLog.e(TAG, "The content is live, download is not supported");
                        xCurDownload.mReason = DownloadError.ERROR_LIVE_CONTENT_NOT_SUPPORTED;
                        return false;
                    }
                    if (type != Playlist.Type.PLAYLIST_MEDIA) {
                        NMPLog.e(TAG, "The playlist is invalid, please check... ");
                        xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                        return false;
                    }
                    xCurDownload.mAsset.mContentID = tempPlaylist.getContentID();
                    xCurDownload.mAsset.mPRMSynatx = tempPlaylist.getPrmSyntax();
                    xCurDownload.mAsset.mNumbersOfSegments = tempPlaylist.getSegmentsNum();
                    xCurDownload.mAsset.mDuration = tempPlaylist.getMediaDuration();
                }
            } else {
                // Other track types are parsed, adjusted to their folder name and have their
                // segments stored now.
                Playlist tempPlaylist = new Playlist(xUrl, playlistFile);
                Playlist.Type type = tempPlaylist.parsePlaylist();
                if (type != Playlist.Type.PLAYLIST_MEDIA) {
                    xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    return false;
                }
                tempPlaylist.modifyMediaPlaylist(mediaFolderName);
                mDownloadDBHandler.insertSegmentsInfoOfMedia(xCurDownload.mAsset.mIDInDBTable, mediaFolderName, tempPlaylist.getTrackSegments());
            }

            curMediaIndex++;
            int what;
            // Example: with three playlists, indices 0 and 1 lead to MESSAGE_PREPARING, and the
            // store at index 2 brings the count to 3, equal to the size, so the download is
            // prepared and the index resets to 0.
            if (curMediaIndex == mediaPlaylists.size()) {
                NMPLog.d(TAG, "download media playlist finish, prepared");
                updateMediasInfo(xCurDownload);
                curMediaIndex = 0;
                xCurDownload.mState = DownloadState.STATE_PREPARED;
                ret = mDownloadDBHandler.updatePreparingDownload(xCurDownload);
                NMPLog.i(TAG, "update donwload to DB ret =" + ret);
                what = MESSAGE_PREPARED;
            } else {
                what = MESSAGE_PREPARING;
            }
            xCurDownload.mAsset.mCurMediaIndex = curMediaIndex;
            Message msg = Message.obtain(mDownloadHandler, what, xCurDownload);
            mDownloadHandler.sendMessage(msg);
        }
        return ret;
    }

    /**
     * Writes one MP4 chunk at its offset in the single local file, updates the rate and
     * remaining-time estimates, counts the chunk and picks the next message, honouring a pending
     * pause.
     */
    private boolean handleMp4Downloaded(final byte[] xData, final String xUrl, final Download xCurDownload) {
        boolean result;
        String mediaDir = mStorageRoot + '/' + xCurDownload.mUUID + "/";
        File file = new File(mediaDir);

        if (!file.isDirectory()) {
            NMPLog.w(TAG, "WARNING, " + mediaDir + " is not a directory");
            file.mkdir();
        }

        if (xCurDownload.mLocalURI.lastIndexOf("/") == -1) {
            NMPLog.e(TAG, "xUrl is invalid, please check... ");
            xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            result = false;
        } else {
            String mp4File = mediaDir + xCurDownload.mLocalURI.substring(xCurDownload.mLocalURI.lastIndexOf("/") + 1);

            // The chunk lands at mNumberOfSegmentsDownloaded * 256000, the same offset that was
            // requested, so chunks fill the file in order.
            if (!storeData2File(mp4File, xData, xCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded * MP4_SEGMENT_SIZE)) {
                // Unable to write in directory: probably due to insufficient storage space
                xCurDownload.mState = DownloadState.STATE_FAILED;
                xCurDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
                result = false;
            } else {
                NMPLog.i(TAG, "storeData2File done");
                mCurSegmentSize += xData.length;
                xCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded++;
                xCurDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesDownloaded += xData.length;

                long millSecond = System.currentTimeMillis();
                int duration = (int) (millSecond - mCurMillSecond);
                // Rate in bits per second from bytes over milliseconds, e.g. 256000 bytes in 2000
                // ms gives 256000 * 8 / 2000 = 1024, times 1000 = 1024000.
                xCurDownload.mBitrateEstimate = (mCurSegmentSize * 8 / duration) * 1000;

                xCurDownload.mTimeElapsed += duration;
                if (xCurDownload.mBitrateEstimate > 0) {
                    // Remaining seconds are bytes left over bytes per second, e.g. 512000 left at
                    // 1024000 bit/s (128000 B/s) gives 4 s, stored as 4000 ms.
                    int remainTimeS = (int) ((xCurDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesEstimate -
                            xCurDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesDownloaded) /
                            (xCurDownload.mBitrateEstimate / 8));
                    NMPLog.i(TAG, "remain -->> " + remainTimeS + " s");
                    xCurDownload.mTimeRemaining = remainTimeS * 1000;
                }

                NMPLog.d(TAG, "xData.length " + xData.length);
                NMPLog.d(TAG, "mCurSegmentIndex " + mCurSegmentIndex);
                mCurMillSecond = millSecond;
                mCurSegmentSize = 0;
                NMPLog.d(TAG, "timeUsed " + duration);
                NMPLog.d(TAG, "cur.bitrateEstimate " + xCurDownload.mBitrateEstimate);
                NMPLog.d(TAG, "cur.timeElapsed " + xCurDownload.mTimeElapsed);
                NMPLog.d(TAG, "cur.timeRemaining " + xCurDownload.mTimeRemaining);

                updateSeekableRange(xCurDownload.mUUID, xCurDownload.mAsset.mDuration - mRemainDuration);

                mCurSegmentIndex++;
                int what;
                // After the last chunk the tables and indices are reset and the asset's segment
                // rows are deleted.
                if (mCurSegmentIndex == xCurDownload.mAsset.mNumbersOfSegments) {
                    mSegmentsKeylist.clear();
                    mSegmentsMap.clear();
                    mSelectedBitrateIndex = 0;
                    mCurTrackIndex = 0;
                    mCurSegmentIndex = 0;
                    xCurDownload.mState = DownloadState.STATE_SUCCESSFUL;
                    mDownloadDBHandler.removeSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable);
                    what = MESSAGE_SUCCESS;
                } else {
                    what = MESSAGE_UP_PROGRESS;
                }

                mDownloadDBHandler.updateProgressingDownload(xCurDownload);
                // A pending pause turns the message into MESSAGE_PAUSE after the progress is
                // saved; the paused state is saved too unless this chunk finished the file.
                switch (mDownloadState) {
                    case DOWNLOAD_PAUSING:
                        if (what != MESSAGE_SUCCESS) {

                            mCurDownload.mState = DownloadState.STATE_PAUSED;
                            mDownloadDBHandler.updateProgressingDownload(mCurDownload);
                        }
                        what = MESSAGE_PAUSE;
                        break;
                    case DOWNLOAD_REMOVING:
                        what = MESSAGE_REMOVE;
                        mDownloadState = DOWNLOAD_IDLE;
                        break;
                    default:
                        break;
                }

                Message msg = Message.obtain(mDownloadHandler, what, xCurDownload);
                mDownloadHandler.sendMessage(msg);
                result = true;
            }
        }

        return result;
    }

    private boolean handleSegmentDownloaded(final byte[] xData, final String xUrl, final Download xCurDownload) {
        boolean result;
        String mediaDir = mStorageRoot + '/' + xCurDownload.mUUID + '/' + mSegmentsKeylist.get(mCurTrackIndex);
        File file = new File(mediaDir);

        Segment curSeg = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];

        if (!file.isDirectory()) {
            NMPLog.w(TAG, "WARNING, " + mediaDir + " is not a directory");
            file.mkdir();
        }

        // Only the presence of a slash in the segment's absolute URI is checked; the file written
        // is named by mFileName from the segment row.
        int index = curSeg.mAbsoluteURI.lastIndexOf("/");
        if (index == -1) {
            NMPLog.e(TAG, "xUrl is invalid, please check... ");
            xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            result = false;
        } else {
            String segmentFile = mediaDir + "/" + curSeg.mFileName;
            NMPLog.d(TAG, "create media segment file: " + segmentFile);
            // The file name comes from the playlist, so the resolved path must stay inside
            // <root>/<uuid> or the download fails.
            if (!isInsideDir(segmentFile, mStorageRoot + '/' + xCurDownload.mUUID)) {
                NMPLog.e(TAG, "segment file is outside of the download directory: " + segmentFile);
                xCurDownload.mState = DownloadState.STATE_FAILED;
                xCurDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                result = false;
            } else if (!storeData2File(segmentFile, xData, curSeg.mOffset)) {
                // Unable to write in directory: probably due to insufficient storage space
                xCurDownload.mState = DownloadState.STATE_FAILED;
                xCurDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
                result = false;
            } else {
                // The segment was written at its mOffset, so byte-range segments sharing one file
                // each fill their own region.
                NMPLog.i(TAG, "storeData2File done");
                mCurSegmentSize += xData.length;

                int what;

                // Equality with the track count means no later track has a segment at this index,
                // e.g. tracks of lengths 10, 10 and 4 at index 4: after track 1, track 2 is too
                // short, so index 4 is complete.
                if (nextTrackWithSegment(mCurTrackIndex + 1) == mSegmentsKeylist.size()) {
                    xCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mNumberOfSegmentsDownloaded++;
                    xCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mTotalSizeInBytesDownloaded += xData.length;

                    long millSecond = System.currentTimeMillis();
                    int duration = (int) (millSecond - mCurMillSecond);

                    xCurDownload.mBitrateEstimate = (mCurSegmentSize * 8 / duration) * 1000;

                    xCurDownload.mTimeElapsed += duration;
                    // Remaining time scales the selected bitrate by the duration still to fetch
                    // and divides by the measured rate in thousands: bitrate 2000000, remaining 10
                    // and a measured 4000000 give 20000000 / 4000 = 5000.
                    int remainDuration = (mRemainDuration - curSeg.mDuration);
                    long remainSize = xCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mBitrate;
                    remainSize *= remainDuration;
                    int bitrateEstimate = (xCurDownload.mBitrateEstimate / 1000);
                    if (bitrateEstimate != 0) {
                        xCurDownload.mTimeRemaining = (int) (remainSize / bitrateEstimate);
                    }

                    NMPLog.d(TAG, "xData.length " + xData.length);
                    NMPLog.d(TAG, "mCurSegmentSize " + mCurSegmentSize);
                    NMPLog.d(TAG, "remainDuration " + remainDuration);
                    NMPLog.d(TAG, "remainSize " + remainSize);
                    mCurMillSecond = millSecond;
                    mRemainDuration = remainDuration;
                    mCurSegmentSize = 0;
                    NMPLog.d(TAG, "timeUsed " + duration);
                    NMPLog.d(TAG, "cur.bitrateEstimate " + xCurDownload.mBitrateEstimate);
                    NMPLog.d(TAG, "cur.timeElapsed " + xCurDownload.mTimeElapsed);
                    NMPLog.d(TAG, "cur.timeRemaining " + xCurDownload.mTimeRemaining);

                    updateSeekableRange(xCurDownload.mUUID, xCurDownload.mAsset.mDuration - mRemainDuration);

                    mCurSegmentIndex++;
                    // Completion is reached when no track has a segment at the new index.
                    if (nextTrackWithSegment(0) == mSegmentsKeylist.size()) {
                        mSegmentsKeylist.clear();
                        mSegmentsMap.clear();
                        mSelectedBitrateIndex = 0;
                        mCurTrackIndex = 0;
                        mCurSegmentIndex = 0;
                        xCurDownload.mState = DownloadState.STATE_SUCCESSFUL;
                        mDownloadDBHandler.removeSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable);
                        what = MESSAGE_SUCCESS;
                    } else {
                        // Tracks restart at 0 for the new index; the loop skips tracks too short
                        // and stops because nextTrackWithSegment(0) found one.
                        mCurTrackIndex = 0;
                        while (mSegmentsMap.get(Integer.valueOf(mCurTrackIndex)).length <= mCurSegmentIndex) {
                            mCurTrackIndex++;
                        }
                        what = MESSAGE_UP_PROGRESS;
                    }
                    mDownloadDBHandler.updateProgressingDownload(xCurDownload);

                } else {
                    // The loop stops because nextTrackWithSegment found a later track; no progress
                    // callback is sent between tracks of one index, as MESSAGE_IN_PROGRESS only
                    // fires the next request.
                    mCurTrackIndex++;
                    while (mSegmentsMap.get(Integer.valueOf(mCurTrackIndex)).length <= mCurSegmentIndex) {
                        mCurTrackIndex++;
                    }
                    what = MESSAGE_IN_PROGRESS;
                }

                NMPLog.i(TAG, "mCurTrackIndex: " + mCurTrackIndex);
                NMPLog.i(TAG, "mCurSegmentIndex: " + mCurSegmentIndex);
                // A pending pause takes effect only after the segment is saved and counted, so a
                // paused download resumes at a boundary the stored counters already reflect.
                switch (mDownloadState) {
                    case DOWNLOAD_PAUSING: {
                        if (what != MESSAGE_SUCCESS) {

                            mCurDownload.mState = DownloadState.STATE_PAUSED;
                            mDownloadDBHandler.updateProgressingDownload(mCurDownload);
                        }
                        what = MESSAGE_PAUSE;
                    }
                    break;
                    case DOWNLOAD_REMOVING: {
                        what = MESSAGE_REMOVE;
                        mDownloadState = DOWNLOAD_IDLE;
                    }
                    break;
                    default:
                        break;
                }

                Message msg = Message.obtain(mDownloadHandler, what, xCurDownload);
                mDownloadHandler.sendMessage(msg);
                result = true;
            }
        }

        return result;

    }


    /**
     * Returns the first track from xFrom on that has a segment at mCurSegmentIndex, or the track
     * count if none has.
     */
    private int nextTrackWithSegment(int xFrom) {
        // Example: lengths 10, 10 and 4 with mCurSegmentIndex 4: from 0 it returns 0; from 2 it
        // skips track 2 and returns 3, the track count, meaning none.
        int track = xFrom;
        while ((track < mSegmentsKeylist.size()) &&
                (mSegmentsMap.get(Integer.valueOf(track)).length <= mCurSegmentIndex)) {
            track++;
        }
        return track;
    }

    /**
     * Builds one MediaInfo per video variant in playlist order, replacing any previous array; an
     * empty list leaves an empty array.
     */
    private void addMediasInfo(final Download curDownload, final ArrayList<VideoInf> videoInfo) {
        curDownload.mAsset.mMediasInfo = new MediaInfo[videoInfo.size()];
        for (int i = 0; i < videoInfo.size(); i++) {
            VideoInf video = videoInfo.get(i);
            NMPLog.d(TAG, "bitrate: " + video.mBitrate + ", mediaUrl: " + video.mAbsoluteURI);
            curDownload.mAsset.mMediasInfo[i] = new MediaInfo(video.mBitrate, video.mAbsoluteURI);
        }
    }


    /**
     * Replaces the URI of the first MediaInfo still holding the pre-redirect URL, so later lookups
     * use the final URL.
     */
    private void updateMediasInfo(final Download curDownload, final String originalUrl, final String dstUrl) {
        for (int i = 0; i < curDownload.mAsset.mMediasInfo.length; i++) {
            if (curDownload.mAsset.mMediasInfo[i].mURI.equals(originalUrl)) {
                curDownload.mAsset.mMediasInfo[i].mURI = dstUrl;
                NMPLog.d(TAG, i + " : dstUrl: " + curDownload.mAsset.mMediasInfo[i].mURI);
                break;
            }
        }
    }

    /**
     * The size estimate per variant is bitrate / 8 times the asset duration, e.g. 800000 / 8 * 60
     * = 6000000; the division is integer and happens before the widening cast.
     */
    private void updateMediasInfo(final Download curDownload) {
        for (int i = 0; i < curDownload.mAsset.mMediasInfo.length; i++) {
            curDownload.mAsset.mMediasInfo[i].mTotalSizeInBytesEstimate =
                    (long) (curDownload.mAsset.mMediasInfo[i].mBitrate / 8) * curDownload.mAsset.mDuration;
        }
    }

    /**
     * True when some MediaInfo has exactly this bitrate; an empty array gives false.
     */
    private boolean isBitrateValid(final Download curDownload, final int bitrate) {
        boolean result = false;
        for (int i = 0; i < curDownload.mAsset.mMediasInfo.length; i++) {
            NMPLog.d(TAG, "mediasInfo.bitrate " + curDownload.mAsset.mMediasInfo[i].mBitrate + "target bitrate " + bitrate);
            if (curDownload.mAsset.mMediasInfo[i].mBitrate == bitrate) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Selects the first MediaInfo with an exact bitrate match, rewrites the saved master playlist
     * for it and stores its index in mSelectedBitrateIndex.
     */
    private boolean selectMediaByBitrate(final Playlist masterPlaylist, final int bitrate) {
        boolean result = false;
        for (int i = 0; i < mCurDownload.mAsset.mMediasInfo.length; i++) {
            NMPLog.d(TAG, "mediasInfo.bitrate " + mCurDownload.mAsset.mMediasInfo[i].mBitrate + "target bitrate " + bitrate);
            if (mCurDownload.mAsset.mMediasInfo[i].mBitrate == bitrate) {
                mCurDownload.mAsset.mMediasInfo[i].mSelected = true;
                masterPlaylist.modifyMasterPlaylist(bitrate);
                result = true;
                mSelectedBitrateIndex = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the bitrate of the first selected MediaInfo and, as a side effect, points
     * mSelectedBitrateIndex at it; -1 when none is selected.
     */
    private int getSelectMediaBitrate() {
        int mBitrate = -1;
        for (int i = 0; i < mCurDownload.mAsset.mMediasInfo.length; i++) {
            if (mCurDownload.mAsset.mMediasInfo[i].mSelected) {
                mSelectedBitrateIndex = i;
                mBitrate = mCurDownload.mAsset.mMediasInfo[i].mBitrate;
                break;
            }
        }
        return mBitrate;
    }

    /**
     * Saves the duration already on disk, asset duration minus mRemainDuration, under the
     * download's UUID in a preferences file opened in multi-process mode; commit writes
     * synchronously.
     */
    private void updateSeekableRange(final String uuid, final int duration) {
        final String SEEKABLE_RANGE = "DownloadManagerImp";
        SharedPreferences mPref = mContext.getSharedPreferences(SEEKABLE_RANGE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(uuid, duration);
        editor.commit();
    }

    /**
     * Drops the saved value for this UUID when the download is removed.
     */
    private void removeSeekableRange(final String uuid) {
        final String SEEKABLE_RANGE = "DownloadManagerImp";
        SharedPreferences mPref = mContext.getSharedPreferences(SEEKABLE_RANGE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(uuid);
        editor.commit();
    }

    /**
     * Compares canonical paths and requires the base plus a separator as prefix: with base /a/b,
     * /a/b/c is inside, while /a/b itself, /a/bc and /a/b/../c (resolving to /a/c) are not; an
     * IOException counts as outside.
     */
    private boolean isInsideDir(final String xPath, final String xBaseDir) {
        try {
            String base = new File(xBaseDir).getCanonicalPath();
            String path = new File(xPath).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException :" + e.getMessage());
            return false;
        }
    }

    /**
     * Opens or creates the file for read-write, seeks to xOffset and writes the whole array;
     * seeking past the end lets the file grow, so pieces can be written at any offset. Returns
     * false if the file cannot be opened or the write fails.
     */
    private boolean storeData2File(final String xFileName, final byte[] xData, final long xOffset) {
        boolean ret = false;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(xFileName, "rw");
            try {
                randomAccessFile.seek(xOffset);
                randomAccessFile.write(xData);
                randomAccessFile.close();
                ret = true;
            } catch (IOException e) {
                NMPLog.e(TAG, "IOException :" + e.getMessage());
                try {
                    randomAccessFile.close();
                } catch (IOException closeException) {
                    NMPLog.e(TAG, "IOException :" + closeException.getMessage());
                }
            }
        } catch (FileNotFoundException e) {
            NMPLog.e(TAG, "FileNotFoundException :" + e.getMessage());
        }

        return ret;
    }

    /**
     * Deletes a file, or a folder after recursing into its entries; returns false only when the
     * path is neither, and ignores the results of the individual deletions.
     */
    private boolean deleteAllFiles(final String xPath) {
        boolean result = true;
        File file = new File(xPath);
        if (file != null) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // 判断目录下是不是空的
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        String path = f.getPath();
                        deleteAllFiles(path);
                    }
                }
                file.delete();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

}

/*
 * Downloads an APK from a given URL while showing a horizontal progress dialog on MainActivity,
 * then opens the system package installer on the downloaded file. It also turns FLAG_SECURE on or
 * off for an activity's window. forceUpdate builds a fresh ForceUpdate for each call, and its
 * constructor shows the dialog and sets up a DownloadManagerPro with a listener before either
 * download path starts. With saveInternal equal to 1 the listener drives progress and showInstall;
 * any other value runs a plain HttpURLConnection copy on a new thread that ends in
 * showInstallBase. Both install steps post to a Handler created with ForceUpdate.
 */
package com.norlelor.modules.forceupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.norlelor.MainActivity;
import com.norlelor.manager.download.core.DownloadManagerPro;
import com.norlelor.manager.download.report.ReportStructure;
import com.norlelor.manager.download.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ForceUpdateManager {
    /**
     * Eagerly created single instance; the class has no other fields, so every caller shares the
     * same stateless object.
     */
    private static final ForceUpdateManager ourInstance = new ForceUpdateManager();

    public static ForceUpdateManager getInstance() {
        return ourInstance;
    }

    private ForceUpdateManager() {
    }
    /**
     * Falls back to MainActivity when given null and does nothing if that is null too. The flag is
     * set through runOnUiThread because window flags must be changed on the UI thread; with
     * FLAG_SECURE set the system blocks screenshots of the window.
     */
    public void disableScreenshot(Activity activity) {
        Log.d("enableScreenshot=>", String.valueOf(activity));
        if (activity == null) activity = MainActivity.getInstance();
        if (activity != null) {
            final Activity activityFinal = activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityFinal.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            });
        }
    }
    /**
     * Clears FLAG_SECURE on the UI thread, with the same null fallback to MainActivity as
     * disableScreenshot.
     */
    public void enableScreenshot(Activity activity) {
        Log.d("enableScreenshot=>", String.valueOf(activity));
        if (activity == null) activity = MainActivity.getInstance();
        if (activity != null) {
            final Activity activityFinal = activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityFinal.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            });
        }
    }
    /**
     * A value of 1 selects the DownloadManagerPro path, and any other value, such as 0, selects
     * the manual copy into getFilesDir()/download/app.apk. Constructing ForceUpdate already shows
     * the progress dialog, so it appears before either download begins.
     */
    public void forceUpdate(String url, int saveInternal) {
        ForceUpdate forceUpdate = new ForceUpdate();
        if (saveInternal == 1) {
            forceUpdate.forceUpdate(url);
        } else {
            forceUpdate.forceUpdateBase(url);
        }
    }
    /**
     * Per-update worker holding the download manager, dialog and Handler; its state is not shared
     * between updates because each forceUpdate call creates a new one.
     */
    class ForceUpdate {
        DownloadManagerPro dm;
        private final String FOLDER_DOWNLOAD = "download";
        private final String FILE_NAME = "app";
        /**
         * Set true when the manual download starts and cleared on finish or error; completion
         * shows the installer only while it is true.
         */
        private boolean _running = false;
        ProgressDialog mProgressDialog;
        /**
         * Running count of bytes written by the manual download, starting at zero for each
         * instance and read by the posted progress runnables.
         */
        private int _byte = 0;
        /**
         * Bound to the looper of the thread that constructs ForceUpdate, so that thread must have
         * one; progress updates and installer intents run there.
         */
        private Handler mHandler = new Handler();
        public ForceUpdate() {
            dm = new DownloadManagerPro(MainActivity.getInstance());
            mProgressDialog = new ProgressDialog(MainActivity.getInstance());
            mProgressDialog.setMessage("Tải file");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            // Progress is shown as a percentage, so both download paths scale their values into
            // 0..100.
            mProgressDialog.setMax(100);
            mProgressDialog.show();
            // Only OnDownloadCompleted and onDownloadProcess act; every other callback is left
            // empty.
            dm.init(FOLDER_DOWNLOAD + "/", 1, new DownloadManagerListener() {
                @Override
                public void OnDownloadStarted(long taskId) {

                }

                @Override
                public void OnDownloadRebuildStart(long taskId) {

                }

                @Override
                public void OnDownloadRebuildFinished(long taskId) {

                }

                @Override
                public void OnDownloadCompleted(long taskId) {
                    mProgressDialog.dismiss();
                    showInstall();
                }

                @Override
                public void connectionLost(long taskId) {

                }

                @Override
                public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
                    // The callback's percent is scaled by 100 to fit the dialog's max of 100, so
                    // 0.375 becomes floor(37.5) = 37.
                    mProgressDialog.setProgress((int) Math.floor(percent * 100.0d));
                }

                @Override
                public void OnDownloadPaused(long taskId) {

                }

                @Override
                public void OnDownloadFinished(long taskId) {

                }
            });
        }
        public void forceUpdate(String apkurl) {
            int taskId = dm.addTask(FILE_NAME, apkurl, true, true);
            try {
                dm.startDownload(taskId);
            } catch (IOException e1) {
                e1.printStackTrace();
                mProgressDialog.dismiss();
            }
        }
        public void forceUpdateBase(final String apkurl) {
            this._running = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL(apkurl);
                        Log.e("URL", apkurl);
                        // The connection is wrapped by Firebase Performance so the request is
                        // recorded as a network trace; the casts restore the HttpURLConnection
                        // type.
                        HttpURLConnection c = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        c.setRequestMethod("GET");
                        c.setDoOutput(false);
                        c.connect();
                        // getContentLength gives -1 when the server sends no length, and
                        // updatePosition then skips every progress update.
                        final int fileLength = c.getContentLength();
                        mProgressDialog.setMax(100);

                        // kept in the app's own files, where no other app can replace it
                        String PATH = MainActivity.getInstance().getFilesDir() + "/" + FOLDER_DOWNLOAD + "/";
                        File file = new File(PATH);
                        // The result of mkdirs is ignored; a folder that still does not exist
                        // surfaces as an exception from FileOutputStream.
                        file.mkdirs();
                        // The name must match the path showInstallBase builds; an existing file is
                        // overwritten.
                        File outputFile = new File(file, FILE_NAME + ".apk");
                        FileOutputStream fos = new FileOutputStream(outputFile);

                        InputStream is = null;
                        try {
                            is = c.getInputStream();
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            // Copies in 1024-byte chunks; each chunk adds to _byte and posts a
                            // progress update through the Handler instead of updating the dialog
                            // from this worker thread.
                            while ((len1 = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len1);
                                _byte = _byte + len1;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePosition(_byte, fileLength);
                                    }
                                });
                            }
                        } finally {
                            // Nested finally blocks close the input stream and disconnect even if
                            // closing the file throws, on success and on failure alike.
                            try {
                                fos.close();
                            } finally {
                                if (is != null) is.close();
                                c.disconnect();
                            }
                        }
                        // Reached only when the copy finished without an exception; clearing
                        // _running first means the installer is shown once.
                        if (_running) {
                            _running = false;
                            mProgressDialog.dismiss();
                            showInstallBase();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        _running = false;
                        mProgressDialog.dismiss();
                    }
                }
            }).start();
        }
        private void updatePosition(int _position, int fileLength) {
            // Widens to long before multiplying so large files do not overflow int: 300000000 of
            // 600000000 bytes gives 30000000000 / 600000000 = 50. A non-positive length leaves the
            // dialog unchanged.
            if (fileLength > 0) mProgressDialog.setProgress((int) ((long) _position * 100 / fileLength));
        }
        private void showInstall() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Takes the save path from the first entry of the manager's completed
                    // downloads, so the install intent points at that file.
                    String linkDownload = ((ReportStructure) dm.lastCompletedDownloads().get(0)).saveAddress;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(linkDownload)),
                            "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.getInstance().startActivity(intent);
                }
            });
        }
        private void showInstallBase() {
            mHandler.post(new Runnable() {
                public void run() {
                    // the installer reads the file through the app's FileProvider
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".fileprovider", which must match the
                    // provider declared for the app, and the file must lie under a path that
                    // provider exposes.
                    intent.setDataAndType(FileProvider.getUriForFile(MainActivity.getInstance(),
                            MainActivity.getInstance().getPackageName() + ".fileprovider", new File(
                            MainActivity.getInstance().getFilesDir() + "/" + FOLDER_DOWNLOAD + "/" + FILE_NAME + ".apk")),
                            "application/vnd.android.package-archive");
                    // GRANT_READ_URI_PERMISSION gives the installer temporary read access to the
                    // content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    MainActivity.getInstance().startActivity(intent);
                }
            });
        }
    }
}

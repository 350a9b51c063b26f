// Stand-in for an outside download library ("download manager pro", not served by any registry),
// written from ForceUpdateManager, its caller: a small working replacement that downloads a task's
// URL over HTTP, in one piece, into <external storage>/<folder>, on its own thread, and reports
// through the listener.
package com.norlelor.manager.download.core;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.norlelor.manager.download.report.ReportStructure;
import com.norlelor.manager.download.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadManagerPro {
    private File folder;
    private DownloadManagerListener listener;
    private final List<ReportStructure> tasks = new ArrayList<>();
    private final LinkedList<ReportStructure> completed = new LinkedList<>();

    public DownloadManagerPro(Context context) {
    }

    /**
     * maxChunks is the number of parallel pieces a download may take; this replacement always
     * fetches in one.
     */
    public void init(String folderName, int maxChunks, DownloadManagerListener listener) {
        this.folder = new File(Environment.getExternalStorageDirectory(), folderName);
        this.listener = listener;
    }

    /**
     * The file is named name plus the URL's extension, e.g. "app" and ".../x.apk" give "app.apk".
     * overwrite and priority only order a queue this replacement does not keep.
     */
    public synchronized int addTask(String name, String url, boolean overwrite, boolean priority) {
        ReportStructure task = new ReportStructure();
        task.id = tasks.size();
        task.url = url;
        String last = Uri.parse(url).getLastPathSegment();
        int dot = last == null ? -1 : last.lastIndexOf('.');
        task.saveAddress = new File(folder, dot < 0 ? name : name + last.substring(dot)).getAbsolutePath();
        tasks.add(task);
        return (int) task.id;
    }

    public void startDownload(int taskId) throws IOException {
        if (taskId < 0 || taskId >= tasks.size()) {
            throw new IOException("no task " + taskId);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + folder);
        }
        final ReportStructure task = tasks.get(taskId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }).start();
    }

    /** Finished downloads, the latest first. */
    public synchronized List<ReportStructure> lastCompletedDownloads() {
        return new ArrayList<>(completed);
    }

    private void download(ReportStructure task) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(task.url).openConnection();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            long length = c.getContentLengthLong();
            listener.OnDownloadStarted(task.id);
            long done = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(task.saveAddress)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        listener.onDownloadProcess(task.id, (double) done / length, done);
                    }
                }
            }
            listener.OnDownloadFinished(task.id);
            synchronized (this) {
                completed.addFirst(task);
            }
            listener.OnDownloadCompleted(task.id);
        } catch (IOException e) {
            listener.connectionLost(task.id);
        }
    }
}

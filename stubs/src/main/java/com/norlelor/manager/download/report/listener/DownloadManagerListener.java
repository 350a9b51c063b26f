// Stand-in for the listener of an outside download library ("download manager pro", not served by
// any registry), written from ForceUpdateManager, its caller: what DownloadManagerPro reports.
package com.norlelor.manager.download.report.listener;

public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    /** percent runs from 0 to 1. */
    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    void OnDownloadFinished(long taskId);

    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}

/*
 * Downloads one file to a local path through the system DownloadManager, with no notification and
 * no roaming, and reports back through KsyunFileDownloadStatus. downloadPlugin enqueues the
 * request, stores the manager, id and callback in the shared singleton fields, and then registers
 * the receiver. On a download-complete broadcast, the receiver calls checkStatus, which reads that
 * id's row once and reports progress followed by state. The fields hold only the latest download,
 * so a second call before the first finishes makes later broadcasts report on the newer id.
 */
package com.melsatix.ad.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class KsyunFileDownloader {

    /**
     * The instance is created eagerly, and every caller shares the fields below.
     */
    private static KsyunFileDownloader instance = new KsyunFileDownloader();

    private KsyunFileDownloader() {

    }

    public static KsyunFileDownloader getInstance() {
        return instance;
    }

    private static final String TAG = KsyunFileDownloader.class.getSimpleName();
    private DownloadManager downloadManager;
    /**
     * The id of the most recently enqueued download. The receiver compares incoming broadcasts
     * against it.
     */
    private long downloadId;
    private KsyunFileDownloadStatus status;
    /**
     * Fires on every download-complete broadcast and always queries the stored downloadId,
     * whichever download the intent names; the broadcast for that id unregisters it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                context.unregisterReceiver(this);
            }
            checkStatus(downloadId, status);
        }
    };

    /**
     * Reports on a single row. Progress is the downloaded bytes times 100, divided by the total.
     * For example, 512 of 2048 bytes gives 25. The multiplication is done in long before dividing,
     * so the result is not cut to zero.
     */
    private void checkStatus(long id, KsyunFileDownloadStatus status) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        // If the id has no row, no callback fires at all, but the cursor is still closed.
        if (cursor.moveToFirst()) {
            long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // A zero total skips progress to avoid dividing by zero. The state callback below
            // still fires.
            if (total != 0) {
                int progress = (int) ((downloaded * 100) / total);
                status.downloadProgress(progress);
            }

            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int statusCode = cursor.getInt(columnIndex);
            Log.i(TAG, " checkStatus status = " + statusCode);
            switch (statusCode) {
                case DownloadManager.STATUS_PAUSED:
                    status.onDownloadPause();
                    break;
                case DownloadManager.STATUS_PENDING:
                    status.onDownloadPending();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    status.onDownloadRunning();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    status.onDownloadSuccessful();
                    break;
                case DownloadManager.STATUS_FAILED:
                    status.onDownloadFailed();
                    break;
            }
        }
        cursor.close();

    }


    /**
     * destPath must be the full path of the target file, since it becomes the destination URI.
     * name is used only in log messages.
     */
    public void downloadPlugin(Context context, String url, String name, String destPath, KsyunFileDownloadStatus status) {
        Log.d(TAG, "downloadPluginUrl: " + url);
        Log.d(TAG, "downloadPluginDestPath: " + destPath);
        Log.d(TAG, "downloadPluginFileName: " + name);
        File file = new File(destPath);
        // An existing file is reported as downloaded and is not fetched again.
        if (file.exists()) {
            Log.d(TAG, name + "已存在");
            status.onDownloadSuccessful();
            return;
        }
        // Any exception from parsing the URL, enqueuing the request or registering the receiver is
        // reported as onDownloadFailed rather than thrown.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedOverRoaming(false);
            //下载时不显示通知
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_HIDDEN);

            request.setDestinationUri(Uri.fromFile(file));
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
            // The callback is stored only once enqueue has succeeded, before the receiver is
            // registered.
            this.status = status;
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            e.printStackTrace();
            status.onDownloadFailed();
        }
    }
}
